package brasalor.bioDoer.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits the lines of a file into as many parts as threads, runs the task on each part in its
 * own thread, then joins the parts' outputs in order into one file.
 */
public class ParaRunner {

    private File inLineFile;
    private File outFile;
    private int numberOfThreads = 1;
    private ParaTask paraTask;

    public void setInLineFile(File inLineFile) {
        this.inLineFile = inLineFile;
    }

    public void setOutFile(File outFile) {
        this.outFile = outFile;
    }

    public void setNumberOfThreads(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
    }

    public void setParaTask(ParaTask paraTask) {
        this.paraTask = paraTask;
    }

    /**
     * Part i takes lines n*i/threads up to n*(i+1)/threads. A first line that every part's output
     * repeats is a header, and is written once. The temporary files are removed. If a part's task
     * throws, the parts that finished are still joined, then an IOException reports the failure.
     */
    public void process() throws IOException {
        List<String> lines = Files.readAllLines(inLineFile.toPath());
        List<File> partIns = new ArrayList<>();
        List<File> partOuts = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < numberOfThreads; i++) {
            File partIn = File.createTempFile("part" + i + ".", ".in");
            File partOut = File.createTempFile("part" + i + ".", ".out");
            Files.write(partIn.toPath(), lines.subList(lines.size() * i / numberOfThreads, lines.size() * (i + 1) / numberOfThreads));
            partIns.add(partIn);
            partOuts.add(partOut);
            Thread thread = new Thread(() -> paraTask.run(partIn, partOut));
            thread.setUncaughtExceptionHandler((failed, ex) -> failures.add(ex));
            thread.start();
            threads.add(thread);
        }
        try {
            for (Thread thread : threads) {
                thread.join();
            }
        } catch (InterruptedException ex) {
            throw new IOException("Interrupted while waiting for the parts", ex);
        }
        List<List<String>> outputs = new ArrayList<>();
        boolean sharedHeader = true;
        for (File partOut : partOuts) {
            List<String> output = Files.readAllLines(partOut.toPath());
            outputs.add(output);
            sharedHeader = sharedHeader && !output.isEmpty() && output.get(0).equals(outputs.get(0).get(0));
        }
        BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));
        for (int i = 0; i < outputs.size(); i++) {
            List<String> output = outputs.get(i);
            for (String line : (sharedHeader && i > 0) ? output.subList(1, output.size()) : output) {
                bw.write(line);
                bw.newLine();
            }
        }
        bw.close();
        for (int i = 0; i < numberOfThreads; i++) {
            partIns.get(i).delete();
            partOuts.get(i).delete();
        }
        if (!failures.isEmpty()) {
            throw new IOException("A part of " + inLineFile + " failed: " + failures.get(0).getMessage(), failures.get(0));
        }
    }
}
