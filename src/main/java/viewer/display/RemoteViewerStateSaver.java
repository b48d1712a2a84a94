/*
 * Builds actions that save the current application state to the remote viewer-state API. The
 * action passes a value holder to the save group under the given action id. When that holder
 * receives a state, it sends the triple's id and two strings, a JPEG thumbnail, and the state's
 * application and media versions and data. The saved-state listener then gets what the API
 * returned, and a success message carrying the returned title goes on the event bus. Any exception
 * on this path is caught and reported as a failure message with the triple's second string.
 */
package viewer.display;

import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApi;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateImpl;
import com.quatetix.mscope.viewer.component.savestate.SavedState;
import com.quatetix.mscope.viewer.component.savestate.SavedStateInfo;
import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.util.Date;

class RemoteViewerStateSaver implements ActionFactory<Triple<Integer, String, String>> {
    RemoteViewerStateSaver(ViewerStateApi api,
                           ActionGroup<ValueHolder<ApplicationState>> actions,
                           ValueSource2<CellGrid> imageSource,
                           BooleanState<SavedState> saveStateListener,
                           EventBus events) {
        this.api = api;
        this.actions = actions;
        this.imageSource = imageSource;
        this.saveStateListener = saveStateListener;
        this.events = events;
    }

    @Override
    public Action2 createAction(final Triple<Integer, String, String> param, final String actionId) {
        return new Action2() {
            @Override
            public void run() throws Exception {
                actions.perform(new ValueHolder<ApplicationState>() {
                    @Override
                    public void set(ApplicationState state) {
                        try {
                            // The thumbnail is encoded before the request is built, so an
                            // IOException from encoding is caught by the catch below and no
                            // request is sent.
                            com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState result = api.saveViewerState(new ViewerStateImpl(param.first,
                                                                                                                                           param.second,
                                                                                                                                           param.third,
                                                                                                                                           ThumbnailEncoder.encodeThumbnail(imageSource),
                                                                                                                                           state.getApplicationVersion(),
                                                                                                                                           state.getApplicationData(),
                                                                                                                                           state.getMediaVersion(),
                                                                                                                                           state.getMediaData()));
                            // The listener is updated from the API's reply and not from the values
                            // sent, so the id and dates reflect what the server stored.
                            saveStateListener.set(toSavedState(result));
                            events.info("savestate", Messages.get("viewer.savestate.remote.save.success", result.getTitle()));
                        } catch (Exception e) {
                            events.error("savestate", Messages.get("viewer.savestate.remote.save.failure", param.second, e.getLocalizedMessage()));
                        }
                    }
                }, actionId);
            }
        };
    }

    /**
     * Both the NO_VIEWER_STATE sentinel and null map to SavedState.NONE; any other result is
     * copied into a SavedStateInfo, with its epoch-millisecond dates wrapped in Date objects.
     */
    private static SavedState toSavedState(ViewerState result) {
        if (result == ViewerState.NO_VIEWER_STATE || result == null) {
            return SavedState.NONE;
        } else {
            return new SavedStateInfo(result.getId(),
                                                         result.getTitle(),
                                                         result.getDescription(),
                                                         new Date(result.getCreationDate()),
                                                         new Date(result.getModificationDate()));
        }
    }

    private final ViewerStateApi api;
    private final ActionGroup<ValueHolder<ApplicationState>> actions;
    private final ValueSource2<CellGrid> imageSource;
    private final BooleanState<SavedState> saveStateListener;
    private final EventBus events;
}
