/*
 * Chooses which zoom slider model to build: the snapping one when snapping is requested, the
 * direct one on macOS, and the adjusting one otherwise.
 */
package viewer.display;

import com.quatetix.mscope.common.OS;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomConverter;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomSliderModel;

public class ZoomSliderFactory {
    public static ZoomSliderModel create(ParameterModel<NavigationParameter> parameters,
                           ObservableValue<DisplayedSlideDescription> slides,
                           ZoomConverter zoomConverter,
                           boolean snapping,
                           OS currentOs) {
        // Snapping takes precedence, so it is used on macOS as well when requested; the OS decides
        // only when snapping is off.
        if (snapping) {
            return new SnappingZoomSlider(parameters, slides, zoomConverter);
        } else if (currentOs == OS.MACOS) {
            return new DirectZoomSlider(parameters, slides, zoomConverter);
        } else {
            return new AdjustingZoomSlider(parameters, slides, zoomConverter);
        }
    }
}
