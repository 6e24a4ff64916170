/*
 * Runs the program with the %GC model and custom concentrations, then checks the logged settings
 * and each probe's Tm against a closed form; these settings stay for later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Tm model and the concentrations, which stay set for the rest of the JVM.
 */
public class TmModelTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void tmFollowsChosenModelAndConcentrations() throws Exception {
		ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-tmModel", "2",
				"-sodiumConc", "0.5", "-dnaConc", "1e-6");
		assertEquals(0, run.status);
		assertTrue(run.log.contains("Tm Model Type 2: %GC Based"));
		assertTrue(run.log.contains("Tm Sodium Concentration (M): 0.5"));
		assertTrue(run.log.contains("Tm  DNA   Concentration (M): 1.0E-6"));
		// This term is the same for every probe, because it depends only on the sodium
		// concentration.
		double base = 16.6 * Math.log10(0.5 / 1.35) + 81.5;
		for (String[] probe : run.probes) {
			// Removing A and T leaves the G and C bases, so gc is their count.
			int gc = probe[2].replaceAll("[AT]", "").length();
			double expected = base + (41.0 * gc - 500.0) / probe[2].length();
			// Field 5 is the probe's Tm, which must match within 0.001.
			assertEquals(expected, Double.parseDouble(probe[5]), 0.001);
		}
	}
}
