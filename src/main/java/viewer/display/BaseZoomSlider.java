/*
 * Keeps an integer slider position in step with the navigation zoom parameter and with the zoom
 * levels of the displayed slide. The constructor subscribes to parameter and slide changes, then
 * computes the bounds and the first value. A change to the virtual layer parameter resyncs the
 * value on the event thread; a slide change recomputes the bounds, notifies view listeners, fires
 * a RESET event and then resyncs. The value field is written only by setValueAndNotify, which
 * clamps it to the bounds and fires only on a real change. Subclasses supply setValue, and destroy
 * must be called to detach the listeners.
 */
package viewer.display;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomConverter;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomLevelProvider;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomSliderChangeEvent;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomSliderModel;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * Zoom slider model that keeps a slider in step with the navigation zoom parameter and maps slider values
 * onto the zoom levels of the displayed slide.
 * <p>
 * Subclasses decide how values set by the UI are applied.
 */
abstract class BaseZoomSlider implements ZoomSliderModel {

    protected BaseZoomSlider(ParameterModel<NavigationParameter> parameters,
                             ObservableValue<DisplayedSlideDescription> slides,
                             ZoomConverter zoomConverter) {
        this.parameters = parameters;
        this.slides = slides;
        this.zoomConverter = zoomConverter;

        this.parameters.addListener(this.parameterListener);
        this.slides.addListener(this.slideListener);

        // Bounds must exist before the first sync, because setValueAndNotify clamps against them;
        // with both still at zero the initial value would be forced to zero.
        updateBounds();
        syncValueFromParameters();
    }

    @Override
    public void destroy() {
        // Listeners are detached and their fields nulled here, but runnables already queued on the
        // event thread are not cancelled by this.
        this.changeListeners.clear();

        this.slides.removeListener(this.slideListener);
        this.slideListener = null;

        this.parameters.removeListener(this.parameterListener);
        this.parameterListener = null;
    }

    /**
     * The last level maps to the low end and the first level to the high end, and padding lets the
     * slider run past both. For example, if the last level maps to 10 and the minimum padding is
     * 2, the minimum becomes 8.
     */
    private void updateBounds() {
        // Limit the slider to the extents of the current image.
        this.minimum = getLevelValue(this.slides.get().getFormat().getLastLevel()) - this.zoomConverter.getMinimumPadding();
        this.maximum = getLevelValue(this.slides.get().getFormat().getFirstLevel()) + this.zoomConverter.getMaximumPadding();
    }

    @Override
    public Iterable<Pair<Integer, String>> getLevelLabels() {
        ImageLayout zoomLevels = this.getCurrentSlide();
        // A LinkedHashMap keyed by slider value keeps the labels in level order and holds one
        // entry per distinct value.
        Map<Integer, Pair<Integer, String>> result = new LinkedHashMap<Integer, Pair<Integer, String>>(zoomLevels.getLevelCount());
        for (ZoomLevel level : zoomLevels.getLevels()) {
            Integer value = getLevelValue(level);
            // Two zoom levels can map to the same slider value; the first of them keeps the label.
            if (!result.containsKey(value)) {
                result.put(value, new Pair<Integer, String>(value, level.getName()));
            }
        }
        return result.values();
    }

    @Override
    public int getMinimum() {
        return this.minimum;
    }

