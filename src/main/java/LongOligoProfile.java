/*
 * Scores every possible probe start on each contig and then chooses probes among them. The
 * constructor walks each start position, tries every length from minLength to maxLength, and
 * scores each candidate as the sum of a length penalty, a melt temperature penalty and a weighted
 * short-oligo frequency penalty. The best length at each position goes into a priority queue
 * ordered by score. pickProbes then drains that queue lowest score first, using the per-contig
 * boolean arrays in valid to block positions near each chosen probe. All settings are static and
 * shared, so they must be set before construction: initTmModelPars must run before any melt
 * temperature is computed, and estimateTm or setMinTmOff sets minTm.
 */
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.TreeSet;

/**
 * Scores the long oligos of every contig that might serve as probes and picks
 * the probes among them.
 */
public class LongOligoProfile {

    // All oligos are arranged in a priority queue
    private PriorityQueue<LongOligo> oligos;

    // Keeps track of whether a position has been visited
    private HashMap<String, boolean[]> valid;

    // Amount subtracted from each estimated contig spacer
    private static int OFFSET = 0;

    // The spacer each contig starts with, until a spacer setting changes it
    static int spacer = 11;

    // --- Parameters for the melt temperate calculation ---
    // Simple re-weighting of the Tm model for 43 - 59 bp oligos,
    // to make for a smoother transition at 43 and 59 bp.
    // (The TmWts values refer to the 3rd model only, Nearest-Neighbor vs %GC)
    //     TmModelType  Description
    //      1        Nearest-Neighbor, John SantaLucia, PNAS 95, 1460 (1998).
    //      2        %GC Based, James Wetmur, Crit Rev Biochem & Mol Bio, 26, 227 (1991).
    //      3        Combined Nearest-Neighbor-%GC:  L<43  Model1;  L>59 Model2;  else wtd avrg

    private static double[] TmWts = {0.05, 0.06, 0.08, 0.11, 0.14, 0.17, 0.22, 0.28, 0.35, 0.43, 0.52, 0.62, 0.71, 0.79, 0.86, 0.91, 0.94};
    /**
     * Selects the model meltTemp uses; any value other than 1, 2 or 3 makes meltTemp print an
     * error and exit the program.
     */
    private static int TmModelType = 3;

    /**
     * Melt temperatures above this value get a squared penalty and the rest a cubed one; it stays
     * 0.0 until setMinTmOff or estimateTm assigns targetTm minus minTmOffset.
     */
    private static double minTm;
    private static double minTmOffset = 5;

    // Concentration dependent terms of the 3 models.
    // Note changes in the NearestNeighbor Model parameters should be reflected  here.

    private static double NaConGC;
    /**
     * NaConGC, NaConNN and DNAConNN stay 0.0 until initTmModelPars computes them, so that call
     * must precede any melt temperature calculation and be repeated after either concentration
     * changes.
     */
    private static double NaConNN;
    private static double DNAConNN;

    // Total DNA concentration used in the Tm calculation (M)
    private static double TmDNAConc = 1.e-4;

    // Sodium Concentration of hybridization solution (M)
    private static double TmSodiumConc = 1.0;

    // --- End of Parameters for  the melt temperate calculation ---

    // Constants used in scoring.
    private static double targetTm = 78;
    private static int targetLength = 50;
    /**
     * minLength also fixes the number of start positions per contig (contig length minus
     * minLength), which sizes both the scan and the arrays stored in valid.
     */
    private static int minLength = 40;
    private static int maxLength = 70;
    private static double targetGC = 0.5;

    // Consider only oligos that need at most this many cycles
    public static int maxCycles = 148;

    // Number of bases in a short oligo
    private static int shortOligoLength = 15;

