package viewer.display;

import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/** This {@link Renderer} implementation produces an "empty slide" image
 * with a compass at its center. The arrow points of the compass point towards
 * the slide components. */
class CompassRenderer implements Renderer
{
    private final static Logger log = Logger.getLogger(CompassRenderer.class);

    protected ImageLayer layout;
    protected MediaScale viewport;
    protected MediaOrigin center;

    /**
     * Creates a new vanilla slide image renderer that paints an empty viewport
     * with a compass only.
     *
     * @param layout
     *            a slide layout specifying the image component positions used
     *            for compass rendering; may not be {@code null}
     * @param viewport
     *            the size of the view port to paint the empty slide image for;
     *            may not be {@code null}
     */
    public CompassRenderer(final ImageLayer layout, final MediaScale viewport)
    {
        this.layout = layout;
        this.viewport = viewport;
        // The center is taken once here, so drawCompass measures every needle from this point.
        center = viewport.getCenter();
    }

    /**
     * Top-left of the component plus half a tile, e.g. x 1000 with tile width 256 gives 1128.
     */
    protected static Point centerOf(final PhysicalImage3 component)
    {
        return new Point(component.getDimensions().getX() + component.getTileSize().getWidth() / 2,
                         component.getDimensions().getY() + component.getTileSize().getHeight() / 2);
    }


    @Override
    public void render(final BufferedImage image)
    {
        final Graphics2D g2d = image.createGraphics();

        g2d.setColor(Color.WHITE);
        // Fills the viewport size, not the image size; a larger image keeps its old pixels outside
        // this area.
        g2d.fillRect(0, 0, viewport.getWidth(), viewport.getHeight());
        try
        {
            final URL noSlidePic = ImageLoader.load("images/no-slide.png");
            // A missing resource draws no picture, and a read failure is only logged; either way
            // the compass is still drawn.
            if (noSlidePic != null)
            {
                final BufferedImage pic = ImageIO.read(noSlidePic);
                // Centers the picture, e.g. viewport 800 and picture 200 give x 300.
                g2d.drawImage(pic, (viewport.getWidth() - pic.getWidth()) / 2, (viewport.getHeight() - pic.getHeight()) / 2, null);
            }
        }
        catch (final IOException e)
        {
            log.warn(e);
        }

        drawCompass(g2d);

        g2d.dispose();
    }

    protected void drawCompass(final Graphics2D g2d)
    {
        // Maps layout units into half the viewport less a 100 px margin, e.g. width 900 and layout
        // width 4000 give 400 / 4000 = 0.1.
        final double scaleX = (viewport.getWidth() - 100) / 2.0d / layout.getSize().getWidth();
        final double scaleY = (viewport.getHeight() - 100) / 2.0d / layout.getSize().getHeight();

        // State before
        final boolean needsAA = g2d.getRenderingHints().containsValue(RenderingHints.VALUE_ANTIALIAS_ON);
        // Anti-aliasing is switched on only if it was not already on, and then switched off again
        // at the end.
        if (!needsAA)
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(Color.LIGHT_GRAY);
        g2d.setStroke(new BasicStroke(3));
        // Ring of radius about 40, matching the 40 px start of every needle.
        g2d.drawOval(viewport.getWidth() / 2 - 40, viewport.getHeight() / 2 - 40, 79, 79);
        g2d.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        for (final PhysicalImage3 c : layout.getImages())
        {
            final Point bc = centerOf(c);
            final double dx = (bc.x - center.getX()) * scaleX;
            final double dy = (bc.y - center.getY()) * scaleY;
            final int len = (int) Math.round(Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)));
            // atan only yields angles in -π/2..π/2, so needles for components left of the center
            // are turned by π into the left half.
            double angle = Math.atan(dy / dx);
            if (bc.x < center.getX())
                drawNeedle(g2d, len, angle - Math.PI);
            else
                drawNeedle(g2d, len, angle);
        }

        // State after
        if (!needsAA)
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    protected void drawNeedle(final Graphics2D g2d, final int len, final double angle)
    {
        // Saved so the translate and rotate below do not carry over to the next needle.
        final AffineTransform current = g2d.getTransform();
        g2d.translate(viewport.getWidth() / 2, viewport.getHeight() / 2);
        g2d.rotate(angle);
        // Now draw a needle pointing to the right:
        final int s = 40;
        // The shaft starts at the ring and its length is the scaled distance to the component.
        final int e = s + len;
        g2d.drawLine(s, 0, e, 0); // the shaft
        g2d.drawLine(e + 2, 0, e - 8, +10); // the arrowhead, upper prong
        g2d.drawLine(e + 2, 0, e - 8, -10); // lower prong

        g2d.setTransform(current);
    }


    @Override
    public int getProgress()
    {
        // All drawing happens inside render, so there is never partial progress to report.
        return 100;
    }
}
