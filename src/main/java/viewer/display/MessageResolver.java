package viewer.display;

/**
 * Finds the text for a key, such as the column titles of an export.
 */
public interface MessageResolver {

    /**
     * @return the text of the key, or the given default when there is none
     */
    String resolve(String key, String defaultValue);
}
