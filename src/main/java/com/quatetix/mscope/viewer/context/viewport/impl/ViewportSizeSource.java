package com.quatetix.mscope.viewer.context.viewport.impl;

import viewer.display.ValueHolder;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * The size of a viewport on the screen, following its resizes.
 */
class ViewportSizeSource extends ValueHolder<ImageSize> {

    private final ViewportUI viewport;

    private final ComponentAdapter resizeListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            set(new ImageSize(viewport.getWidth(), viewport.getHeight()));
        }
    };

    ViewportSizeSource(ViewportUI viewport) {
        super(new ImageSize(viewport.getWidth(), viewport.getHeight()));
        this.viewport = viewport;
        viewport.addComponentListener(resizeListener);
    }

    @Override
    public void destroy() {
        try {
            viewport.removeComponentListener(resizeListener);
        } finally {
            super.destroy();
        }
    }
}
