/**
  * Class that represents a short oligo (i.e. a k-mer oligo)
  */
public class ShortOligo {

	// Penalty added each time the oligo appears again
	private static final int FREQ_PENALTY = 6500;
	
	// The number of repeats in the oligo
	private int repeat;
	
	// The accumulated frequency penalty
	private int freqScore;

	/**
	  * Create a new short oligo
	  *
	  * @param repeat the number of repeats for this oligo
	  */
	public ShortOligo( int repeat ) {
		this.repeat = repeat;
		// Starts without penalty until increment records further appearances.
		freqScore = 0;
	}

	/**
	  * Update the penalty score of this oligo (i.e. it appeared again)
	  */
	public void increment() {
		// Three further appearances give a penalty of 19500, large next to the repeat count.
		freqScore += FREQ_PENALTY;
	}

	/**
	  * Return the frequency score for this oligo
	  * @return the score for this oligo
	  */
	public double getFreqScore() {
		return freqScore;
	}
	
	/**
	 * Return the repeat penalty of this oligo.
	 * @return the penalty of this oligo's repeat count
	 */
	public int getRepeatScore() {
		return repeat;
	}
	
	public double getScore() {
		// Sums the repeat count and the frequency penalty; this is the value the long oligo
		// frequency score averages.
		return repeat + freqScore;
	}


}
