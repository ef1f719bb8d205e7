/*
 * Computes Ka/Ks for gene pairs listed in a file and writes one tab-separated row per pair. Each
 * path loads the CDS and peptide FASTA into id-to-sequence maps and reads pairs line by line. For
 * each pair it strips a trailing stop, skips CDS whose length is not a multiple of three, and
 * aligns the peptides. It then maps that alignment onto codons with pepAln2CodonAln and hands both
 * codon sequences to DnDsCalculate. The variants differ in the aligner: MUSCLE through temporary
 * files, Aligner, or NeedleManWunschAlign. paraCalc runs process2 through ParaRunner.
 */
package brasalor.bioIO.BioSoftPipeServer;

import brasalor.bioDoer.Aligner.NeedleMan.NeedleManWunschAlign;
import brasalor.bioDoer.Aligner.Needlman2.Aligner;
import brasalor.bioDoer.FileUtils.ParaRunner;
import brasalor.bioDoer.FileUtils.ParaTask;
import brasalor.bioIO.FastX.Fasta;
import brasalor.bioIO.FastX.FastaReader;
import brasalor.bioIO.KaKs.DnDsCalculate;
import brasalor.bioIO.KaKs.dndsCalcResult;
import brasalor.bioIO.ORF.Translater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import toolsKit.ArgsParser;
import toolsKit.FileReader.BioFileReader;

public class PairWiseKaKsCalculator {

    /**
     * Used when no peptide file is given. The CDS are translated with Translater into a temporary
     * file, which is deleted once the pair run returns, or at exit if it throws.
     */
    public void process(File inCDSFile, File inGenePairFile, File outKaksFile) throws IOException, InterruptedException {
        // Each record is written as ">" plus getId and one line holding the translated,
        // whitespace-free sequence.
        System.err.println("Translate All CDS to Pep with Standard Codon Table.");
        File inPepFile = File.createTempFile("pep.", ".seq");
        inPepFile.deleteOnExit();
        Translater tl = new Translater();
        FastaReader fr = new FastaReader(inCDSFile);
        BufferedWriter bw = new BufferedWriter(new FileWriter(inPepFile));
        while (fr.hasNext()) {
            Fasta curFa = fr.getNext();
            bw.write(">" + curFa.getId() + "\n");
            bw.write(tl.translate(curFa.getSeq().replaceAll("\\s+", "")) + "\n");
        }
        bw.close();
        // The temporary peptide file is read back into a map by the four-file overload.
        this.process(inCDSFile, inPepFile, inGenePairFile, outKaksFile);
        inPepFile.delete();
    }

    public void process(File inCDSFile, File inPepFile, File inGenePairFile, File outKaksFile) throws IOException, InterruptedException {
        // A pair is used only when both of its ids are keys in both maps.
        HashMap<String, String> id2CDS = file2seqMap(inCDSFile);
        HashMap<String, String> id2Pep = file2seqMap(inPepFile);
        this.process(id2CDS, id2Pep, inGenePairFile, outKaksFile);
    }

