package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.emapiclient.jpip.JpipSource;

import kdu_jni.KduException;
import kdu_jni.Kdu_compressed_source;
import kdu_jni.Kdu_region_decompressor;

import org.apache.log4j.Logger;

/**
 * Decodes the JPEG 2000 code-stream of a JPIP source with the Kakadu library: {@link #start()} opens the code-stream
 * once its main header has arrived, {@link #stop()} closes it. The source must hold its data bins in a Kakadu cache
 * (a compressed source of the library) for the code-stream to be opened.
 */
public abstract class CodestreamDecoder
{
    private static final Logger LOG = Logger.getLogger(CodestreamDecoder.class);

    private final JpipSource source;
    private volatile CodestreamReader reader;
    private volatile Kdu_region_decompressor output;

    protected CodestreamDecoder(JpipSource source)
    {
        this.source = source;
    }

    /**
     * Opens the code-stream of the source.
     *
     * @throws KduException if the Kakadu library is not available or cannot open the code-stream
     */
    public void start()
        throws KduException
    {
        if (!KakaduAvailability.isKakaduAvailable()) {
            throw CodestreamReader.unavailable();
        }
        if (!(source instanceof Kdu_compressed_source)) {
            throw CodestreamReader.failure("The JPIP source " + source + " holds no Kakadu cache to decode");
        }
        CodestreamReader opened = new CodestreamReader((Kdu_compressed_source) source);
        opened.initialize();
        output = new Kdu_region_decompressor();
        reader = opened;
    }

    /**
     * Closes the code-stream; nothing is decoded until the next {@link #start()}.
     */
    public void stop()
    {
        CodestreamReader opened = reader;
        reader = null;
        output = null;
        if (opened != null) {
            try {
                opened.close();
            } catch (KduException e) {
                LOG.warn("Could not close the JPIP code-stream", e);
            }
        }
    }

    /**
     * @return the open code-stream
     * @throws IllegalStateException if the decoder is not started
     */
    protected CodestreamReader getCodestreamReader()
    {
        CodestreamReader opened = reader;
        if (opened == null) {
            throw new IllegalStateException("The JPIP decoder is not started");
        }
        return opened;
    }

    /**
     * @return the decompressor that decodes the regions of the code-stream
     */
    protected Kdu_region_decompressor getOutput()
    {
        return output;
    }
}