    /**
     * Creates and scores all of the long oligos of every contig.
     *
     * @param sop     a ShortOligoProfile that must already have been generated.
     * @param errLog  a file stream for error logging
     * @param verbose if != 0 then verbose log
     */
    public LongOligoProfile(ShortOligoProfile sop, PrintStream errLog, int verbose) {
        Contig nextContig;

        //Make this long enough to include all of the contigs
        int totalLength = 0;
        // Sums the number of start positions of every contig to size the queue; contigs shorter
        // than minLength subtract from the sum, and the Math.max below keeps the capacity at least
        // 1, which PriorityQueue requires.
        for (Contig c : ShortOligoProfile.contigs) {
            totalLength += c.getLength() - LongOligoProfile.minLength;
        }
        oligos = new PriorityQueue<LongOligo>(Math.max(totalLength, 1), new ScoreComparator());

        // Capacity equals the contig count with load factor 1.0; an entry is added only after its
        // contig has been scored.
        valid = new HashMap<String, boolean[]>(ShortOligoProfile.contigs.size(), 1.0f);

        // Remember the min score for the current position
        double currentMinLScore = 1.0e20;

        // Keep track of which score components are most important
        int lengthInfluence = 0;
        int tmInfluence = 0;
        int freqInfluence = 0;

        // Set this to anything != 0 if the three scoring components should be collected
        // in probe_scores_100.dat and probe_scores_1000.dat. This should help with analysis
        int recordScores = 0;

        // With recordScores zero the per-position arrays get one slot and are never written;
        // otherwise each start position across all contigs gets its own slot.
        int bundleSz;

        if (recordScores != 0)
            bundleSz = totalLength;
        else
            bundleSz = 1;

        // Set this to true to use the frequency penalty scores, false otherwise
        boolean doFreq = true;

        // Keep track of the individual scores the position considered (if desired)
        int[] TmScores = new int[bundleSz];
        int[] lengthScores = new int[bundleSz];
        int[] freqScores = new int[bundleSz];
        int[] bestLengths = new int[bundleSz];
        int[] meltTemps = new int[bundleSz];
        int current = 0;


        // Keep track of the normal scores, too
        double fScore = 0;
        double currentFreqScore = 0;
        double currentTmScore = -1;
        double currentLengthScore = -1;

        // Drive through all of the contigs, find an ideal probe at each position
        System.out.println("Finding probes for each contig. Details printed in log file.");
        for (Iterator<Contig> i = ShortOligoProfile.contigs.iterator(); i.hasNext(); ) {
            nextContig = i.next();
            if (verbose != 0)
                errLog.println("Finding probes for contig " + nextContig.getName() +
                        " (" + nextContig.getLength() + " bases long)");

            int contigLength = nextContig.getLength();
            // A 1000 bp contig with minLength 40 gives 960 start positions, 0 through 959.
            int numPos = contigLength - LongOligoProfile.minLength;

            // Only negative counts are skipped; a contig exactly minLength long runs no positions
            // but still gets an empty array in valid.
            if (numPos < 0) {
                errLog.println("___Skipping contig " + nextContig.getName() +
                        " sequence length too short: " + contigLength);
                System.out.println("___Skipping contig " + nextContig.getName() +
                        " sequence length too short: " + contigLength);
                continue;
            }
            // Get all of the short oligos
            ShortOligo[] shortOligos = sop.getShortOligos(nextContig);

            for (int pos = 0; pos < numPos; ++pos) {
                boolean bad = false;
                boolean modifyPos = false;
                // Defaults to pos so the position only jumps when modifyPos is set below.
                int quietBadPos = pos;
                // Reset per position so the best length is chosen from this position's candidates
                // only.
                currentMinLScore = 1.0e20;
                double currentMeltTemp = 0;
                int currentLength = 0;
                String currentSeq = "";

                String seqSegment;

                // Lengths stop before the segment would reach the contig end; for example, pos 950
                // in a 1000 bp contig allows lengths 40 through 49. Setting length to maxLength +
                // 1 inside the body ends the loop early.
                for (int length = minLength; length <= maxLength && (pos + length < contigLength); ++length) {
                    seqSegment = nextContig.getSubSequence(pos, pos + length);

                    // A segment containing any flagged base is not scored.
                    if (seqSegment.indexOf(ShortOligoProfile.INVALID_FLAG) == -1) {
                        // Score and make sure the oligo has no more than maxCycles cycles
                        int numCycles = numCycles(seqSegment);
                        // When the minimum-length segment exceeds the cycle limit the position is
                        // marked bad; at a longer length the extension simply stops and the best
                        // shorter length already found stands.
                        if (numCycles <= maxCycles) {

                            // length score (positive)
                            double lScore = Math.abs(length - targetLength);

                            // Find the Tm and score its distance from the target
                            double tmScore;
                            // Length penalty is the distance from targetLength, so a 55 bp
                            // candidate with target 50 scores 5.
                            double meltTemp = meltTemp(seqSegment);

                            //Melt Score: square off-score above the minimum Tm, and cube off-score below it.
                            if (meltTemp > minTm) {
                                // With targetTm 78 and minTm 73, a Tm of 75 scores 3 squared,
                                // which is 9.
                                tmScore = Math.pow(Math.abs(targetTm - meltTemp), 2.0);
                            } else {
                                // With the same settings a Tm of 70 scores 8 cubed, which is 512,
                                // so falling below minTm is penalised far more sharply.
                                tmScore = Math.pow(Math.abs(targetTm - meltTemp), 3.0);
                            }

                            // Lower totals are better; the queue and the comparisons below treat
                            // the smallest score as best.
                            double score = tmScore + lScore;

                            // Now find the score of all of the component oligos in this
                            // putative long oligo
                            if (doFreq) {
                                // Averages the scores of the short oligos inside this segment, so
                                // repeated sequence raises the score.
                                fScore = evalLongOligFreqScore(pos, length, shortOligos);
                                score += fScore;
                            }

                            // Strict comparison keeps the shortest length when two lengths tie.
                            if (score < currentMinLScore) {
                                currentMinLScore = score;
                                currentTmScore = tmScore;
                                currentLengthScore = lScore;
                                currentMeltTemp = meltTemp;
                                currentLength = length;
                                if (doFreq)
                                    currentFreqScore = fScore;
                            }

                        } else {
                            // Only the minimum-length case marks the whole position unusable,
                            // because no shorter candidate was scored.
                            if (length == minLength) {
                                bad = true;
                            }
                            // Ends the length loop.
                            length = maxLength + 1;
                        }
                    } else {
                        // Skip ahead past the invalid bases once this position is done
                        if (length == minLength) {
                            // Jumps past the flagged run: if the first flagged base is at pos + 10
                            // and the next good base at 115 with pos 100, quietBadPos becomes 114
                            // and the loop increment moves pos to 115.
                            quietBadPos = (findNextValidPos(nextContig, pos +
                                    seqSegment.indexOf(ShortOligoProfile.INVALID_FLAG))) - 1;
                            bad = true;
                            length = maxLength + 1;
                            modifyPos = true;
                        } else {
                            // Longer lengths already scored before the flag still count, so this
                            // position keeps its best candidate but the scan still skips the
                            // flagged run.
                            quietBadPos = (findNextValidPos(nextContig, pos +
                                    seqSegment.indexOf(ShortOligoProfile.INVALID_FLAG))) - 1;
                            length = maxLength + 1;
                            modifyPos = true;
                        }
                    }
                }

                // Bad positions queue nothing, so pickProbes never sees them.
                if (!bad) {
                    int bestLength = currentLength;

                    // If freq had been turned on, we already have the score for that
                    if (!doFreq) {
                        // Now find the score of all of the component oligos in this
                        // putative long oligo
                        currentFreqScore = evalLongOligFreqScore(pos, bestLength, shortOligos);
                        // This branch runs only when doFreq is false; otherwise the frequency term
                        // is already in currentMinLScore.
                        currentMinLScore += currentFreqScore;
                    }

                    // Count which score component dominated at this position
                    if (currentFreqScore >= currentTmScore) {
                        if (currentLengthScore >= currentFreqScore)
                            ++lengthInfluence;
                        else
                            ++freqInfluence;
                    } else {
                        if (currentLengthScore >= currentTmScore)
                            ++lengthInfluence;
                        else
                            ++tmInfluence;
                    }

                    if (recordScores != 0) {
                        // Save the TmScore for analysis
                        TmScores[current] = (int) Math.round(currentTmScore);
                        lengthScores[current] = (int) Math.round(currentLengthScore);
                        freqScores[current] = (int) Math.round(fScore);
                        bestLengths[current] = currentLength;
                        meltTemps[current] = (int) Math.round(currentMeltTemp * 100.0);
                        ++current;
                    }

                    // The queued oligo carries the combined score for ordering and the Tm of the
                    // chosen length.
                    LongOligo currentLongOligo = new LongOligo(pos, bestLength, nextContig,
                            currentMinLScore, currentMeltTemp);
                    oligos.add(currentLongOligo);
                }

                // Setting pos to one before the next valid base lets the loop increment land on
                // it.
                if (modifyPos)
                    pos = quietBadPos;
            }

            if (verbose != 0) {
                errLog.println("Done scoring probes for contig " + nextContig.getName());
            }

            if (verbose != 0)
                errLog.println("Highest Score Component Counts (L,T,F): " + lengthInfluence + " " +
                        tmInfluence + " " + freqInfluence);

            // Reset for the next iteration
            valid.put(nextContig.getName(), new boolean[numPos]);
            // Influence counters are per contig, so each log line above covers one contig; the
            // array put into valid just before starts all false, marking every start position of
            // this contig as available to pickProbes.
            lengthInfluence = 0;
            tmInfluence = 0;
            freqInfluence = 0;
        }
        System.out.println("Done scoring probes for each contig.");

        // Writes every 100th and every 1000th recorded position, one line each of best length,
        // length score, Tm times 100, Tm score and frequency score.
        if (recordScores != 0) {
            // Report the TmScores
            PrintStream scoresStream = System.out;
            try {
                // Failure to open either file ends the program with status -1.
                scoresStream = new PrintStream("probe_scores_100.dat");
            } catch (FileNotFoundException e) {
                System.err.println("Bad output file path");
                System.exit(-1);
            }
            for (int i = 0; i < totalLength; i += 100) {
                scoresStream.println(bestLengths[i] + " " + lengthScores[i] +
                        " " + meltTemps[i] + " " + TmScores[i] + " " + freqScores[i]);
            }
            scoresStream.close();

            try {
                scoresStream = new PrintStream("probe_scores_1000.dat");
            } catch (FileNotFoundException e) {
                System.err.println("Bad output file path");
                System.exit(-1);
            }
            for (int i = 0; i < totalLength; i += 1000) {
                scoresStream.println(bestLengths[i] + " " + lengthScores[i] +
                        " " + meltTemps[i] + " " + TmScores[i] + " " + freqScores[i]);
            }
            scoresStream.close();
        }
    }

