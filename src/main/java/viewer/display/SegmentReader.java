package viewer.display;

/**
 * Renders the segment in the given column and row of a segment grid.
 */
public interface SegmentReader {

    Segment readSegment(int column, int row) throws Exception;
}
