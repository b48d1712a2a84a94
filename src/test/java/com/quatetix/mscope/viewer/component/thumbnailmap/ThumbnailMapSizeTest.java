package com.quatetix.mscope.viewer.component.thumbnailmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.ThumbnailSpec;
import com.quatetix.mscope.common.util.ThumbnailSizes;
import com.quatetix.mscope.commonviewer.common.view.windows.ToolWindow;
import com.quatetix.mscope.viewer.context.viewport.impl.ViewportModelObserver;
import com.quatetix.mscope.viewer.context.viewport.impl.ViewportUI;

import java.awt.EventQueue;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import viewer.display.ActionSet;
import viewer.display.ObservableValueImpl;
import viewer.display.StateValue;
import viewer.display.ValueSource2;
import viewer.display.WindowedViewContext;

class ThumbnailMapSizeTest {

    @Test
    void theMapTakesTheZoomOfItsWindowsSizeNotOfTheViewports() throws Exception {
        StateValue<ThumbnailMapParameter> display = new StateValue<ThumbnailMapParameter>(ThumbnailMapParameter.defaults);
        // the applet thumbnail of a 3000x2000 slide, as the server makes it
        final ImageSize thumbnail = ThumbnailSizes.fitSize(new ThumbnailSpec("applet"), 3000, 2000);
        ActionSet<ThumbnailMapToolAction> actions = ThumbnailMapToolAction.createActions(display, new ValueSource2<ImageSize>() {
            @Override
            public ImageSize getValue() {
                return thumbnail;
            }
        });
        ViewportUI viewport = new ViewportUI(new ViewportModelObserver(
                new ObservableValueImpl<WindowedViewContext>(WindowedViewContext.EMPTY), new ObservableValueImpl<>(null)));
        JPanel content = new JPanel();
        viewport.addWindow("thumbnailmap", content, new ToolWindow("Map", ThumbnailMapParameter.visibility, display,
                actions.getAction(ThumbnailMapToolAction.toggleAction)), actions.getAction(ThumbnailMapToolAction.hideAction),
                actions.getAction(ThumbnailMapToolAction.resizeAction));

        viewport.setSize(2540, 980);
        EventQueue.invokeAndWait(() -> { });
        assertEquals(1.0, display.get(ThumbnailMapParameter.displayState), 1e-9);

        // the user makes the window twice the map's size at zoom 1
        content.setSize(thumbnail.getWidth() * 2, thumbnail.getHeight() * 2);
        EventQueue.invokeAndWait(() -> { });
        assertEquals(2.0, display.get(ThumbnailMapParameter.displayState), 1e-9);
    }
}
