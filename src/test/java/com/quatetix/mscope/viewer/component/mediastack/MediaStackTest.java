package com.quatetix.mscope.viewer.component.mediastack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import viewer.display.FileSource;
import viewer.display.MutableValue;
import viewer.display.ParameterEditor;
import viewer.display.ParameterStoreImpl;
import viewer.display.ParameterTransaction;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.common.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The stack of a display as the media stack component joins it: the index of a composite media set, the media shown
 * (its head, first the first frame) and the actions that step through the frames, not beyond either end.
 */
class MediaStackTest {

    @Test
    void stepsThroughTheFramesOfAStackAndNotBeyondItsEnds() throws Exception {
        List<MediaSetItem> media = new ArrayList<MediaSetItem>();
        for (String name : new String[] {"a.tif", "b.tif", "c.tif"}) {
            File file = new File("slides", name);
            media.add(new MediaSetItemImpl(new FileSource(file), file.toURI().toURL(), name, name, false));
        }
        final MediaSetItem stack = new MediaSetItemImpl(new FileSource(new File("slides")), "slides", media);
        final ParameterStoreImpl<MediaStackParameter> parameters =
            new ParameterStoreImpl<MediaStackParameter>(MediaStackParameter.PARAMETERS);
        MutableValue<MediaStackIndex> index = new MutableValue<MediaStackIndex>(MediaStackIndex.EMPTY);
        CurrentStack current = new CurrentStack(parameters, index);
        StackSelection selection = StackSelection.create(parameters, index);
        assertFalse(selection.getAction(MediaStackAction.NEXT_ACTION).isEnabled("user"));

        index.set(new MediaSetIndex(stack));
        parameters.update(new ParameterTransaction<MediaStackParameter>() {
            @Override
            public void apply(ParameterEditor<MediaStackParameter> editor) {
                editor.set(MediaStackParameter.HEAD_PARAMETER,
                    CollectionUtils.first(stack.getChildren()).getLayer().getMediaIdentifier());
            }
        });
        assertEquals(0, current.getCurrent().getIndex());
        assertEquals(3, current.getCurrent().getStackSize());
        assertFalse(selection.getAction(MediaStackAction.PREVIOUS_ACTION).isEnabled("user"));

        selection.getAction(MediaStackAction.NEXT_ACTION).perform("user");
        assertEquals("b.tif", ((MediaSetItem) current.getCurrent().getMedia()).getTitle());
        selection.getAction(MediaStackAction.LAST_ACTION).perform("user");
        assertEquals(2, current.getCurrent().getIndex());
        assertFalse(selection.getAction(MediaStackAction.NEXT_ACTION).isEnabled("user"));
        selection.getAction(MediaStackAction.NEXT_ACTION).perform("user");
        assertEquals(2, current.getCurrent().getIndex());
        assertTrue(selection.getAction(MediaStackAction.FIRST_ACTION).isEnabled("user"));

        selection.getAction(MediaStackAction.GO_TO_FRAME).perform(1, "user");
        assertEquals("a.tif", ((MediaSetItem) current.getCurrent().getMedia()).getTitle());
        selection.getAction(MediaStackAction.GO_TO_FRAME).perform(4, "user");
        assertEquals(0, current.getCurrent().getIndex());
    }

    @Test
    void theShownFrameFollowsAnotherStackWithTheSameHead() throws Exception {
        List<MediaSetItem> media = new ArrayList<MediaSetItem>();
        for (String name : new String[] {"a.tif", "b.tif", "c.tif"}) {
            File file = new File("slides", name);
            media.add(new MediaSetItemImpl(new FileSource(file), file.toURI().toURL(), name, name, false));
        }
        final ParameterStoreImpl<MediaStackParameter> parameters =
            new ParameterStoreImpl<MediaStackParameter>(MediaStackParameter.PARAMETERS);
        parameters.update(new ParameterTransaction<MediaStackParameter>() {
            @Override
            public void apply(ParameterEditor<MediaStackParameter> editor) {
                editor.set(MediaStackParameter.HEAD_PARAMETER, media.get(0).getLayer().getMediaIdentifier());
            }
        });
        MutableValue<MediaStackIndex> index = new MutableValue<MediaStackIndex>(
            new MediaSetIndex(new MediaSetItemImpl(new FileSource(new File("slides")), "slides", media)));
        CurrentStack current = new CurrentStack(parameters, index);
        assertEquals(3, current.getCurrent().getStackSize());

        index.set(new MediaSetIndex(new MediaSetItemImpl(new FileSource(new File("two")), "two", media.subList(0, 2))));
        assertEquals(2, current.getCurrent().getStackSize());
    }
}
