package brasalor.bioDoer.FileUtils;

import java.io.File;

/**
 * Work that ParaRunner runs on one part of a line file, writing that part's output.
 */
public interface ParaTask {

    void run(File inFile, File outFile);
}