    /**
     * Sets the "spacer" number of bases between two adjacent probes on the same contig.
     *
     * @param spacer - the minimum number of bases separating two adjacent probes.
     */
    public static void setUniversalSpacer(int spacer) {
        // Loop over every contig, setting the spacer.
        for (Iterator<Contig> i = ShortOligoProfile.getContigs(); i.hasNext(); ) {
            i.next().setSpacer(spacer);
        }
    }

    /**
     * Sets the amount subtracted from each estimated contig spacer.
     */
    public static void setOffset(int offset) {
        // Read by estContigSpacers, which subtracts it from each contig's spacer.
        OFFSET = offset;
    }

    /**
     * Returns the amount subtracted from each estimated contig spacer.
     */
    public static int getOffset() {
        return OFFSET;
    }

    /**
     * Sets the preferred minimum length for a probe, in bp
     *
     * @param minLength the minimum length of a probe, in bp
     */
    public static void setMinLength(int minLength) {
        // Must be set before the constructor runs, since it fixes the number of start positions
        // and the size of each contig's entry in valid.
        LongOligoProfile.minLength = minLength;
    }

    /**
     * Sets the preferred best length for a probe, in bp.
     *
     * @param idealLength the ideal length of a probe, in bp.
     */
    public static void setIdealLength(int idealLength) {
        LongOligoProfile.targetLength = idealLength;
    }

