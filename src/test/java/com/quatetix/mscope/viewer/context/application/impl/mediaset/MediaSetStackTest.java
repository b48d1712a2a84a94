package com.quatetix.mscope.viewer.context.application.impl.mediaset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import viewer.display.ActionExecutor;
import viewer.display.MediaSetHolder;
import viewer.display.MediaSetRequest;
import viewer.display.MutableValue;
import viewer.display.ObservableValue;
import viewer.display.ViewerConfig;
import viewer.display.ViewerContext;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.viewer.lifecycle.Translator;

import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MediaServerStandIn;

/**
 * Server mode: the media set that the client loads from the media server stand-in (the slides of its folder) holds,
 * after its slides, the stack of them, whose frames (numbered from 1) the set finds by their media.
 */
class MediaSetStackTest {

    @Test
    void aSetOfSeveralMediaIsAlsoTheStackOfThem(@TempDir Path dir) throws Exception {
        MediaSetHolder set = load(dir, new MutableValue<MediaSetItem>(MediaSetItem.NONE));
        List<String> titles = new ArrayList<String>();
        MediaSetItem stack = MediaSetItem.NONE;
        for (MediaSetItem entry : set.getEntries()) {
            titles.add(entry.getTitle());
            stack = entry;
        }
        String setId = dir.toFile().getName();
        assertEquals(Arrays.asList("a.tif", "b.tif", setId), titles);
        assertTrue(stack.isComposite());
        assertEquals(2, stack.getCount());
        // no media of its own (the media API knows no media named by the set): it shows its first frame's
        assertEquals(stack.getChildren().iterator().next().getUrl(), stack.getLayer().getUrl());
        assertSame(stack, set.getEntry(stack.getLayer().getMediaIdentifier()));
        int frame = 0;
        for (MediaSetItem child : stack.getChildren()) {
            frame++;
            assertFalse(child.isComposite());
            assertEquals(frame, child.getFrameIndex());
            assertEquals(titles.get(frame - 1), child.getTitle());
            assertSame(child, set.getEntry(child.getLayer().getMediaIdentifier()));
        }
    }

    @Test
    void theSetsCurrentIndexIsTheNumberOfTheEntryShown(@TempDir Path dir) throws Exception {
        // the media set label says "N images, showing number <current index>"
        MutableValue<MediaSetItem> shownItem = new MutableValue<MediaSetItem>(MediaSetItem.NONE);
        MediaSetHolder set = load(dir, shownItem);
        List<MediaSetItem> entries = new ArrayList<MediaSetItem>();
        for (MediaSetItem entry : set.getEntries()) {
            entries.add(entry);
        }
        shownItem.set(entries.get(1));
        assertEquals(2, set.getCurrentIndex());
        shownItem.set(entries.get(2));
        assertEquals(3, set.getCurrentIndex());
    }

    /** @return the media set of b.tif that the client loads from the stand-in serving a.tif and b.tif */
    private static MediaSetHolder load(Path dir, final ObservableValue<MediaSetItem> shownItem) throws Exception {
        for (String name : new String[] {"b.tif", "a.tif"}) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "tiff", dir.resolve(name).toFile());
        }
        MediaServerStandIn server = new MediaServerStandIn(0, dir.toFile());
        try {
            final String url = server.getUrl();
            final ViewerConfig config = new ViewerConfig(new Translator() {
                @Override
                public String getParameter(String key) {
                    return "mediaApiUrl".equals(key) ? url + "/mediaapi" : null;
                }
            });
            ViewerContext context = (ViewerContext) Proxy.newProxyInstance(ViewerContext.class.getClassLoader(),
                new Class<?>[] {ViewerContext.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return "getSelectionSource".equals(method.getName()) ? config
                            : "getMediaSets".equals(method.getName()) ? shownItem
                            : method.invoke(ViewerContext.EMPTY, args);
                    }
                });
            MutableValue<MediaSetHolder> shown = new MutableValue<MediaSetHolder>(MediaSetHolder.EMPTY);
            MediaSetActionFactory.create(new MediaSetRequest("b.tif", null), shown, new URL(url + "/mediacomm-api"),
                MediaCommChannel.NONE, context, ActionExecutor.DEFAULT).getAction(MediaSetAction.TOGGLE).perform("user");
            return shown.getValue();
        } finally {
            server.stop();
        }
    }
}
