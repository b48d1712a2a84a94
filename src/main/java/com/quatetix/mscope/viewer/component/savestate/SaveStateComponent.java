/*
 * Wires saving and loading of the viewer state into the viewer under the name "savestate", either
 * to a local file or to a remote viewer state service. Each viewer context gets a
 * SaveStateHandler. The handler builds the remote API, a value handle shared for the current saved
 * state, and a SaveStateGroup action set that combines the serialize and deserialize controls, the
 * application state, the file and dialog views and the action events. Three of the group's actions
 * are then registered under fixed names. On activation, a remote state is loaded when the
 * selection source supplies a positive viewer state id.
 */
package com.quatetix.mscope.viewer.component.savestate;

import viewer.display.ActionSet;
import viewer.display.ViewerContext;
import viewer.display.MutableValue;
import viewer.display.Messages;
import viewer.display.SaveStateGroup;
import viewer.display.ValueHandle;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApi;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApiMediaCommImpl;
import com.quatetix.mscope.viewer.ViewerWindow;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.EmptyComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.savestate.view.LoadFileProvider;
import com.quatetix.mscope.viewer.component.savestate.view.SaveStateDialogView;
import com.quatetix.mscope.viewer.component.savestate.view.SaveStateView;
import com.quatetix.mscope.viewer.context.application.impl.ViewerAction;

import java.awt.Container;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.filechooser.FileFilter;

public class SaveStateComponent extends ComponentBase {

    @Override
    public String getName() {
        return "savestate";
    }

    @Override
    public ViewerComponent createComponent(final ViewerContext context) {
        return new SaveStateHandler(context, this);
    }

    private class SaveStateHandler extends EmptyComponent {
        private final ActionSet<SaveStateAction> saveStateActions;
        private final Integer autoSaveInterval;

        private SaveStateHandler(final ViewerContext context,
                                 final ComponentFactory factory) {
            super(factory);
            final ViewerStateApi api = createViewerStateApi(context);
            // Starts at SavedState.NONE; the same handle goes to both views and to the group, so
            // all three see one current saved state.
            final ValueHandle<SavedState> valueHandle =
                register(new MutableValue<>(SavedState.NONE));
            // The root container of the viewer window becomes the parent of the save dialog view.
            final Container container = ViewerWindow.getInstance().getRootContainer();
            saveStateActions =
                register(
                    SaveStateGroup.create(
                        context.createValueControl(ViewerAction.serializeTo),
                        context.createValueControl(ViewerAction.deserialize),
                        context.getApplicationState(),
                        api,
                        new SaveStateView(Messages.get("viewer.savestate.file.save.title"), valueHandle),
                        new LoadFileProvider(Messages.get("viewer.savestate.file.load.title"), stateFileFilter),
                        new SaveStateDialogView(valueHandle, container),
                        valueHandle,
                        context.getActionEvents()));
            // Each name maps to one action of the group: "savestatefile" to the file save dialog,
            // "loadstatefile" to the file load dialog and "savestate" to the remote save dialog.
            register(context.registerAction("savestatefile", saveStateActions.getAction(SaveStateAction.SAVE_FILE_DIALOG)));
            register(context.registerAction("loadstatefile", saveStateActions.getAction(SaveStateAction.LOAD_FILE_DIALOG)));
            register(context.registerAction("savestate", saveStateActions.getAction(SaveStateAction.SAVE_REMOTE_DIALOG)));
            // Holds the viewer state id from the selection source; it may be null, which
            // onActivate checks.
            autoSaveInterval = context.getSelectionSource().getViewerStateId();
        }

        @Override
        public void onActivate() {
            // A null or non-positive id such as 0 skips the remote load entirely.
            if (autoSaveInterval != null && autoSaveInterval > 0) {
                // When we have an auto-save time, execute an Action with
                // the time value and a description
                saveStateActions.getAction(SaveStateAction.LOAD_REMOTE).perform(autoSaveInterval, "system");
            }
        }
    }

    /**
     * Accepts every directory, which keeps folders visible in the chooser, plus files whose names
     * end in ".msv"; endsWith is case-sensitive, so "case.MSV" is rejected.
     */
    private static final FileFilter stateFileFilter = new FileFilter() {
        @Override
        public boolean accept(final File file) {
            return file.isDirectory() || file.getName().endsWith(".msv");
        }

        @Override
        public String getDescription() {
            return Messages.get("viewer.savestate.file_filter.description");
        }
    };

    /**
     * Creates the API used for viewer state persistence.
     *
     * @param context Access to the configured viewer state URL and the media command
     * @return The API used for viewer state persistence, or NO_VIEWER_STATE_API when no valid URL is configured
     */
    protected ViewerStateApi createViewerStateApi(final ViewerContext context) {
        final String url = context.getSelectionSource().getViewerStateApiUrl();
        // Without a configured URL no connection is opened, and NO_VIEWER_STATE_API is returned.
        if (!TextUtils.isEmpty(url)) {
            try {
                return new ViewerStateApiMediaCommImpl(context.getMediaCommand().open(new URL(url)));
            }
            catch (MalformedURLException e) {
                context.logError("Invalid viewer state API URL " + url, "savestate", e);
            }
        }
        return ViewerStateApi.NO_VIEWER_STATE_API;
    }
}
