package viewer.display;

/**
 * Asks the media set service for the media set of a reference media: the media's identifier and the kind of
 * source it comes from. Equal when both are equal.
 */
public final class MediaSetRequest {

    private final String mediaId;
    private final String sourceType;

    public MediaSetRequest(String mediaId, String sourceType) {
        this.mediaId = mediaId;
        this.sourceType = sourceType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getSourceType() {
        return sourceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaSetRequest)) {
            return false;
        }
        MediaSetRequest that = (MediaSetRequest) o;
        return (mediaId == null ? that.mediaId == null : mediaId.equals(that.mediaId))
            && (sourceType == null ? that.sourceType == null : sourceType.equals(that.sourceType));
    }

    @Override
    public int hashCode() {
        return 31 * (mediaId == null ? 0 : mediaId.hashCode()) + (sourceType == null ? 0 : sourceType.hashCode());
    }

    @Override
    public String toString() {
        return "MediaSetRequest {mediaId: " + mediaId + ", sourceType: " + sourceType + "}";
    }
}
