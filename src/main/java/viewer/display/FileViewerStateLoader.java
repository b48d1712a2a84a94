/*
 * Builds actions that read a saved viewer state from a file and apply it. Running the action
 * deserializes the file's bytes into three parts. The first two are published as saved-state info,
 * dated with the file's last-modified time, and the third is handed to the application-state
 * action group under the given action id.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.viewer.component.savestate.SaveStateSerializer;
import com.quatetix.mscope.viewer.component.savestate.SavedState;
import com.quatetix.mscope.viewer.component.savestate.SavedStateInfo;
import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;

import java.io.File;
import java.io.IOException;
import java.util.Date;

class FileViewerStateLoader implements ActionFactory<File> {
    FileViewerStateLoader(ActionGroup<ApplicationState> actions,
                          BooleanState<SavedState> saveStateListener,
                          EventBus events) {
        this.actions = actions;
        this.saveStateListener = saveStateListener;
        this.events = events;
    }

    @Override
    public Action2 createAction(final File file, final String actionId) {
        return new Action2() {
            @Override
            public void run() throws Exception {
                try {
                    // The saved-state info is set before the state is applied. Only IOException is
                    // reported as a load failure here; other exceptions from deserializing or
                    // applying escape from run.
                    Triple<String, String, ApplicationState> value = SaveStateSerializer.deserialize(FileUtils2.readBytes(file));
                    saveStateListener.set(new SavedStateInfo(value.first, value.second, new Date(file.lastModified())));
                    actions.perform(value.third, actionId);
                } catch (IOException e) {
                    events.error("savestate", Messages.get("viewer.savestate.file.load.failure", file.getPath()));
                }
            }
        };
    }

    private final ActionGroup<ApplicationState> actions;
    private final BooleanState<SavedState> saveStateListener;
    private final EventBus events;
}
