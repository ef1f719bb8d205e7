package brasalor.GUIexcutors.BioFileViewer.Editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access reader over fixed 8 KB blocks, numbered from 0. Each read reuses one buffer and
 * decodes bytes with the platform charset.
 */
public class FileBlockReader {
    
    private long fileLength;
    private RandomAccessFile raf;
    
    public long getFileLength() {
        return fileLength;
    }
    
    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
    private long blockSize = 8192l;// 8 KB per bulk, for reading function use.
    private byte[] blockBytes = new byte[(int) blockSize];
    private byte[] blockBytesWithAdj = new byte[(int)(blockSize * 3)];
    private int blockCount = 0;
    private File inFile;
    
    public int getBlockCount() {
        return blockCount;
    }
    
    public FileBlockReader(File inFile) throws FileNotFoundException {
        this.inFile = inFile;
        this.fileLength = inFile.length();
        this.raf = new RandomAccessFile(inFile, "r");
        // Ceiling division. For example, 20000 bytes gives 2 full blocks plus 1 partial block, so
        // blockCount is 3. An empty file gives 0.
        this.blockCount = (int) (fileLength / blockSize + ((fileLength % blockSize > 0) ? 1 : 0)); // left 1
    }
    
    /**
     * Returns null for a block outside 0..blockCount-1 or when nothing is read.
     */
    public String readBlock(int blockNum) throws IOException {
        if (blockNum < 0 || blockNum >= blockCount) {
            return null;
        }
        raf.seek(blockSize * blockNum); // from 0 by design.
        int readLen = raf.read(blockBytes); //byte array as buffer, to waste memory or not? not IMO.
        if (readLen > 0) {
            return new String(blockBytes, 0, readLen);
        } else {
            return null;
        }
    }
    
    /**
     * Reads up to three consecutive blocks starting at blockNum-1, one string each. Entries past
     * the file end stay null.
     */
    public String[] readBlockTuple(int blockNum) throws IOException{
        // 读一块以上块的内容，外加其后一块或读到文件底端
        if((blockNum - 1) < 0){
            raf.seek(0);
        }else{
            raf.seek(blockSize * (blockNum - 1));
        }
        String[] threeBlock = new String[3];
        for(int i = 0 ; i < 3; i++){
            int readLen = raf.read(blockBytes);
            if(readLen > 0 ){
                threeBlock[i] = new String(blockBytes, 0, readLen);
            }
        }
        return threeBlock;
    }
    /**
     * Reads up to three blocks starting one before blockNum, so blockNum sits in the middle. For
     * block 0 the read starts at the file start.
     */
    public String readBlockWithAdjacent(int blockNum) throws IOException{ // this block as center block
        System.err.println("in getting blockNum:"+blockNum);
        if((blockNum - 1) < 0){
            raf.seek(0); // start.
        }else{
            System.err.println("blockSize * (blockNum - 1):" +blockSize * (blockNum - 1));
            raf.seek(blockSize * (blockNum - 1));// 更上一块
        }
        int readLen = raf.read(blockBytesWithAdj); //byte array as buffer, to waste memory or not? not IMO.
        if (readLen > 0) {
            return new String(blockBytesWithAdj, 0, readLen);
        } else {
            return null;
        }
    }
    
    public void process()throws IOException{
        System.err.println(this.fileLength);
        System.err.println(this.fileLength / blockSize);
        System.err.println("========================");
        
        System.err.println(this.readBlock(0).length());
        System.err.println(this.readBlock(1).length());
        System.err.println(this.readBlock(2).length());
    }
    
    public void close() throws IOException{
        if(raf != null){
            raf.close();
        }
    }
    
    public int[] getBlockLineStart() throws FileNotFoundException, IOException{
        /*
        count how many lines per block, and count only on the line ending.
        thus, the last line was on last block may not be count.
        */
        System.err.println("...Counting Line Number...");
        // Entry 0 is always 0, and one entry follows each chunk read.
        int[] lineNum = new int[getBlockCount()+ 1];// +1 for the last line maybe not calculate.
        FileInputStream fis = new FileInputStream(this.inFile);
        
        byte[] bulkByte = new byte[(int)blockSize];
        int curLineNum = 0;
        int curBlockIndex = 0;
        lineNum[curBlockIndex++] = curLineNum;
        int readLen = 0;
        char preChar = ' ';
        // preChar carries across chunks, so a \r\n or \n\r pair split between two reads still
        // counts as one line end.
        while((readLen = fis.read(bulkByte)) != -1){
            char[] charArr = new String(bulkByte, 0, readLen).toCharArray();
            for(char curChar: charArr){
                if(curChar == '\n'){
                    if(preChar != '\r'){
                        curLineNum += 1;
                    }else{
                        curChar = ' '; // the pair is complete, so a following \r ends a new line.
                    }
                }else if (curChar == '\r'){
                    if(preChar != '\n'){
                        curLineNum += 1;
                    }else{
                        curChar = ' ';
                    }
                }
                preChar = curChar;
            }
            // record the lines ended before the next block, whether or not this block ends a line.
            lineNum[curBlockIndex++] = curLineNum;
        }
        fis.close();
        System.err.println("...Finished...");

        return lineNum;
    }
    public static void main(String[] args) throws FileNotFoundException, IOException{
        File inFile = new File("C:\\Users\\demo\\Documents\\Tencent Files\\100000000\\FileRecv\\Hordeum_vulgare.IBSC_v2.46_break.gtf");
        FileBlockReader fbr = new FileBlockReader(inFile);
        System.err.println(fbr.getBlockLineStart()[fbr.getBlockLineStart().length - 1]);
    }
    
}
