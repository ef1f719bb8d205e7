/*
 * Builds a maximum-likelihood tree from a peptide FASTA file in three external steps:
 * QuickRunMUSCLE aligns it, QuickTrimAL trims the alignment in ML_AUTOMATED1 mode into FASTA, and
 * QuickRunIQtree searches the tree with ultrafast bootstrap. Each step reads the file the previous
 * step wrote. Every output is named by appending a suffix to the input's absolute path, so all
 * outputs land next to the input. inPepFile must be set before process runs.
 */
package brasalor.bioIO.BioSoftPipeServer;

import java.io.File;
import java.io.IOException;

import toolsKit.ArgsParser;
import toolsKit.CurrTime;

/**
 *
 * One Step for Making Maxmum Likehood Tree:
 * Including Multiple-Alignment, MSA Trim and ML building
 *
 */
public class OneStepMLTree {

    /**
     * Handed to IQ-TREE only when zero or more; a negative value leaves QuickRunIQtree's own
     * setting in place.
     */
    private int threads;
    private File inPepFile;

    public File getInPepFile() {
        return inPepFile;
    }

    public void setInPepFile(File inPepFile) {
        this.inPepFile = inPepFile;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public int getBbTime() {
        return bbTime;
    }

    public void setBbTime(int bbTime) {
        this.bbTime = bbTime;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }
    /**
     * Ultrafast bootstrap replicates for IQ-TREE; main fills it from --bbTime.
     */
    private int bbTime = 1000;
    private boolean clean = true;

    public void process() throws IOException, InterruptedException, Exception {
        // For input /d/x.pep this is /d/x.pep.aln, the trimmed file is /d/x.pep.trimAl.fa and the
        // IQ-TREE prefix is /d/x.pep.IQtree.
        File alnFile = new File(inPepFile.getAbsolutePath() + ".aln");
        QuickRunMUSCLE ms = new QuickRunMUSCLE();
        ms.setMaxIteration(100);
        ms.runMUSCLE(inPepFile, alnFile);
        System.err.println(CurrTime.fetchPretty() + "...Multiple Alignment Finished...");
        File trimAlFile = new File(inPepFile.getAbsolutePath() + ".trimAl" + ".fa");
        QuickTrimAL qta = new QuickTrimAL();
        qta.setInFile(alnFile);
        qta.setOutFile(trimAlFile);
        qta.setTrimMode(QuickTrimAL.AUTOMOD.ML_AUTOMATED1);
        qta.setOutfmt(QuickTrimAL.OUTFORMAT.FASTA);
        qta.trim();
        System.err.println(CurrTime.fetchPretty() + "...MSA Trimmed Finished...");
        File iqtreeTreeFile = new File(inPepFile.getAbsolutePath() + ".IQtree");
        QuickRunIQtree qri = new QuickRunIQtree();
        qri.setInFile(trimAlFile);
        qri.setOutPrefix(iqtreeTreeFile);
        qri.setUltraFastBS(true);
        qri.setBootStrapNum(bbTime);
        qri.setRedo(true);
        qri.setAscertainmentBias(false);
        if (threads >= 0) {
            qri.setNumberOfThread(threads);
        }
        qri.build();
        System.err.println(CurrTime.fetchPretty() + "...ML Tree Searching Finished...");
        if (clean) {
            alnFile.delete();
            trimAlFile.delete();
            for (File curFile : inPepFile.getAbsoluteFile().getParentFile().listFiles()) {
                // With prefix x.pep.IQtree, x.pep.IQtree.log is deleted while
                // x.pep.IQtree.treefile is kept. x.pep.trimAl.fa lacks that prefix, so it needs
                // the separate delete above.
                if (curFile.getName().startsWith(iqtreeTreeFile.getName()) && (!curFile.getName().endsWith(".treefile"))) {
                    curFile.delete();
                }
            }
        }
        System.err.println(CurrTime.fetchPretty() + "...All Done...");
    }

    public static void main(String[] args) throws InterruptedException, Exception {
        ArgsParser ap = new ArgsParser();
        ap.addArgs("--inPepFie", "Set input pep file for tree building");
        ap.addArgs("--clean", "Clean Tmp file", "true");
        ap.addArgs("--bbTime", "Set number of ultra bootstrap number", "1000");
        // --clean and --bbTime fall back to "true" and "1000". On a parse failure only the error
        // and help text are printed.
        if (ap.parseArgs(args)) {
            OneStepMLTree osmt = new OneStepMLTree();
            osmt.setInPepFile(new File(ap.getValue("--inPepFie")));
            osmt.setClean(Boolean.parseBoolean(ap.getValue("--clean")));
            osmt.setBbTime(Integer.parseInt(ap.getValue("--bbTime")));
            osmt.process();
        } else {
            System.err.println(ap.getErrInfo());
            System.err.println(ap.getHelpinfo());
        }
    }
}
