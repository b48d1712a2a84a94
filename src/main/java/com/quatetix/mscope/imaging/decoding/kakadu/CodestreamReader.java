package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

import kdu_jni.KduException;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_compressed_source;
import kdu_jni.Kdu_dims;

/**
 * A JPEG 2000 code-stream opened by the Kakadu library, from which regions are decoded at the resolution of a layer:
 * a region is handed to a callback in the pixels of the lowest resolution level that is still at least as large as
 * the layer.
 */
public class CodestreamReader
{
    private final Kdu_codestream codestream = new Kdu_codestream();
    private ImageSize fullSize;
    private int levels;
    private int layers;

    CodestreamReader(Kdu_compressed_source source)
        throws KduException
    {
        codestream.Create(source);
    }

    /**
     * Reads the size, the number of resolution levels and of quality layers of the code-stream.
     */
    public void initialize()
        throws KduException
    {
        Kdu_dims dims = new Kdu_dims();
        codestream.Get_dims(0, dims);
        fullSize = new ImageSize(dims.Access_size().Get_x(), dims.Access_size().Get_y());
        levels = codestream.Get_min_dwt_levels();
        layers = codestream.Get_max_tile_layers();
    }

    /**
     * Decodes a region of the image at a layer's size.
     *
     * @param region the region, in the pixels of the layer
     * @param layerSize the size of the whole image at the layer's resolution
     * @param callback what decodes the region
     * @return what the callback decoded
     */
    public <T> T render(MediaScale region, ImageSize layerSize, RegionCallback<T> callback)
        throws KduException
    {
        int discard = discardLevels(layerSize);
        return callback.decode(codestream, toLevel(region, layerSize, discard), discard, layers);
    }

    /**
     * Decodes a region of the image at a layer's size.
     *
     * @param region the region, in the pixels of the layer
     * @param layerSize the size of the whole image at the layer's resolution
     * @param callback what decodes the region
     * @return what the callback decoded
     */
    public <T> T decode(MediaScale region, ImageSize layerSize, CodestreamCallback<T> callback)
        throws KduException
    {
        int discard = discardLevels(layerSize);
        return callback.handle(codestream, toLevel(region, layerSize, discard), discard, layers);
    }

    void close()
        throws KduException
    {
        codestream.Destroy();
    }

    /** How many resolution levels can be dropped so that the image is still at least as large as the layer. */
    private int discardLevels(ImageSize layerSize)
        throws KduException
    {
        if (fullSize == null) {
            initialize();
        }
        int discard = 0;
        while (discard < levels && fullSize.scaleDown(discard + 1).getWidth() >= layerSize.getWidth()
                && fullSize.scaleDown(discard + 1).getHeight() >= layerSize.getHeight()) {
            discard++;
        }
        return discard;
    }

    /** The region of the layer in the pixels of the resolution level with {@code discard} levels dropped. */
    private Kdu_dims toLevel(MediaScale region, ImageSize layerSize, int discard)
        throws KduException
    {
        MediaScale clipped = region.clipTo(layerSize);
        ImageSize reduced = fullSize.scaleDown(discard);
        double scaleX = (double) reduced.getWidth() / layerSize.getWidth();
        double scaleY = (double) reduced.getHeight() / layerSize.getHeight();
        int x0 = (int) Math.floor(clipped.getX() * scaleX);
        int y0 = (int) Math.floor(clipped.getY() * scaleY);
        int x1 = Math.min(reduced.getWidth(), (int) Math.ceil(clipped.getMaxX() * scaleX));
        int y1 = Math.min(reduced.getHeight(), (int) Math.ceil(clipped.getMaxY() * scaleY));
        Kdu_dims dims = new Kdu_dims();
        dims.Access_pos().Set_x(x0);
        dims.Access_pos().Set_y(y0);
        dims.Access_size().Set_x(Math.max(0, x1 - x0));
        dims.Access_size().Set_y(Math.max(0, y1 - y0));
        return dims;
    }

    /** A failure of the Kakadu library, with what went wrong as its cause. */
    static KduException failure(String message)
    {
        KduException e = new KduException();
        e.initCause(new IllegalStateException(message));
        return e;
    }

    /** The Kakadu library is not loaded, so nothing can be opened (the cause says why). */
    static KduException unavailable()
    {
        KduException e = new KduException();
        e.initCause(new KakaduUnavailableException());
        return e;
    }
}
