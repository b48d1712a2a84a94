package viewer.display;

/**
 * Identifies a media set: the string under which the media set service knows it (saved with the viewer state).
 * Compared by that string.
 */
public final class MediaSetId {

    /** No media set (a single media shown without a media set service). */
    public static final MediaSetId NONE = new MediaSetId("");

    private final String id;

    public MediaSetId(String id) {
        if (id == null) {
            throw new IllegalArgumentException("A media set id needs a value");
        }
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MediaSetId && id.equals(((MediaSetId) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * @return the id as the media set service writes it
     */
    @Override
    public String toString() {
        return id;
    }
}
