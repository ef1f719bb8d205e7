package brasalor.bioIO.FastX;

/**
 * One FASTA record: the header after ">" and the sequence, its lines joined.
 */
public class Fasta {

    private final String id;
    private final String seq;

    public Fasta(String id, String seq) {
        this.id = id;
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    /**
     * The header's first word, e.g. "g1" for "g1 chr1:100-400".
     */
    public String getFormatId() {
        return id.trim().split("\\s+")[0];
    }

    public String getSeq() {
        return seq;
    }
}
