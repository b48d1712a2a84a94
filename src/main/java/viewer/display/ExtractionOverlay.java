/*
 * Paints the extraction region of a rotated slide by greying out everything outside the selected
 * rectangle and outlining the rectangle itself. The selection comes from the render mode's
 * location mapping. selectionShape turns it into a view-space rectangle using a cached transform,
 * and render then rotates it about the image centre by the render mode's rotation. A listener on
 * the slide descriptions signals a change for every new description, so the next render uses
 * current data. destroy detaches that listener.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class ExtractionOverlay extends ComponentOverlay
{
  private final ObservableValue<DisplayedSlideDescription> slides;
  /**
   * Replaced as a whole on each render; volatile makes a write from one thread visible to a render
   * on another.
   */
  private volatile TransformCache transformCache;
  
  public ExtractionOverlay(ObservableValue<DisplayedSlideDescription> slides)
  {
    this.slides = slides;
    
    slides.addListener(slideListener);
  }
  
  @Override
  public void destroy()
  {
    try
    {
      slides.removeListener(slideListener);
      slideListener = null;
    }
    finally
    {
      super.destroy();
    }
  }

  @Override
  public void render(Graphics2D graphics, Graphics2D maskGraphics, Graphics2D strokeGraphics, final SlideContext2 context)
  {
    MediaInfo mediaInfo = slides.getValue().getRenderMode();
    // Nothing is drawn for an empty render mode, for no rotation, or for the default location
    // mapping. The mapping is compared by identity, so only the shared default instance is
    // skipped.
    if (mediaInfo == MediaInfo.empty ||
        mediaInfo.getRotation() == MediaSource.NONE ||
        mediaInfo.getLocationMapping() == MediaInfo.defaultTransform)
    {
      return;
    }
    
    ImageSize imageSize = context.getImage().getSize();
    Shape selection = selectionShape(mediaInfo.getLocationMapping(), mediaInfo.getRotation().radians, context);

    // Rotating about the image centre (half the width, half the height) puts the selection where
    // the rotated image lies. The outline below uses the same angle and centre, so the fill and
    // the outline line up.
    Area selectionArea = new Area(selection);
    selectionArea.transform(
        AffineTransform.getRotateInstance(
            mediaInfo.getRotation().radians,
            imageSize.getWidth()/2,
            imageSize.getHeight()/2));
    
    MediaScale scale = context.getSize();
    // XOR of the visible rectangle with the rotated selection leaves the parts of the view outside
    // the selection, plus any part of the selection that reaches beyond the view.
    Area rotationClip = new Area(new Rectangle(scale.getX(), scale.getY(), scale.getWidth(), scale.getHeight()));
    rotationClip.exclusiveOr(selectionArea);
    
    // Drawing on a copy keeps the grey paint and the 90% opaque composite out of the caller's
    // graphics; dispose releases the copy.
    Graphics2D grey = (Graphics2D)graphics.create();
    grey.setPaint(Color.GRAY);
    grey.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.90f));
    grey.fill(rotationClip);
    grey.dispose();
    
    Graphics2D strokeCopy = (Graphics2D) graphics.create();
    strokeCopy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    strokeCopy.setStroke(new BasicStroke(2f));
    // Here the copy's graphics is rotated instead of the shape, so the unrotated polygon is
    // stroked exactly over the edge of the grey cut-out.
    strokeCopy.rotate(mediaInfo.getRotation().radians, imageSize.getWidth()/2, imageSize.getHeight()/2);
    strokeCopy.draw(selection);
    strokeCopy.dispose();
  }
  
  @Override
  public String getName()
  {
    return "extraction";
  }
  
  /**
   * Converts the two relative corners to image coordinates, maps them through the cached
   * transform, and builds a rectangle aligned with the axes of the mapped space.
   */
  private Shape selectionShape(Pair<RelativeLocation, RelativeLocation> points, double angle, SlideContext2 context)
  {
    ImageSize imageSize = context.getImage().getSize();
    MediaOrigin minOrig = new MediaOrigin(points.first, imageSize);
    MediaOrigin maxOrig = new MediaOrigin(points.second, imageSize);
    
    double centerX = imageSize.getWidth()/2;
    double centerY = imageSize.getHeight()/2;
    // The image width is passed to the cache as its offset argument.
    int screenRotationOffset = imageSize.getWidth();
    
    // The field is read once into a local, so the null check and the update use the same instance;
    // the result is written back for the next call.
    TransformCache cache = transformCache;
    TransformCache updated;
    if (cache == null)
    {
      updated = new TransformCache(angle, centerX, centerY, screenRotationOffset);
    }
    else
    {
      updated = cache.update(angle, centerX, centerY, screenRotationOffset);
    }
    transformCache = updated;
    
    // Only the first element of the transform pair is used for mapping.
    AffineMapping mapping = updated.getTransform().first;
    ViewPoint viewMin = mapping.transform(new ViewPoint(minOrig.getX(), minOrig.getY()));
    ViewPoint viewMax = mapping.transform(new ViewPoint(maxOrig.getX(), maxOrig.getY()));

    // Corners go min/min, min/max, max/max, max/min, tracing the rectangle in order. Each
    // coordinate is rounded, so 10.4 becomes 10 and 10.5 becomes 11.
    Polygon poly = new Polygon();
    poly.addPoint((int)Math.round(viewMin.getX()), (int)Math.round(viewMin.getY()));
    poly.addPoint((int)Math.round(viewMin.getX()), (int)Math.round(viewMax.getY()));
    poly.addPoint((int)Math.round(viewMax.getX()), (int)Math.round(viewMax.getY()));
    poly.addPoint((int)Math.round(viewMax.getX()), (int)Math.round(viewMin.getY()));
    
    return poly;
  }
  
  private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>()
  {
    @Override
    public void valueChanged(ObservableValue<DisplayedSlideDescription> value, DisplayedSlideDescription slide)
    {
      // Fires on every new slide description, whatever its content.
      fireChanged();
    }
  };
}