    public void process(HashMap<String, String> id2CDS, HashMap<String, String> id2Pep, File inGenePairFile, File outKaksFile) throws IOException, InterruptedException {
        QuickRunMUSCLE muscle = new QuickRunMUSCLE();
        DnDsCalculate ddc = new DnDsCalculate();
        BioFileReader genePairBr = new BioFileReader(inGenePairFile);

        BufferedWriter kaksBw = new BufferedWriter(new FileWriter(outKaksFile));
        // Each row below puts two id columns in front of dsdn.toString().
        kaksBw.write("Seq_1\tSeq_2\tKa\tKs\tKa_Ks\tEffectiveLen\tAverageS-sites\tAverageN-sites\tcN\tcS\tpN\tpS\tNote");
        kaksBw.newLine();

        // Gets one block per aligned pair: a line joining both ids, the first codon-aligned
        // sequence, the second, then a blank line.
        File tmpAxtFile = File.createTempFile("TBtools", ".axt");
        tmpAxtFile.deleteOnExit();
        BufferedWriter axtBw = new BufferedWriter(new FileWriter(tmpAxtFile));

        String inLine;
        while ((inLine = genePairBr.readLine()) != null) {
            String[] curCols = inLine.split("\t");
            // A line without a tab is split on whitespace and must give exactly two fields. An
            // empty line gives one field and throws, which stops the run. A tab-split line with
            // three or more columns uses only the first two.
            if (curCols.length == 1) {
                curCols = inLine.split("\\s+");
                if (curCols.length != 2) {
                    throw new IOException("Please provide gene pairs info with a tab-delimited file of two columns, other than line:" + inLine);
                }
            }
            // Keeps the first whitespace-free token and drops a leading ">", so ">geneA len=300"
            // becomes "geneA". A field that starts with whitespace does not match and is kept
            // whole.
            String gene_1 = curCols[0].replaceAll("^(\\S+).*?$", "$1").replaceFirst("^>", "");
            String gene_2 = curCols[1].replaceAll("^(\\S+).*?$", "$1").replaceFirst("^>", "");
            if (id2Pep.containsKey(gene_1) && id2Pep.containsKey(gene_2)
                    && id2CDS.containsKey(gene_1) && id2CDS.containsKey(gene_2)) {
                String pep_1 = id2Pep.get(gene_1);
                String pep_2 = id2Pep.get(gene_2);
                // Only one trailing "*" is removed, so "MKV*" becomes "MKV"; a "*" inside the
                // peptide stays.
                if (pep_1.endsWith("*")) {
                    pep_1 = pep_1.substring(0, pep_1.length() - 1);
                }
                if (pep_2.endsWith("*")) {
                    pep_2 = pep_2.substring(0, pep_2.length() - 1);
                }
                String cds_1 = id2CDS.get(gene_1);
                String cds_2 = id2CDS.get(gene_2);
                // A 301-base CDS gives 301 % 3 = 1, so the pair is skipped with a warning and no
                // row is written.
                if (cds_1.length() % 3 != 0 || cds_2.length() % 3 != 0) {
                    System.err.println("Exception:TBtools Big Warning:\nCDS of " + gene_1 + " or " + gene_2 + " do not have length in fold of 3 bases.\n"
                            + "Skip Such Calculation...\nMission Continue...");
                    continue;
                }
                // MUSCLE works on files, so each pair gets its own two-record peptide file and CDS
                // file. Each file is deleted as soon as its step is done.
                File tmpPep = File.createTempFile("pep.", ".fa");
                BufferedWriter pepTmp = new BufferedWriter(new FileWriter(tmpPep));
                pepTmp.write(">" + gene_1);
                pepTmp.newLine();
                pepTmp.write(pep_1);
                pepTmp.newLine();
                pepTmp.write(">" + gene_2);
                pepTmp.newLine();
                pepTmp.write(pep_2);
                pepTmp.newLine();
                pepTmp.close();
                File tmpCds = File.createTempFile("cds.", ".fa");
                BufferedWriter cdsTmp = new BufferedWriter(new FileWriter(tmpCds));
                cdsTmp.write(">" + gene_1);
                cdsTmp.newLine();
                cdsTmp.write(cds_1);
                cdsTmp.newLine();
                cdsTmp.write(">" + gene_2);
                cdsTmp.newLine();
                cdsTmp.write(cds_2);
                cdsTmp.newLine();
                cdsTmp.close();
                File tmpAln = File.createTempFile("seq.", ".Aln");
                // One MUSCLE instance is reused for every pair.
                muscle.runMUSCLE(tmpPep, tmpAln);
                tmpPep.delete();

                File tmpCodonAln = File.createTempFile("codon.", ".Aln");
                pepAln2CodonAln.transformat(tmpCds, tmpAln, tmpCodonAln);
                tmpCds.delete();
                tmpAln.delete();

                // The two records of the codon alignment are read in order as fa_1 and fa_2.
                FastaReader codonAlnFr = new FastaReader(tmpCodonAln);
                Fasta fa_1 = codonAlnFr.getNext();
                Fasta fa_2 = codonAlnFr.getNext();
                tmpCodonAln.delete();
                // Ids here come from the codon alignment records, not from gene_1 and gene_2.
                axtBw.write(fa_1.getFormatId() + fa_2.getFormatId());
                axtBw.newLine();
                axtBw.write(fa_1.getSeq().replaceAll("\\s+", ""));
                axtBw.newLine();
                axtBw.write(fa_2.getSeq().replaceAll("\\s+", ""));
                axtBw.newLine();
                axtBw.newLine();

                // The same whitespace-stripped codon sequences written to the axt block go to the
                // dN/dS calculation.
                dndsCalcResult dsdn = ddc.getPairWiseDnDs(fa_1.getSeq().replaceAll("\\s+", ""),
                        fa_2.getSeq().replaceAll("\\s+", ""));
                kaksBw.write(fa_1.getFormatId() + "\t" + fa_2.getFormatId() + "\t" + dsdn.toString());
                kaksBw.newLine();
            } else {
                // A pair with an id missing from either map is reported and skipped, and the loop
                // goes on.
                System.err.println(gene_1 + " or " + gene_2 + " does Not Exist in Sequences file.\n");
            }
        }
        axtBw.close();
        genePairBr.close();
        kaksBw.close();
    }

