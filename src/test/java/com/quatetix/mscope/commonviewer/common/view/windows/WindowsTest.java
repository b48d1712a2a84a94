package com.quatetix.mscope.commonviewer.common.view.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.commonviewer.common.view.HideActionView;
import com.quatetix.mscope.commonviewer.common.view.ToggleControl;

import viewer.display.ActionContextImpl;
import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;

class WindowsTest {

    private enum Tool { TOGGLE, HIDE }

    @Test
    void actionsOpenAndCloseAWindowAndItsToggleFollows() {
        ToolWindow window = new ToolWindow("Navigation", "Zoom and move");
        ToggleControl open = new ToggleControl(window);
        final List<Boolean> shown = new ArrayList<Boolean>();
        open.addListener(new ChangeListener4<ObservableValue<Boolean>, Boolean>() {
            @Override
            public void changed(ObservableValue<Boolean> source, Boolean value) {
                shown.add(value);
            }
        });
        ActionView<Tool> toggle = new ActionView<Tool>(new ActionContextImpl<Tool>(Tool.TOGGLE), window);
        HideActionView<Tool> hide = new HideActionView<Tool>(new ActionContextImpl<Tool>(Tool.HIDE), window);

        assertFalse(open.getValue());
        toggle.perform("user");
        assertTrue(window.isActive());
        assertTrue(open.getValue());
        hide.perform("user");
        hide.perform("user");
        assertFalse(window.isActive());
        toggle.perform("user");
        toggle.perform("user");
        assertEquals(List.of(true, false, true, false), shown);

        open.destroy();
        toggle.perform("user");
        assertEquals(4, shown.size(), "a destroyed toggle no longer follows the window");
    }

    @Test
    void windowsOpenAtTheirPlaceOverTheViewer() {
        Rectangle viewer = new Rectangle(100, 50, 800, 600);
        Dimension size = new Dimension(200, 100);
        assertEquals(new Point(690, 540), WindowContainingComponent.place(WindowPosition.SE, viewer, size));
        assertEquals(new Point(110, 540), WindowContainingComponent.place(WindowPosition.SW, viewer, size));
        assertEquals(new Point(400, 540), WindowContainingComponent.place(WindowPosition.S, viewer, size));
        assertEquals(new Point(400, 300), WindowContainingComponent.place(WindowPosition.C, viewer, size));
    }
}
