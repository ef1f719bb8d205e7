/*
 * Aligns two peptides with the Needleman-Wunsch aligner and checks that both gapped rows place the
 * two-residue gap after MK.
 */
package brasalor.bioDoer.Aligner.Needlman2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AlignerTest {

    @Test
    public void placesTheGapForTheBestBlosumScore() {
        Aligner al = new Aligner();
        al.setSeq_1("MKPFGGW");
        al.setSeq_2("MKGGW");
        assertArrayEquals(new String[]{"MKPFGGW", "MK--GGW"}, al.needleWunsch());
    }
}
