package brasalor.bioIO.KaKs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DnDsCalculateTest {

    /** Ka, Ks, Ka_Ks, EffectiveLen, AverageS-sites, AverageN-sites, cN, cS, pN, pS, Note */
    private static String[] fields(String codonAln1, String codonAln2) {
        return new DnDsCalculate().getPairWiseDnDs(codonAln1, codonAln2).toString().split("\t");
    }

    @Test
    public void averagesTwoStepPathwaysThatPassNoStop() {
        // CCC(P)->CAC(H)->CAA(Q) is two nonsynonymous steps, CCC->CCA(P)->CAA one of each.
        String[] f = fields("CCC", "CAA");
        assertEquals(1.5, Double.parseDouble(f[6]), 1e-12);
        assertEquals(0.5, Double.parseDouble(f[7]), 1e-12);
        // TTA(L)->TAA is a stop, so only TTA->CTA(L)->CAA(Q) counts: one step of each kind.
        f = fields("TTA", "CAA");
        assertEquals(1.0, Double.parseDouble(f[6]), 1e-12);
        assertEquals(1.0, Double.parseDouble(f[7]), 1e-12);
    }

    @Test
    public void leavesOutGapsAndStopsAndTellsWhyValuesAreNaN() {
        // Only the ATG column is compared: a gap and a stop column are left out.
        assertEquals("3", fields("ATG---TAA", "ATGAAATGA")[3]);
        String[] f = fields("---", "ATG");
        assertEquals("0", f[3]);
        assertEquals("NaN", f[0]);
        assertTrue(f[10].contains("No codon compared"));
        // CCC and CCA have one synonymous site between them and differ at it: pS = 1, saturated.
        f = fields("CCC", "CCA");
        assertEquals("NaN", f[1]);
        assertEquals("0.0", f[0]);
        assertEquals("NaN", f[2]);
        assertTrue(f[10].contains("pS >= 0.75"));
    }
}
