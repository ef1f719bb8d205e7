package brasalor.bioIO.KaKs;

/**
 * Result of one pairwise Ka/Ks calculation.
 */
public class dndsCalcResult {

    private final int effectiveLen;
    private final double sSites, nSites, cS, cN;
    private final double pS, pN, ks, ka, kaKs;
    private final String note;

    /**
     * @param effectiveLen bases in the compared codons
     * @param sSites synonymous sites, averaged over the two sequences
     * @param nSites nonsynonymous sites, averaged over the two sequences
     * @param cS synonymous differences
     * @param cN nonsynonymous differences
     */
    public dndsCalcResult(int effectiveLen, double sSites, double nSites, double cS, double cN) {
        this.effectiveLen = effectiveLen;
        this.sSites = sSites;
        this.nSites = nSites;
        this.cS = cS;
        this.cN = cN;
        pS = cS / sSites;
        pN = cN / nSites;
        ks = jukesCantor(pS);
        ka = jukesCantor(pN);
        kaKs = ks == 0 ? Double.NaN : ka / ks;
        StringBuilder why = new StringBuilder();
        if (effectiveLen == 0) {
            why.append("No codon compared;");
        }
        if (pS >= 0.75) {
            why.append("pS >= 0.75, Ks saturated;");
        }
        if (pN >= 0.75) {
            why.append("pN >= 0.75, Ka saturated;");
        }
        if (ks == 0) {
            why.append("Ks is 0;");
        }
        note = why.length() == 0 ? "NA" : why.toString();
    }

    /**
     * Distance from the share of differing sites: -3/4 ln(1 - 4p/3), NaN from p = 0.75 on.
     */
    private static double jukesCantor(double p) {
        return p >= 0.75 ? Double.NaN : 0 - 0.75 * Math.log(1 - 4 * p / 3);
    }

    /**
     * Ka, Ks, Ka_Ks, EffectiveLen, AverageS-sites, AverageN-sites, cN, cS, pN, pS and Note,
     * tab-separated.
     */
    @Override
    public String toString() {
        return ka + "\t" + ks + "\t" + kaKs + "\t" + effectiveLen + "\t" + sSites + "\t" + nSites
                + "\t" + cN + "\t" + cS + "\t" + pN + "\t" + pS + "\t" + note;
    }
}
