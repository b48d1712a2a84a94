package com.quatetix.mscope.viewer.component.magnifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.component.navigation.NavigationFeaturesTest;

import viewer.display.ConstantValue;
import viewer.display.ImageLayout;
import viewer.display.PaintedImagePosition;
import viewer.display.PaintedImagePositionImpl;
import viewer.display.RequestedImagePosition;
import viewer.display.RequestedImagePositionImpl;
import viewer.display.SlideZoomLevel;
import viewer.display.StateValue;
import viewer.display.ValueHolder;
import viewer.display.VirtualSlideFactory;

class MagnifierTest {

    @Test
    void theMagnifierTakesTheSizeOfItsClipWhileShown() throws Exception {
        ValueHolder<RequestedImagePosition> clip = new ValueHolder<RequestedImagePosition>(
            RequestedImagePosition.NO_POSITION);
        MagnifierDisplay display = new MagnifierDisplay(
            new ValueHolder<DisplayedSlideDescription>(DisplayedSlideDescription.EMPTY), clip,
            new ValueHolder<ImageSelection>(ImageSelection.DEFAULT), new ConstantValue<Color>(Color.BLACK),
            DataProvider.NONE, EmapiServiceProvider.NONE);

        clip.set(new RequestedImagePositionImpl(VirtualSlideFactory.DEFAULT_LEVEL, RelativeLocation.ORIGIN,
            MagnifierOverlay.magnifierSize));
        assertEquals(new Dimension(300, 300), preferredSize(display));
        clip.set(RequestedImagePosition.NO_POSITION);
        assertEquals(new Dimension(0, 0), preferredSize(display));
        display.destroy();
    }

    @Test
    void theMagnifierShowsTheLevelTwiceAsMagnifiedAsTheDisplayAroundThePointer() {
        ImageLayout layout = NavigationFeaturesTest.pyramid(1, 0.5, 0.25, 0.125);
        final RelativeLocation pointer = new RelativeLocation(0.3, 0.6);
        DisplayState state = (DisplayState) Proxy.newProxyInstance(DisplayState.class.getClassLoader(),
            new Class<?>[] {DisplayState.class}, (proxy, method, args) -> "getLocation".equals(method.getName()) ? pointer : null);
        SlideZoomLevel quarter = null;
        for (Object level : layout.getLevels()) {
            quarter = ((SlideZoomLevel) level).getScale() == 0.25 ? (SlideZoomLevel) level : quarter;
        }
        MagnifierOverlay overlay = new MagnifierOverlay(new ValueHolder<DisplayState>(state),
            new StateValue<MagnifierParameter>(MagnifierParameter.PARAMETERS),
            new ValueHolder<DisplayedSlideDescription>(NavigationFeaturesTest.describing(layout)),
            new ValueHolder<PaintedImagePosition>(new PaintedImagePositionImpl(quarter.toViewport(),
                RelativeLocation.ORIGIN, MediaSource.NONE, new ImageSize(800, 600), true)),
            new ValueHolder<Boolean>(true));

        assertEquals(0.5, overlay.getOverlay().getLayout().getScale(), 1e-9);
        assertEquals(pointer, overlay.getOverlay().getAnchor());
        overlay.destroy();
    }

    private static Dimension preferredSize(final MagnifierDisplay display) throws Exception {
        final Dimension[] size = new Dimension[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                size[0] = display.getRootComponent().getPreferredSize();
            }
        });
        return size[0];
    }
}
