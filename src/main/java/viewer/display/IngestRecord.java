package viewer.display;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A media to ingest described by a database row: the values of its columns by name (e.g. "ingester.file.name").
 */
public class IngestRecord {

    private final Map<String, Object> values;

    public IngestRecord(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(values));
    }

    /**
     * @return the column values by column name
     */
    public Map<String, Object> getValues() {
        return values;
    }
}