    /**
     * Sets the preferred maximum length for a probe, in bp.
     *
     * @param maxLength the maximum length for a probe, in bp.
     */
    public static void setMaxLength(int maxLength) {
        // Also bounds the random start points drawn in estimateTm.
        LongOligoProfile.maxLength = maxLength;
    }

    /**
     * Sets the Tm model type for this run, either:
     * 1  Nearest-Neighbor
     * 2  %GC Based
     * 3  Combined Nearest-Neighbor %GC
     */
    public static void setTmModelType(int value) {
        TmModelType = value;
    }

    /**
     * Set the molar concentration of sodium in solution. This is used (in addition to the
     * DNA concentration) in determining the melting temperature of the probe. The default value is 1.0.
     *
     * @param tCon The concentration of sodium in solution, in units of molarity.
     */
    public static void setSodiumConc(double tCon) {
        // Takes effect only once initTmModelPars recomputes the concentration terms.
        TmSodiumConc = tCon;
    }

    /**
     * Set the molar concentration of DNA in solution. This is used (in addition to the
     * sodium concentration) in determining the melting temperature of the probe. The default value is 1.e-4.
     *
     * @param tCon The concentration of DNA in solution, in units of molarity.
     */
    public static void setDNAConc(double tCon) {
        // Like the sodium setting, this needs initTmModelPars afterward to change any melt
        // temperature.
        TmDNAConc = tCon;
    }

    /**
     * Sets the minimum temperature offset for calculating the temperature score (in degrees Celsius)
     *
     * @param offset how many degrees below the target temperature the Tm score switches
     *               from the squared to the cubed deviation
     */
    public static void setMinTmOff(double offset) {
        // The absolute value makes an offset of -5 act the same as 5.
        minTmOffset = Math.abs(offset);
        // minTm is taken from the current targetTm, so a later setTargetTm or estimateTm changes
        // targetTm and only estimateTm updates minTm again.
        minTm = targetTm - minTmOffset;
    }

    /**
     * Set the goal melt temperature for the probe (in degrees Celsius)
     */
    public static void setTargetTm(double targetTm) {
        // Does not update minTm.
        LongOligoProfile.targetTm = targetTm;
    }

    /**
     * Sets the maximum number of cycles a probe is allowed to have and still be considered
     */
    public static void setMaxCycles(int maxCycles) {
        // Public and static, so setting it affects every profile built afterward.
        LongOligoProfile.maxCycles = maxCycles;
    }


    /**
     * Function to report the chosen model parameters
     */
    public static void reportModelPars(PrintStream errLog) {

        // Writes the same report to standard error and to errLog; an unknown model type prints no
        // model line but still prints the concentrations.
        if (TmModelType == 1) {
            System.err.println("Tm Model Type 1: Nearest-Neighbor, John SantaLucia, PNAS 95, 1460 (1998).");
            errLog.println("Tm Model Type 1: Nearest-Neighbor, John SantaLucia, PNAS 95, 1460 (1998).");
        }
        if (TmModelType == 2) {
            System.err.println("Tm Model Type 2: %GC Based, James Wetmur, Crit Rev Biochem & Mol Bio, 26, 227 (1991).");
            errLog.println("Tm Model Type 2: %GC Based, James Wetmur, Crit Rev Biochem & Mol Bio, 26, 227 (1991).");
        }
        if (TmModelType == 3) {
            System.err.println("Tm Model Type 3: Combined Nearest-Neighbor-%GC: L<43 Model1; L>59 Model2; else wtd avrg");
            System.err.println("   Nearest-Neighbor, John SantaLucia, PNAS 95, 1460 (1998).");
            System.err.println("   %GC Based, James Wetmur, Crit Rev Biochem & Mol Bio, 26, 227 (1991).");

            errLog.println("Tm Model Type 3: Combined Nearest-Neighbor-%GC: L<43 Model1; L>59 Model2; else wtd avrg");
            errLog.println("   Nearest-Neighbor, John SantaLucia, PNAS 95, 1460 (1998).");
            errLog.println("   %GC Based, James Wetmur, Crit Rev Biochem & Mol Bio, 26, 227 (1991).");
        }

        System.err.println("      Tm Sodium Concentration (M): " + TmSodiumConc);
        System.err.println("      Tm  DNA   Concentration (M): " + TmDNAConc);
        // These print as 0.0 if initTmModelPars has not run yet.
        System.err.println("      NaConNN : " + NaConNN);
        System.err.println("      DNAConNN: " + DNAConNN);
        errLog.println("      Tm Sodium Concentration (M): " + TmSodiumConc);
        errLog.println("      Tm  DNA   Concentration (M): " + TmDNAConc);
        errLog.println("      NaConNN : " + NaConNN);
        errLog.println("      DNAConNN: " + DNAConNN);
    }

