package brasalor.GUIexcutors.BioFileViewer.Editor;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class FileBlockReaderTest {

    /** A file of the given number of lines, each holding its number padded to width - 1 digits. */
    static File numberedLines(int lines, int width) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= lines; i++) {
            sb.append(String.format("%0" + (width - 1) + "d\n", i));
        }
        File file = File.createTempFile("lines.", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), sb.toString().getBytes());
        return file;
    }

    @Test
    public void countsLinesBeforeEachBlock() throws IOException {
        // 8-byte lines: every 8 KB block ends at a line end, and block 1 begins with line 1025.
        FileBlockReader fbr = new FileBlockReader(numberedLines(3000, 8));
        assertArrayEquals(new int[]{0, 1024, 2048, 3000}, fbr.getBlockLineStart());
        fbr.close();
        // 11-byte lines: block 1 begins inside line 745.
        fbr = new FileBlockReader(numberedLines(1000, 11));
        assertArrayEquals(new int[]{0, 744, 1000}, fbr.getBlockLineStart());
        fbr.close();
        // Windows line ends with a blank line between: three lines.
        File crlf = File.createTempFile("crlf.", ".txt");
        crlf.deleteOnExit();
        Files.write(crlf.toPath(), "a\r\n\r\nb\r\n".getBytes());
        fbr = new FileBlockReader(crlf);
        assertArrayEquals(new int[]{0, 3}, fbr.getBlockLineStart());
        fbr.close();
    }
}
