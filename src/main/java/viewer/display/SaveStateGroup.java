/*
 * Assembles the save and load actions for viewer state into one action set. It builds four action
 * groups, one each for file save, file load, remote save and remote load, each backed by the
 * matching saver or loader. It adds three dialog actions, for remote save, file save and file
 * load, and each one wraps a value prompt and feeds the chosen value into its group. The remote
 * save group, remote load group and remote save dialog also get a flag telling whether the
 * viewer-state API is the NO_VIEWER_STATE_API placeholder. The file actions do not get this flag.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.common.ValuePrompt;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApi;
import com.quatetix.mscope.viewer.component.savestate.SaveStateAction;
import com.quatetix.mscope.viewer.component.savestate.SavedState;
import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.io.File;

public class SaveStateGroup extends ActionSet<SaveStateAction> {

    public static ActionSet<SaveStateAction> create(ActionGroup<ValueHolder<ApplicationState>> saveActions,
                                                                     ActionGroup<ApplicationState> loadActions,
                                                                     ValueSource2<CellGrid> thumbnailSource,
                                                                     ViewerStateApi viewerStateApi,
                                                                     ValuePrompt<Triple<File, String, String>> fileSaveAction,
                                                                     ValuePrompt<File> fileLoadAction,
                                                                     ValuePrompt<Triple<Integer, String, String>> remoteSaveAction,
                                                                     ObservableState<SavedState> saveStateListener,
                                                                     EventBus events) {
        // The flag is computed once, when the group is created; swapping the API later does not
        // change it.
        BooleanValue remoteUnavailable = new BooleanValue(viewerStateApi == ViewerStateApi.NO_VIEWER_STATE_API);

        // The save groups share the same save-action group and thumbnail source, and the load
        // groups share the same load-action group and saved-state listener. So a load from either
        // source updates the same saved-state listener.
        GenericActionGroup fileSaveGroup = new GenericActionGroup<>(SaveStateAction.SAVE_FILE,
                                                                                                                          new FileViewerStateSaver(saveActions,
                                                                                                                                                              thumbnailSource,
                                                                                                                                                              events));
        GenericActionGroup fileLoadGroup = new GenericActionGroup<>(SaveStateAction.LOAD_FILE,
                                                                                                  new FileViewerStateLoader(loadActions,
                                                                                                                                      saveStateListener,
                                                                                                                                      events));
        GenericActionGroup remoteSaveGroup = new GenericActionGroup<>(SaveStateAction.SAVE_REMOTE,
                                                                                                                                new RemoteViewerStateSaver(viewerStateApi,
                                                                                                                                                                      saveActions,
                                                                                                                                                                      thumbnailSource,
                                                                                                                                                                      saveStateListener,
                                                                                                                                                                      events),
                                                                                                                                remoteUnavailable);
        GenericActionGroup remoteLoadGroup = new GenericActionGroup<>(SaveStateAction.LOAD_REMOTE,
                                                                                                      new RemoteViewerStateLoader(viewerStateApi,
                                                                                                                                          loadActions,
                                                                                                                                          saveStateListener,
                                                                                                                                          events),
                                                                                                      remoteUnavailable);

        // Seven children: four direct action groups and three prompt-backed dialog actions.
        return new SaveStateGroup(remoteSaveGroup,
                                  remoteLoadGroup,
                                  new ActionBase<>(SaveStateAction.SAVE_REMOTE_DIALOG, new ValueSourceAction(remoteSaveAction, remoteSaveGroup), remoteUnavailable),
                                  fileSaveGroup,
                                  fileLoadGroup,
                                  new ActionBase<>(SaveStateAction.SAVE_FILE_DIALOG, new ValueSourceAction(fileSaveAction, fileSaveGroup)),
                                  new ActionBase<>(SaveStateAction.LOAD_FILE_DIALOG, new ValueSourceAction(fileLoadAction, fileLoadGroup)));
    }

    /**
     * The unchecked warning comes from the generic varargs parameter; no destroy behaviour of its
     * own is passed to the base set, which gets Destroyable.NONE.
     */
    @SuppressWarnings("unchecked")
    private SaveStateGroup(ActionDefinition<SaveStateAction>... children) {
        super(Destroyable.NONE, children);
    }
}