    @Override
    public int getMaximum() {
        return this.maximum;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a slider value to a resolution, picks the closest zoom level and returns that level's
     * slider value, so the result always lands exactly on a level. The clamp in setValueAndNotify
     * can still move it to a bound.
     */
    protected int toSliderValue(int pacedValue) {
        ZoomLevel nearestLevel = SlideLevelUtils.levelNearest(this.zoomConverter.toResolution(pacedValue),
                                                                         SlideUtils.RoundingMode.ROUND_TOWARDS_CLOSEST,
                                                                         this.slides.get().getFormat());
        return getLevelValue(nearestLevel);
    }

    public void setValueDownward(int value) {
        setValueAndNotify(value, ZoomSliderChangeEvent.EventType.DOWNWARD_CHANGE);
    }

    private void syncValueFromParameters() {
        // The current zoom is turned into a slider value and then snapped through toSliderValue.
        // It is tagged UPWARD_CHANGE so listeners can tell it apart from DOWNWARD_CHANGE values
        // that come from the UI.
        setValueAndNotify(toSliderValue(getLevelValue(this.parameters.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getZoom())),
                          ZoomSliderChangeEvent.EventType.UPWARD_CHANGE);

    }

    public void setValueAndNotify(int value, ZoomSliderChangeEvent.EventType eventType) {
        // For example, with bounds 8 and 40 a request for 45 becomes 40; if the value is already
        // 40, nothing is fired.
        value = NumberUtil.clamp(value, this.minimum, this.maximum);
        if (this.value != value) {
            this.value = value;
            fireStateChanged(eventType);
        }
    }

    @Override
    public void setValueIsAdjusting(boolean adjusting) {
        // ADJUSTING fires only when the flag actually flips. When adjusting ends, a second
        // ADJUSTING event is queued on the event thread, so listeners hear about the end once
        // right away and once more later.
        if (this.valueAdjusting != adjusting) {
            this.valueAdjusting = adjusting;
            fireStateChanged(ZoomSliderChangeEvent.EventType.ADJUSTING);

            // Once adjusting has ended, notify the listeners once more on the event thread.
            if (!this.valueAdjusting) {
                EdtExecutor.runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        fireStateChanged(ZoomSliderChangeEvent.EventType.ADJUSTING);
                    }
                });
            }
        }
    }

    @Override
    public boolean getValueIsAdjusting() {
        return this.valueAdjusting;
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        this.changeListeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        this.changeListeners.remove(listener);
    }

    public void addViewListener(ChangeListener3<ZoomLevelProvider> listener) {
        this.viewListeners.add(listener);
    }

    @Override
    public void removeViewListener(ChangeListener3<ZoomLevelProvider> listener) {
        this.viewListeners.remove(listener);
    }

    protected void fireStateChanged(ZoomSliderChangeEvent.EventType eventType) {
        ZoomSliderChangeEvent changeEvent = new ZoomSliderChangeEvent(eventType, this);
        for (ChangeListener listener : this.changeListeners) {
            listener.stateChanged(changeEvent);
        }
    }

    @Override
    public int getExtent() {
        // Extent is always 0 and the extent, minimum and maximum setters do nothing, because the
        // bounds come only from the slide's levels.
        return 0;
    }

    @Override
    public void setExtent(int v) {
    }

    @Override
    public void setRangeProperties(int value, int extent, int min, int max, boolean adjusting) {
        // Only the adjusting flag and the value are applied; extent, min and max are dropped. The
        // flag is set first, so setValue in a subclass sees the new adjusting state.
        setValueIsAdjusting(adjusting);
        setValue(value);
    }

    @Override
    public void setMinimum(int min) {
    }

    @Override
    public void setMaximum(int max) {
    }

    protected int getLevelValue(ZoomLevel zoomLevel) {
        // Every level-to-slider mapping goes through the converter's fromResolution on the level's
        // scale.
        return this.zoomConverter.fromResolution(zoomLevel.getScale());
    }

    protected ImageLayout getCurrentSlide() {
        return this.slides.get().getFormat();
    }

    @Override
    public void registerViewListener(Object destination) {
        // The cast is unchecked, so a destination that is not a ChangeListener3 of
        // ZoomLevelProvider is not caught here.
        @SuppressWarnings("unchecked")
        ChangeListener3<ZoomLevelProvider> listener = (ChangeListener3<ZoomLevelProvider>) destination;
        addViewListener(listener);
    }

    private final ParameterModel<NavigationParameter> parameters;
    private final ObservableValue<DisplayedSlideDescription> slides;
    private final ObserverList<ZoomLevelProvider> viewListeners = new ObserverList<ZoomLevelProvider>();
    private ParameterListener<NavigationParameter> parameterListener = new ParameterListener<NavigationParameter>() {
        @Override
        public void parameterChanged(ParameterModel<NavigationParameter> model, ParameterChange<NavigationParameter> change) {
            // Other navigation parameters are ignored, and the resync is moved to the event
            // thread.
            if (change.contains(NavigationParameter.VIRTUAL_LAYER_PARAMETER)) {
                EdtExecutor.runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        syncValueFromParameters();
                    }
                });
            }
        }
    };
    private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> holder, DisplayedSlideDescription value) {
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    // Bounds are recomputed before the sync, so the resynced value is clamped to
                    // the new slide's range and not the old one.
                    updateBounds();
                    viewListeners.fireChanged(BaseZoomSlider.this);
                    fireStateChanged(ZoomSliderChangeEvent.EventType.RESET);
                    syncValueFromParameters();
                }
            });
        }
    };
    private final List<ChangeListener> changeListeners = new LinkedList<ChangeListener>();
    private final ZoomConverter zoomConverter;

    private int minimum;
    private int maximum;
    private int value;
    private boolean valueAdjusting;
}
