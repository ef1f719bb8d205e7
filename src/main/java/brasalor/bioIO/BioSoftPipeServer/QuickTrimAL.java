/*
 * Runs trimal with the input and output paths and the flags of the chosen trim mode and output
 * format. runCommand waits for it and throws IOException with the program's output on a nonzero
 * exit.
 */
package brasalor.bioIO.BioSoftPipeServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Runs trimAl (command "trimal" on the PATH) on a multiple alignment.
 */
public class QuickTrimAL {

    public enum AUTOMOD {
        ML_AUTOMATED1("-automated1");

        /**
         * The command-line argument that trim passes for this mode.
         */
        private final String flag;

        AUTOMOD(String flag) {
            this.flag = flag;
        }
    }

    public enum OUTFORMAT {
        FASTA("-fasta");

        private final String flag;

        OUTFORMAT(String flag) {
            this.flag = flag;
        }
    }

    private File inFile;
    private File outFile;
    private AUTOMOD trimMode = AUTOMOD.ML_AUTOMATED1;
    private OUTFORMAT outfmt = OUTFORMAT.FASTA;

    public void setInFile(File inFile) {
        this.inFile = inFile;
    }

    public void setOutFile(File outFile) {
        this.outFile = outFile;
    }

    public void setTrimMode(AUTOMOD trimMode) {
        this.trimMode = trimMode;
    }

    public void setOutfmt(OUTFORMAT outfmt) {
        this.outfmt = outfmt;
    }

    /**
     * inFile and outFile must be set first; trimMode and outfmt default to -automated1 and -fasta.
     */
    public void trim() throws IOException, InterruptedException {
        QuickRunMUSCLE.runCommand(Arrays.asList("trimal", "-in", inFile.getPath(), "-out", outFile.getPath(),
                trimMode.flag, outfmt.flag));
    }
}
