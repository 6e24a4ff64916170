import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Builds a table of all 15-base oligos in the static contig list, counted on both strands, plus a
 * per-contig map from start position to oligo. setContigs must run before construction.
 */
public class ShortOligoProfile {

	/** Repeat motifs penalised by the repeat score */
	private static final String[] REP = new String[] { "AAAA", "CCC", "GGG",
			"TTTT" };

	public static LinkedList<Contig> contigs;

	private TreeMap<String, ShortOligo> oligos;

	private HashMap<Contig, ShortOligo[]> positions;

	public static char INVALID_FLAG = '*';

	private static int MAX_CONS_AMB = 3;

	/**
	 * Ambiguity code expansions. With the fixed seed below, reordering any of these arrays changes
	 * which base is picked, so output stops being reproducible.
	 */
	private static char[] M = new char[] { 'A', 'C' };
	private static char[] R = new char[] { 'A', 'G' };
	private static char[] W = new char[] { 'A', 'T' };
	private static char[] S = new char[] { 'C', 'G' };
	private static char[] Y = new char[] { 'C', 'T' };
	private static char[] K = new char[] { 'G', 'T' };
	private static char[] V = new char[] { 'A', 'C', 'G' };
	private static char[] H = new char[] { 'A', 'C', 'T' };
	private static char[] D = new char[] { 'A', 'G', 'T' };
	private static char[] B = new char[] { 'C', 'G', 'T' };
	private static char[] N = new char[] { 'G', 'A', 'T', 'C' };

	public ShortOligoProfile(PrintStream out, int verbose) {
		// Generate valid TreeMap out of all possible 15mers
		Iterator<Contig> iterator = contigs.iterator();
		Contig contig;
		int i;
		int lastMark;
		oligos = new TreeMap<String, ShortOligo>();
		// Capacity equal to the contig count with load factor 1 means the map never rehashes while
		// it is filled.
		positions = new HashMap<Contig, ShortOligo[]>(contigs.size(), 1);
		int ORIG_LENGTH = 15;
		boolean compFlag = true;

		while (iterator.hasNext()) {
			contig = iterator.next();
			if (verbose != 0)
				out.println("Scoring oligos for contig " + contig.getName());
			// Indexed by window start. Windows containing INVALID_FLAG stay null, as do the last
			// windows that the loop bound does not reach.
			ShortOligo[] thisArray = new ShortOligo[contig.getLength()];
			lastMark = (contig.getLength() - ORIG_LENGTH);
			String seq1, seq2;
			ShortOligo oligo;
			for (i = 0; i < lastMark; i++) {
				int repScore;
				seq1 = contig.getSubSequence(i, i + ORIG_LENGTH);
				if (seq1.indexOf(INVALID_FLAG) == -1) {
					if (oligos.containsKey(seq1)) {
						// The same instance is shared by every position, in any contig, holding
						// this sequence, so increment counts all occurrences.
						oligo = oligos.get(seq1);
						oligo.increment();
						thisArray[i] = oligo;
					} else {
						repScore = getRepScore(seq1);
						oligo = new ShortOligo(repScore);
						thisArray[i] = oligo;
						oligos.put(seq1, oligo);
					}
					if (compFlag) {
						// Complement strand counts go into the table only. They are never placed
						// in a position array.
						seq2 = shortRevComp(seq1);
						if (oligos.containsKey(seq2))
							oligos.get(seq2).increment();
						else {
							repScore = getRepScore(seq2);
							oligo = new ShortOligo(repScore);
							oligos.put(seq2, oligo);
						}
					}
				} else {
					// Jumps to the first '*' in the window, then past the whole run of '*'. The
					// window restarts at the first valid base after it.
					i = findNextValidPos(contig, i
							+ seq1.indexOf(INVALID_FLAG));
					i--; // decrement as it gets incremented by the loop.
				}
			} // for each short oligo
			positions.put(contig, thisArray);
		}// for each contig
	}

