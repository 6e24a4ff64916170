/*
 * Main parses the leading options and then takes three file paths. Most options go straight into
 * static setters on LongOligoProfile and ShortOligoProfile; reverse, verbose, the Tm offset and
 * the spacing choice are held in locals until the files are open. After that, the order of steps
 * matters: the contigs are read, the Tm model is set up and reported, the minimum Tm is fixed, the
 * spacing is applied, and only then are the two profiles built and probes picked. run returns a
 * status, and main exits only when it is non-zero.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command line start: reads the contigs of a FASTA file, picks probes on them and writes one
 * probe a line to the probe file, with the run's details in the log file. The settings are
 * static, so they are all made before the profiles are built.
 */
public class Main {

    /**
     * Printed whenever an option fails to parse or the number of file paths is not three.
     */
    private static final String USAGE = "Usage: java -jar probe-design.jar [-minLength N]"
            + " [-idealLength N] [-maxLength N] [-maxCycles N] [-tmModel 1|2|3] [-sodiumConc M]"
            + " [-dnaConc M] [-targetTm T] [-minTmOffset D] [-spacer N | -probes N |"
            + " -contigProbes N [-offset N]] [-maxAmbiguity N] [-reverse] [-verbose]"
            + " contigs.fasta probes.txt probes.log";

    public static void main(String[] args) {
        // A status of 0 lets main return normally, so the JVM is only forced to exit on failure.
        int status = run(args);
        if (status != 0)
            System.exit(status);
    }

    /**
     * Runs the program on the command line arguments.
     *
     * @return the exit status: 0 when the probes are written, 1 otherwise
     */
    public static int run(String[] args) {
        int verbose = 0;
        boolean reverse = false;
        // Cleared by -targetTm, so the Tm is estimated from the contigs only when no target is
        // given.
        boolean estimateTm = true;
        // LongOligoProfile's default offset
        double minTmOffset = 5;
        // Each of the three spacing options writes these same two variables, so the last one given
        // wins; for example, "-spacer 30 -probes 10" spaces by probe count.
        String spacing = null;
        int spacingValue = 0;

        int arg = 0;
        try {
            // The loop stops at the first argument without a leading dash, which must be the
            // contig file. Any path starting with "-" would be read as an option.
            for (; arg < args.length && args[arg].startsWith("-"); ++arg) {
                String option = args[arg];
                if (option.equals("-reverse")) {
                    reverse = true;
                    continue;
                }
                if (option.equals("-verbose")) {
                    verbose = 1;
                    continue;
                }
                // Every option other than the two flags takes the next argument as its value. When
                // the option is last, this index runs past the array and the exception is caught
                // below.
                String value = args[++arg];
                // Options are applied in command-line order, and the setters change static state
                // that outlives this call.
                switch (option) {
                    case "-minLength":
                        LongOligoProfile.setMinLength(Integer.parseInt(value));
                        break;
                    case "-idealLength":
                        LongOligoProfile.setIdealLength(Integer.parseInt(value));
                        break;
                    case "-maxLength":
                        LongOligoProfile.setMaxLength(Integer.parseInt(value));
                        break;
                    case "-maxCycles":
                        LongOligoProfile.setMaxCycles(Integer.parseInt(value));
                        break;
                    case "-tmModel":
                        LongOligoProfile.setTmModelType(Integer.parseInt(value));
                        break;
                    case "-sodiumConc":
                        LongOligoProfile.setSodiumConc(Double.parseDouble(value));
                        break;
                    case "-dnaConc":
                        LongOligoProfile.setDNAConc(Double.parseDouble(value));
                        break;
                    case "-targetTm":
                        LongOligoProfile.setTargetTm(Double.parseDouble(value));
                        estimateTm = false;
                        break;
                    case "-minTmOffset":
                        minTmOffset = Double.parseDouble(value);
                        break;
                    case "-offset":
                        LongOligoProfile.setOffset(Integer.parseInt(value));
                        break;
                    case "-maxAmbiguity":
                        ShortOligoProfile.setMaxConsAmb(Integer.parseInt(value));
                        break;
                    case "-spacer":
                    case "-probes":
                    case "-contigProbes":
                        spacing = option;
                        spacingValue = Integer.parseInt(value);
                        break;
                    default:
                        throw new IllegalArgumentException(option);
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            arg = -1;
        }
        // Exactly three paths must follow the options: contigs, probes and log. A fourth path such
        // as "extra.fasta" gives the usage message.
        if (arg < 0 || args.length - arg != 3) {
            System.err.println(USAGE);
            return 1;
        }

        try {
            // The contigs are read before either output file is opened. A file that is not FASTA
            // stops the run here, and its message goes to standard error.
            ShortOligoProfile.setContigs(new File(args[arg]));
            System.out.println();
            // PrintStream(String) creates or truncates the file. If the file cannot be opened, it
            // throws FileNotFoundException, which is an IOException.
            PrintStream probes = new PrintStream(args[arg + 1]);
            PrintStream log = new PrintStream(args[arg + 2]);

            // The model parameters are set up before they are reported, and the offset is set
            // before estimation. The minimum is logged only after both, so with -targetTm 80 and
            // -minTmOffset 3 the log shows 77.0.
            LongOligoProfile.initTmModelPars();
            LongOligoProfile.reportModelPars(log);
            LongOligoProfile.setMinTmOff(minTmOffset);
            if (estimateTm)
                LongOligoProfile.estimateTm(log, verbose);
            LongOligoProfile.reportMinTm(log);

            // With no spacing option, the contigs keep their default spacer. -probes divides the
            // total contig length by the count, so 680 bases and 10 probes give a spacer of 68.
            if ("-spacer".equals(spacing))
                LongOligoProfile.setUniversalSpacer(spacingValue);
            else if ("-probes".equals(spacing))
                log.println("Spacer: " + LongOligoProfile.estimateSpacer(spacingValue));
            else if ("-contigProbes".equals(spacing))
                log.println("Average spacer: " + LongOligoProfile.estContigSpacers(spacingValue));

            // Both profiles are built after every static setting, because they read those settings
            // when constructed.
            ShortOligoProfile sop = new ShortOligoProfile(log, verbose);
            LongOligoProfile lop = new LongOligoProfile(sop, log, verbose);
            for (LongOligo probe : lop.pickProbes()) {
                // A false result from setReverse means the probe was shortened to fit the cycle
                // limit; it is logged and still written.
                if (reverse && !probe.setReverse())
                    log.println("Shortened to fit maxCycles when reversed: " + probe);
                probes.println(probe);
            }
            probes.close();
            log.close();
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return 1;
        }
        return 0;
    }
}
