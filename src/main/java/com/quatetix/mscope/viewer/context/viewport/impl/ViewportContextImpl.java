/*
 * Represents one viewport of the viewer layout: it exposes the viewport component, a size value
 * derived from it and an id value, and passes event buses and slide lifecycle notifications up to
 * the parent viewer context. Lifecycle calls that carry only one slide pass this context as the
 * other slide before forwarding. The provider returned by getProviderMode wraps the parent's
 * provider, so each provide call gets one extra modifier appended. onSlideSwapped also records the
 * swapped-in slide as the current image display context when the slide is one.
 */
package com.quatetix.mscope.viewer.context.viewport.impl;

import viewer.display.ImageDisplayContext;
import viewer.display.DelegatingSlideContext;
import viewer.display.ViewerContext;
import viewer.display.ViewerContext2;
import viewer.display.ViewerSource;
import viewer.display.ObservableValue;
import viewer.display.Holder;
import viewer.display.MediaInfo;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.emapiclient.provider.ImageProducer;
import com.quatetix.mscope.emapiclient.provider.ProviderModifier;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Manages all state of a discrete portion of the viewer layout.
 */
public class ViewportContextImpl extends DelegatingSlideContext implements ViewerSource, Destroyable {

    /**
     * Only the size source is tracked here, so destroy releases only that.
     */
    private final ButtonFactory disposables = new ButtonFactory();

    private final ViewerContext2 parentContext;
    private final ViewportUI viewport;
    private final ViewportSizeSource mediaSelection;
    private final ObservableValue<Long> idSource;
    private final EmapiServiceProvider provider;
    /**
     * Stays EMPTY until onSlideSwapped receives a slide that is an ImageDisplayContext, and goes
     * back to EMPTY at the start of every later swap.
     */
    private ImageDisplayContext displayMode = ImageDisplayContext.EMPTY;

    /**
     * Instantiates a new basic viewport.
     *
     * @param parentContext the parent context
     * @param viewport the viewport
     * @param idSource the id source
     */
    public ViewportContextImpl(ViewerContext2 parentContext, ViewportUI viewport, ObservableValue<Long> idSource) {
        super(parentContext);

        this.parentContext = parentContext;
        this.viewport = viewport;
        this.idSource = idSource;

        // The size value is derived from the viewport component and tracked for release in
        // destroy.
        this.mediaSelection = disposables.track(new ViewportSizeSource(viewport));

        // Decorates the parent's provider with an extra modifier built from idSource.
        provider = new ProviderDecorator(idSource, parentContext.getProviderMode());
    }

    @Override
    public void destroy() {
        disposables.destroy();
    }

    @Override
    public ViewerContext2 getViewer2() {
        return parentContext;
    }

    @Override
    public EventBus getActionEvents() {
        return parentContext.getActionEvents();
    }

    @Override
    public MessageBus getMessageEvents() {
        return parentContext.getMessageEvents();
    }

    @Override
    public ActionResult showWindow(String id, JComponent item,
            com.quatetix.mscope.commonviewer.common.view.windows.WindowAware options, Action2 action,
            ActionGroup<ImageSize> sizerScaler) {
        return viewport.addWindow(id, item, options, action, sizerScaler);
    }

    @Override
    public JComponent getComponent() {
        return viewport;
    }

    @Override
    public Frame getFrame() {
        // Walks up the AWT parent chain from the viewport and returns the first enclosing Frame,
        // or null when the viewport sits inside no Frame, for example before it is added to a
        // window.
        if (viewport != null) {
            for (Container parent = viewport; parent != null; parent = parent.getParent()) {
                if (parent instanceof Frame) {
                    return (Frame) parent;
                }
            }
        }

        return null;
    }

    @Override
    public ObservableValue<ImageSize> getMediaValue() {
        return mediaSelection;
    }

    @Override
    public ObservableValue<Long> getSizeValue() {
        return idSource;
    }

    @Override
    public EmapiServiceProvider getProviderMode() {
        return provider;
    }

    @Override
    public ImageDisplayContext getImageContext() {
        return displayMode;
    }

    @Override
    public void onSlideClosed(SlideViewModel newSlide) {
        // Passes this context as the second slide argument, so the parent sees this viewport as
        // the other side of the replacement.
        onSlideReplaced(newSlide, this);
    }

    @Override
    public void onSlideReplaced(SlideViewModel newSlide, SlideViewModel oldSlide) {
        parentContext.onSlideReplaced(newSlide, oldSlide);
    }

    @Override
    public void onSlideOpened(SlideViewModel newSlide) {
        // As in onSlideClosed, this context stands in as the previous slide.
        onSlideTransition(newSlide, this);
    }

    @Override
    public void onSlideTransition(SlideViewModel slide, SlideViewModel previousSlide) {
        parentContext.onSlideTransition(slide, previousSlide);
    }

    public void onSlideSwapped(SlideViewModel newSlide) {
        // Same pattern: this context is passed as the previous slide to the two-argument swap.
        onSlideSwapped(newSlide, this);
    }

    @Override
    public void onSlideSwapped(SlideViewModel slide, SlideViewModel previousSlide) {
        // Reset before notifying the parent, so getImageContext returns EMPTY during the parent
        // callback, and a slide that is not an ImageDisplayContext leaves it EMPTY.
        displayMode = ImageDisplayContext.EMPTY;

        parentContext.onSlideSwapped(slide, previousSlide);

        if (slide instanceof ImageDisplayContext) {
            displayMode = (ImageDisplayContext) slide;
        }
    }

    @Override
    public ViewerContext getViewer() {
        // Returns the same parent context as getViewer2.
        return getViewer2();
    }

    private static class ProviderDecorator
            implements EmapiServiceProvider {
        private final EmapiServiceProvider delegate;
        private final ProviderModifier extraProvider;

        private ProviderDecorator(Holder<Long> idHolder, EmapiServiceProvider delegate) {
            this.delegate = delegate;
            this.extraProvider = ((ProviderModifier.Factory) null).create(idHolder);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ImageProducer provide(MediaInfo mediaInfo, ProviderModifier... providers) {
            // Forwards the request with the caller's modifiers followed by the extra one.
            return delegate.provide(mediaInfo, appendProvider(providers));
        }

        private ProviderModifier[] appendProvider(ProviderModifier[] providers) {
            // The new array is one slot longer than the input: two modifiers give an array of
            // three with the extra modifier at index 2, and an empty varargs call gives an array
            // holding only the extra one.
            final ProviderModifier[] res = new ProviderModifier[providers.length + 1];
            System.arraycopy(providers, 0, res, 0, providers.length);
            res[res.length - 1] = extraProvider;
            return res;
        }
    }
}
