/*
 * Turns a user-drawn region into a requested export position. After checking that the region has
 * non-zero width and height, it asks the user for a zoom level through a resolution picker
 * filtered by SizeLimitPredicate, then builds a position at that zoom, centred on the region. A
 * zero-sized region or a declined choice returns NO_POSITION.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

import javax.swing.JComponent;

class MagnifierSelector implements ImageProducerFactory
{
  private final JComponent component;

  MagnifierSelector(JComponent component)
  {
    this.component = component;
  }

  @Override
  public RequestedImagePosition createProducer(
    final Bounds userBounds,
    final PaintedImagePosition layerProvider,
    ExportProgress reporter)
  {
    RequestedImagePosition requestedPosition = RequestedImagePosition.NO_POSITION;

    // Validate bounds
    if (userBounds.getWidth() != 0 && userBounds.getHeight() != 0)
    {
      reporter.prompt(Messages.get("viewer.export.default.userinput.magselection"));

      // Choose a resolution.
      System.gc();
      ResolutionPicker resolver = DialogFactories
          .resolutionPicker(
              new DefaultItemResolver(new SizeLimitPredicate()),
              component);
      ZoomLevel scale = resolver.pick(userBounds, layerProvider);
      if (scale != null)
      {
        // The current layer is reused when the chosen zoom matches it; otherwise the layout
        // selects the layer for that zoom.
        ImageLayer targetLayer = layerProvider.getLayout().getZoom() == scale
            ? layerProvider.getLayout()
            : layerProvider.getLayout().selectZoom(scale);
        MediaSource mediaSource = layerProvider.getMode();
        // The target layer's size is rotated to the media orientation before it is combined with
        // the user bounds into the requested size.
        ImageSize size = MediaMath.rotatedSize(targetLayer.getSize(), mediaSource);

        RelativeLocation location = PositionUtils.toScreenLocation(userBounds.getCenter(), layerProvider);
        ImageSize reqSize = new ImageSize(userBounds, size);

        requestedPosition = new RequestedImagePositionImpl(
          targetLayer,
          location,
          mediaSource,
          reqSize);
      }
    }

    return requestedPosition;
  }
}