	/**
	 * Returns the reverse complement string for a given 15mer, as the other strand reads it
	 */
	private static String shortRevComp(String seq) {
		int k;
		// Assumes exactly 15 characters of A, C, G or T. Contig windows that reach here hold no
		// other character.
		char[] comp = new char[15];

		for (k = 0; k < 15; k++) {
			switch (seq.charAt(k)) {
			case 'A':
				comp[k] = 'T';
				break;
			case 'T':
				comp[k] = 'A';
				break;
			case 'C':
				comp[k] = 'G';
				break;
			case 'G':
				comp[k] = 'C';
				break;
			}
		}
		return new StringBuilder(new String(comp)).reverse().toString();
	}

	public ShortOligo[] getShortOligos(Contig contig) {
		return positions.get(contig);
	}

	/**
	 * Takes effect only for contigs read by later setContigs calls.
	 */
	public static void setMaxConsAmb(int max) {
		MAX_CONS_AMB = max;
	}

	/** Returns an iterator of oligos for each contig. */
	public Iterator<ShortOligo[]> iterator() {
		return positions.values().iterator();
	}

	public static int numContigs() {
		return contigs.size();
	}

	public static Iterator<Contig> getContigs() {
		return contigs.iterator();
	}

	public static void setContigs(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		Vector<Integer> lengths = new Vector<Integer>();
		// First go through the file and find the contig lengths
		int length = 0;
		// The file must start with '>'; the first header line is discarded.
		if (in.read() != '>') {
			in.close();
			throw new IOException("File not in FASTA format");
		} else
			in.readLine();
		// The first pass sizes each contig's base array. It must accept exactly the characters the
		// second pass stores, or the second pass writes past the array.
		while (in.ready()) {
			char c = (char) in.read();
			if (c == '>') {
				// new contig
				lengths.add(length);
				in.readLine();
				length = 0;
			} else {
				// Check to see if we can include the next base of the contig
				// i.e. if it's a legal base or one of the ambiguity codes.
				switch (Character.toUpperCase(c)) {
				case 'A':
					length++;
					break;
				case 'C':
					length++;
					break;
				case 'G':
					length++;
					break;
				case 'T':
					length++;
					break;
				case 'U':
					length++;
					break;
				case 'M':
					length++;
					break;
				case 'R':
					length++;
					break;
				case 'W':
					length++;
					break;
				case 'S':
					length++;
					break;
				case 'Y':
					length++;
					break;
				case 'K':
					length++;
					break;
				case 'V':
					length++;
					break;
				case 'H':
					length++;
					break;
				case 'D':
					length++;
					break;
				case 'B':
					length++;
					break;
				case 'N':
					length++;
					break;
				case 'X':
					length++;
					break;
				default:
					break;
				}
			}
		}
		// add length of last contig
		lengths.add(length);
		if (lengths.size() == 1)
			System.out.print(lengths.size() + " contig found..... ");
		else
			System.out.print(lengths.size() + " contigs found..... ");
		// Contig lengths found, now read in contigs
		in.close();
		in = new BufferedReader(new FileReader(file));
		contigs = new LinkedList<Contig>();
		String name = null;
		int index = 0;
		int contigLength = 0;
		char[] bases = null;
		int count = 0;
		int trueLen = 0;
		// Fixed seed makes random ambiguity resolution repeat identically between runs.
		Random rand = new Random(98123579L);
		while (in.ready()) {
			char c = (char) in.read();
			if (c == '>') {
				if (name != null)
					contigs.add(new Contig(name, new String(bases)));
				// The end of a contig ends its ambiguity run too.
				if (count >= MAX_CONS_AMB)
					reportAmbiguity(name, trueLen, count);
				count = 0;
				name = in.readLine().trim();
				if (name.length() > 24)
					name = name.substring(0, 24);
				contigLength = lengths.get(index).intValue();
				bases = new char[contigLength];
				trueLen = 0;
				index++;
			} else {
				// Check to see if we can include the next base of the contig
				// i.e. if it's a legal base or one of the ambiguity codes.
				char d = Character.toUpperCase(c);
				switch (d) {
				case 'A':
					// A definite base ends an ambiguity run. Runs of MAX_CONS_AMB or more are
					// reported before count resets.
					if (count >= MAX_CONS_AMB) {
						reportAmbiguity(name, trueLen, count);
					}
					bases[trueLen++] = d;
					count = 0;
					break;
				case 'C':
					if (count >= MAX_CONS_AMB) {
						reportAmbiguity(name, trueLen, count);
					}
					bases[trueLen++] = d;
					count = 0;
					break;
				case 'G':
					if (count >= MAX_CONS_AMB) {
						reportAmbiguity(name, trueLen, count);
					}
					bases[trueLen++] = d;
					count = 0;
					break;
				case 'T':
					if (count >= MAX_CONS_AMB) {
						reportAmbiguity(name, trueLen, count);
					}
					bases[trueLen++] = d;
					count = 0;
					break;
				case 'U':
					if (count >= MAX_CONS_AMB) {
						reportAmbiguity(name, trueLen, count);
					}
					// U is stored as T.
					bases[trueLen++] = 'T';
					count = 0;
					break;
				case 'M':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = M[rand.nextInt(M.length)];
						count++;
					}
					break;
				case 'R':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = R[rand.nextInt(R.length)];
						count++;
					}
					break;
				case 'W':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = W[rand.nextInt(W.length)];
						count++;
					}
					break;
				case 'S':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = S[rand.nextInt(S.length)];
						count++;
					}
					break;
				case 'Y':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = Y[rand.nextInt(Y.length)];
						count++;
					}
					break;
				case 'K':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = K[rand.nextInt(K.length)];
						count++;
					}
					break;
				case 'V':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = V[rand.nextInt(V.length)];
						count++;
					}
					break;
				case 'H':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = H[rand.nextInt(H.length)];
						count++;
					}
					break;
				case 'D':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = D[rand.nextInt(D.length)];
						count++;
					}
					break;
				case 'B':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = B[rand.nextInt(B.length)];
						count++;
					}
					break;
				case 'N':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = N[rand.nextInt(N.length)];
						count++;
					}
					break;
				case 'X':
					if (count >= MAX_CONS_AMB) {
						bases[trueLen++] = INVALID_FLAG;
						count++;
					} else {
						bases[trueLen++] = N[rand.nextInt(N.length)];
						count++;
					}
					break;
				}

				// Set invalid region in contig
				if (count == MAX_CONS_AMB) {
					for (int i = trueLen - MAX_CONS_AMB; i < trueLen; i++) {
						bases[i] = INVALID_FLAG;
					}
				}
			}
		}
		// Adds the final contig, which no following '>' triggers.
		if (count >= MAX_CONS_AMB)
			reportAmbiguity(name, trueLen, count);
		contigs.add(new Contig(name, new String(bases)));
		in.close();
	}

	/**
	 * Score a repeat sequence based on its strength. Takes the presence of
	 * repeats from a hardcoded String array and assigns a weight based on the
	 * number of those repeats that are found in the oligo.
	 */
	private static int getRepScore(String new_oligo) {
		// Occurrences may overlap because the search resumes at index + 1. Each motif adds count
		// squared, and the sum is multiplied by 20. For example, "AAAAA" holds AAAA twice; adding
		// one CCC gives (4 + 1) * 20 = 100.
		int score = 0;

		for (int j = 0; j < REP.length; j++) {
			int count = 0;
			int index = new_oligo.indexOf(REP[j]);
			while (index >= 0) {
				count++;
				index = new_oligo.indexOf(REP[j], index + 1);
			}
			score += count * count;
		}
		return (score * 20);
	}

	/**
	 * Returns the next valid position that is not area of ambiguity, or the contig's length when
	 * the ambiguity runs to its end.
	 */
	private static int findNextValidPos(Contig contig, int index) {
		boolean noMatch = true;
		while (noMatch) {
			if (index < contig.getLength() && contig.getBase(index) == INVALID_FLAG)
				index++;
			else
				noMatch = false;
		}
		return index;
	}

	private static void reportAmbiguity(String name, int pos, int count) {
		// pos is the index just after the run, so the run spans pos - count to pos - 1.
		System.err.println("Found " + count + " base stretch of ambiguity "
				+ "in contig " + name + " from position " + (pos - count)
				+ " to " + (pos - 1));
	}
} // end of ShortOligoProfile class
