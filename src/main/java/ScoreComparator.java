/*
 * Orders the priority queue of long oligos so poll returns the lowest, best score first; equal
 * scores leave their relative order unspecified.
 */
import java.util.Comparator;

/**
 * Utility class that sorts long oligos based on their score
 */
public class ScoreComparator implements Comparator<LongOligo> {

    public ScoreComparator() {
    }

    @Override
    public int compare( LongOligo lOne, LongOligo lTwo ) {
        // Lower score comes first
        if( lOne.getScore() > lTwo.getScore() )
            return 1;
        if( lOne.getScore() < lTwo.getScore() )
            return -1;
        return 0;
    }

}
