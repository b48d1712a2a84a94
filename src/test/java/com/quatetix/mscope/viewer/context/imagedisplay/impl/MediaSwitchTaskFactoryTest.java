package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.event.EventBus;

import viewer.display.AnnotationLayer;
import viewer.display.Cache;
import viewer.display.FileSource;
import viewer.display.MutableValue;
import viewer.display.ObservableValue;
import viewer.display.UrlParser;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;

/**
 * Switching the media of a display (a thumbnail of the media set clicked): when the display hears of the new media
 * it holds no slide, the earlier one let go, and then follows the new media's slide (it kept the earlier slide, so
 * ImageDisplay never opened the new one and the second media of the set stayed black at "Opening ...").
 */
class MediaSwitchTaskFactoryTest {

    @Test
    void theNewMediaIsAnnouncedWithItsSlide() throws Exception {
        final List<ObservableValue<DisplayedSlideDescription>> slides =
                new ArrayList<ObservableValue<DisplayedSlideDescription>>();
        Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> cache =
                new Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>>() {
            @Override
            public ObservableValue<DisplayedSlideDescription> get(AnnotationLayer key) {
                slides.add(new ValueHolder<DisplayedSlideDescription>((DisplayedSlideDescription) Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class<?>[] {DisplayedSlideDescription.class}, (p, m, a) -> m.getName().equals("equals") ? p == a[0] : null)));
                return slides.get(slides.size() - 1);
            }

            @Override
            public void release(ObservableValue<DisplayedSlideDescription> model) {
            }
        };
        MutableValue<MediaSetItem> media = new MutableValue<MediaSetItem>(MediaSetItem.EMPTY);
        final ValueHolder<DisplayedSlideDescription> slide =
                new ValueHolder<DisplayedSlideDescription>(DisplayedSlideDescription.EMPTY);
        final List<DisplayedSlideDescription> announced = new ArrayList<DisplayedSlideDescription>();
        media.addListener(new ValueListener<MediaSetItem>() {
            @Override
            public void valueChanged(ObservableValue<MediaSetItem> source, MediaSetItem item) {
                if (item != MediaSetItem.EMPTY) {
                    announced.add(slide.getValue());
                }
            }
        });
        MediaSwitchTaskFactory switcher = new MediaSwitchTaskFactory(media, slide, cache, EventBus.NONE);

        switcher.createAction(item("slide.tif"), "user").run();
        switcher.createAction(item("second.tif"), "user").run();

        assertEquals(Arrays.asList(DisplayedSlideDescription.EMPTY, DisplayedSlideDescription.EMPTY), announced);
        assertSame(slides.get(1), slide.getSource());
    }

    private static MediaSetItem item(String id) throws Exception {
        URL url = new URL("http://127.0.0.1/mediaapi/jdgshttp?mediaId=" + id);
        return new MediaSetItemImpl(new FileSource(url, UrlParser.parse(url.getQuery())), url, id, id, false);
    }
}
