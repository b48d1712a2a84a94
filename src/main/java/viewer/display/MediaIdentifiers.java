package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

/**
 * Reads media identifiers from their string form (the form {@link MediaIdentifier#asString()} writes).
 */
public final class MediaIdentifiers {

    private MediaIdentifiers() {
    }

    /**
     * @return the identifier written as the given string; the shared {@link MediaIdentifier#EMPTY} for an empty
     * (or blank) string, so that identity checks against it hold
     */
    public static MediaIdentifier parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return MediaIdentifier.EMPTY;
        }
        return new MediaIdentifier(text.trim());
    }
}
