/*
 * Writes the non-new annotations of a collection to a file as delimited text. The action opens the
 * file, prints the text built by toExportText and reports success or failure on the event bus.
 * toExportText walks the collection in order, tags each annotation with the title of the nearest
 * preceding group model, and feeds the list to an ExportRenderer using the configured separators.
 */
package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.media.annotation.AnnotationExport;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

class AnnotationExportAction implements ActionFactory<File>
{
    private final AnnotationModelCollection model;
    private final EventBus notifier;
    private final String separator;
    private final String listSeparator;

    AnnotationExportAction(AnnotationModelCollection model,
                           EventBus notifier,
                           String separator,
                           String listSeparator)
    {
        this.model = model;
        this.notifier = notifier;
        // An empty separator falls back to ";" and an empty list separator to ",".
        this.separator = !TextUtils.isEmpty(separator) ? separator : ";";
        this.listSeparator = !TextUtils.isEmpty(listSeparator) ? listSeparator : ",";
    }

    @Override
    public Action2 createAction(final File file,
                          String viewContext)
    {
        return new Action2() {
            @Override
            public void run() throws Exception
            {
                FileOutputStream stream = null;
                PrintWriter writer = null;

                try
                {
                    stream = new FileOutputStream(file);
                    writer = new PrintWriter(stream);

                    writer.print(toExportText(model));
                    notifier.success("annotations", Messages.get("view.annotation.export.message.save_success", file.getPath()));
                }
                catch (IOException e)
                {
                    // The IOException is reported but not rethrown, so the action completes
                    // normally; other exceptions propagate once the finally block has closed both
                    // objects.
                    notifier.error("annotations",
                            Messages.get("view.annotation.export.message.save_failure", file.getPath(), e.getLocalizedMessage()));
                }
                finally
                {
                    // Closing the writer first flushes its buffered text into the stream before
                    // the stream itself is closed.
                    IoUtils.closeQuietly(writer);
                    IoUtils.closeQuietly(stream);
                }
            }
        };
    }

    private String toExportText(AnnotationModelCollection models)
    {
        List<ExportField> fields = ExportFields.forPrefix("annotation.");
        List<AnnotationExport> annotations = new LinkedList<AnnotationExport>();
        // Annotations before the first group model are exported with a null group. Example: for
        // [group "A", x, group "B", y (new), z], x gets "A", y is skipped as new, z gets "B".
        String group = null;

        for (AnnotationModel model : models)
        {
            if (AnnotationModels.isGroupModel(model))
            {
                group = model.getAnnotation().getTitle();
                continue;
            }

            if (model.isNew()) continue;

            annotations.add(new AnnotationExport(group, model.getAnnotation()));
        }

        ExportDataSource source = new ExportDataSource(annotations, fields.toArray(new ExportField[fields.size()]));
        ExportRenderer renderer = new ExportRenderer(source, Locale.getDefault(), "", separator, listSeparator);
        MessageResolver resolver = new MessageResolver() {

            @Override
            public String resolve(String key, String defaultValue)
            {
                // Keys without a defined message resolve to the default the renderer supplies.
                return Messages.getMessageWithDefault(key, defaultValue);
            }
        };

        return renderer.render(resolver);
    }
}
