import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reverse complement output, with a cycle limit that stays set for the rest of the JVM.
 */
public class ReverseTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void reportsReverseComplements() throws Exception {
		ProbeRun run = ProbeRun.run(dir.getRoot(), ProbeRun.CONTIGS, "-reverse", "-maxCycles",
				"110");
		assertEquals(0, run.status);
		for (String[] probe : run.probes) {
			assertEquals("-", probe[3]);
			String forward = ProbeRun.basesAt(probe);
			StringBuilder reverse = new StringBuilder();
			for (int i = forward.length() - 1; i >= 0; i--)
				reverse.append("TGCA".charAt("ACGT".indexOf(forward.charAt(i))));
			assertEquals(reverse.toString(), probe[2]);
			assertTrue(LongOligoProfile.numCycles(probe[2]) <= 110);
			// A shortened probe's Tm is that of its new sequence
			assertEquals(LongOligoProfile.meltTemp(probe[2]), Double.parseDouble(probe[5]), 0.001);
		}
		assertTrue(run.log.contains("Shortened to fit maxCycles when reversed: alpha"));
	}
}
