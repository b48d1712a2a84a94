package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.emapiclient.jpip.JpipRequest;
import com.quatetix.mscope.emapiclient.jpip.JpipSource;

import viewer.display.ImageProducer;
import viewer.display.PaintedImagePosition;

import kdu_jni.KduException;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_dims;

/**
 * Represents the decoded state of a JPEG2000 JPIP stream.
 */
public class KakaduJpipDecoder
    extends CodestreamDecoder
{
    private final JpipSource jpipSource;
    private final RenderRequestHandler renderer;

    /**
     * Set only after super.start() returns and cleared before super.stop(). If start throws,
     * render() stays a no-op.
     */
    private boolean rendering = false;


    /**
     * Construct a JPIP decoding pipeline.
     *
     * @param source the JPIP source
     * @param renderer the renderer to draw tiles to
     */
    public KakaduJpipDecoder(JpipSource source, RenderRequestHandler renderer)
    {
        super(source);

        this.jpipSource = source;
        this.renderer = renderer;
    }

    /**
     * Returns the renderer that receives the tiles from this decoder.
     *
     * @return the renderer
     */
    public ImageProducer<PaintedImagePosition> getRenderer()
    {
        return renderer;
    }

    @Override
    public void start()
        throws KduException
    {
        super.start();

        rendering = true;
    }

    @Override
    public void stop()
    {
        rendering = false;

        super.stop();
    }

    /**
     * Returns whether this decoder is currently rendering tiles.
     *
     * @return {@code true} if rendering, {@code false} otherwise
     */
    public boolean isRendering()
    {
        return rendering;
    }

    /**
     * Render a requested region to the target surface if this decoder is rendering and the source is not finished.
     *
     * @param request the request to render
     * @param sourceFinished whether the request is completely decoded
     * @throws KduException if Kakadu could not decode the image
     * @throws KakaduUnavailableException if Kakadu could not be loaded
     */
    public void render(final JpipRequest request, final boolean sourceFinished)
        throws KduException, KakaduUnavailableException
    {
        // Runs on every call and re-installs the Kakadu warning and error handlers each time.
        if (!KakaduAvailability.isKakaduAvailable()) {
            throw new KakaduUnavailableException();
        }

        // Requests made before start, after stop, or once the source is finished are dropped
        // without decoding.
        if (!rendering || jpipSource.isFinished()) {
            return;
        }

        final MediaScale scale = request.getMediaSource();
        final ImageSize size = request.getLayer().getLayerSize();

        getCodestreamReader().decode(scale, size, new CodestreamCallback<Object>()
        {
            @Override
            public Object handle(Kdu_codestream codestream, Kdu_dims dimension, int tiles, int layers)
                throws KduException
            {
                int tileWidth = dimension.Access_size().Get_x();
                int tileHeight = dimension.Access_size().Get_y();
                // A region covering the whole scale reuses the scale's own size. Renderers compare
                // this size with equals against the target size to choose direct or scaled
                // drawing.
                final ImageSize imageSize = (tileWidth == scale.getWidth() && tileHeight == scale.getHeight()) ?
                        scale.getSize() : new ImageSize(tileWidth, tileHeight);

                renderer.renderTile(request.getParent(), imageSize,
                    new RenderRequestHandler.RenderCallback()
                    {
                        @Override
                        public void onTileReady(DecodedTile tile)
                        {
                            // The renderer picks the image to decode into. The pixels are written
                            // here, while the codestream callback is still active.
                            TileWriter.writeTile(codestream, getOutput(), dimension, tiles, layers, tile);
                        }
                    },
                    sourceFinished);

                // The decode result is not used.
                return null;
            }
        });
    }
}
