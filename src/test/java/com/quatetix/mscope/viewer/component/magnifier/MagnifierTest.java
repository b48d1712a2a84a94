package com.quatetix.mscope.viewer.component.magnifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.imaging.util.ImageSelection;

import viewer.display.ConstantValue;
import viewer.display.RequestedImagePosition;
import viewer.display.RequestedImagePositionImpl;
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
