/*
 * Builds the display context for one slide inside a viewport, and passes most calls on to the
 * overlay manager, the viewport or the slide source given to the constructor. The constructor
 * wires these in order: it creates the image selection value and the initial-view observer,
 * subscribes both to the overlay manager, installs one mouse listener that routes events to the
 * listeners registered here, and derives the distance and area formats from the slide source. Most
 * add and bind methods return an ActionResult whose deactivate undoes only that registration.
 * Layers, handlers and listener states are queued by setters and handed out once by the drain
 * methods.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;
import viewer.display.NamedDisplayContext;
import viewer.display.WindowedViewContext;
import viewer.display.ImageSlideView;
import viewer.display.ViewerConfig;
import viewer.display.DelegatingSlideContext;
import viewer.display.ViewerSource;
import viewer.display.AnnotationLayer;
import viewer.display.ObservableValue;
import viewer.display.MutableValue;
import viewer.display.ValueHolder;
import viewer.display.ActionModifier;
import viewer.display.AnnotationTool3;
import viewer.display.ChangeListener3;
import viewer.display.ImageOverlay;
import viewer.display.ImageFilter;
import viewer.display.ImageRenderer2;
import viewer.display.ListenerState;
import viewer.display.ImageProducer;
import viewer.display.SlideSetSnapshot;
import viewer.display.Pair;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.media.NumberFormatting;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.DisplayStateHandler;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.InteractionMode;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageRenderer;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.commonviewer.common.view.rendering.ImageDisplayMeasurementNumberFormat;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.common.imaging.display.DisplayStateRegistry;
import com.quatetix.mscope.viewer.common.selection.OneTimeSelector;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.context.imagedisplay.ImageDisplayView;

import java.awt.Cursor;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Context representing all the functionality needed to display an item of
 * microscopy data.
 */
public class ImageDisplayContextImpl extends DelegatingSlideContext implements Destroyable, ImageDisplayView {

    /**
     * Collects the values, observer and listener registrations the constructor creates, so destroy
     * can release them all in one call.
     */
    private final ButtonFactory disposables = new ButtonFactory();

    private final ViewerSource viewport;
    private final ObservableValue<MediaSetItem> mediaSetSource;
    private final ObservableValue<DisplayedSlideDescription> slideSource;
    private final ImageSlideView overlayManager;
    private final AnnotationLayer interactionSource;
    private final NumberFormat measurementFormat, altMeasurementFormat;

    private final InitialViewManager modelObserver;

    /**
     * Holds the image selection shown; bindDataValue points it at an outside source, and the
     * overlay manager is subscribed to it through addFocusListener.
     */
    private final MutableValue<ImageSelection> imageSource;
    /**
     * Not final because destroy sets it to null, after which getSelectionState reports
     * SelectionContext.NONE.
     */
    private OneTimeSelector selection;

    /**
     * Filled by the matching setter and emptied by the matching drain method, so each queued item
     * is handed out by exactly one drain call.
     */
    private final List<NamedDisplayContext> pendingLayers = new LinkedList<NamedDisplayContext>();
    private final List<Pair<String, ActionModifier>> pendingHandlers = new LinkedList<Pair<String, ActionModifier>>();
    private final List<ListenerState> pendingMediaBoxes = new LinkedList<ListenerState>();

    private final ObservableValue<InteractiveImageDisplayContext.State> displayStateSource;

    private final DisplayStateRegistry imagingDisplay = new DisplayStateRegistry();

    /**
     * Volatile so that a mode set on one thread is seen by readers on any other thread.
     */
    private volatile InteractionMode mode = InteractionMode.DEFAULT;

    /**
     * When set, this listener alone receives each mouse event; setMousePriority fills it from the
     * head of mouseListeners, and resetMouseHandling clears it.
     */
    private volatile ImageDisplayMouseListener priorityMouseListener;
    /**
     * Ordered newest first because addImageMouseListener inserts at index 0; the copy-on-write
     * list lets event routing iterate a snapshot while listeners are added or removed.
     */
    private final List<ImageDisplayMouseListener> mouseListeners = new CopyOnWriteArrayList<ImageDisplayMouseListener>();

