/**
 * A contig read from a FASTA record: its name, its bases and the spacer that keeps its probes
 * apart.
 */
public class Contig {

	private String name;

	private String seq;

	// Minimum distance between the starts of two probes chosen on this contig
	private int spacer = LongOligoProfile.spacer;

	/**
	 * Create a new contig
	 *
	 * @param name the name of the contig
	 * @param seq the bases of the contig
	 */
	public Contig(String name, String seq) {
		this.name = name;
		this.seq = seq;
	}

	public String getName() {
		return name;
	}

	public String getSeq() {
		return seq;
	}

	public int getLength() {
		return seq.length();
	}

	public char getBase(int index) {
		return seq.charAt(index);
	}

	/**
	 * Returns the bases from start up to, not including, end
	 */
	public String getSubSequence(int start, int end) {
		return seq.substring(start, end);
	}

	public int getSpacer() {
		return spacer;
	}

	public void setSpacer(int spacer) {
		this.spacer = spacer;
	}
}
