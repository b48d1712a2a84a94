package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomConverter;

/**
 * We apply every value set right away, moved to the nearest zoom level, without deferring.
 *
 */
class DirectZoomSlider extends BaseZoomSlider {
    /**
     * Every value, including those set during a drag, snaps to the nearest level and is applied at
     * once.
     */
    @Override
    public void setValue(int value) {
        setValueDownward(toSliderValue(value));
    }

    DirectZoomSlider(ParameterModel<NavigationParameter> parameters,
                     ObservableValue<DisplayedSlideDescription> slides, ZoomConverter zoomConverter) {
        super(parameters, slides, zoomConverter);
    }
}
