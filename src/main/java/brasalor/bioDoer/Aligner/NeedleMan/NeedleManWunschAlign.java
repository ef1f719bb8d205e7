package brasalor.bioDoer.Aligner.NeedleMan;

import brasalor.bioDoer.Aligner.Needlman2.Aligner;

/**
 * Global alignment of two named peptides, written as text in the chosen format.
 */
public class NeedleManWunschAlign {

    public enum ALNFORMAT {
        /** header, sequence, header, sequence, one line each */
        FASTA
    }

    private String xId;
    private String yId;
    private String xSeq;
    private String ySeq;
    private ALNFORMAT outFormat = ALNFORMAT.FASTA;

    public void setxId(String xId) {
        this.xId = xId;
    }

    public void setyId(String yId) {
        this.yId = yId;
    }

    public void setxSeq(String xSeq) {
        this.xSeq = xSeq;
    }

    public void setySeq(String ySeq) {
        this.ySeq = ySeq;
    }

    public void setOutFormat(ALNFORMAT outFormat) {
        this.outFormat = outFormat;
    }

    public String align() {
        Aligner al = new Aligner();
        al.setSeq_1(xSeq);
        al.setSeq_2(ySeq);
        String[] aln = al.needleWunsch();
        return ">" + xId + "\n" + aln[0] + "\n>" + yId + "\n" + aln[1] + "\n";
    }
}