    // Calculate the terms of the Tm models that depend on the sodium and DNA concentrations.
    public static void initTmModelPars() {
        // At 1.0 M sodium this gives 16.6 times log10(1/1.7) plus 81.5, about 77.68, the base Tm
        // of the %GC model.
        NaConGC = 16.6 * Math.log10(TmSodiumConc / (1.0 + 0.7 * TmSodiumConc)) + 81.5;
        NaConNN = 1.5407424153806064 * Math.log(TmSodiumConc);
        // Math.log is the natural logarithm; the DNA concentration is divided by four before
        // taking it.
        DNAConNN = 8.314472 * Math.log(TmDNAConc / 4.0);
    }

    /**
     * Selects probes from the scored oligos, lowest score first, keeping the selected
     * probes of a contig at least the contig's spacer apart.
     * @return the selected long oligos, sorted by position.
     */
    public Collection<LongOligo> pickProbes() {
        // Sorted by contig and position so the result is grouped by contig regardless of the score
        // order in which probes were accepted.
        TreeSet<LongOligo> elites = new TreeSet<LongOligo>(new PositionComparator());

        // The priority queue hands out the oligos in order of increasing score
        LongOligo l = null;
        try {
            while (!oligos.isEmpty()) {
                // Polling removes oligos, so pickProbes consumes the queue and a second call
                // returns an empty collection.
                l = oligos.poll();

                // Make sure that this is a valid position
                boolean[] v = valid.get(l.getContig().getName());
                int pos = l.getPos();
                // Each contig's own spacer is used, as set by setUniversalSpacer, estimateSpacer
                // or estContigSpacers.
                int localSpacer = l.getContig().getSpacer();

                // If this is part of the good bases, then add it to the list and mark the
                // positions that surround it (i.e. the spacer positions) as invalid
                if (!v[pos]) {
                    // The first oligo to reach a still-available position wins because the queue
                    // returns lower scores first.
                    elites.add(l);

                    // Invalidate the space around this current location
                    // Main interior section
                    if ((pos >= localSpacer) && (pos <= v.length - localSpacer)) {
                        // With spacer 11 and pos 30 in a 200 slot array, marks positions 19
                        // through 40.
                        for (int i = pos - localSpacer; i < pos + localSpacer; ++i) {
                            v[i] = true;
                        }
                    }
                    // Near the front of the sequence
                    else if (pos < localSpacer) {
                        // Near the start the window is clipped at 0; pos 5 with spacer 11 marks
                        // positions 0 through 16.
                        for (int i = 0; (i <= pos + localSpacer) && (i < v.length); ++i) {
                            v[i] = true;
                        }
                    }
                    // Near the end of the sequence
                    else {
                        // Near the end the window runs from pos minus the spacer to the last slot.
                        for (int i = pos - localSpacer; i < v.length; ++i) {
                            v[i] = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reports the contig of the last polled oligo and exits with status -1.
            System.err.println("Crashed trying to pick probes on " + l.getContig().getName());
            e.printStackTrace();
            System.exit(-1);
        }

        return elites;
    }

    // Walks forward from pos to the first base that is not flagged as invalid, or to the end of
    // the contig.
    private static int findNextValidPos(Contig c, int pos) {
        boolean foundGoodBase = false;

        while (!foundGoodBase) {
            // Make sure that this is not an invalid base
            if (pos < c.getLength() && c.getBase(pos) == ShortOligoProfile.INVALID_FLAG) {
                // Advances one base at a time through a run of flagged bases.
                ++pos;
            } else {
                foundGoodBase = true;
            }
        }
        return pos;
    }

    // Count the approximate number of synthesis cycles needed for an oligo
    public static int numCycles(String oligo) {
        // Reads the oligo from its last base backward while cycling through the order A, C, G, T;
        // each slot in the cycle costs one count, and a base is consumed only when it matches the
        // current slot. For "TA", the A is consumed in the first slot, then C and G miss and T
        // matches, giving 4.
        int count = 0;
        int position = oligo.length() - 1;

        // Each pass of the outer loop is one full A, C, G, T round.
        while (position >= 0) {
            if (position >= 0) {
                if (oligo.charAt(position) == 'A') {
                    --position;
                }
                ++count;
            }
            if (position >= 0) {
                if (oligo.charAt(position) == 'C') {
                    --position;
                }
                ++count;
            }
            if (position >= 0) {
                if (oligo.charAt(position) == 'G') {
                    --position;
                }
                ++count;
            }
            if (position >= 0) {
                if (oligo.charAt(position) == 'T') {
                    --position;
                }
                ++count;
            }
        }

        return count;
    }

    // Calculate the Tm of an oligo with the selected model
    public static double meltTemp(String oligo) {
        // Types 1 and 2 use a single model regardless of length.
        if (TmModelType == 1)
            return meltTempModel1(oligo);
        else if (TmModelType == 2)
            return meltTempModel2(oligo);
        else if (TmModelType == 3) {
            int lMer = oligo.length();
            // Below 43 bp only the nearest-neighbor model is used and above 59 bp only the %GC
            // model, so TmWts needs exactly 17 entries for 43 through 59.
            if (lMer < 43) return meltTempModel1(oligo);
            if (lMer > 59) return meltTempModel2(oligo);

            // return here a weighted sum of the above two models.

            double nnTm = meltTempModel1(oligo);
            double gcTm = meltTempModel2(oligo);
            // TmWts holds the weight of the %GC model; a 50 bp oligo uses TmWts[7] = 0.28, giving
            // 0.72 times the nearest-neighbor Tm plus 0.28 times the %GC Tm.
            double gcWt = TmWts[lMer - 43];

            return ((1.0 - gcWt) * nnTm + gcWt * gcTm);
        } else {
            // An unknown model ends the program; Java still requires the return statement below.
            System.err.println("Bad Tm Model Value. Must be 1, 2 or 3: " + TmModelType);
            System.exit(-1);
        }
        return (-1.0);
    }

    /**
     * Requires a non-empty oligo, since the first base is read unconditionally, and requires
     * initTmModelPars to have set NaConNN and DNAConNN.
     */
    public static double meltTempModel1(String oligo) {

        // Nearest-Neighbor model (SantaLucia, PNAS 95, 1460 (1998)): sums the enthalpy and
        // entropy terms of every neighboring base pair plus a terminal term for each end,
        // then converts the result from Kelvin to degrees Celsius.

        // Pair-Pair Enthalpy deltas
        final double dHAA = 33022.0;     // A-A or T-T
        final double dHAC = 35112.0;     // A-C or G-T
        final double dHAG = 32604.0;     // A-G or C-T
        final double dHCA = 35530.0;     // C-A or T-G
        final double dHGG = 33440.0;     // G-G or C-C
        final double dHGA = 34276.0;     // G-A or T-C
        final double dHGC = 40964.0;
        final double dHCG = 44308.0;
        final double dHAT = 30096.0;
        final double dHTA = 30096.0;

        // Terminal Deltas

        final double dHTerGC = -418.0;
        final double dHTerAT = -9614.0;

        // Pair-Pair Entropy deltas
        final double dSAA = 92.8;
        final double dSAC = 93.63;
        final double dSAG = 87.78;
        final double dSCA = 94.89;
        final double dSGG = 83.18;
        final double dSGA = 92.8;
        final double dSGC = 101.99;
        final double dSCG = 113.7;
        final double dSAT = 85.27;
        final double dSTA = 89.03;

        // Terminal Deltas

        final double dSTerGC = 11.7;
        final double dSTerAT = -17.14;

        // Both sums start from the terminal term of the first base and later add the terminal term
        // of the last base.
        double dH = 0.0;
        double dS = 0.0;

        // Tables of frequency of occurrence of pair types in string.
        int countAA = 0;
        int countAC = 0;
        int countAG = 0;
        int countAT = 0;

        int countCA = 0;
        int countCC = 0;
        int countCG = 0;
        int countCT = 0;

        int countGA = 0;
        int countGC = 0;
        int countGG = 0;
        int countGT = 0;

        int countTA = 0;
        int countTC = 0;
        int countTG = 0;
        int countTT = 0;

        int lMer = oligo.length();

        // Any base other than A, C, G or T at an end only prints a warning and contributes no
        // terminal term.
        char lastChar = oligo.charAt(0);
        switch (lastChar) {
            case 'C':
            case 'G':
                dH = dHTerGC;
                dS = dSTerGC;
                break;
            case 'A':
            case 'T':
                dH = dHTerAT;
                dS = dSTerAT;
                break;
            default:
                System.err.println("Unreconized base pair in sequence:" + lastChar + " in " + oligo);
        }
        // Counts each adjacent pair once; pairs involving other letters are not counted and add
        // nothing.
        for (int i = 1; i < lMer; ++i) {
            char nextChar = oligo.charAt(i);
            switch (lastChar) {
                case 'A':
                    switch (nextChar) {
                        case 'A':
                            ++countAA;
                            break;
                        case 'C':
                            ++countAC;
                            break;
                        case 'G':
                            ++countAG;
                            break;
                        case 'T':
                            ++countAT;
                            break;
                    }
                    break;
                case 'C':
                    switch (nextChar) {
                        case 'A':
                            ++countCA;
                            break;
                        case 'C':
                            ++countCC;
                            break;
                        case 'G':
                            ++countCG;
                            break;
                        case 'T':
                            ++countCT;
                            break;
                    }
                    break;
                case 'G':
                    switch (nextChar) {
                        case 'A':
                            ++countGA;
                            break;
                        case 'C':
                            ++countGC;
                            break;
                        case 'G':
                            ++countGG;
                            break;
                        case 'T':
                            ++countGT;
                            break;
                    }
                    break;
                case 'T':
                    switch (nextChar) {
                        case 'A':
                            ++countTA;
                            break;
                        case 'C':
                            ++countTC;
                            break;
                        case 'G':
                            ++countTG;
                            break;
                        case 'T':
                            ++countTT;
                            break;
                    }
                    break;
            }
            lastChar = nextChar;
        }
        switch (lastChar) {
            case 'C':
            case 'G':
                dH += dHTerGC;
                dS += dSTerGC;
                break;
            case 'A':
            case 'T':
                dH += dHTerAT;
                dS += dSTerAT;
                break;
            default:
                System.err.println("Unreconized base pair in sequence:" + lastChar + " in " + oligo);
        }
        // Complementary pairs share one parameter, so AA and TT are summed together; GC, CG, AT
        // and TA use their own values.
        int AAorTT = countAA + countTT;
        int ACorGT = countAC + countGT;
        int AGorCT = countAG + countCT;
        int GAorTC = countGA + countTC;
        int CAorTG = countCA + countTG;
        int GGorCC = countGG + countCC;
        if (AAorTT > 0) {
            dH += dHAA * AAorTT;
            dS += dSAA * AAorTT;
        }
        if (ACorGT > 0) {
            dH += dHAC * ACorGT;
            dS += dSAC * ACorGT;
        }
        if (AGorCT > 0) {
            dH += dHAG * AGorCT;
            dS += dSAG * AGorCT;
        }
        if (CAorTG > 0) {
            dH += dHCA * CAorTG;
            dS += dSCA * CAorTG;
        }
        if (GGorCC > 0) {
            dH += dHGG * GGorCC;
            dS += dSGG * GGorCC;
        }
        if (GAorTC > 0) {
            dH += dHGA * GAorTC;
            dS += dSGA * GAorTC;
        }
        if (countGC > 0) {
            dH += dHGC * countGC;
            dS += dSGC * countGC;
        }
        if (countCG > 0) {
            dH += dHCG * countCG;
            dS += dSCG * countCG;
        }
        if (countAT > 0) {
            dH += dHAT * countAT;
            dS += dSAT * countAT;
        }
        if (countTA > 0) {
            dH += dHTA * countTA;
            dS += dSTA * countTA;
        }
        // Tm in Kelvin is dH divided by dS minus the sodium term per pair and the DNA term, then
        // converted to Celsius. For "GC" before the concentration terms, dH is 2 times -418 plus
        // 40964, which is 40128, and dS is 2 times 11.7 plus 101.99, which is 125.39.
        return (dH / (dS - (NaConNN * (lMer - 1) + DNAConNN)) - 273.15);
    }

    /**
     * Depends on NaConGC from initTmModelPars; an empty oligo divides by zero length.
     */
    public static double meltTempModel2(String oligo) {

        // Simple %GC formula:
        //      MeltingTemp = NaConGC + (41 * #GC - 500) / oliLength

        // This model is from:
        //        James Wetmur, Critical Reviews in Biochemistry and Molecular Biology, 26, 227 (1991)

        double GCCount = 0.0;
        double oliLength = oligo.length();

        for (int oliPos = 0; oliPos < oliLength; ++oliPos) {
            char nucleotide = oligo.charAt(oliPos);
            if (nucleotide == 'G' || nucleotide == 'C')
                ++GCCount;
        }

        // With NaConGC about 77.68, a 50 bp oligo with 25 G or C bases gives 77.68 + (1025 - 500)
        // / 50, about 88.2.
        return (NaConGC + (41.0 * GCCount - 500.0) / oliLength);
    }

    /**
     * Estimates the melting temperature of the probes
     */
    public static double estimateTm(PrintStream errLog, int verbose) {
        LinkedList<Contig> lContigs = ShortOligoProfile.contigs;

        // Count up the total number of bases so that we can decide how many random oligos
        // belong to each contig
        float totalNumBases = 0;
        // The total includes every contig, even those later skipped for being 100 bp or less, when
        // it shares out the samples.
        for (Contig c : lContigs) {
            totalNumBases += c.getLength();
        }
        System.err.println("ESTIMATING Tm, Total Number bp: " + totalNumBases);
        errLog.println("ESTIMATING Tm, Total Number bp: " + totalNumBases);

        // Pick a set of random values throughout each of the contigs, then take the
        // average Tm. Have the numbers be seeded so things are consistent between runs
        double totalTm = 0;
        float sampledBases = 0;
        int contigNum = 1;
        Iterator<Contig> i = lContigs.iterator();
        // A fixed seed makes the same start points, and so the same estimate, come out of every run
        // with the same contigs.
        long seed = 2857191;
        Random r = new Random(seed);

        // drive through the contigs
        while (i.hasNext()) {
            Contig c = i.next();

            // Skip contigs of 100 bp or less
            int contigLength = c.getLength();
            // Only contigs over 100 bp are sampled.
            if (contigLength > 100) {
                // Determine how many random samples to take from this contig
                float cLength = contigLength;
                float cFraction = cLength / totalNumBases;
                // Samples scale with the contig's share of all bases, but since contigLength
                // exceeds 100 the minimum is 100; a 5000 bp contig out of 100000 bp gives
                // round(50) = 50, raised to 100.
                int n = Math.max((int) Math.round(1000.0 * cFraction), Math.min(100, contigLength));

                if (verbose != 0) {
                    System.err.println("contig " + contigNum + "  Number bp: " + contigLength +
                            " NumRandomSamps: " + n);
                    errLog.println("contig " + contigNum + "  Number bp: " + contigLength +
                            " NumRandomSamps: " + n);

                }

                // Take a set of samples and average the TM
                double currentTm = 0;

                // count up the total Tm for this contig
                for (int count = 0; count < n; ++count) {
                    // nextInt needs a positive bound, so each sampled contig must be longer than
                    // maxLength + 1.
                    int startPoint = r.nextInt(contigLength - (LongOligoProfile.maxLength + 1));
                    String subSeq = c.getSubSequence(startPoint, startPoint + (LongOligoProfile.targetLength - 1));
                    currentTm += LongOligoProfile.meltTemp(subSeq);
                }

                ++contigNum;
                // targetTm temporarily holds this contig's mean Tm; it is overwritten by the
                // overall estimate after the loop.
                targetTm = currentTm / n;
                // Weights each contig's mean by its length.
                totalTm += cLength * targetTm;
                sampledBases += cLength;
                if (verbose != 0) {
                    System.err.println("        Tm estimate for this contig: " + targetTm);
                    errLog.println("        Tm estimate for this contig: " + targetTm);
                }
            }
        }

        // the current value, targetTm is whatever the last average was, so just set it
        targetTm = totalTm / Math.max(sampledBases, 1);
        // The final value divides the length-weighted sum by the bases of the sampled contigs; it
        // stays 0 when no contig is sampled.
        System.err.println("FINAL Tm estimate using all contigs: " + targetTm);
        errLog.println("FINAL Tm estimate using all contigs: " + targetTm);

        // Set the minimum Tm offset as appropriate
        minTm = targetTm - minTmOffset;

        // Because minTm is updated here, estimateTm must run before the constructor when the cubed
        // penalty should apply below the estimated Tm.
        return targetTm;
    }

    /**
     * Report the calculated minimum Tm to a file stream
     */
    public static void reportMinTm(PrintStream errLog) {
        // Prints to standard error and to errLog; minTm reads 0.0 if neither estimateTm nor
        // setMinTmOff has run.
        System.err.println("Tm minimum offset: " + minTmOffset);
        System.err.println("Tm minimum: " + minTm);
        errLog.println("Tm minimum offset: " + minTmOffset);
        errLog.println("Tm minimum: " + minTm);
    }


    /*
     * Tries to find the optimal distance to keep the spacers apart
     *
     * @param factor - the approximate number of probes to spread over all contigs
     * @returns	the guessed spacer value
     */
    public static int estimateSpacer(int factor) {
        // Get the contigs and count up the number of bases
        LinkedList<Contig> lContigs = ShortOligoProfile.contigs;

        // Count up the total number of bases
        float totalNumBases = 0;
        // Float division below means the spacer is the total bases per probe rounded; 100000 bases
        // with factor 1000 gives 100.
        for (Contig c : lContigs) {
            totalNumBases += c.getLength();
        }

        // Guess the spacer based on overall coverage
        int s = Math.round(totalNumBases / factor);

        // Set this spacer value as the universal one
        for (Contig c : lContigs) {
            // Every contig gets the same spacer, overriding earlier per-contig values.
            c.setSpacer(s);
        }

        // Return the calculated value
        return s;
    }


    /*
     * Tries to find the optimal distance to keep the spacers apart based on contig length
     * (not coverage)
     *
     * @param factor - the approximate number of probes per contig
     * @returns	the estimated spacer value (this is an average between contigs)
     */
    public static double estContigSpacers(int factor) {
        // Get the contigs
        LinkedList<Contig> lContigs = ShortOligoProfile.contigs;

        double avrgSpacer = 0;

        // Length is divided by factor in integer arithmetic before rounding; a 1000 bp contig with
        // factor 30 gives 33, and OFFSET 5 makes it 28. A result not above OFFSET becomes 1.
        for (Contig c : lContigs) {
            // Guess the spacer based on overall length
            int s = Math.round(c.getLength() / factor);

            // The spacer needs to be positive
            if (s > OFFSET) s -= OFFSET;
            else s = 1;

            // Set this spacer value for this contig
            c.setSpacer(s);

            // The average counts every contig equally regardless of length; an empty contig list
            // gives NaN.
            avrgSpacer += s;
        }


        // Return the calculated value
        return (avrgSpacer / lContigs.size());
    }


////////////////////////
// Private Methods
////////////////////////


    // Use the frequency profile to score an oligo (which is potentially any length)
    private double evalLongOligFreqScore(int pos, int length, ShortOligo[] shortOligos) {
        // An oligo of short oligo length is just a single short oligo
        if (length == shortOligoLength) return shortOligos[pos].getScore();

        // Add up all of the real values and accumulate them
        double norm = 0.0;
        double result = 0.0;
        // One short oligo starts at each of the offset + 1 positions inside the long oligo.
        int offset = length - shortOligoLength;
        // A float divisor keeps i / f fractional instead of integer division.
        float f = offset;
        double scoreSum = 0.0;

        // Slide the weight over the sequence, breaking the sequence into various sets
        // and scoring each individually
        try {
            // For length 17 and short length 15, offset is 2 and the weights for i = 0, 1, 2 are
            // 1/1.5, 1 and 1/1.5, so the middle short oligo counts most.
            for (int i = 0; i <= offset; i++) {
                // The weight is 1/(1+x), where x is the distance of the short oligo's
                // relative position (0.0 to 1.0) from the middle (0.5)
                double m = 1.0 / (1.0 + Math.abs(0.5 - (i / f)));

                // shortOligos must hold an entry for every start from pos through pos + offset.
                double score = m * shortOligos[i + pos].getScore();

                // scoreSum is the sum of all of the individual scores and their weights
                scoreSum += score;
                // norm is the total weight
                norm += m;
            }
        } catch (NullPointerException e) {
            // A null entry in shortOligos prints the stack trace and ends the program.
            e.printStackTrace();
            System.exit(-1);
        }

        // Dividing by the total weight makes the result a weighted mean, comparable across
        // lengths.
        return scoreSum / norm;
    }
}
