package viewer.display;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A media set to restore from its serialized form (as saved with the viewer state). Equal when query and
 * parameters are equal.
 */
public class MediaSetSerialization implements MediaSetSource {

    private final String query;
    private final Map<String, String> parameters;

    public MediaSetSerialization(String query, Map<String, String> parameters) {
        this.query = query;
        this.parameters = Collections.unmodifiableMap(new LinkedHashMap<String, String>(parameters));
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaSetSerialization)) {
            return false;
        }
        MediaSetSerialization that = (MediaSetSerialization) o;
        return (query == null ? that.query == null : query.equals(that.query)) && parameters.equals(that.parameters);
    }

    @Override
    public int hashCode() {
        return 31 * (query == null ? 0 : query.hashCode()) + parameters.hashCode();
    }

    @Override
    public String toString() {
        return "MediaSetSerialization {" + query + "}";
    }
}
