package com.quatetix.mscope.imaging.decoding.kakadu;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import kdu_jni.KduException;

/**
 * Opens a JPEG 2000 file for the time that a callback reads from it.
 */
public class KakaduFileReader
{
    private KakaduFileReader()
    {
    }

    /**
     * Opens the file, lets the callback read from it and closes it again.
     *
     * @param file a JP2 file or a raw JPEG 2000 code stream
     * @param callback what to read
     * @return what the callback read
     * @throws IOException if the file cannot be opened
     */
    public static <T> T read(File file, KakaduCallback<T> callback)
        throws IOException, KduException, KakaduUnavailableException
    {
        ImageInputStream input = ImageIO.createImageInputStream(file);
        if (input == null) {
            throw new IOException("Cannot open " + file);
        }
        return KakaduSession.read(input, callback);
    }
}
