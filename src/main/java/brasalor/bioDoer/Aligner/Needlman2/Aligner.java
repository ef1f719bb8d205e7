/*
 * Scores every prefix pair of seq_1 and seq_2 in a table, then walks back from the last cell to
 * build the two gapped rows. pairScore looks up a residue pair in the triangular matrix. Both the
 * filling and the trace back use it, so the trace finds the same sums. Both sequences must be set
 * before needleWunsch, which keeps no state between calls.
 */
package brasalor.bioDoer.Aligner.Needlman2;

/**
 * Global alignment of two peptides (Needleman-Wunsch) with BLOSUM62 scores and a fixed penalty
 * for each gap position. Letters outside the matrix score as X.
 */
public class Aligner {

    /**
     * Linear penalty: each gap position costs the same, with no extra cost for opening a gap.
     */
    private static final int GAP = -8;
    private static final String RESIDUES = "ARNDCQEGHILKMFPSTWYVBZX*";
    // Lower triangle of BLOSUM62, rows and columns in the order of RESIDUES.
    private static final int[][] BLOSUM62 = {
            { 4},
            {-1,  5},
            {-2,  0,  6},
            {-2, -2,  1,  6},
            { 0, -3, -3, -3,  9},
            {-1,  1,  0,  0, -3,  5},
            {-1,  0,  0,  2, -4,  2,  5},
            { 0, -2,  0, -1, -3, -2, -2,  6},
            {-2,  0,  1, -1, -3,  0,  0, -2,  8},
            {-1, -3, -3, -3, -1, -3, -3, -4, -3,  4},
            {-1, -2, -3, -4, -1, -2, -3, -4, -3,  2,  4},
            {-1,  2,  0, -1, -3,  1,  1, -2, -1, -3, -2,  5},
            {-1, -1, -2, -3, -1,  0, -2, -3, -2,  1,  2, -1,  5},
            {-2, -3, -3, -3, -2, -3, -3, -3, -1,  0,  0, -3,  0,  6},
            {-1, -2, -2, -1, -3, -1, -1, -2, -2, -3, -3, -1, -2, -4,  7},
            { 1, -1,  1,  0, -1,  0,  0,  0, -1, -2, -2,  0, -1, -2, -1,  4},
            { 0, -1,  0, -1, -1, -1, -1, -2, -2, -1, -1, -1, -1, -2, -1,  1,  5},
            {-3, -3, -4, -4, -2, -2, -3, -2, -2, -3, -2, -3, -1,  1, -4, -3, -2, 11},
            {-2, -2, -2, -3, -2, -1, -2, -3,  2, -1, -1, -2, -1,  3, -3, -2, -2,  2,  7},
            { 0, -3, -3, -3, -1, -2, -2, -3, -3,  3,  1, -2,  1, -1, -2, -2,  0, -3, -1,  4},
            {-2, -1,  4,  4, -3,  0,  1, -1,  0, -3, -4,  0, -3, -3, -2,  0, -1, -4, -3, -3,  4},
            {-1,  0,  0,  1, -3,  4,  4, -2,  0, -3, -3,  1, -1, -3, -1,  0, -1, -2, -2, -2,  0,  4},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4,  1},
    };

    /**
     * Both must be set before needleWunsch; a null one throws NullPointerException at length().
     */
    private String seq_1;
    private String seq_2;

    public void setSeq_1(String seq_1) {
        this.seq_1 = seq_1;
    }

    public void setSeq_2(String seq_2) {
        this.seq_2 = seq_2;
    }

    /**
     * Returns the two sequences with "-" where the other has a residue the first lacks, both of
     * the same length.
     */
    public String[] needleWunsch() {
        int n = seq_1.length();
        int m = seq_2.length();
        int[][] score = new int[n + 1][m + 1];
        // Row and column 0 align a prefix against nothing, e.g. score[2][0] = 2 * GAP = -16.
        for (int i = 1; i <= n; i++) {
            score[i][0] = i * GAP;
        }
        for (int j = 1; j <= m; j++) {
            score[0][j] = j * GAP;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                // Takes the best of a diagonal step that pairs the two letters and a gap step from
                // the cell above or to the left.
                score[i][j] = Math.max(score[i - 1][j - 1] + pairScore(seq_1.charAt(i - 1), seq_2.charAt(j - 1)),
                        Math.max(score[i - 1][j], score[i][j - 1]) + GAP);
            }
        }
        StringBuilder aln_1 = new StringBuilder();
        StringBuilder aln_2 = new StringBuilder();
        int i = n, j = m;
        while (i > 0 || j > 0) {
            // Ties prefer the diagonal, then a gap in seq_2, then a gap in seq_1. E.g. for "AR"
            // with "A", score[2][1] = -4 comes from score[1][1] = 4 plus GAP, not from -8 +
            // pairScore(R, A) = -9. So R meets "-", and the result is "AR" and "A-".
            if (i > 0 && j > 0 && score[i][j] == score[i - 1][j - 1] + pairScore(seq_1.charAt(i - 1), seq_2.charAt(j - 1))) {
                aln_1.append(seq_1.charAt(--i));
                aln_2.append(seq_2.charAt(--j));
            } else if (i > 0 && score[i][j] == score[i - 1][j] + GAP) {
                aln_1.append(seq_1.charAt(--i));
                aln_2.append('-');
            } else {
                aln_1.append('-');
                aln_2.append(seq_2.charAt(--j));
            }
        }
        // Letters were appended from the end backwards, so both rows are reversed.
        return new String[]{aln_1.reverse().toString(), aln_2.reverse().toString()};
    }

    private static int pairScore(char a, char b) {
        int x = residueIndex(a);
        int y = residueIndex(b);
        // Only the lower triangle is stored, so the larger index selects the row, e.g. A (0) with
        // R (1) reads BLOSUM62[1][0] = -1.
        return x >= y ? BLOSUM62[x][y] : BLOSUM62[y][x];
    }

    private static int residueIndex(char residue) {
        // Lower case is read as upper case.
        int index = RESIDUES.indexOf(Character.toUpperCase(residue));
        return index < 0 ? RESIDUES.indexOf('X') : index;
    }
}
