package com.quatetix.mscope.viewer.component.savestate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.Message;
import com.quatetix.mscope.commonviewer.common.event.StatusBarMessageService;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApiMediaCommImpl;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateImpl;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import standin.MediaServerStandIn;
import viewer.display.ActionSet;
import viewer.display.MutableValue;
import viewer.display.SaveStateGroup;

/**
 * The viewer state named at start (or by the load action) against the media server stand-in: a kept state is
 * restored, an id the service does not keep reaches the user as an error message, not only the log.
 */
class SaveStateRemoteTest {

    @Test
    void keptStateIsRestoredAndAnUnknownIdIsToldToTheUser(@TempDir Path dir) throws Exception {
        MediaServerStandIn server = new MediaServerStandIn(0, dir.toFile());
        StatusBarMessageService messages = new StatusBarMessageService();
        try {
            ViewerStateApiMediaCommImpl api = new ViewerStateApiMediaCommImpl(
                new MediaCommClient(new URL(server.getUrl() + "/mediacomm-api"), 5000));
            ViewerState kept = api.saveViewerState(new ViewerStateImpl(null, "Margin", "", 0L, 0L, new byte[0], 1,
                new byte[] {1}, 1, new byte[] {2}));
            MutableValue<SavedState> saved = new MutableValue<SavedState>(SavedState.NONE);
            ActionSet<SaveStateAction> actions = SaveStateGroup.create(ActionGroup.EMPTY, ActionGroup.EMPTY,
                () -> CellGrid.EMPTY, api, null, null, null, saved, messages);

            actions.getAction(SaveStateAction.LOAD_REMOTE).perform(kept.getId(), "system");
            assertEquals("Margin", saved.getValue().getTitle());

            actions.getAction(SaveStateAction.LOAD_REMOTE).perform(kept.getId() + 98, "system");
            assertEquals(Message.Type.ERROR, messages.getMessage().getType());
            assertEquals("There is no saved viewer state " + (kept.getId() + 98) + ".", messages.getMessage().getText());
            assertEquals("Margin", saved.getValue().getTitle());
        } finally {
            messages.destroy();
            server.stop();
        }
    }
}