    public ImageDisplayContextImpl(ViewerSource viewport,
            ObservableValue<MediaSetItem> mediaSetSource,
            ObservableValue<DisplayedSlideDescription> slideSource,
            ImageSlideView overlayManager,
            AnnotationLayer interactionSource,
            NumberFormatting formatting) {
        super(viewport);

        this.viewport = viewport;
        this.mediaSetSource = mediaSetSource;
        this.slideSource = slideSource;
        this.overlayManager = overlayManager;
        this.interactionSource = interactionSource;

        // The selection value must exist before addFocusListener below subscribes it, just as the
        // observer must exist before addBrightnessListener; both are tracked so destroy releases
        // them.
        imageSource = disposables.track(new MutableValue<ImageSelection>(ImageSelection.DEFAULT));
        // createModelObserver can be overridden and runs here inside the constructor, so an
        // override executes before any subclass field initializers have run.
        modelObserver = disposables.track(createModelObserver(slideSource, viewport.getViewer2().getSelectionSource()));
        disposables.track(overlayManager.addBrightnessListener(modelObserver));
        disposables.track(overlayManager.addFocusListener(imageSource));

        displayStateSource = disposables.track(new DisplayStateMapper(slideSource));
        // The overlay manager sees this single listener; PriorityMouseListener then chooses among
        // the listeners registered on this context.
        disposables.track(overlayManager.addImageMouseListener(new PriorityMouseListener()));

        measurementFormat = ImageDisplayMeasurementNumberFormat.forDistance(formatting, slideSource);
        altMeasurementFormat = ImageDisplayMeasurementNumberFormat.forArea(formatting, slideSource);

        // Created last and given this, after every field of this context has been assigned.
        selection = new OneTimeSelector(this);
    }

    @Override
    public void destroy() {
        // Items queued but never drained are dropped here.
        pendingLayers.clear();
        pendingHandlers.clear();
        pendingMediaBoxes.clear();

        disposables.destroy();

        // Clears the field before destroying the old selector, so getSelectionState returns NONE
        // from this point on and a second destroy finds null and skips it.
        final OneTimeSelector prev = selection;
        selection = null;

        if (prev != null) {
            prev.destroy();
        }
    }

    @Override
    public ActionResult addOverlay(String id, final JComponent item, final OverlayComponentPosition position,
            final InteractiveImageDisplayContext.VisibilityOption visibility) {
        return overlayManager.addOverlay(item, position, visibility);
    }

    @Override
    public ActionResult addImageMouseListener(final ImageDisplayMouseListener listener) {
        // Inserting at the head makes the latest listener the first one asked; for example, adding
        // A and then B gives the order B, A, and setMousePriority would then pick B.
        mouseListeners.add(0, listener);
        return new ActionResult() {
            @Override
            public void deactivate() {
                // List removal drops only the first equal entry, so a listener added twice needs
                // two deactivations to be gone.
                mouseListeners.remove(listener);
            }
        };
    }

    @Override
    public ActionResult addTool(final AnnotationTool3 tool) {
        // Every change of the tool repaints the whole root component so the tool's drawing stays
        // current; the returned handle stops this by removing the listener.
        final ChangeListener3<AnnotationTool3> repaint = new ChangeListener3<AnnotationTool3>() {
            @Override
            public void onChange(AnnotationTool3 changed) {
                overlayManager.getRootComponent().repaint();
            }
        };
        tool.addListener(repaint);
        return new ActionResult() {
            @Override
            public void deactivate() {
                tool.removeListener(repaint);
            }
        };
    }

    @Override
    public void resetMouseHandling() {
        // Returns routing to the full newest-first list of listeners.
        priorityMouseListener = null;
    }

    @Override
    public void setMousePriority(int priority) {
        // Only the sign of priority matters: 0 and 5 both give exclusive routing to the most
        // recently added listener, while -1, or an empty list, clears it just as
        // resetMouseHandling does.
        priorityMouseListener = priority >= 0 && !mouseListeners.isEmpty() ? mouseListeners.get(0) : null;
    }

    @Override
    public ActionResult bindKey(KeyStroke stroke, Action2 action) {
        return overlayManager.bindKeyStroke(stroke, action);
    }

    @Override
    public ActionResult addTooltipProvider(ImageDisplayListener listener) {
        return overlayManager.addTooltipProvider(listener);
    }

    @Override
    public ActionResult addDisplayStateHandler(DisplayStateHandler state) {
        return imagingDisplay.addHandler(state);
    }

    @Override
    public DisplayStateHandler getDisplayStateHandler() {
        return imagingDisplay;
    }

