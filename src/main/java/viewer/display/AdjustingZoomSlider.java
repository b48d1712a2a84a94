package viewer.display;

import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomConverter;

import java.util.Collections;
import java.util.List;

/**
 * Holds back jumps made while the slider is not armed and applies them, as a step to the next zoom level,
 * once adjusting ends.
 */
class AdjustingZoomSlider extends BaseZoomSlider {

    AdjustingZoomSlider(ParameterModel<NavigationParameter> parameters,
                        ObservableValue<DisplayedSlideDescription> slides, ZoomConverter zoomConverter) {
        super(parameters, slides, zoomConverter);
    }

    /**
     * While disarmed, a jump of two or less is dropped rather than stored, but it still arms the
     * slider, so any later set is applied at once.
     */
    @Override
    public void setValue(int newValue) {
        if (this.valueArmed) {
            // When armed, the value is applied directly.
            this.pendingValue = Integer.MIN_VALUE;
            setValueDownward(toSliderValue(newValue));
        } else if (Math.abs(newValue - getValue()) > 2) {
            // Store the next level in the direction of the jump; it is applied when adjusting ends.
            this.pendingValue = findNextValue(newValue, getValue());
        }

        // Regardless of which case above, we are armed.
        this.valueArmed = true;
    }

    /**
     * Only the change from adjusting to not adjusting disarms and flushes. The pending value is
     * applied before the superclass fires its ADJUSTING events.
     */
    @Override
    public void setValueIsAdjusting(boolean adjusting) {
        if (getValueIsAdjusting() && !adjusting) {
            // Adjustment is finished: disarm and flush the pending value, if any.
            this.valueArmed = false;

            if (this.pendingValue != Integer.MIN_VALUE) {
                setValueDownward(this.pendingValue);
                this.pendingValue = Integer.MIN_VALUE;
            }
        }

        super.setValueIsAdjusting(adjusting);
    }

    /**
     * Walks the levels in list order, or in reverse for a downward jump, and returns the first
     * level value past currentValue in the jump's direction. If no level passes it, the last level
     * visited is returned; with no levels, currentValue is returned.
     */
    private int findNextValue(int idealValue, int currentValue) {
        List levels = CollectionUtils.toList(getCurrentSlide().getLevels());
        int modifier = -1;
        if (idealValue < currentValue) {
            modifier = 1;
            Collections.reverse(levels);
        }

        int finalValue = currentValue;
        for (SlideZoomLevel level: (List<SlideZoomLevel>) levels) {
            finalValue = getLevelValue(level);

            // With modifier -1 this breaks on a value above currentValue; with 1, on a value below
            // it.
            if (modifier * (currentValue - finalValue) > 0) {
                break;
            }
        }

        return finalValue;
    }

    /**
     * Integer.MIN_VALUE marks that no jump is pending.
     */
    private int pendingValue = Integer.MIN_VALUE;
    private boolean valueArmed = false;
}