    /**
     * Follows the same per-pair rules as the MUSCLE path. It aligns the peptides in memory with
     * one reused Aligner, so it makes no temporary files. Rows use gene_1 and gene_2 as read from
     * the pair file.
     */
    public void process02(HashMap<String, String> id2CDS, HashMap<String, String> id2Pep, File inGenePairFile, File outKaksFile) throws IOException, InterruptedException {
        DnDsCalculate ddc = new DnDsCalculate();
        BioFileReader genePairBr = new BioFileReader(inGenePairFile);

        BufferedWriter kaksBw = new BufferedWriter(new FileWriter(outKaksFile));
        kaksBw.write("Seq_1\tSeq_2\tKa\tKs\tKa_Ks\tEffectiveLen\tAverageS-sites\tAverageN-sites\tcN\tcS\tpN\tpS\tNote");
        kaksBw.newLine();
        Aligner al = new Aligner();
        String inLine;
        while ((inLine = genePairBr.readLine()) != null) {
            String[] curCols = inLine.split("\t");
            if (curCols.length == 1) {
                curCols = inLine.split("\\s+");
                if (curCols.length != 2) {
                    throw new IOException("Please provide gene pairs info with a tab-delimited file of two columns, other than line:" + inLine);
                }
            }
            String gene_1 = curCols[0].replaceAll("^(\\S+).*?$", "$1").replaceFirst("^>", "");
            String gene_2 = curCols[1].replaceAll("^(\\S+).*?$", "$1").replaceFirst("^>", "");
            if (id2Pep.containsKey(gene_1) && id2Pep.containsKey(gene_2)
                    && id2CDS.containsKey(gene_1) && id2CDS.containsKey(gene_2)) {
                String pep_1 = id2Pep.get(gene_1);
                String pep_2 = id2Pep.get(gene_2);
                if (pep_1.endsWith("*")) {
                    pep_1 = pep_1.substring(0, pep_1.length() - 1);
                }
                if (pep_2.endsWith("*")) {
                    pep_2 = pep_2.substring(0, pep_2.length() - 1);
                }
                String cds_1 = id2CDS.get(gene_1);
                String cds_2 = id2CDS.get(gene_2);
                if (cds_1.length() % 3 != 0 || cds_2.length() % 3 != 0) {
                    System.err.println("Exception:TBtools Big Warning:\nCDS of " + gene_1 + " or " + gene_2 + " do not have length in fold of 3 bases.\n"
                            + "Skip Such Calculation...\nMission Continue...");
                    continue;
                }
                // Pairwise alignment of peptides
                al.setSeq_1(pep_1);
                al.setSeq_2(pep_2);
                // Index 0 holds the aligned first peptide and index 1 the second; each is mapped
                // onto its own CDS.
                String[] pepAln = al.needleWunsch();
                // Map to CDS
                dndsCalcResult dsdn = ddc.getPairWiseDnDs(
                        pepAln2CodonAln.transformat(cds_1, pepAln[0]),
                        pepAln2CodonAln.transformat(cds_2, pepAln[1]));
                kaksBw.write(gene_1 + "\t" + gene_2 + "\t" + dsdn.toString());
                kaksBw.newLine();
            } else {
                System.err.println(gene_1 + " or " + gene_2 + " does Not Exist in Sequences file.\n");
            }
        }
        genePairBr.close();
        kaksBw.close();
    }

