/*
 * Runs the program with narrowed length and cycle limits and checks every probe against them; the
 * limits stay set for later tests in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The probe length and cycle limits, which stay set for the rest of the JVM.
 */
public class LengthLimitsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void probesKeepLengthAndCycleLimits() throws Exception {
		// The ideal length 48 lies between the minimum of 45 and the maximum of 52.
		ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-minLength", "45",
				"-idealLength", "48", "-maxLength", "52", "-maxCycles", "120");
		assertEquals(0, run.status);
		assertFalse(run.probes.isEmpty());
		for (String[] probe : run.probes) {
			int length = Integer.parseInt(probe[4]);
			// Field 4 is the probe length, and it must fall in the inclusive range 45–52.
			assertTrue(length >= 45 && length <= 52);
			// The cycle count is taken from the written sequence in field 2.
			assertTrue(LongOligoProfile.numCycles(probe[2]) <= 120);
		}
	}
}
