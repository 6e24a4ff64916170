import java.text.NumberFormat;

/**
 * A representation of a long oligo within a contig.
 */

public class LongOligo {
    private int length;
    private Contig contig;
    private int position;
    private double score;
    private double Tm;
    /**
     * Whether the oligo is reported as the reverse complement of the contig
     * subsequence.
     **/
    private boolean reverse;

    /**
     * Instantiates a new long oligo.
     *
     * @param position
     *            start position of the oligo in the contig
     * @param length
     *            length of the oligo
     * @param contig
     *            the contig that contains this oligo
     * @param score
     *            the score of this oligo
     * @param tm
     *            the Tm for this oligo
     */
    public LongOligo(int position, int length, Contig contig, double score,
            double tm) {
        this.position = position;
        this.length = length;
        this.contig = contig;
        this.score = score;
        this.Tm = tm;
        reverse = false;
    }

    /**
     * returns the subsequence.
     *
     * @return the subsequence of the contig
     */
    public String getSeq() {
        // The subsequence is read from the contig on each call, so a later setReverse that
        // shortens the oligo changes what this returns.
        return contig.getSubSequence(position, position + length);
    }

    /**
     * returns the position of the oligo.
     *
     * @return the position
     */
    public int getPos() {
        return position;
    }

    /**
     * Tab-separated line: contig name, 1-based position, sequence (reverse
     * complemented when reverse), "+" or "-", length, Tm and score, the numbers
     * formatted to 3 decimal places.
     *
     * @return the formatted oligo line
     */
    @Override
    public String toString() {
        String output = "";
        // The default locale decides the decimal separator.
        NumberFormat decimals = NumberFormat.getInstance();
        // Minimum and maximum of 3 fraction digits give a fixed width, e.g. 72.5 prints as 72.500;
        // without grouping, no separators appear in large values.
        decimals.setMaximumFractionDigits(3);
        decimals.setMinimumFractionDigits(3);
        decimals.setGroupingUsed(false);
        // Stored positions are 0-based; output adds one, so position 0 prints as 1.
        int pos = position + 1;

        if (!reverse) {
            output = contig.getName() + "\t" + pos + "\t"
                    + contig.getSubSequence(position, position + length) + "\t"
                    + "+" + "\t" + length + "\t" + decimals.format(Tm) + "\t"
                    + decimals.format(score);
        } else {
            output = contig.getName()
                    + "\t"
                    + pos
                    + "\t"
                    + revComp(contig.getSubSequence(position, position + length))
                    + "\t" + "-" + "\t" + length + "\t"
                    + decimals.format(Tm) + "\t" + decimals.format(score);
        }
        return output;
    }

    /**
     * Gets the contig.
     *
     * @return used for making output
     */
    public Contig getContig() {
        return contig;
    }

    /**
     * returns the length of the oligo.
     *
     * @return the length
     */
    public int getLength() {
        return length;
    }

    /**
     * returns the score.
     *
     * @return the score
     */
    public double getScore() {
        return score;
    }

    /**
     * Marks this oligo as the reverse complement. If the reverse complement
     * has more cycles than allowed, it is shortened until it fits, and the
     * position and Tm are updated.
     *
     * @return true if the oligo was kept unchanged, false if it was shortened
     */
    public boolean setReverse() {
        String s = revComp(getSeq());
        boolean unchanged = true;
        int cycles = LongOligoProfile.numCycles(s);
        // An oligo within the cycle limit keeps its position, length and Tm; only the orientation
        // flag changes.
        if (cycles <= LongOligoProfile.maxCycles) {
            reverse = true;
        } else {
            int l = length;
            // at least one shortening iteration
            while (cycles > LongOligoProfile.maxCycles) {
                l = l - 1;
                cycles = LongOligoProfile.numCycles(s.substring(0, l));
            }
            // The kept prefix of the reverse complement corresponds to the end of the forward
            // span, so the start moves right by the removed count; e.g. position 10, length 60
            // shortened to 57 gives position 13.
            position = position + length - l;
            length = l;
            // Tm is recomputed from the shortened reverse-complement prefix, replacing the value
            // given at construction.
            Tm = LongOligoProfile.meltTemp(s.substring(0, l));
            unchanged = false;
            reverse = true;
        }
        return unchanged;
    }

    /**
     * returns the oligo's Tm.
     *
     * @return the tm of the oligo
     */
    public double getTm() {
        return Tm;
    }

    /**
     * Reverse complements a nucleotide sequence by running through it
     * backwards and assigning complementary bases.
     *
     * @param s
     *            the nucleotide sequence
     * @return reverse complement of the input string
     */
    private static String revComp(String s) {
        char[] r = new char[s.length()];
        for (int i = s.length() - 1; i >= 0; i--) {
            switch (s.charAt(i)) {
            case 'A':
                // Index i from the end maps to slot length-1-i, reversing the order while
                // complementing.
                r[r.length - 1 - i] = 'T';
                break;
            case 'C':
                r[r.length - 1 - i] = 'G';
                break;
            case 'G':
                r[r.length - 1 - i] = 'C';
                break;
            case 'T':
                r[r.length - 1 - i] = 'A';
                break;
            }
        }
        return new String(r);
    }
}
