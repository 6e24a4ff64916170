/*
 * Runs the program through ProbeRun on the three-contig input and checks the probe file's fields,
 * the log text, probe spacing and exit status. The settings these options change are not left
 * behind for later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that leave no setting behind for the next run: designing with defaults, a given target
 * Tm, the three kinds of spacing, the verbose log and the command line's errors.
 */
public class DesignTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void designsProbesWithDefaults() throws Exception {
		ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS);
		assertEquals(0, run.status);
		assertTrue(run.log.contains("FINAL Tm estimate using all contigs"));
		// tiny has 30 bases, so it yields no probes and only a log line.
		assertTrue(run.log.contains("___Skipping contig tiny sequence length too short: 30"));
		assertFalse(run.probes.isEmpty());
		for (String[] probe : run.probes) {
			// Each line has seven tab-separated fields. Without -reverse the strand is "+", and
			// field 2 must equal the contig bases at the probe's position.
			assertEquals(7, probe.length);
			assertEquals("+", probe[3]);
			assertEquals(ProbeRun.basesAt(probe), probe[2]);
		}
		// Probes are written in contig order, so alpha's come first and beta's last.
		assertEquals("alpha", run.probes.get(0)[0]);
		assertEquals("beta", run.probes.get(run.probes.size() - 1)[0]);
		// This is the smallest start gap that a default run is expected to keep.
		run.assertApart("alpha", 11);
		run.assertApart("beta", 11);
	}

	@Test
	public void usesGivenTargetTmAndOffset() throws Exception {
		ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-targetTm", "80",
				"-minTmOffset", "3");
		assertEquals(0, run.status);
		assertFalse(run.log.contains("ESTIMATING"));
		assertTrue(run.log.contains("Tm minimum: 77.0"));
	}

	@Test
	public void spacesProbesBySpacerTotalOrPerContigCount() throws Exception {
		ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-spacer", "30");
		run.assertApart("alpha", 30);
		run.assertApart("beta", 30);

		// 680 bases for 10 probes
		run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-probes", "10");
		// 680 divided by 10 gives 68.
		assertTrue(run.log.contains("Spacer: 68"));
		run.assertApart("alpha", 68);
		run.assertApart("beta", 68);

		// 400 / 5 - 10 for alpha, 250 / 5 - 10 for beta, 1 for tiny as 30 / 5 is not above 10
		run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-contigProbes", "5", "-offset", "10");
		// (70 + 40 + 1) / 3 is computed as a double, so the expected text matches Java's
		// formatting of the logged double.
		assertTrue(run.log.contains("Average spacer: " + (70 + 40 + 1) / 3.0));
		run.assertApart("alpha", 70);
		run.assertApart("beta", 40);
		assertTrue(run.probes.size() > 2);
	}

	@Test
	public void verboseLogHasContigLines() throws Exception {
		ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-verbose");
		assertTrue(run.log.contains("Scoring oligos for contig beta"));
		assertTrue(run.log.contains("Finding probes for contig alpha (400 bases long)"));
		// Only the verbose log has per-contig lines such as beta's base count.
		assertTrue(run.log.contains("contig 2  Number bp: 250"));
	}

	@Test
	public void badArgumentsOrInputEndWithStatusOne() throws Exception {
		// The three cases are a non-numeric value, an unknown option and a fourth file path; each
		// gives the usage text and status 1.
		for (List<String> args : List.of(List.of("-spacer", "x"), List.of("-unknown"),
				List.of("extra.fasta"))) {
			ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, args.toArray(new String[0]));
			assertEquals(1, run.status);
			assertTrue(run.err.startsWith("Usage"));
		}
		// A file without a header line parses as options correctly but fails when read, so the
		// error is the read message, not usage.
		ProbeRun run = ProbeRun.run(dir.getRoot(), "ACGT\n");
		assertEquals(1, run.status);
		assertTrue(run.err.contains("File not in FASTA format"));
	}
}
