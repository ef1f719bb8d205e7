/*
 * Wraps a file in a buffered reader so callers read its text line by line, using the platform
 * default charset.
 */
package toolsKit.FileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Line reader over a text file.
 */
public class BioFileReader extends BufferedReader {

    public BioFileReader(File inFile) throws FileNotFoundException {
        super(new java.io.FileReader(inFile));
    }
}
