/*
 * Runs the peptide-to-tree pipeline on five short related sequences in a temporary folder. It
 * checks that the IQ-TREE tree file names every sequence and is the only file left beside the
 * input. A second run on a file that does not exist must throw an IOException that names muscle3
 * and must leave no tree file. The external programs must be on the PATH, or the test fails.
 */
package brasalor.bioIO.BioSoftPipeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs muscle3, iqtree2 and stubs/trimal on the PATH.
 */
public class OneStepMLTreeTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards, so listing it shows only the input
     * and what process left behind.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void buildsTheTreeAndLeavesOnlyIt() throws Exception {
        File pep = folder.newFile("pep.fa");
        Files.write(pep.toPath(), (">p1\nMKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQAPILSRVGDGTQDNLSGAEKAVQVKVKALPDAQ\n"
                + ">p2\nMKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQAPILSRVGDGTQDNLSGAEKAVKVKVKALPDAQ\n"
                + ">p3\nMKTAYIAKQRQISFVRSHFSRQLEERLGLIEVQAPILSRVGDGTEDNLSGAEKAVQVKVRALPDAQ\n"
                + ">p4\nMKSAYIAKQRQLSFVKSHFSRQLDERLGLIEVQAPILSRVGDGSQDNLSGAEKAVQVKVKALPEAQ\n"
                + ">p5\nMKSAYIAKQRQLSFVKSHFSRQLDERLGLIEVQVPILSRVGDGSQDNLSGAEKAVQVRVKALPEAQ\n").getBytes());
        OneStepMLTree osmt = new OneStepMLTree();
        osmt.setInPepFile(pep);
        osmt.process();
        // The tree file's name is the input path with .IQtree.treefile appended.
        String tree = new String(Files.readAllBytes(new File(pep.getPath() + ".IQtree.treefile").toPath()));
        for (String id : new String[]{"p1", "p2", "p3", "p4", "p5"}) {
            assertTrue(tree.contains(id));
        }
        // list gives no set order, so the names are sorted before the comparison.
        String[] left = folder.getRoot().list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"pep.fa", "pep.fa.IQtree.treefile"}, left);

        osmt.setInPepFile(new File(folder.getRoot(), "missing.fa"));
        try {
            osmt.process();
            // Reached only if process returns normally on a missing input.
            fail();
        } catch (IOException ex) {
            assertTrue(ex.getMessage().contains("muscle3 failed"));
        }
        assertFalse(new File(folder.getRoot(), "missing.fa.IQtree.treefile").exists());
    }
}
