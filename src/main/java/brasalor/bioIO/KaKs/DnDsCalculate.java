package brasalor.bioIO.KaKs;

import brasalor.bioIO.ORF.Translater;

/**
 * Ka and Ks of two aligned coding sequences after Nei and Gojobori (1986), with the Jukes-Cantor
 * correction.
 */
public class DnDsCalculate {

    private static final String BASES = "ACGT";

    /**
     * Compares the codon columns where both codons hold only A, C, G and T and neither is a stop;
     * all other columns, gaps among them, are left out.
     */
    public dndsCalcResult getPairWiseDnDs(String codonAln1, String codonAln2) {
        String aln1 = codonAln1.toUpperCase();
        String aln2 = codonAln2.toUpperCase();
        int comparedCodons = 0;
        double sSites = 0, nSites = 0;
        double[] diffs = new double[2];
        for (int i = 0; i + 3 <= Math.min(aln1.length(), aln2.length()); i += 3) {
            String codon1 = aln1.substring(i, i + 3);
            String codon2 = aln2.substring(i, i + 3);
            if (!isComparable(codon1) || !isComparable(codon2)) {
                continue;
            }
            comparedCodons++;
            double s1 = synonymousSites(codon1);
            double s2 = synonymousSites(codon2);
            sSites += (s1 + s2) / 2;
            nSites += (6 - s1 - s2) / 2;
            addDifferences(codon1, codon2, diffs);
        }
        return new dndsCalcResult(comparedCodons * 3, sSites, nSites, diffs[0], diffs[1]);
    }

    /**
     * translateCodon already gives X for a codon with a letter other than A, C, G or T.
     */
    private static boolean isComparable(String codon) {
        char aa = Translater.translateCodon(codon);
        return aa != 'X' && aa != '*';
    }

    /**
     * The synonymous share of the codon's nine single-base changes, in sites (0 to 3); a change
     * to a stop counts as nonsynonymous.
     */
    private static double synonymousSites(String codon) {
        char aa = Translater.translateCodon(codon);
        int synonymous = 0;
        for (int pos = 0; pos < 3; pos++) {
            for (char base : BASES.toCharArray()) {
                if (base != codon.charAt(pos) && Translater.translateCodon(mutate(codon, pos, base)) == aa) {
                    synonymous++;
                }
            }
        }
        return synonymous / 3.0;
    }

    /**
     * Adds to diffs {synonymous, nonsynonymous} the steps from codon1 to codon2, averaged over the
     * orders of change that pass through no stop codon (over all orders if each one does).
     */
    private static void addDifferences(String codon1, String codon2, double[] diffs) {
        double[] sums = new double[3];
        walkPaths(codon1, codon2, 0, 0, false, sums);
        if (sums[2] == 0) {
            walkPaths(codon1, codon2, 0, 0, true, sums);
        }
        if (sums[2] > 0) {
            diffs[0] += sums[0] / sums[2];
            diffs[1] += sums[1] / sums[2];
        }
    }

    /**
     * Changes one differing position at a time, in every order, and adds each finished path's
     * synonymous and nonsynonymous steps and a path count to sums.
     */
    private static void walkPaths(String codon, String target, int synSteps, int nonSynSteps, boolean throughStops, double[] sums) {
        if (codon.equals(target)) {
            sums[0] += synSteps;
            sums[1] += nonSynSteps;
            sums[2]++;
            return;
        }
        for (int pos = 0; pos < 3; pos++) {
            if (codon.charAt(pos) == target.charAt(pos)) {
                continue;
            }
            String next = mutate(codon, pos, target.charAt(pos));
            char aa = Translater.translateCodon(next);
            if (aa == '*' && !throughStops) {
                continue;
            }
            boolean synonymous = aa == Translater.translateCodon(codon);
            walkPaths(next, target, synSteps + (synonymous ? 1 : 0), nonSynSteps + (synonymous ? 0 : 1), throughStops, sums);
        }
    }

    private static String mutate(String codon, int pos, char base) {
        return codon.substring(0, pos) + base + codon.substring(pos + 1);
    }
}
