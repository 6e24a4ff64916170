/*
 * Calls LongOligoProfile's static methods directly to check cycle counting, the three Tm models at
 * fixed values, and picking probes on a single contig. The setup repeats Main's order without
 * going through the command line.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LongOligoProfileTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void countsCyclesFromTheLastBase() {
		// The count depends on the bases, not just the length: two-base TA counts the same as
		// four-base TGCA, while ACGT counts 13.
		assertEquals(4, LongOligoProfile.numCycles("TGCA"));
		assertEquals(4, LongOligoProfile.numCycles("TA"));
		assertEquals(13, LongOligoProfile.numCycles("ACGT"));
	}

	@Test
	public void tmModelsAtKnownValues() {
		// The concentrations are set before initTmModelPars, and they stay set for any later test.
		LongOligoProfile.setSodiumConc(1.0);
		LongOligoProfile.setDNAConc(1.e-4);
		LongOligoProfile.initTmModelPars();
		// 25 of its 50 bases are G or C
		String gc50 = "GCGCGCGCGCGCGCGCGCGCGCGCGATATATATATATATATATATATATA";
		LongOligoProfile.setTmModelType(2);
		double model2 = LongOligoProfile.meltTemp(gc50);
		assertEquals(88.1745, model2, 0.001);
		LongOligoProfile.setTmModelType(1);
		// Model 1 is pinned even for a two-base oligo, where it gives a negative value.
		assertEquals(-85.1928, LongOligoProfile.meltTemp("GC"), 0.001);
		double model1 = LongOligoProfile.meltTemp(gc50);

		// Model 3 weights the two between 43 and 59 bases, and takes one of them outside
		LongOligoProfile.setTmModelType(3);
		// At 50 bases, model 3 must give exactly 0.72 of model 1 plus 0.28 of model 2.
		assertEquals(0.72 * model1 + 0.28 * model2, LongOligoProfile.meltTemp(gc50), 1e-9);
		String s42 = gc50.substring(0, 42);
		// A zero delta requires model 3 to return model 1's value unchanged at 42 bases, and model
		// 2's at 60.
		assertEquals(LongOligoProfile.meltTempModel1(s42), LongOligoProfile.meltTemp(s42), 0);
		String s60 = gc50 + "ATATATATAT";
		assertEquals(LongOligoProfile.meltTempModel2(s60), LongOligoProfile.meltTemp(s60), 0);
	}

	@Test
	public void spacerWiderThanContigLeavesOneProbe() throws Exception {
		File fasta = dir.newFile();
		Files.writeString(fasta.toPath(), ">c\n" + ProbeRun.bases(100, 10) + "\n");
		// Contigs, model parameters, target, offset and spacer are all set before the profiles are
		// constructed, as in Main.
		ShortOligoProfile.setContigs(fasta);
		LongOligoProfile.initTmModelPars();
		LongOligoProfile.setTargetTm(80);
		LongOligoProfile.setMinTmOff(5);
		LongOligoProfile.setUniversalSpacer(70);
		PrintStream log = new PrintStream(new ByteArrayOutputStream());
		LongOligoProfile lop = new LongOligoProfile(new ShortOligoProfile(log, 0), log, 0);
		// A 100-base contig with a spacer of 70 must give exactly one probe.
		assertEquals(1, lop.pickProbes().size());
	}
}
