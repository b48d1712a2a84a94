package viewer.display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The rows and columns of an export.
 */
class ExportDataSource
{
    private final List<Object> rows;
    private final List<ExportField> fields;

    ExportDataSource(Collection<?> rows, ExportField[] fields)
    {
        this.rows = Collections.unmodifiableList(new ArrayList<Object>(rows));
        this.fields = Collections.unmodifiableList(Arrays.asList(fields.clone()));
    }

    List<Object> getRows()
    {
        return rows;
    }

    List<ExportField> getFields()
    {
        return fields;
    }
}
