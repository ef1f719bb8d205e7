package brasalor.bioIO.ORF;

/**
 * Translates a coding sequence with the standard genetic code.
 */
public class Translater {

    private static final String BASES = "TCAG";
    // Amino acids of the 64 codons, first base slowest, each base in the order of BASES.
    private static final String AMINO_ACIDS = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";

    /**
     * Stops give "*", a codon with a letter other than A, C, G or T gives "X", and a trailing
     * partial codon is dropped. Lower case is read as upper case.
     */
    public String translate(String cds) {
        StringBuilder pep = new StringBuilder();
        for (int i = 0; i + 3 <= cds.length(); i += 3) {
            pep.append(translateCodon(cds.substring(i, i + 3)));
        }
        return pep.toString();
    }

    public static char translateCodon(String codon) {
        int index = 0;
        for (char base : codon.toUpperCase().toCharArray()) {
            int baseIndex = BASES.indexOf(base);
            if (baseIndex < 0) {
                return 'X';
            }
            index = index * 4 + baseIndex;
        }
        return AMINO_ACIDS.charAt(index);
    }
}
