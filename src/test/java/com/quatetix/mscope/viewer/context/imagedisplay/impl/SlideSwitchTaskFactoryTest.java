package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import viewer.display.AnnotationLayer;
import viewer.display.Cache;
import viewer.display.ObservableValue;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;

/**
 * The media stack's Next/Previous switch the slide of a display: the display holds no slide before it follows the
 * next one, so ImageDisplay leaves the open slide and opens the new one at its own initial view (it stayed in the
 * open slide's state and drew the next slide in the previous one's layout).
 */
class SlideSwitchTaskFactoryTest {

    private static ObservableValue<DisplayedSlideDescription> slide() {
        return new ValueHolder<DisplayedSlideDescription>((DisplayedSlideDescription) Proxy.newProxyInstance(
                DisplayedSlideDescription.class.getClassLoader(), new Class<?>[] {DisplayedSlideDescription.class},
                (p, m, a) -> m.getName().equals("equals") ? p == a[0] : null));
    }

    @Test
    void theDisplayLetsGoOfTheSlideBeforeFollowingTheNext() throws Exception {
        final ObservableValue<DisplayedSlideDescription> next = slide();
        Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> cache =
                new Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>>() {
            @Override
            public ObservableValue<DisplayedSlideDescription> get(AnnotationLayer key) {
                return next;
            }

            @Override
            public void release(ObservableValue<DisplayedSlideDescription> model) {
            }
        };
        ValueHolder<DisplayedSlideDescription> shown = new ValueHolder<DisplayedSlideDescription>(null);
        shown.bindTo(slide());
        final List<DisplayedSlideDescription> seen = new ArrayList<DisplayedSlideDescription>();
        shown.addListener(new ValueListener<DisplayedSlideDescription>() {
            @Override
            public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription d) {
                seen.add(d);
            }
        });

        new SlideSwitchTaskFactory(shown, cache).createAction(AnnotationLayer.NONE, "user").run();

        assertEquals(Arrays.asList(DisplayedSlideDescription.EMPTY, next.getValue()), seen);
    }
}
