package com.quatetix.mscope.viewer.component.tracemask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.viewer.common.imaging.display.MousePosition;
import com.quatetix.mscope.viewer.component.thumbnailmap.ThumbnailPositionLayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import viewer.display.ImageProducer;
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
        // the map's thumbnail (256x64, grey) of an 8192x2048 slide, from the server's URL: 32 slide pixels a map pixel
        BufferedImage thumbnail = new BufferedImage(256, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D tg = thumbnail.createGraphics();
        tg.setColor(Color.LIGHT_GRAY);
        tg.fillRect(0, 0, 256, 64);
        tg.dispose();
        File png = new File(dir, "thumbnail.png");
        ImageIO.write(thumbnail, "png", png);

        // the main display shows a 1280x640 window of the slide's full-size level centred at 25%,50%: 44,22 40x20 on the thumbnail
        RequestedImagePosition requested = new RequestedImagePositionImpl(new SlideImage(new ImageSize(8192, 2048)).getTopLayer(),
                new RelativeLocation(0.25, 0.5), MediaSource.NONE, new ImageSize(1280, 640));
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
        map.addOverlay(new ThumbnailPositionLayer(painted));

        // the thumbnail is painted in the middle of the 256x256 map (from row 96): the trace and the position box stand on it there
        int top = 96 + 22;
        int traced = new Color(82, 137, 144).getRGB();
        final AtomicReference<BufferedImage> shown = new AtomicReference<BufferedImage>();
        final AtomicReference<PaintedImagePosition> shownAt = new AtomicReference<PaintedImagePosition>();
        // the map renders on its own task thread: wait for a render that shows the trace in the box
        for (int i = 0; i < 50 && (shown.get() == null || shown.get().getRGB(47, top + 3) != traced); i++) {
            Thread.sleep(100);
            map.getImageBox().withImage(new ImageProducer.ImageVisitor<PaintedImagePosition>() {
                @Override
                public void visit(BufferedImage image, PaintedImagePosition position) {
                    shown.set(image);
                    shownAt.set(position);
                }
            });
        }
        assertEquals(traced, shown.get().getRGB(47, top + 3));
        assertEquals(traced, shown.get().getRGB(80, top + 17));
        assertEquals(Color.LIGHT_GRAY.getRGB(), shown.get().getRGB(40, top - 4));
        assertEquals(Color.LIGHT_GRAY.getRGB(), shown.get().getRGB(88, top + 24));
        assertEquals(Color.WHITE.getRGB(), shown.get().getRGB(44, top + 10));
        assertEquals(Color.WHITE.getRGB(), shown.get().getRGB(64, top));
        // a click on the box's middle takes the main display to the centre of its view
        RelativeLocation clicked = new MousePosition(new Point(64, top + 10), shownAt.get()).getLocation();
        assertEquals(0.25, clicked.getX(), 0.01);
        assertEquals(0.5, clicked.getY(), 0.01);
        map.destroy();
    }
}