    /**
     * Follows the same per-pair rules, aligning with one reused NeedleManWunschAlign that labels
     * the sequences Query and Subject and returns FASTA text. paraCalc runs this variant in each
     * task.
     */
    public void process2(HashMap<String, String> id2CDS, HashMap<String, String> id2Pep, File inGenePairFile, File outKaksFile) throws IOException, InterruptedException {
        DnDsCalculate ddc = new DnDsCalculate();
        BioFileReader genePairBr = new BioFileReader(inGenePairFile);

        BufferedWriter kaksBw = new BufferedWriter(new FileWriter(outKaksFile));
        kaksBw.write("Seq_1\tSeq_2\tKa\tKs\tKa_Ks\tEffectiveLen\tAverageS-sites\tAverageN-sites\tcN\tcS\tpN\tpS\tNote");
        kaksBw.newLine();
        NeedleManWunschAlign nmwa = new NeedleManWunschAlign();
        nmwa.setxId("Query");
        nmwa.setyId("Subject");
        nmwa.setOutFormat(NeedleManWunschAlign.ALNFORMAT.FASTA);
        String inLine;
        while ((inLine = genePairBr.readLine()) != null) {
            String[] curCols = inLine.split("\t");
            if (curCols.length == 1) {
                curCols = inLine.split("\\s+");
                if (curCols.length != 2) {
                    throw new IOException("Please provide gene pairs info with a tab-delimited file of two columns, other than line:" + inLine);
                }
            }
            String gene_1 = curCols[0].replaceAll("^(\\S+).*?$", "$1").replaceFirst("^>", "");
            String gene_2 = curCols[1].replaceAll("^(\\S+).*?$", "$1").replaceFirst("^>", "");
            if (id2Pep.containsKey(gene_1) && id2Pep.containsKey(gene_2)
                    && id2CDS.containsKey(gene_1) && id2CDS.containsKey(gene_2)) {
                String pep_1 = id2Pep.get(gene_1);
                String pep_2 = id2Pep.get(gene_2);
                if (pep_1.endsWith("*")) {
                    pep_1 = pep_1.substring(0, pep_1.length() - 1);
                }
                if (pep_2.endsWith("*")) {
                    pep_2 = pep_2.substring(0, pep_2.length() - 1);
                }
                String cds_1 = id2CDS.get(gene_1);
                String cds_2 = id2CDS.get(gene_2);
                if (cds_1.length() % 3 != 0 || cds_2.length() % 3 != 0) {
                    System.err.println("Exception:TBtools Big Warning:\nCDS of " + gene_1 + " or " + gene_2 + " do not have length in fold of 3 bases.\n"
                            + "Skip Such Calculation...\nMission Continue...");
                    continue;
                }
                // Pairwise alignment of peptides
                nmwa.setxSeq(pep_1);
                nmwa.setySeq(pep_2);
                String[] pepAln = nmwa.align().split("\n");
                // Map to CDS
                dndsCalcResult dsdn = ddc.getPairWiseDnDs(
                        pepAln2CodonAln.transformat(cds_1, pepAln[1]),
                        pepAln2CodonAln.transformat(cds_2, pepAln[3]));
                kaksBw.write(gene_1 + "\t" + gene_2 + "\t" + dsdn.toString());
                kaksBw.newLine();
            } else {
                System.err.println(gene_1 + " or " + gene_2 + " does Not Exist in Sequences file.\n");
            }
        }
        genePairBr.close();
        kaksBw.close();
    }

    /**
     * Keys are each record's getFormatId and values its sequence with all whitespace removed. A
     * repeated id keeps the last sequence read.
     */
    private HashMap<String, String> file2seqMap(File inFaFile) throws IOException {
        FastaReader fr = new FastaReader(inFaFile);
        HashMap<String, String> id2Seq = new HashMap<>();
        while (fr.hasNext()) {
            Fasta curFa = fr.getNext();
            id2Seq.put(curFa.getFormatId(), curFa.getSeq().replaceAll("\\s+", ""));
        }
        return id2Seq;
    }
    