    @Override
    public ActionResult applyModel(final ObservableValue<RequestedImagePosition> source) {
        // Binding a new source replaces any earlier binding on the same observer.
        modelObserver.bindTo(source);
        return new ActionResult() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void deactivate() {
                // Unbinds only while this source is still the bound one, so deactivating an older
                // handle after a newer applyModel leaves the newer binding in place.
                if (modelObserver.getSource() == source) {
                    modelObserver.unbind();
                }
            }
        };
    }

    @Override
    public ObservableValue<RequestedImagePosition> getModelValue() {
        return overlayManager.getBrightnessSource();
    }

    @Override
    public ActionResult bindDataValue(final ObservableValue<ImageSelection> source) {
        imageSource.setSource(source);
        return new ActionResult() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void deactivate() {
                // Same guard as in applyModel: a stale handle cannot clear a source that was bound
                // later.
                if (imageSource.getSource() == source) {
                    imageSource.clearSource();
                }
            }
        };
    }

    @Override
    public ObservableValue<ImageSelection> getDataValue() {
        return imageSource;
    }

    @Override
    public ObservableValue<PaintedImagePosition> getRenderStyle() {
        return overlayManager.getImagePositionProvider();
    }

    @Override
    public ObservableValue<PaintedImagePosition> getImagePositionProvider() {
        return getRenderStyle();
    }

    @Override
    public ImageProducer<PaintedImagePosition> getImageProducer() {
        return overlayManager.getImageBox();
    }

    @Override
    public ActionResult addFilter(final ImageFilter filter) {
        return overlayManager.addFilter(filter);
    }

    @Override
    public ActionResult addOverlay(final ImageOverlay overlay) {
        return overlayManager.addOverlay(overlay);
    }

    @Override
    public ActionResult addRenderer(ImageRenderer renderer) {
        return overlayManager.addRenderer(renderer);
    }

    @Override
    public ImageRenderer2 getRenderer() {
        return overlayManager.getRenderer();
    }

    @Override
    public ObservableValue<MediaSetItem> getMediaSetSource() {
        return mediaSetSource;
    }

    @Override
    public ObservableValue<DisplayedSlideDescription> getSlideDescription() {
        return slideSource;
    }

    @Override
    public AnnotationLayer getPresentation() {
        return interactionSource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObservableValue<DisplayedSlideDescription> getContent() {
        // Resolves to the same slide source that getSlideDescription and getDisplayContent return.
        return getDisplayContent();
    }

    @Override
    public ObservableValue<DisplayedSlideDescription> getDisplayContent() {
        return slideSource;
    }

    @Override
    public ObservableValue<SlideSetSnapshot> getSlideSetSnapshot() {
        return overlayManager.getSlideSet();
    }

    @Override
    public ObservableValue<InteractiveImageDisplayContext.State> getState() {
        return displayStateSource;
    }

    @Override
    public NumberFormat getDistanceFormat() {
        return measurementFormat;
    }

    @Override
    public NumberFormat getAreaFormat() {
        return altMeasurementFormat;
    }

    @Override
    public void requestFocus() {
        overlayManager.getRootComponent().grabFocus();
    }

    @Override
    public void setCursor(int cursor) {
        // A negative value passes null, which makes the AWT component use its parent's cursor; any
        // other value must be a Cursor predefined type constant, or getPredefinedCursor throws
        // IllegalArgumentException.
        viewport.getComponent().setCursor(cursor >= 0 ? Cursor.getPredefinedCursor(cursor) : null);
    }

    @Override
    public ObservableValue<DisplayState> getDisplayState() {
        return overlayManager.getHoverState();
    }

    @Override
    public ImagePainter getImagePainter() {
        return overlayManager.getOverlayRenderer();
    }

    @Override
    public ActionResult setMode(InteractionMode newMode) {
        // deactivate restores the mode captured here, not the one active when it is undone; for
        // example, from DEFAULT, setMode(A) and then setMode(B), deactivating the A handle sets
        // DEFAULT while B's handle would later set A.
        final InteractionMode previous = mode;
        mode = newMode;
        return new ActionResult() {
            @Override
            public void deactivate() {
                mode = previous;
            }
        };
    }

    @Override
    public InteractionMode getMode() {
        return mode;
    }

    @Override
    public SelectionContext getSelectionState() {
        // After destroy the field is null, so callers get SelectionContext.NONE instead of null.
        return selection != null ? selection : SelectionContext.NONE;
    }

    @Override
    public EventBus getActionEvents() {
        return viewport.getActionEvents();
    }

    @Override
    public MessageBus getMessageEvents() {
        return viewport.getMessageEvents();
    }

    @Override
    public WindowedViewContext getWindowState() {
        return viewport;
    }

    @Override
    public void setNamedContext(NamedDisplayContext layer) {
        pendingLayers.add(layer);
    }

    /**
     * One-time delivery of the pending layers queued up via {@link #addLayer}.
     * 
     * @return {@link Iterable} of the pending layers.
     */
    public Iterable<NamedDisplayContext> drainPendingLayers() {
        // Copies the list before clearing it, so the caller gets the items queued so far, and a
        // second call returns an empty list unless more items were queued in between.
        final List<NamedDisplayContext> res = new ArrayList<NamedDisplayContext>(pendingLayers);
        pendingLayers.clear();
        return res;
    }

    @Override
    public void setHandler(String id, ActionModifier handler) {
        pendingHandlers.add(new Pair<String, ActionModifier>(id, handler));
    }

    /**
     * One-time delivery of the pending handlers queued up via {@link #addActionModifier}.
     * 
     * @return {@link Iterable} of the pending modifiers.
     */
    public Iterable<Pair<String, ActionModifier>> drainPendingHandlers() {
        // Same copy-then-clear hand-off as drainPendingLayers, keeping each id paired with its
        // handler as they were queued.
        final List<Pair<String, ActionModifier>> res =
            new ArrayList<Pair<String, ActionModifier>>(pendingHandlers);
        pendingHandlers.clear();
        return res;
    }

    @Override
    public void setListenerState(ListenerState listener) {
        pendingMediaBoxes.add(listener);
    }

    /**
     * One-time delivery of the pending listeners queued up via {@link #addListenerState}.
     * 
     * @return {@link Iterable} of the pending listeners.
     */
    public Iterable<ListenerState> drainPendingMediaBoxes() {
        // Same one-time hand-off, here for the queued listener states.
        final List<ListenerState> res = new ArrayList<ListenerState>(pendingMediaBoxes);
        pendingMediaBoxes.clear();
        return res;
    }

    /**
     * The display's mouse listener: while a listener has the priority, hands it every mouse event alone; otherwise
     * asks the listeners that the components added, the one added last first, until one takes the event. The
     * navigation, added first, takes every press, click and drag, so the tools added after it (tape, annotations,
     * colour, selection) come before it.
     */
    private class PriorityMouseListener implements ImageDisplayMouseListener {
        /**
         * Reads the volatile field once, so the null test and the returned list agree even if the
         * priority changes at the same time.
         */
        private Iterable<ImageDisplayMouseListener> targets() {
            ImageDisplayMouseListener target = priorityMouseListener;
            return target != null ? Collections.singletonList(target) : mouseListeners;
        }

        @Override
        public boolean mousePressed(Button button, DisplayState displayState, ModifierSet modifiers,
                JComponent component) {
            // The loop stops at the first listener that returns true, so older listeners never see
            // an event that a newer one took.
            for (ImageDisplayMouseListener target : targets()) {
                if (target.mousePressed(button, displayState, modifiers, component)) {
                    return true;
                }
            }
            // While a priority listener is set, the event is reported as consumed even if that
            // listener declined it; the field is read again here rather than reusing the value
            // that targets() saw.
            return priorityMouseListener != null;
        }

        @Override
        public boolean mouseClicked(Button button, int count, DisplayState displayState, ModifierSet modifiers,
                JComponent component) {
            for (ImageDisplayMouseListener target : targets()) {
                if (target.mouseClicked(button, count, displayState, modifiers, component)) {
                    return true;
                }
            }
            return priorityMouseListener != null;
        }

        @Override
        public boolean mouseReleased(Button button, DisplayState displayState, ModifierSet modifiers,
                JComponent component) {
            for (ImageDisplayMouseListener target : targets()) {
                if (target.mouseReleased(button, displayState, modifiers, component)) {
                    return true;
                }
            }
            return priorityMouseListener != null;
        }

        @Override
        public boolean mouseDragged(Button button, DisplayState displayState, ModifierSet modifiers,
                MotionOrigin origin, JComponent component) {
            for (ImageDisplayMouseListener target : targets()) {
                if (target.mouseDragged(button, displayState, modifiers, origin, component)) {
                    return true;
                }
            }
            return priorityMouseListener != null;
        }

        @Override
        public boolean mouseMoved(DisplayState displayState, ModifierSet modifiers, MotionOrigin origin,
                JComponent component) {
            for (ImageDisplayMouseListener target : targets()) {
                // Moves go to every target whatever they return, and false is returned, so a move
                // is never reported as consumed.
                target.mouseMoved(displayState, modifiers, origin, component);
            }
            return false;
        }

        @Override
        public boolean mouseWheelMoved(WheelDirection direction, int steps, DisplayState displayState,
                ModifierSet modifiers, JComponent component) {
            for (ImageDisplayMouseListener target : targets()) {
                if (target.mouseWheelMoved(direction, steps, displayState, modifiers, component)) {
                    return true;
                }
            }
            return priorityMouseListener != null;
        }

        @Override
        public String getName() {
            return "priority";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionResult applyInitialView(InitialViewPolicy policy) {
        // Policies are added to the initial-view observer created in the constructor, and the
        // returned handle comes from that observer.
        return modelObserver.addPolicy(policy);
    }

    /**
     * @return current model observer providing the initial view
     *         of the slide.
     */
    public InitialViewManager getModelObserver() {
        return modelObserver;
    }

    /**
     * Creates the component that provides the initial view for the given
     * slide source. Subclasses may override this.
     * 
     * @param slideSource
     * @param viewerConfig
     * @return the new initial view manager
     */
    protected InitialViewManager createModelObserver(ObservableValue<DisplayedSlideDescription> slideSource,
            ViewerConfig viewerConfig) {
        // Default factory, called once from the constructor with the viewer's selection source as
        // viewerConfig.
        return new InitialViewManager(slideSource, viewerConfig);
    }
}
