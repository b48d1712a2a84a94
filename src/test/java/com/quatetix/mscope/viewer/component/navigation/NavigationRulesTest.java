package com.quatetix.mscope.viewer.component.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.viewer.component.navigation.zoom.DefaultZoomSliderDescriptor;

import viewer.display.StateValue;

class NavigationRulesTest {

    @Test
    void zoomSliderStepsAreLogarithmic() {
        DefaultZoomSliderDescriptor slider = new DefaultZoomSliderDescriptor(true);
        int at10 = slider.fromResolution(10);
        // twenty steps double the magnification, whatever the start
        assertEquals(20, slider.fromResolution(20) - at10);
        assertEquals(20, slider.fromResolution(2.5) - slider.fromResolution(1.25));
        assertEquals(40.0, slider.toResolution(slider.fromResolution(40)), 40 * 0.02);
        assertEquals(1.0, slider.toResolution(0), 1e-12);
        assertThrows(IllegalArgumentException.class, () -> slider.fromResolution(0));
    }

    @Test
    void microscopeModeInvertsPanningAndIsSavedInTheViewerState() {
        assertEquals(Direction.DOWN, Direction.UP.inverted());
        assertEquals(Direction.RIGHT, Direction.LEFT.inverted());

        GlobalNavigationCodec codec = new GlobalNavigationCodec();
        StateValue<GlobalNavigationParameter> saved = new StateValue<GlobalNavigationParameter>(GlobalNavigationParameter.PARAMETERS);
        GlobalNavigationAction.createActions(saved).getAction(GlobalNavigationAction.MICROSCOPE_MODE_ACTION).perform("user");
        assertTrue(saved.get(GlobalNavigationParameter.INVERT_DIRECTION));

        StateValue<GlobalNavigationParameter> restored = new StateValue<GlobalNavigationParameter>(GlobalNavigationParameter.PARAMETERS);
        codec.restore(codec.save(saved), restored);
        assertTrue(restored.get(GlobalNavigationParameter.INVERT_DIRECTION));
        assertThrows(IllegalArgumentException.class, () -> codec.restore(new byte[] {7}, restored));
        assertFalse(new StateValue<GlobalNavigationParameter>(GlobalNavigationParameter.PARAMETERS)
            .get(GlobalNavigationParameter.INVERT_DIRECTION));
    }
}
