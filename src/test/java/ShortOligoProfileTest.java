/*
 * Checks FASTA reading and 15-mer scoring by loading a temporary file through the static
 * setContigs and reading the results back. The reading cases cover name truncation, case folding,
 * ambiguity runs and a missing header; the scoring cases cover repeat and frequency scores,
 * windows over a flagged run, and reverse-complement matches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShortOligoProfileTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Each call writes the text to a fresh temporary file.
	 */
	private File fasta(String text) throws IOException {
		File file = dir.newFile();
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void readsFastaRecords() throws Exception {
		// With the default maximum of 3: NN is resolved, RRRR flagged; a run does not carry on
		// into the next contig.
		ShortOligoProfile.setContigs(fasta(">a_contig_name_longer_than_24\nacguNNacgt\nRRRRA\nNN\n>b\nNACGT\n"));
		Iterator<Contig> contigs = ShortOligoProfile.getContigs();
		Contig a = contigs.next();
		// The name is cut to its first 24 characters.
		assertEquals("a_contig_name_longer_tha", a.getName());
		String seq = a.getSeq();
		// The three sequence lines join into 17 bases, with lowercase folded to upper case and u
		// read as T.
		assertEquals(17, seq.length());
		// Both NN runs become two plain bases, while RRRR becomes four asterisks.
		assertTrue(seq.matches("ACGT[ACGT]{2}ACGT\\*{4}A[ACGT]{2}"));
		assertTrue(contigs.next().getSeq().matches("[ACGT]ACGT"));

		try {
			// Text before the first '>' line is rejected with an IOException.
			ShortOligoProfile.setContigs(fasta("ACGT\n>b\nACGT\n"));
			fail();
		} catch (IOException e) {
			assertEquals("File not in FASTA format", e.getMessage());
		}
	}

	@Test
	public void scoresRepeatsAndFrequencyOf15mers() throws Exception {
		String repeated = "AAAAACCCGTGTGTG";
		String filler = ProbeRun.bases(20, 9);
		// The 15-mer sits at 0 and again at 35, and NNNN covers 0-based 70–73.
		ShortOligoProfile.setContigs(fasta(">r\n" + repeated + filler + repeated + filler + "NNNN"
				+ filler + "\n"));
		PrintStream log = new PrintStream(new ByteArrayOutputStream());
		ShortOligoProfile sop = new ShortOligoProfile(log, 0);
		ShortOligo[] oligos = sop.getShortOligos(ShortOligoProfile.getContigs().next());
		// AAAA twice and CCC once: (2 * 2 + 1) * 20
		assertEquals(100, oligos[0].getRepeatScore());
		// The same 15-mer at 0 and 35 shares one ShortOligo object.
		assertSame(oligos[0], oligos[35]);
		// The total score adds the repeat score to a frequency score of 6500 for a 15-mer seen
		// twice.
		assertEquals(100 + 6500, oligos[0].getScore(), 0);
		// Windows over the flagged run stay empty; the one after it is scored
		assertNull(oligos[56]);
		assertNull(oligos[73]);
		assertNotNull(oligos[74]);

		// The other strand reads a 15-mer as its reverse complement
		ShortOligoProfile.setContigs(fasta(">s\nACGGTCAGTTCAGCA" + filler + "TGCTGAACTGACCGTA\n"));
		oligos = new ShortOligoProfile(log, 0).getShortOligos(ShortOligoProfile.getContigs().next());
		assertEquals(6500, oligos[0].getFreqScore(), 0);
	}
}
