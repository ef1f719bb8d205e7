package brasalor.bioIO.FastX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the records of a FASTA file in file order. Lines before the first header are skipped;
 * the file is closed once the last record is read.
 */
public class FastaReader {

    private final BufferedReader br;
    private String nextHeader;

    public FastaReader(File inFile) throws IOException {
        br = new BufferedReader(new FileReader(inFile));
        String line;
        while ((line = br.readLine()) != null && !line.startsWith(">")) {
        }
        nextHeader = line;
        if (nextHeader == null) {
            br.close();
        }
    }

    public boolean hasNext() {
        return nextHeader != null;
    }

    public Fasta getNext() throws IOException {
        if (nextHeader == null) {
            return null;
        }
        String id = nextHeader.substring(1);
        StringBuilder seq = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null && !line.startsWith(">")) {
            seq.append(line.trim());
        }
        nextHeader = line;
        if (nextHeader == null) {
            br.close();
        }
        return new Fasta(id, seq.toString());
    }
}