    /**
     * Translates the CDS exactly as the three-argument process does, then hands the pairs to the
     * threaded overload; the temporary peptide file is deleted after that returns.
     */
    public void paraCalc(File inCDSFile, File inGenePairFile, File outKaksFile, int numberOfThreads)throws IOException{
        System.err.println("Translate All CDS to Pep with Standard Codon Table.");
        File inPepFile = File.createTempFile("pep.", ".seq");
        inPepFile.deleteOnExit();
        Translater tl = new Translater();
        FastaReader fr = new FastaReader(inCDSFile);
        BufferedWriter bw = new BufferedWriter(new FileWriter(inPepFile));
        while (fr.hasNext()) {
            Fasta curFa = fr.getNext();
            bw.write(">" + curFa.getId() + "\n");
            bw.write(tl.translate(curFa.getSeq().replaceAll("\\s+", "")) + "\n");
        }
        bw.close();
        this.paraCalc(inCDSFile, inPepFile, inGenePairFile, outKaksFile,numberOfThreads);
        inPepFile.delete();
    
    }
    /**
     * The maps are built once here, before any thread starts.
     */
    public void paraCalc(File inCDSFile, File inPepFile, File inGenePairFile, File outKaksFile, int numberOfThreads)throws IOException{
        HashMap<String, String> id2CDS = file2seqMap(inCDSFile);
        HashMap<String, String> id2Pep = file2seqMap(inPepFile);
        ParaRunner pr = new ParaRunner();
        pr.setInLineFile(inGenePairFile);
        pr.setOutFile(outKaksFile);
        pr.setNumberOfThreads(numberOfThreads);
        // Each task makes its own calculator, while id2CDS and id2Pep are shared by all tasks;
        // process2 only reads them.
        pr.setParaTask(new ParaTask() {
            @Override
            public void run(File inFile, File outFile) {
                // An IOException is rethrown unchecked, so ParaRunner fails the whole run.
                try {
                    PairWiseKaKsCalculator pwkc = new PairWiseKaKsCalculator();
                    pwkc.process2(id2CDS, id2Pep, inFile, outFile);
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                } catch (InterruptedException ex) {
                    // An InterruptedException is only logged, so the task returns without
                    // rethrowing.
                    Logger.getLogger(PairWiseKaKsCalculator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        pr.process();
    }
    public static void main(String[] args) throws IOException, InterruptedException {
        ArgsParser ap = new ArgsParser();
        ap.addArgs("--inCDS", "set input CDS file");
        ap.addArgs("--inGenePair", "set input gene pair info");
        ap.addArgs("--outKaks", "set output kaks file");
        ap.addArgs("--inCPU","set number of threads to invoke for parallel calculation","1");
        ap.addArgs("--inPep", "set Optional Pep file","");
        if (ap.parseArgs(args)) {
            File inCDS = new File(ap.getValue("--inCDS"));
            File inGenePair = new File(ap.getValue("--inGenePair"));
            File outKaks = new File(ap.getValue("--outKaks"));
            File inPep=null;
            // An empty --inPep, the default, means no peptide file, so the CDS will be translated.
            if(!ap.getValue("--inPep").isEmpty())
            inPep= new File(ap.getValue("--inPep"));
            int cpu=Integer.parseInt(ap.getValue("--inCPU"));
            PairWiseKaKsCalculator pwkc=new PairWiseKaKsCalculator();
            // Without a peptide file, --inCPU above 0 (default 1) picks the threaded path and 0 or
            // below picks the sequential MUSCLE path. With a peptide file the MUSCLE path runs and
            // --inCPU is ignored.
            if(inPep==null){
                if(cpu>0)
                pwkc.paraCalc(inCDS, inGenePair , outKaks ,cpu);
                else
                pwkc.process(inCDS, inGenePair, outKaks);
            }else{
                pwkc.process(inCDS, inPep,inGenePair, outKaks);
            }
        } else {
            // When parsing fails, nothing is computed; only the error and the help text go to
            // stderr.
            System.err.println(ap.getErrInfo());
            System.err.println(ap.getHelpinfo());
        }
    }
}
