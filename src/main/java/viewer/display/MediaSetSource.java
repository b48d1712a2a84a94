package viewer.display;

import java.util.Map;

/**
 * Where a media set is loaded from: the query the media set service is asked with, and its parameters.
 */
public interface MediaSetSource {

    /**
     * @return the query string, such as {@code mediaSetSerialization=...}
     */
    String getQuery();

    /**
     * @return the parameters of the query, by name
     */
    Map<String, String> getParameters();
}
