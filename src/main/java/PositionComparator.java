/*
 * Orders the TreeSet that pickProbes returns, grouping probes by contig with positions ascending
 * inside each group. Contig length is taken from getSeq().length(). Oligos on same-length,
 * same-named contigs at the same position compare equal, so a TreeSet keeps only one of them.
 */
import java.util.Comparator;

/**
 * Utility class that sorts long oligos based on their contig and position.
 * This will sort by decreasing contig length, then by increasing contig name,
 * then lastly by increasing position #.
 */
public class PositionComparator implements Comparator<LongOligo> {

    @Override
    public int compare( LongOligo lOne, LongOligo lTwo ) {
        Contig cOne = lOne.getContig();
        Contig cTwo = lTwo.getContig();

        if( cOne.getSeq().length() > cTwo.getSeq().length() )
            return -1;
        if( cOne.getSeq().length() < cTwo.getSeq().length() )
            return 1;
        if( ( cOne.getName().compareTo( cTwo.getName() ) ) < 0 )
            return -1;
        if( ( cOne.getName().compareTo( cTwo.getName() ) ) > 0 )
            return 1;

        if( lOne.getPos() > lTwo.getPos() )
            return 1;
        if( lOne.getPos() < lTwo.getPos() )
            return -1;

        // same contig and same position
        return 0;
    }

}
