/*
 * Runs the whole program with a maximum ambiguity run of 4 and checks three things: which
 * ambiguity runs are reported on standard error, that no probe covers a reported run, and that
 * every probe comes out as plain ACGT. One case places the runs at the very end of contigs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Ambiguity codes; each test gives the same maximum run, which stays set for the rest of the JVM.
 */
public class AmbiguityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Asserts that no probe of the contig covers the bases from first to last, 0-based */
	private static void assertNotCovered(ProbeRun run, String contig, int first, int last) {
		// The probe fields used are 0 for the contig, 1 for the 1-based start and 4 for the
		// length. The end is the last covered base, 0-based.
		for (String[] probe : run.probes) {
			int start = Integer.parseInt(probe[1]) - 1;
			int end = start + Integer.parseInt(probe[4]) - 1;
			if (probe[0].equals(contig))
				assertTrue(end < first || start > last);
		}
	}

	@Test
	public void longRunsAreAvoidedAndReportedShortRunsResolved() throws Exception {
		// The contig has NNNN at 0-based 150–153 and RYK at 254–256. With a maximum of 4, the
		// 4-base run is reported and the 3-base run is not.
		String fasta = ">amb\n" + ProbeRun.bases(150, 4) + "NNNN" + ProbeRun.bases(100, 5) + "RYK"
				+ ProbeRun.bases(100, 6) + "\n";
		ProbeRun run = ProbeRun.run(dir.getRoot(), fasta, "-maxAmbiguity", "4");
		assertEquals(0, run.status);
		assertTrue(run.err.contains("Found 4 base stretch of ambiguity in contig amb from position 150 to 153"));
		assertFalse(run.err.contains("Found 3"));
		assertNotCovered(run, "amb", 150, 153);
		boolean resolvedCovered = false;
		for (String[] probe : run.probes) {
			int start = Integer.parseInt(probe[1]) - 1;
			// A probe covers the whole RYK run when it starts before 254 and ends past 256; for
			// example, start 230 with length 50 covers 230–279.
			resolvedCovered |= start < 254 && start + Integer.parseInt(probe[4]) > 256;
			// Holds for every probe, so the resolved codes are written as plain bases.
			assertTrue(probe[2].matches("[ACGT]+"));
		}
		assertTrue(resolvedCovered);
	}

	@Test
	public void contigEndingInAmbiguityRunGetsProbes() throws Exception {
		// "end" ends with six N at 300–305, and "last" ends with four N at 200–203 as the file's
		// final record.
		String fasta = ">end\n" + ProbeRun.bases(300, 7) + "NNNNNN\n>last\n" + ProbeRun.bases(200, 8)
				+ "NNNN\n";
		ProbeRun run = ProbeRun.run(dir.getRoot(), fasta, "-maxAmbiguity", "4");
		assertEquals(0, run.status);
		assertTrue(run.probes.stream().anyMatch(probe -> probe[0].equals("end")));
		assertNotCovered(run, "end", 300, 305);
		assertTrue(run.err.contains("Found 6 base stretch of ambiguity in contig end from position 300 to 305"));
		assertTrue(run.err.contains("Found 4 base stretch of ambiguity in contig last from position 200 to 203"));
		// Neither report may give a negative position, even though each run ends its contig.
		assertFalse(run.err.contains("position -"));
	}
}
