package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;
import viewer.display.ImageRendererBase;
import viewer.display.MediaInfo;
import viewer.display.RequestedImagePosition;
import viewer.display.RequestedImagePositionImpl;
import viewer.display.ValueHolder;
import viewer.display.ViewerConfig;
import viewer.display.VirtualSlideFactory;

/**
 * The initial view is applied once the display has a size; the position it sets while the manager is told of the
 * sized position is the one the manager passes on, not the older one (the server-mode view fell back to the coarsest
 * level).
 */
class InitialViewManagerTest {

    @Test
    void thePositionSetByTheInitialViewIsKept() {
        final ImageLayout format = VirtualSlideFactory.createFromSize(new ImageSize(3000, 2000));
        ValueHolder<DisplayedSlideDescription> slide = new ValueHolder<DisplayedSlideDescription>(new Described(format));
        final ValueHolder<RequestedImagePosition> display = new ValueHolder<RequestedImagePosition>(RequestedImagePosition.NO_POSITION);
        final RequestedImagePosition fitted = position(new ImageSize(1200, 800));
        InitialViewManager manager = new InitialViewManager(slide, new ViewerConfig(key -> null));
        manager.bindTo(display);
        manager.addPolicy(new Policy(display, fitted));

        display.set(position(new ImageSize(94, 63)));

        assertEquals(fitted, manager.getValue());
        assertEquals(fitted, manager.getInitialView());
    }

    private static RequestedImagePosition position(ImageSize viewport) {
        return new RequestedImagePositionImpl(VirtualSlideFactory.createLevel(viewport), new RelativeLocation(0.5, 0.5), viewport);
    }

    /** Moves the display to its view, as DeepestViewPolicy does through the navigation. */
    private static final class Policy extends ImageRendererBase<InitialViewPolicy> implements InitialViewPolicy {
        private final ValueHolder<RequestedImagePosition> display;
        private final RequestedImagePosition view;

        Policy(ValueHolder<RequestedImagePosition> display, RequestedImagePosition view) {
            this.display = display;
            this.view = view;
        }

        @Override public boolean isApplicable() { return true; }
        @Override public boolean isActive() { return true; }
        @Override public boolean matches() { return true; }
        @Override public void apply() { display.set(view); }
        @Override public void reset() { }
        @Override public Lifespan getLifespan() { return Lifespan.USE_FOREVER; }
        @Override public String getName() { return "deepest"; }
    }

    private static final class Described implements DisplayedSlideDescription {
        private final ImageLayout format;

        Described(ImageLayout format) {
            this.format = format;
        }

        @Override public MediaSetItem getMediaSet() { return MediaSetItem.EMPTY; }
        @Override public AnnotationLayer getPresentation() { return AnnotationLayer.DEFAULT; }
        @Override public MediaInfo getRenderMode() { return MediaInfo.empty; }
        @Override public ImageLayout getFormat() { return format; }
        @Override public MediaState getMediaState() { return MediaState.NOT_AVAILABLE; }
    }
}
