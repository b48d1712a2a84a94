package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.ArrayList;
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
 * Switching the media of a display (a thumbnail of the media set clicked): when the display hears of the new media,
 * its slide is already the new media's, so the display opens that slide (it stayed at the earlier one, and the
 * second media of the set was never shown).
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
                slides.add(new ValueHolder<DisplayedSlideDescription>(DisplayedSlideDescription.EMPTY));
                return slides.get(slides.size() - 1);
            }

            @Override
            public void release(ObservableValue<DisplayedSlideDescription> model) {
            }
        };
        MutableValue<MediaSetItem> media = new MutableValue<MediaSetItem>(MediaSetItem.EMPTY);
        final ValueHolder<DisplayedSlideDescription> slide =
                new ValueHolder<DisplayedSlideDescription>(DisplayedSlideDescription.EMPTY);
        final List<ObservableValue<DisplayedSlideDescription>> announced =
                new ArrayList<ObservableValue<DisplayedSlideDescription>>();
        media.addListener(new ValueListener<MediaSetItem>() {
            @Override
            public void valueChanged(ObservableValue<MediaSetItem> source, MediaSetItem item) {
                if (item != MediaSetItem.EMPTY) {
                    announced.add(slide.getSource());
                }
            }
        });
        MediaSwitchTaskFactory switcher = new MediaSwitchTaskFactory(media, slide, cache, EventBus.NONE);

        switcher.createAction(item("slide.tif"), "user").run();
        switcher.createAction(item("second.tif"), "user").run();

        assertEquals(slides, announced);
        assertEquals(2, announced.size());
    }

    private static MediaSetItem item(String id) throws Exception {
        URL url = new URL("http://127.0.0.1/mediaapi/jdgshttp?mediaId=" + id);
        return new MediaSetItemImpl(new FileSource(url, UrlParser.parse(url.getQuery())), url, id, id, false);
    }
}
