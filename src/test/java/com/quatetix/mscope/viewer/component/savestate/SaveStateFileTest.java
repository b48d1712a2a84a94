package com.quatetix.mscope.viewer.component.savestate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.Message;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApi;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.EmptyComponent;
import com.quatetix.mscope.viewer.component.MediaState;
import com.quatetix.mscope.viewer.component.SerializedState;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;
import com.quatetix.mscope.viewer.context.application.impl.ViewerAction;

import viewer.display.ActionSet;
import viewer.display.ComponentList;
import viewer.display.GenericActionGroup;
import viewer.display.MediaSetHolder;
import viewer.display.MutableValue;
import viewer.display.SaveStateGroup;
import viewer.display.StateSaver;
import viewer.display.Triple;
import viewer.display.ValueHolder;
import viewer.display.ValueSource2;
import viewer.display.ViewerStateDeserializer;

/**
 * The viewer state file actions as the save state component joins them: the viewer's state saver and restorer
 * behind the file save and load actions.
 */
class SaveStateFileTest {

    /** A component without id (its id is the reason that blocks a shutdown) whose options are saved. */
    private static final class Options extends EmptyComponent {
        private MediaState restored;

        Options() {
            super(new ComponentBase() {
                @Override
                public String getName() {
                    return "navigation";
                }

                @Override
                public ViewerComponent createComponent(viewer.display.ViewerContext context) {
                    return null;
                }
            });
        }

        @Override
        public MediaState getOptions() {
            return new SerializedState(1, new byte[] {7, 8});
        }

        @Override
        public void setOptions(MediaState options) {
            restored = options;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void savedFileRestoresTheComponentsOnTheShownMediaSetAndRejectsOtherFiles(@TempDir Path dir) throws Exception {
        Options component = new Options();
        ValueHolder<MediaSetHolder> shown = new ValueHolder<MediaSetHolder>(MediaSetHolder.EMPTY);
        ValueSource2<CellGrid> grid = () -> CellGrid.EMPTY;
        ComponentList<ViewerComponent> components =
            new ComponentList<ViewerComponent>(Collections.<ViewerComponent>singletonList(component));
        final List<Message> messages = new ArrayList<Message>();
        EventBus events = new EventBus() {
            @Override
            public long post(Message message) {
                messages.add(message);
                return messages.size();
            }

            @Override
            public long postInformation(String title, String detail) {
                return post(new Message(Message.Type.INFORMATION, title, detail));
            }

            @Override
            public long postStickyInformation(String title, String detail) {
                return postInformation(title, detail);
            }

            @Override
            public long postError(String title, String detail) {
                return post(new Message(Message.Type.ERROR, title, detail));
            }
        };
        MutableValue<SavedState> saved = new MutableValue<SavedState>(SavedState.NONE);
        ActionSet<SaveStateAction> actions = SaveStateGroup.create(
            new GenericActionGroup<>(ViewerAction.serializeTo, new StateSaver(shown, grid, components)),
            new GenericActionGroup<>(ViewerAction.deserialize, new ViewerStateDeserializer(shown, grid, components,
                ActionGroup.EMPTY, ActionGroup.EMPTY, events)),
            grid, ViewerStateApi.NO_VIEWER_STATE_API, null, null, null, saved, events);

        File file = dir.resolve("liver.msv").toFile();
        actions.getAction(SaveStateAction.SAVE_FILE).perform(
            new Triple<File, String, String>(file, "Liver", "zoomed"), "user");
        actions.getAction(SaveStateAction.LOAD_FILE).perform(file, "user");
        assertEquals("Liver", saved.getValue().getTitle());
        assertArrayEquals(new byte[] {7, 8}, component.restored.data());
        assertEquals(Message.Type.INFORMATION, messages.get(messages.size() - 1).getType());

        component.restored = null;
        File other = dir.resolve("notes.msv").toFile();
        Files.write(other.toPath(), "not a state".getBytes(StandardCharsets.UTF_8));
        actions.getAction(SaveStateAction.LOAD_FILE).perform(other, "user");
        assertNull(component.restored);
        assertEquals(Message.Type.ERROR, messages.get(messages.size() - 1).getType());
    }
}
