import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Runs the program through Main, as its command line does, on a FASTA file that a test writes, and
 * keeps the probes, the log and the standard error of the run.
 */
class ProbeRun {

	static final String ALPHA = bases(400, 1);
	static final String BETA = bases(250, 2);
	/** Two contigs long enough for probes and one shorter than the minimum length */
	static final String CONTIGS = ">alpha\n" + ALPHA + "\n>beta\n" + BETA + "\n>tiny\n"
			+ bases(30, 3) + "\n";

	int status;
	/** The tab-separated fields of each probe line */
	List<String[]> probes = new ArrayList<String[]>();
	String log = "";
	String err;

	/** Random bases from a seed, the same on every run */
	static String bases(int length, long seed) {
		Random random = new Random(seed);
		StringBuilder bases = new StringBuilder();
		for (int i = 0; i < length; i++)
			bases.append("ACGT".charAt(random.nextInt(4)));
		return bases.toString();
	}

	static ProbeRun run(File dir, String fasta, String... options) throws IOException {
		File contigs = new File(dir, "contigs.fasta");
		File probes = new File(dir, "probes.txt");
		File log = new File(dir, "probes.log");
		Files.writeString(contigs.toPath(), fasta);
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		args.addAll(List.of(contigs.getPath(), probes.getPath(), log.getPath()));

		ProbeRun run = new ProbeRun();
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			run.status = Main.run(args.toArray(new String[0]));
		} finally {
			System.setErr(stderr);
		}
		run.err = err.toString();
		if (probes.exists())
			for (String line : Files.readAllLines(probes.toPath()))
				run.probes.add(line.split("\t"));
		if (log.exists())
			run.log = Files.readString(log.toPath());
		return run;
	}

	/** Asserts that the probes of a contig start at least min bases apart */
	void assertApart(String contig, int min) {
		int last = -min;
		for (String[] probe : probes) {
			if (probe[0].equals(contig)) {
				int pos = Integer.parseInt(probe[1]);
				assertTrue(contig + " " + last + " " + pos, pos - last >= min);
				last = pos;
			}
		}
	}

	/** The bases of alpha or beta under a probe line's 1-based position and length */
	static String basesAt(String[] probe) {
		String contig = probe[0].equals("alpha") ? ALPHA : BETA;
		int start = Integer.parseInt(probe[1]) - 1;
		return contig.substring(start, start + Integer.parseInt(probe[4]));
	}
}
