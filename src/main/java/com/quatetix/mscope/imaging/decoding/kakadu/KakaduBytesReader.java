package com.quatetix.mscope.imaging.decoding.kakadu;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import kdu_jni.KduException;

/**
 * Opens a JPEG 2000 image held in memory for the time that a callback reads from it.
 */
public class KakaduBytesReader
{
    private KakaduBytesReader()
    {
    }

    /**
     * Lets the callback read from the image in the bytes.
     *
     * @param bytes a JP2 file or a raw JPEG 2000 code stream
     * @param callback what to read
     * @return what the callback read
     */
    public static <T> T read(byte[] bytes, KakaduCallback<T> callback)
        throws IOException, KduException, KakaduUnavailableException
    {
        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        return KakaduSession.read(input, callback);
    }
}
