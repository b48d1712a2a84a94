package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import viewer.display.ChangeListener3;

import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the overlays painted over an image display (grid, scale bar, tape, anchor ...): it tells its
 * listeners (the display) when it must be painted again.
 */
public abstract class ImageOverlayBase implements ImageRenderer {

    private final List<ChangeListener3<ImageRenderer>> listeners =
            new CopyOnWriteArrayList<ChangeListener3<ImageRenderer>>();

    /**
     * @return the name of the overlay
     */
    public abstract String getName();

    /**
     * Overlays are painted on the screen and in exported images unless a subclass restricts them.
     */
    @Override
    public boolean supports(RenderingTarget renderingTarget) {
        return true;
    }

    @Override
    public void addListener(ChangeListener3<ImageRenderer> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener3<ImageRenderer> listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the display to paint the overlay again.
     */
    protected void requestRepaint() {
        for (ChangeListener3<ImageRenderer> listener : listeners) {
            listener.onChange(this);
        }
    }

    @Override
    public void destroy() {
        listeners.clear();
    }
}
