package com.quatetix.mscope.imaging.decoding.kakadu;

import java.awt.image.BufferedImage;

import kdu_jni.KduException;
import kdu_jni.Kdu_channel_mapping;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_coords;
import kdu_jni.Kdu_dims;
import kdu_jni.Kdu_region_decompressor;

import org.apache.log4j.Logger;

/**
 * Decodes a region of a code-stream into the image of a tile, through a Kakadu region decompressor.
 */
public class TileWriter
{
    private static final Logger LOG = Logger.getLogger(TileWriter.class);

    /** Pixels decoded per call of the decompressor. */
    private static final int INCREMENT = 100000;

    private TileWriter()
    {
    }

    /**
     * Decodes the region into the top left of the tile's image (as much of it as fits). A region that cannot be
     * decoded is logged and leaves the tile's image as it was.
     *
     * @param codestream the open code-stream
     * @param decompressor the decompressor that decodes
     * @param region the region, in the pixels of the resolution level decoded
     * @param discardLevels how many resolution levels are dropped
     * @param layers how many quality layers are decoded
     * @param tile the tile that receives the pixels
     */
    public static void writeTile(Kdu_codestream codestream, Kdu_region_decompressor decompressor, Kdu_dims region,
        int discardLevels, int layers, DecodedTile tile)
    {
        try {
            int width = region.Access_size().Get_x();
            int height = region.Access_size().Get_y();
            if (width <= 0 || height <= 0) {
                return;
            }
            Kdu_channel_mapping mapping = new Kdu_channel_mapping();
            if (!mapping.Configure(codestream)) {
                throw CodestreamReader.failure("The code-stream has no colour channels to decode");
            }
            Kdu_coords unit = new Kdu_coords();
            unit.Set_x(1);
            unit.Set_y(1);
            if (!decompressor.Start(codestream, mapping, -1, discardLevels, layers, region, unit, unit, false)) {
                throw CodestreamReader.failure("The decompressor cannot decode the region");
            }
            int[] pixels = new int[width * height];
            Kdu_dims incomplete = new Kdu_dims();
            incomplete.Assign(region);
            Kdu_dims decoded = new Kdu_dims();
            try {
                while (!incomplete.Is_empty()
                    && decompressor.Process(pixels, region.Access_pos(), width, INCREMENT, pixels.length, incomplete,
                        decoded)) {
                    // each call decodes the next part of the region
                }
            } finally {
                decompressor.Finish();
            }
            BufferedImage image = tile.getImage();
            image.setRGB(0, 0, Math.min(width, image.getWidth()), Math.min(height, image.getHeight()), pixels, 0,
                width);
        } catch (KduException e) {
            LOG.warn("Could not decode a JPEG 2000 region", e);
        }
    }
}
