package brasalor.bioIO.BioSoftPipeServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a maximum-likelihood tree with IQ-TREE 2 (command "iqtree2" on the PATH). The results
 * are the files named PREFIX.*, the tree PREFIX.treefile.
 */
public class QuickRunIQtree {

    private File inFile;
    private File outPrefix;
    private boolean ultraFastBS = true;
    private int bootStrapNum = 1000;
    private boolean redo = false;
    private boolean ascertainmentBias = false;
    private int numberOfThread = 0;

    public void setInFile(File inFile) {
        this.inFile = inFile;
    }

    public void setOutPrefix(File outPrefix) {
        this.outPrefix = outPrefix;
    }

    /**
     * true for ultrafast bootstrap (-bb), false for the standard bootstrap (-b).
     */
    public void setUltraFastBS(boolean ultraFastBS) {
        this.ultraFastBS = ultraFastBS;
    }

    public void setBootStrapNum(int bootStrapNum) {
        this.bootStrapNum = bootStrapNum;
    }

    public void setRedo(boolean redo) {
        this.redo = redo;
    }

    /**
     * true adds the ascertainment bias correction (+ASC) to the selected model.
     */
    public void setAscertainmentBias(boolean ascertainmentBias) {
        this.ascertainmentBias = ascertainmentBias;
    }

    /**
     * 0 lets IQ-TREE choose the number of threads (AUTO).
     */
    public void setNumberOfThread(int numberOfThread) {
        this.numberOfThread = numberOfThread;
    }

    public void build() throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("iqtree2", "-s", inFile.getPath(), "-pre", outPrefix.getPath(),
                ultraFastBS ? "-bb" : "-b", String.valueOf(bootStrapNum)));
        if (redo) {
            command.add("-redo");
        }
        if (ascertainmentBias) {
            command.add("-m");
            command.add("MFP+ASC");
        }
        command.add("-nt");
        command.add(numberOfThread > 0 ? String.valueOf(numberOfThread) : "AUTO");
        QuickRunMUSCLE.runCommand(command);
    }
}
