package viewer.display;

/**
 * A field in the tag-structure of a VSI file. Consists of a single field-tag with a header describing the parameters
 * of the tag, and the "payload", i.e. the value of the tag, which is set after the header has been read.
 */
public class VsiField extends OffsetRecord {

    private TaggedVolume parent;

    /** Type and flags. */
    private long rawTag;
    private long count;
    /** Offset of next entry in the volumes tag list. */
    private long nextOffset;
    /** Length of data in bytes (for arrays and scalar types). */
    private long length;
    /** Tag Id if available. */
    private int secondTag;
    /** Whether the optional second tag is set. */
    private boolean hasSecondTag;

    private TagNode content;

    /**
     * position is where the header starts. nextOffset is relative to the parent volume's start,
     * and 0 ends the chain.
     */
    public VsiField(final long position,
                    final long rawTag, final long count,
                    final long nextOffset,
                    final long length) {
        super(position);
        this.rawTag = rawTag;
        this.count = count;
        this.nextOffset = nextOffset;
        this.length = length;
        // no fixed "uninitialized" value that would be safe to use
        this.hasSecondTag = false;
    }

    /**
     * The low 24 bits; for example, rawTag 0x2000000A gives type 10.
     */
    public int getType() {
        return (int) (rawTag & 0x00ffffff);
    }

    /**
     * The top 8 bits are kept in place, not shifted, so the same rawTag gives 0x20000000. Compare
     * the result against masks such as 0x40000000.
     */
    public int getFlags() {
        return (int) (rawTag & 0xff000000);
    }

    public long getCount() {
        return count;
    }

    public long getNextOffset() {
        return nextOffset;
    }

    public long getLength() {
        return length;
    }

    public void setSecondTag(int secondTag) {
        this.secondTag = secondTag;
        this.hasSecondTag = true;
    }

    /**
     * Returns 0 when unset, so check hasSecondTag first.
     */
    public int getSecondTag() {
        return secondTag;
    }

    public boolean hasSecondTag() {
        return hasSecondTag;
    }

    public TagNode getContent() {
        return content;
    }

    public void setContent(TagNode content) {
        this.content = content;
    }

    public TaggedVolume getParent() {
        return parent;
    }

    public void setParent(TaggedVolume parent) {
        this.parent = parent;
    }

    /**
     * Compares every header value, the content and the parent, but not the record position.
     * Identical fields at different offsets are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VsiField field = (VsiField) o;

        if (hasSecondTag != field.hasSecondTag) return false;
        if (length != field.length) return false;
        if (rawTag != field.rawTag) return false;
        if (count != field.count) return false;
        if (nextOffset != field.nextOffset) return false;
        if (secondTag != field.secondTag) return false;
        if (content != null ? !content.equals(field.content) : field.content != null) return false;
        if (parent != null ? !parent.equals(field.parent) : field.parent != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals.
        int result = parent != null ? parent.hashCode() : 0;
        result = 31 * result + (int) (rawTag ^ (rawTag >>> 32));
        result = 31 * result + (int) (count ^ (count >>> 32));
        result = 31 * result + (int) (nextOffset ^ (nextOffset >>> 32));
        result = 31 * result + (int) (length ^ (length >>> 32));
        result = 31 * result + secondTag;
        result = 31 * result + (hasSecondTag ? 1 : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
