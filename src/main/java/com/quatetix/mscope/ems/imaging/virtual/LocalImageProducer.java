/*
 * Serves images from a local file to the display. The constructor opens the file as a virtual
 * image and wraps it in a tile source that feeds a TileLoader. Rendered output goes to a strategy
 * object made from the context, which is also the stream handed to viewers. open queues a render
 * job on the context's task queue for the requested position and selection. destroy tears down the
 * strategy, the queue and the image, and FACTORY builds instances for the "local" protocol.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.AnnotationLayer;
import viewer.display.DisplayRequest;
import viewer.display.ImageProducer;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.RendererListener;
import viewer.display.RequestedImagePosition;
import viewer.display.SlideSetSnapshot;
import viewer.display.SlideSetObservables;
import viewer.display.TaskQueue;
import viewer.display.TileLoader;
import viewer.display.TiledImageProducer;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.emapiclient.ehp.client.EhpClient;
import com.quatetix.mscope.emapiclient.provider.AbstractImageProducer;
import com.quatetix.mscope.emapiclient.provider.ImageProducerContext;
import com.quatetix.mscope.emapiclient.provider.ImageProducerFactory;
import com.quatetix.mscope.ems.imaging.virtual.util.FormatNotSupportedException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.util.DefaultTileSetBuilder;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.imaging.util.TileSetBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class LocalImageProducer extends AbstractImageProducer {

  /**
   * Returned by getSession; FACTORY passes the display request itself here.
   */
  private final AnnotationLayer annotationLayer;

  private final TaskQueue executor;

  private final TileSetBuilder tileFactory;

  private final VirtualImage virtualImage;

  private final RendererListener pool;

  private final TileLoader tileProducer;

  public LocalImageProducer(File source, AnnotationLayer annotationLayer, ImageProducerContext context)
      throws IOException, MScopeException, FormatNotSupportedException {
    this.annotationLayer = annotationLayer;
    this.executor = context.getTaskQueue();
    this.tileFactory = new DefaultTileSetBuilder();
    this.virtualImage = VirtualImageUtils.open(source, true);
    // One object serves as the TileLoader's listener, the stream returned by getStream, and the
    // first thing destroy releases.
    this.pool = TiledImageProducer.createStrategy(context);
    // The loader reads tiles of the opened image through VirtualTileSource and reports to the
    // pool.
    tileProducer = new TileLoader(new VirtualTileSource(virtualImage), pool);
  }

  @Override
  public AnnotationLayer getSession() {
    return annotationLayer;
  }

  @Override
  public void destroy() {
    try {
      // Teardown order is the strategy, then the task queue, then the image.
      pool.destroy();
      executor.shutdown();

      try {
        // Errors from closing the image are swallowed, so super.destroy in the finally block still
        // runs.
        virtualImage.close();
      } catch (Exception ignored) {
      }

    } finally {
      super.destroy();
    }

  }

  @Override
  public void open(final RequestedImagePosition position, final ImageSelection selection) {
    // Rendering runs asynchronously on the task queue; open returns before any tile is loaded.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // The plan is built from the requested position and selection, with tileFactory making
          // the tile sets it needs.
          tileProducer.render(
              EhpClient.createPlan(position, selection, false, 0L, tileFactory), true);
        } catch (MScopeException e) {
          // A failed render is only printed; the caller of open is not told.
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public ImageProducer<PaintedImagePosition> getStream() {
    return pool;
  }

  @Override
  public ObservableValue<SlideSetSnapshot> getOutput() {
    // This producer publishes no slide set; the output is always EMPTY.
    return SlideSetObservables.EMPTY;
  }

  @Override
  public void deactivate() {
  }

  @Override
  public void activate() {
  }

  public final static ImageProducerFactory FACTORY = new ImageProducerFactory() {

    @Override
    public boolean supports(String protocol, String artifact) {
      // Matches the protocol case-insensitively; the artifact is not consulted.
      return "local".equalsIgnoreCase(protocol);
    }

    @Override
    public com.quatetix.mscope.emapiclient.provider.ImageProducer create(URL url, DisplayRequest atts, ImageProducerContext context, Bounds clip) {
      try {
        // The file comes from the request's URL rather than the url parameter, and the request
        // also serves as the annotation layer.
        return new LocalImageProducer(FileUtils2.toFile(atts.getUrl()), atts, context);
      } catch (Exception e) {
        e.printStackTrace();
        // Any failure to open the file is printed and rethrown unchecked.
        throw new RuntimeException(e);
      }
    }

  };

}
