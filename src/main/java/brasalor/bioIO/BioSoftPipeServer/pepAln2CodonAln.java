package brasalor.bioIO.BioSoftPipeServer;

import brasalor.bioIO.FastX.Fasta;
import brasalor.bioIO.FastX.FastaReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Maps a peptide alignment back onto the coding sequences, giving a codon alignment.
 */
public class pepAln2CodonAln {

    /**
     * Each residue of the gapped peptide takes the next codon of cds and each "-" becomes "---",
     * e.g. "ATGAAA" with "M-K" gives "ATG---AAA".
     */
    public static String transformat(String cds, String gappedPep) {
        StringBuilder codonAln = new StringBuilder();
        int codonStart = 0;
        for (char residue : gappedPep.toCharArray()) {
            if (residue == '-') {
                codonAln.append("---");
            } else {
                codonAln.append(cds, codonStart, codonStart + 3);
                codonStart += 3;
            }
        }
        return codonAln.toString();
    }

    /**
     * Writes one codon record for each record of the peptide alignment, in the alignment's order,
     * taking the CDS of the same id.
     */
    public static void transformat(File cdsFasta, File pepAlnFasta, File codonAlnOut) throws IOException {
        HashMap<String, String> id2CDS = new HashMap<>();
        FastaReader cdsReader = new FastaReader(cdsFasta);
        while (cdsReader.hasNext()) {
            Fasta cds = cdsReader.getNext();
            id2CDS.put(cds.getFormatId(), cds.getSeq());
        }
        FastaReader alnReader = new FastaReader(pepAlnFasta);
        BufferedWriter bw = new BufferedWriter(new FileWriter(codonAlnOut));
        while (alnReader.hasNext()) {
            Fasta pepAln = alnReader.getNext();
            bw.write(">" + pepAln.getId());
            bw.newLine();
            bw.write(transformat(id2CDS.get(pepAln.getFormatId()), pepAln.getSeq()));
            bw.newLine();
        }
        bw.close();
    }
}
