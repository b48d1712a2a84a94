/*
 * Reads a whole file into memory and hands the bytes to the subclass's decodeBytes, so a decoder
 * that works on byte arrays also gets file decoding.
 */
package com.quatetix.mscope.imaging.decoding;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base decoder class. Provides basic functionality for decoder API.
 * Decoding methods should be thread-safe. See
 * {@link Decoder#decodeBytes(byte[])} for details.
 */
public abstract class AbstractDecoder implements Decoder {

    @Override
    public BufferedImage decodeFile(File file) throws IOException, DecodingException {
        InputStream in = new FileInputStream(file);
        byte[] buffer;
        try {
            // The buffer is sized from available(), and one read call must fill it, or
            // EOFException reports how many bytes were short.
            buffer = new byte[in.available()];
            int bytes_read = in.read(buffer);
            if (bytes_read != buffer.length) {
                throw new EOFException("Could not read " + buffer.length 
                        + " bytes from " + file.getPath() + ", only read " + bytes_read);
            }
        } finally {
            in.close();
        }
        // Decoding runs only after the stream is closed, so the file is released even if decoding
        // fails.
        return decodeBytes(buffer);
    }
}
