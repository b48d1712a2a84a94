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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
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
import viewer.display.Cell;
import viewer.display.FileSource;
import viewer.display.ImageLayer;
import viewer.display.ImageLayout;
import viewer.display.PaintedImagePosition;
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
    @Test
    void theRestoredStateWaitsForTheSlideItsCellSwitchesToToBeOpen(@TempDir Path dir) throws Exception {
        // a cell showing b.tif is saved; restored on a cell showing a.tif, the component state must wait for
        // b.tif to be open and painted there (applied at once, the opening slide's initial view covered it)
        Options component = new Options();
        ValueHolder<MediaSetHolder> shown = new ValueHolder<MediaSetHolder>(MediaSetHolder.EMPTY);
        MutableValue<MediaSetItem> media = new MutableValue<MediaSetItem>(item("b.tif"));
        MutableValue<DisplayedSlideDescription> slide =
            new MutableValue<DisplayedSlideDescription>(DisplayedSlideDescription.EMPTY);
        MutableValue<PaintedImagePosition> painted = new MutableValue<PaintedImagePosition>(PaintedImagePosition.EMPTY);
        List<Object> switched = new ArrayList<Object>();
        Map<String, Function<Object[], Object>> answers = new HashMap<String, Function<Object[], Object>>();
        answers.put("getMediaSets", a -> media);
        answers.put("getSlideDescriptions", a -> slide);
        answers.put("getImages", a -> painted);
        answers.put("createValueControl", a -> proxy(ActionGroup.class, Collections.singletonMap("perform",
            (Function<Object[], Object>) b -> switched.add(b[0]))));
        Cell cell = proxy(Cell.class, answers);
        Map<String, Function<Object[], Object>> cells = new HashMap<String, Function<Object[], Object>>();
        cells.put("getColumnCount", a -> 1);
        cells.put("getRowCount", a -> 1);
        cells.put("iterator", a -> Collections.singletonList(cell).iterator());
        CellGrid grid = proxy(CellGrid.class, cells);
        ComponentList<ViewerComponent> components =
            new ComponentList<ViewerComponent>(Collections.<ViewerComponent>singletonList(component));
        ActionSet<SaveStateAction> actions = SaveStateGroup.create(
            new GenericActionGroup<>(ViewerAction.serializeTo, new StateSaver(shown, () -> grid, components)),
            new GenericActionGroup<>(ViewerAction.deserialize, new ViewerStateDeserializer(shown, () -> grid,
                components, ActionGroup.EMPTY, ActionGroup.EMPTY, EventBus.NONE)),
            () -> CellGrid.EMPTY, ViewerStateApi.NO_VIEWER_STATE_API, null, null, null,
            new MutableValue<SavedState>(SavedState.NONE), EventBus.NONE);
        File file = dir.resolve("b.msv").toFile();
        actions.getAction(SaveStateAction.SAVE_FILE).perform(new Triple<File, String, String>(file, "b", ""), "user");
        media.set(item("a.tif"));

        actions.getAction(SaveStateAction.LOAD_FILE).perform(file, "user");
        assertEquals(Collections.singletonList(item("b.tif").getLayer().getMediaIdentifier()), switched);
        media.set(item("b.tif"));
        ImageLayout format = proxy(ImageLayout.class, Collections.<String, Function<Object[], Object>>emptyMap());
        Map<String, Function<Object[], Object>> open = new HashMap<String, Function<Object[], Object>>();
        open.put("getMediaState", a -> DisplayedSlideDescription.MediaState.AVAILABLE);
        open.put("getFormat", a -> format);
        slide.set(proxy(DisplayedSlideDescription.class, open));
        assertNull(component.restored);
        painted.set(proxy(PaintedImagePosition.class, Collections.singletonMap("getLayout",
            (Function<Object[], Object>) a -> proxy(ImageLayer.class, Collections.singletonMap("getLevel",
                (Function<Object[], Object>) b -> format)))));
        assertArrayEquals(new byte[] {7, 8}, component.restored.data());
    }

    private static MediaSetItem item(String name) {
        return new MediaSetItemImpl(new FileSource(new File(name)), null, name, name, false);
    }

    /** An instance of the interface answering the named methods, null to the others, equal only to itself. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (p, m, a) -> m.getName().equals("equals") ? (Object) (p == a[0]) : m.getName().equals("hashCode")
                ? (Object) System.identityHashCode(p) : answers.containsKey(m.getName())
                ? answers.get(m.getName()).apply(a) : null));
    }
}
