/*
 * Splits a five-line file into parts run on three threads, where each part writes a Header line
 * followed by its lines in upper case. The test then checks that the joined output keeps the input
 * order and has only one Header. The expected result does not depend on how the five lines fall
 * into the three parts.
 */
package brasalor.bioDoer.FileUtils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ParaRunnerTest {

    @Test
    public void splitsLinesAndJoinsOutputsInOrderWithOneHeader() throws IOException {
        File in = File.createTempFile("lines.", ".txt");
        File out = File.createTempFile("joined.", ".txt");
        Files.write(in.toPath(), Arrays.asList("a", "b", "c", "d", "e"));
        ParaRunner pr = new ParaRunner();
        pr.setInLineFile(in);
        pr.setOutFile(out);
        pr.setNumberOfThreads(3);
        pr.setParaTask((inFile, outFile) -> {
            try {
                List<String> lines = new ArrayList<>();
                // Each part writes its own header, but the assertion expects exactly one in the
                // joined file.
                lines.add("Header");
                for (String line : Files.readAllLines(inFile.toPath())) {
                    lines.add(line.toUpperCase());
                }
                Files.write(outFile.toPath(), lines);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        });
        // The assertion reads the output right after this call, so process must have written and
        // joined every part before it returns.
        pr.process();
        assertEquals(Arrays.asList("Header", "A", "B", "C", "D", "E"), Files.readAllLines(out.toPath()));
        in.delete();
        out.delete();
    }
}
