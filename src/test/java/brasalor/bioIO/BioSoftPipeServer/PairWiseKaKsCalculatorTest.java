/*
 * Checks the Ka/Ks calculator on the same small CDS and gene-pair files through main with
 * command-line options, through process02 with ready-made maps, and through process with alignment
 * by MUSCLE. A one-thread paraCalc run serves as the reference output. Of the three pairs, only g1
 * and g2 give a row: gX is absent from the CDS file and g3 has 25 bases. Each run therefore writes
 * a header and one data row.
 */
package brasalor.bioIO.BioSoftPipeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import brasalor.bioIO.ORF.Translater;

public class PairWiseKaKsCalculatorTest {

    // g1 and g2 differ by AAA/AAG and CCC/CCA (synonymous) and TTT(F)/TTA(L); g3 is 25 bases.
    static final String CDS_1 = "ATGAAACCCTTTGGGGGGGGGGGG";
    static final String CDS_2 = "ATGAAGCCATTAGGGGGGGGGGGG";

    static File write(String text) throws IOException {
        File file = File.createTempFile("kaks.", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    static File cdsFile() throws IOException {
        // g1 has a description after its id and a trailing TAA, and g2 wraps over two lines, so
        // the reader must cut the id at the space and join g2's lines.
        return write(">g1 first\n" + CDS_1 + "TAA\n>g2\n" + CDS_2.substring(0, 12) + "\n" + CDS_2.substring(12) + "\n>g3\nATGAAACCCTTTGGGGGGGGGGGGA\n");
    }

    static File pairFile() throws IOException {
        // The last two pairs are separated by a space; one names gX and one names g3.
        return write("g1\tg2\ng1 gX\ng1 g3\n");
    }

    @Test
    public void defaultRunScoresEachValidPair() throws Exception {
        File out = write("");
        PairWiseKaKsCalculator.main(new String[]{"--inCDS", cdsFile().getPath(), "--inGenePair", pairFile().getPath(), "--outKaks", out.getPath()});
        List<String> lines = Files.readAllLines(out.toPath());
        // A header line plus the single g1-g2 row.
        assertEquals(2, lines.size());
        String[] f = lines.get(1).split("\t");
        assertEquals("g1", f[0]);
        assertEquals("g2", f[1]);
        // Synonymous sites: ATG 0, AAA/AAG 1/3, CCC/CCA 1, TTT 1/3, TTA 2/3, GGG 1 each; the two
        // sequences give 17/3 and 6, so S = 35/6 and N = 24 - S = 109/6.
        assertEquals(0.75 * Math.log(109.0 / 101), Double.parseDouble(f[2]), 1e-12);
        // pS = 2 / (35/6) = 12/35, and Ks = -3/4 ln(1 - 16/35) = 3/4 ln(35/19).
        assertEquals(0.75 * Math.log(35.0 / 19), Double.parseDouble(f[3]), 1e-12);
        // After the two ids, the fields are Ka, Ks, Ka_Ks, effective length, S sites, N sites, cN
        // and cS; the 24 bases are eight gapless codons.
        assertEquals("24", f[5]);
        assertEquals(35.0 / 6, Double.parseDouble(f[6]), 1e-12);
        assertEquals(109.0 / 6, Double.parseDouble(f[7]), 1e-12);
        // One nonsynonymous difference (TTT to TTA) and two synonymous ones (AAA/AAG and CCC/CCA).
        assertEquals(1.0, Double.parseDouble(f[8]), 1e-12);
        assertEquals(2.0, Double.parseDouble(f[9]), 1e-12);
    }

    @Test
    public void process02MatchesTheDefaultRunAndStopsOnAThreeWordLine() throws Exception {
        Translater tl = new Translater();
        HashMap<String, String> id2CDS = new HashMap<>();
        HashMap<String, String> id2Pep = new HashMap<>();
        id2CDS.put("g1", CDS_1);
        id2CDS.put("g2", CDS_2);
        // The maps are filled by hand, so process02 does no CDS file parsing and gets peptides
        // translated by Translater.
        id2Pep.put("g1", tl.translate(CDS_1));
        id2Pep.put("g2", tl.translate(CDS_2));
        File out = write("");
        File defaultOut = write("");
        new PairWiseKaKsCalculator().process02(id2CDS, id2Pep, write("g1\tg2\n"), out);
        // The reference run's pair file also yields only the g1-g2 row, so the two outputs must
        // match line for line.
        new PairWiseKaKsCalculator().paraCalc(cdsFile(), pairFile(), defaultOut, 1);
        assertEquals(Files.readAllLines(defaultOut.toPath()), Files.readAllLines(out.toPath()));
        try {
            // A line of three words is refused with an IOException, not skipped.
            new PairWiseKaKsCalculator().process02(id2CDS, id2Pep, write("g1 g2 g3\n"), out);
            fail();
        } catch (IOException ex) {
            assertEquals("Please provide gene pairs info with a tab-delimited file of two columns, other than line:g1 g2 g3", ex.getMessage());
        }
        // The same line in one part of a parallel run fails the run.
        try {
            // With two threads, the bad line falls in one part, and the run's IOException ends
            // with the same message text.
            new PairWiseKaKsCalculator().paraCalc(cdsFile(), write("g1\tg2\ng1 g2 g3\n"), out, 2);
            fail();
        } catch (IOException ex) {
            assertTrue(ex.getMessage().endsWith("other than line:g1 g2 g3"));
        }
    }
    @Test
    public void muscleRunGivesTheDefaultValuesForAGaplessPair() throws Exception {
        File out = write("");
        File defaultOut = write("");
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Counting temp files named codon.* before and after process checks that it leaves none of
        // them behind.
        int codonAlns = tmp.list((dir, name) -> name.startsWith("codon.")).length;
        new PairWiseKaKsCalculator().process(cdsFile(), pairFile(), out);
        assertEquals(codonAlns, tmp.list((dir, name) -> name.startsWith("codon.")).length);
        new PairWiseKaKsCalculator().paraCalc(cdsFile(), pairFile(), defaultOut, 1);
        List<String> rows = Files.readAllLines(out.toPath());
        List<String> defaultRows = Files.readAllLines(defaultOut.toPath());
        // MUSCLE output gives the same single row, since the pair needs no gaps.
        assertEquals(2, rows.size());
        // MUSCLE may put g2 first, so the ids are left out of the comparison.
        assertEquals(defaultRows.get(1).split("\t", 3)[2], rows.get(1).split("\t", 3)[2]);
    }
}
