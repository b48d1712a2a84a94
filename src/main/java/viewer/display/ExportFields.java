package viewer.display;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of the annotation export.
 */
final class ExportFields
{
    private ExportFields()
    {
    }

    /**
     * The columns of an export whose rows hold a group title ("group") and an annotation under the given
     * property path prefix (for example "annotation.").
     */
    static List<ExportField> forPrefix(String prefix)
    {
        List<ExportField> fields = new ArrayList<ExportField>();
        fields.add(new ExportField("group", "Group"));
        fields.add(new ExportField(prefix + "id", "Id"));
        fields.add(new ExportField(prefix + "title", "Title"));
        fields.add(new ExportField(prefix + "description", "Description"));
        fields.add(new ExportField(prefix + "shape.shapeType", "Shape"));
        fields.add(new ExportField(prefix + "area", "Area"));
        fields.add(new ExportField(prefix + "perimeter", "Perimeter"));
        fields.add(new ExportField(prefix + "firstFrame", "First frame"));
        fields.add(new ExportField(prefix + "lastFrame", "Last frame"));
        return fields;
    }
}
