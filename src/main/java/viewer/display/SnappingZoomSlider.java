package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomConverter;

/**
 * We snap the zoom slider.
 *
 */
class SnappingZoomSlider extends BaseZoomSlider {
    SnappingZoomSlider(ParameterModel<NavigationParameter> parameters,
                       ObservableValue<DisplayedSlideDescription> slides,
                       ZoomConverter zoomConverter) {
        super(parameters, slides, zoomConverter);
    }

    /**
     * Moves of two or less are applied unsnapped. Clamping happens in setValueAndNotify.
     */
    @Override
    public void setValue(int idealValue) {
        // on a jump of more than two, snap to a level value within two of the new value
        int finalValue = Math.abs(idealValue - getValue()) > 2
                ? findNearestValue(idealValue, 2) : idealValue;
        setValueDownward(finalValue);
    }

    /**
     * Returns the first level, in slide order, within fudge of idealValue, not the closest one.
     * With levels at 48 then 51 and an ideal of 50, it returns 48.
     */
    private int findNearestValue(int idealValue, int fudge) {
        // check if there is a level value in the current slide within the "fudge" value of the ideal value.
        for (ZoomLevel level: getCurrentSlide().getLevels()) {
            int levelValue = getLevelValue(level);
            if (Math.abs(levelValue - idealValue) <= fudge) {
                return levelValue;
            }
        }
        // no value is near the ideal, so return it.
        return idealValue;
    }
}
