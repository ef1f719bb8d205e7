package brasalor.bioIO.BioSoftPipeServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs MUSCLE 3.8 (command "muscle3" on the PATH) on a FASTA file of sequences.
 */
public class QuickRunMUSCLE {

    private int maxIteration = 0;

    /**
     * Sets MUSCLE's -maxiters; 0, the default, leaves MUSCLE's own.
     */
    public void setMaxIteration(int maxIteration) {
        this.maxIteration = maxIteration;
    }

    public void runMUSCLE(File inFile, File outFile) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("muscle3", "-in", inFile.getPath(), "-out", outFile.getPath()));
        if (maxIteration > 0) {
            command.add("-maxiters");
            command.add(String.valueOf(maxIteration));
        }
        command.add("-quiet");
        runCommand(command);
    }

    /**
     * Runs an outside program and waits for it; a failed run throws with what the program wrote.
     */
    static void runCommand(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        int readLen;
        while ((readLen = in.read(buffer)) != -1) {
            output.write(buffer, 0, readLen);
        }
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new IOException(command.get(0) + " failed with exit code " + exitCode + ":\n" + output);
        }
    }
}
