package com.quatetix.mscope.imaging.decoding.kakadu;

import java.io.File;

import kdu_jni.Jp2_family_src;
import kdu_jni.Jp2_source;
import kdu_jni.KduException;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_dims;
import kdu_jni.Kdu_region_decompressor;

import org.apache.log4j.Logger;

/**
 * A JP2 file opened with the Kakadu library, whose regions are decoded into tiles: {@link #open()} opens its
 * code-stream ({@link #getDecoder()}), {@link #close()} closes it.
 */
public class KakaduFile
{
    private static final Logger LOG = Logger.getLogger(KakaduFile.class);

    private final File file;
    private Jp2_family_src family;
    private Jp2_source source;
    private CodestreamReader decoder;
    private Kdu_region_decompressor output;

    public KakaduFile(File file)
    {
        this.file = file;
    }

    /**
     * Opens the file's code-stream.
     *
     * @throws KduException if the Kakadu library is not available or cannot read the file
     */
    public void open()
        throws KduException
    {
        if (!KakaduAvailability.isKakaduAvailable()) {
            throw CodestreamReader.unavailable();
        }
        family = new Jp2_family_src();
        family.Open(file.getPath());
        source = new Jp2_source();
        if (!source.Open(family) || !source.Read_header()) {
            throw CodestreamReader.failure(file + " is not a JP2 file");
        }
        decoder = new CodestreamReader(source);
        output = new Kdu_region_decompressor();
    }

    /**
     * @return the open code-stream
     * @throws IllegalStateException if the file is not open
     */
    public CodestreamReader getDecoder()
    {
        if (decoder == null) {
            throw new IllegalStateException(file + " is not open");
        }
        return decoder;
    }

    /**
     * @return the decompressor that decodes the regions of the file
     */
    protected Kdu_region_decompressor getCurrentOutput()
    {
        return output;
    }

    /**
     * Decodes a region of the code-stream into the tile (see {@link TileWriter#writeTile}).
     */
    protected void copyTile(Kdu_codestream codestream, Kdu_region_decompressor decompressor, Kdu_dims region,
        int discardLevels, int layers, DecodedTile tile)
    {
        TileWriter.writeTile(codestream, decompressor, region, discardLevels, layers, tile);
    }

    /**
     * Closes the code-stream and the file; what cannot be closed is logged.
     */
    public void close()
    {
        output = null;
        try {
            if (decoder != null) {
                decoder.close();
            }
            if (source != null) {
                source.Close();
            }
            if (family != null) {
                family.Close();
            }
        } catch (KduException e) {
            LOG.warn("Could not close " + file, e);
        } finally {
            decoder = null;
            source = null;
            family = null;
        }
    }
}
