/*
 * Builds actions that save the current application state to a file, with a JPEG thumbnail and two
 * extra strings. The action passes a value holder to the save group under the given action id.
 * When that holder receives a state, it serializes the state together with the thumbnail and the
 * two strings, writes the bytes to the target file, and reports success or failure on the event
 * bus.
 */
package viewer.display;

import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.viewer.component.savestate.SaveStateSerializer;
import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileViewerStateSaver implements ActionFactory<Triple<File, String, String>> {
    FileViewerStateSaver(ActionGroup<ValueHolder<ApplicationState>> actions,
                         ValueSource2<CellGrid> imageSource,
                         EventBus events) {
        this.actions = actions;
        this.imageSource = imageSource;
        this.events = events;
    }

    @Override
    public Action2 createAction(final Triple<File, String, String> param, final String actionId) {
        return new Action2() {
            @Override
            public void run() throws Exception {
                actions.perform(new ValueHolder<ApplicationState>() {
                    @Override
                    public void set(ApplicationState state) {
                        // Kept outside the try, so the finally block can close the stream whether
                        // or not the write succeeded.
                        FileOutputStream stream = null;
                        try {
                            stream = new FileOutputStream(param.first);
                            // The thumbnail is encoded inside the same try, so an IOException from
                            // encoding is reported as a save failure along with the path and the
                            // exception message. The success message is sent only after a complete
                            // write.
                            stream.write(SaveStateSerializer.serialize(state,
                                                                      ThumbnailEncoder.encodeThumbnail(imageSource),
                                                                      param.second,
                                                                      param.third));
                            events.info("savestate", Messages.get("viewer.savestate.file.save.success", param.first.getPath()));
                        } catch (IOException e) {
                            events.error("savestate",
                                                                   Messages.get("viewer.savestate.file.save.failure",
                                                                                  param.first.getPath(),
                                                                                  e.getLocalizedMessage()));
                        } finally {
                            IoUtils.closeQuietly(stream);
                        }
                    }
                }, actionId);
            }
        };
    }

    private final ActionGroup<ValueHolder<ApplicationState>> actions;
    private final ValueSource2<CellGrid> imageSource;
    private final EventBus events;
}
