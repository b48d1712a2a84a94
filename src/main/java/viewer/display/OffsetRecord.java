package viewer.display;

abstract class OffsetRecord {

    /** The location of this record in the input file. */
    private final long position;

    /**
     * The position is fixed here; VsiField's equals and hashCode leave it out.
     */
    OffsetRecord(final long position) {
        this.position = position;
    }
}
