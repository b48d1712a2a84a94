package viewer.display;

public abstract class ByteRange implements TagNode {

    /** Start of content in input file. */
    private final long start;
    private final long end;

    /**
     * Bounds are stored as given; no check is made that start comes before end.
     */
    ByteRange(final long start, final long end) {
        this.start = start;
        this.end = end;
    }
}
