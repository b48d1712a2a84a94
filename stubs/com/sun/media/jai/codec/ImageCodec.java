// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package com.sun.media.jai.codec;

/**
 * Stand-in for JAI's {@code com.sun.media.jai.codec.ImageCodec}: only the members mScope calls.
 * Knows the "tiff" codec only, decoded by the JDK's ImageIO TIFF reader.
 */
public final class ImageCodec {

    private ImageCodec() {
    }

    /**
     * Returns a decoder for the named format over the stream, or null if the format is not known
     * (only "tiff" is).
     */
    public static ImageDecoder createImageDecoder(String name, SeekableStream src, TIFFDecodeParam param) {
        if (!"tiff".equalsIgnoreCase(name)) {
            return null;
        }
        return new ImageDecoder(src, param);
    }
}
