package com.quatetix.mscope.viewer.component.tracemask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.emapiclient.provider.DataProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import viewer.display.ImageSupplier;
import viewer.display.ObservableValueImpl;
import viewer.display.PaintedImagePosition;
import viewer.display.PaintedImagePositionImpl;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.RequestedImagePosition;
import viewer.display.RequestedImagePositionImpl;
import viewer.display.ScaledImageView;
import viewer.display.SlideImage;
import viewer.display.StateValue;

class TraceMaskAlignmentTest {

    @Test
    void theTraceIsPaintedOnTheMapWhereThePositionBoxOfTheViewIs(@TempDir File dir) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // the map's thumbnail (256x192, white) of a 4000x3000 slide, from the server's URL
        BufferedImage thumbnail = new BufferedImage(256, 192, BufferedImage.TYPE_INT_RGB);
        Graphics2D tg = thumbnail.createGraphics();
        tg.setColor(Color.WHITE);
        tg.fillRect(0, 0, 256, 192);
        tg.dispose();
        File png = new File(dir, "thumbnail.png");
        ImageIO.write(thumbnail, "png", png);

        // the main display shows a 2425x940 window of the slide's full-size level
        RequestedImagePosition requested = new RequestedImagePositionImpl(new SlideImage(new ImageSize(4000, 3000)).getTopLayer(),
                new RelativeLocation(0.5, 0.5), MediaSource.NONE, new ImageSize(2425, 940));
        ObservableValueImpl<PaintedImagePosition> painted = new ObservableValueImpl<PaintedImagePosition>(PaintedImagePosition.EMPTY);
        StateValue<ThumbnailTraceParameter> trace = new StateValue<ThumbnailTraceParameter>(ThumbnailTraceParameter.allParameters);
        trace.update(new ParameterTransaction<ThumbnailTraceParameter>() {
            @Override
            public void apply(ParameterEditor<ThumbnailTraceParameter> it) {
                it.set(ThumbnailTraceParameter.alphaTransparency, 1f);
            }
        });
        StateValue<ThumbnailTraceStateParameter> state = new StateValue<ThumbnailTraceStateParameter>(ThumbnailTraceStateParameter.allParameters);
        state.update(new ParameterTransaction<ThumbnailTraceStateParameter>() {
            @Override
            public void apply(ParameterEditor<ThumbnailTraceStateParameter> it) {
                it.set(ThumbnailTraceStateParameter.traceVisible, Boolean.TRUE);
            }
        });
        new TraceUpdater(trace, state, painted, new ObservableValueImpl<RequestedImagePosition>(requested), 0.5);
        PaintedImagePosition viewed = new PaintedImagePositionImpl(requested.getLayout(), requested.getAnchor(),
                MediaSource.NONE, requested.getExtent(), true);
        painted.set(viewed);

        ScaledImageView map = new ScaledImageView(thumbnail, new ObservableValueImpl<URL>(png.toURI().toURL()), new ObservableValueImpl<MediaSource>(MediaSource.NONE),
                new ObservableValueImpl<Double>(1.0), new ObservableValueImpl<Color>(Color.BLACK), (task, e) -> { },
                DataProvider.NONE, new String[0], new String[0]);
        map.addOverlay(new TraceMaskRenderer(trace, state));

        // the position box of the view on the map, as ThumbnailPositionLayer draws it
        Bounds box = viewed.getPaintedView();
        int left = (int) Math.ceil(box.getLeft() * 256) + 1;
        int top = (int) Math.ceil(box.getTop() * 192) + 1;
        int right = (int) (box.getRight() * 256) - 1;
        int bottom = (int) (box.getBottom() * 192) - 1;
        int traced = new Color(82, 137, 144).getRGB();
        final AtomicReference<BufferedImage> shown = new AtomicReference<BufferedImage>();
        // the map renders on its own task thread: wait for a render that shows the trace in the box
        for (int i = 0; i < 50 && (shown.get() == null || shown.get().getRGB(left, top) != traced); i++) {
            Thread.sleep(100);
            map.getImageBox().requestImage(new ImageSupplier.ImageListener() {
                @Override
                public void onImage(BufferedImage image) {
                    shown.set(image);
                }
            });
        }
        assertEquals(traced, shown.get().getRGB(left, top));
        assertEquals(traced, shown.get().getRGB(right, bottom));
        assertEquals(Color.WHITE.getRGB(), shown.get().getRGB(left - 3, top - 3));
        assertEquals(Color.WHITE.getRGB(), shown.get().getRGB(right + 3, bottom + 3));
        map.destroy();
    }
}
