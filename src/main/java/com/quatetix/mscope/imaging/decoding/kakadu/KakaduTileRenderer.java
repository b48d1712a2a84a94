package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;

import viewer.display.AbstractRenderer;
import viewer.display.PhysicalImage3;
import viewer.display.ImageScaler;
import viewer.display.PaintedImagePositionImpl;
import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;
import viewer.display.TileBuffer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Base class for rendering tiles produced by the Kakadu decoder to a rendering surface.
 */
abstract class KakaduTileRenderer
    extends AbstractRenderer<PaintedImagePosition, PaintedImagePosition>
    implements KakaduRenderer
{
    /**
     * Construct a new, empty Kakadu tile renderer.
     */
    protected KakaduTileRenderer()
    {
        // Starts out publishing the empty position until the first tile is rendered.
        super(PaintedImagePosition.EMPTY);
    }

    /**
     * Render image data to a target rendering surface.
     *
     * @param position the target image position
     * @param size the size of the decoded tile
     * @param previousSurface the previously rendered surface, or {@code null} if a new
     *  one should be allocated
     * @param callback a callback to be invoked when a decoded tile is produced
     * @param completelyDecoded whether this instance has been completely decoded
     * @return the newly rendered surface
     */
    protected RenderedSurface renderTile(RequestedImagePosition position, ImageSize size,
        RenderedSurface previousSurface, RenderRequestHandler.RenderCallback callback, boolean completelyDecoded)
    {
        MediaScale targetRect = position.getRequestedRect();

        // If the previous surface has the requested size, we reuse it and erase the old contents
        // Otherwise, allocate a new surface
        final RenderedSurface surface;
        // A previous surface is reused only when both width and height match. It is wiped to white
        // so areas the new tile does not cover show no stale pixels.
        if(previousSurface != null && previousSurface.getWidth() == targetRect.getWidth() &&
            previousSurface.getHeight() == targetRect.getHeight()) {
            // Erase the surface, which still has the old stale image
            BufferedImage tempImage = previousSurface.getImage();
            Graphics2D g = tempImage.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
            g.dispose();

            // The same image is wrapped in a fresh RenderedSurface, so data stored on the old one
            // does not carry over.
            surface = new RenderedSurface(tempImage);
        } else {
            surface = new RenderedSurface(targetRect.getWidth(), targetRect.getHeight());
        }

        // If the decoded size equals the requested image size, the tile is decoded straight into the surface
        if(size.equals(targetRect.getSize())) {
            // Direct path: the tile decodes into the surface image itself, with no intermediate
            // copy and no scaling.
            callback.onTileReady(new ImageTile(surface.getImage()));
        } else {
            // Decode into an intermediate image, and scale it onto the surface
            Iterator<PhysicalImage3> components = position.getLayout().getImages().iterator();
            // Only the first layout image's scale is used. With no images the callback never runs,
            // and the surface stays white if reused or blank if newly allocated.
            if(components.hasNext()) {
                double scale = components.next().getScale();
                // Same pixel type as the surface images, so drawing does not need a format
                // conversion.
                BufferedImage tileImage = new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                callback.onTileReady(new ImageTile(tileImage));
                // At scale 1 or below, the tile is fitted down to the target size. Above 1, it is
                // magnified from the origin, and whatever falls outside the surface is clipped.
                if (scale<=1.0) {
                  Graphics2D g2d=surface.getImage().createGraphics();
                  g2d.drawImage(
                      ImageScaler.downscaleToFit(targetRect.getWidth(), targetRect.getHeight(), tileImage), 0, 0, null);
                  g2d.dispose();
                } else {
                  Graphics2D g2d=surface.getImage().createGraphics();
                  g2d.scale(scale, scale);
                  g2d.drawImage(tileImage, 0, 0, null);
                  g2d.dispose();
                }
            }
        }

        // Store the painted position data with the surface
        surface.setData(new PaintedImagePositionImpl(position.getLayout(), position.getAnchor(),
            MediaSource.NONE, targetRect.getSize(), completelyDecoded));

        return surface;
    }


    @Override
    protected PaintedImagePosition asTile(PaintedImagePosition input)
    {
        // Positions pass through unchanged.
        return input; // accept the style directly
    }

    /**
     * Subclasses own the surface and the lock that guards it.
     */
    protected abstract KakaduTileRenderer.RenderedSurface currentSurface();

    @Override
    protected TileBuffer getTileBuffer()
    {
        return currentSurface();
    }


    /**
     * Internal tile buffer type used to cache a single rendered tile.
     */
    protected class RenderedSurface
        extends TileBuffer<PaintedImagePosition>
    {
        /**
         * Construct a new rendered surface wrapping an existing image.
         *
         * @param surface the surface to wrap
         */
        public RenderedSurface(BufferedImage surface)
        {
            super(surface);
        }

        /**
         * Construct a new rendered surface, allocating a new buffered image.
         *
         * @param targetWidth surface width
         * @param targetHeight surface height
         */
        public RenderedSurface(int targetWidth, int targetHeight)
        {
            super(new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_3BYTE_BGR));
        }
    }
}
