package viewer.display;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationExport;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class ExportRendererTest
{
    @Test
    void rowsAreSeparatedQuotedAndFormatted()
    {
        Annotation plain = new Annotation();
        plain.setId(7);
        plain.setTitle("cell");
        plain.setArea(12.34567);
        Annotation quoted = new Annotation();
        quoted.setId(8);
        quoted.setTitle("a;b \"x\"");

        ExportField[] fields = {new ExportField("group", "Group"), new ExportField("annotation.id", "Id"),
                new ExportField("annotation.title", "Title"), new ExportField("annotation.area", "Area"),
                new ExportField("list", "List")};
        List<Object> rows = Arrays.<Object>asList(new Row("g1", plain, Arrays.asList(1, 2)), new Row(null, quoted, null));
        String text = new ExportRenderer(new ExportDataSource(rows, fields), Locale.US, "-", ";", ",")
                .render(new MessageResolver()
                {
                    @Override
                    public String resolve(String key, String defaultValue)
                    {
                        return key.endsWith(".annotation.id") ? "No." : defaultValue;
                    }
                });

        assertEquals("Group;No.;Title;Area;List\n"
                + "g1;7;cell;12.346;1,2\n"
                + "-;8;\"a;b \"\"x\"\"\";0;-\n", text);
    }

    /** A row with a list-valued column besides the annotation export's ones. */
    public static class Row extends AnnotationExport
    {
        private final List<Integer> list;

        Row(String group, Annotation annotation, List<Integer> list)
        {
            super(group, annotation);
            this.list = list;
        }

        public List<Integer> getList()
        {
            return list;
        }
    }
}
