/*
 * Builds actions that fetch a viewer state by numeric id from the remote API and apply it. A valid
 * id gives an action that downloads the state, publishes its id, title, description and dates as
 * saved-state info, and then hands a remote application state to the action group.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApi;
import com.quatetix.mscope.viewer.component.savestate.SavedState;
import com.quatetix.mscope.viewer.component.savestate.SavedStateInfo;
import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;
import com.quatetix.mscope.viewer.context.application.impl.RemoteApplicationState;

import java.util.Date;

class RemoteViewerStateLoader implements ActionFactory<Integer> {
    RemoteViewerStateLoader(ViewerStateApi api,
                            ActionGroup<ApplicationState> actions,
                            BooleanState<SavedState> saveStateListener,
                            EventBus events) {
        this.api = api;
        this.actions = actions;
        this.saveStateListener = saveStateListener;
        this.events = events;
    }

    @Override
    public Action2 createAction(final Integer id, final String actionId) {
        // A null, zero or negative id is rejected at creation time: the error is sent right away
        // and Action2.NONE comes back instead of an action.
        if (id != null && id > 0) {
            return new Action2() {
                @Override
                public void run() throws Exception {
                    ViewerState viewerState;
                    try {
                        viewerState = api.getViewerState(id);
                    } catch (DownloadException e) {
                        events.error("savestate", Messages.get("viewer.savestate.remote.load.error.invalid_id", id));
                        throw e;
                    }
                    // The saved-state info is published before the state is applied.
                    saveStateListener.set(new SavedStateInfo(viewerState.getId(),
                                                                               viewerState.getTitle(),
                                                                               viewerState.getDescription(),
                                                                               new Date(viewerState.getCreationDate()),
                                                                               new Date(viewerState.getModificationDate())));
                    actions.perform(new RemoteApplicationState(viewerState), actionId);
                }
            };
        }

        events.error("savestate", Messages.get("viewer.savestate.remote.load.error.invalid_id", id));
        return Action2.NONE;
    }

    private final ViewerStateApi api;
    private final ActionGroup<ApplicationState> actions;
    private final BooleanState<SavedState> saveStateListener;
    private final EventBus events;
}
