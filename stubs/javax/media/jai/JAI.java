// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

/**
 * Stand-in for JAI's {@code javax.media.jai.JAI}: only the members mScope calls.
 * Knows the "tiff" operation only: parameter 0 the SeekableStream, optional parameter 1 a TIFFDecodeParam.
 * The size is read from the IFD at once; the pixels are decoded (by the JDK's ImageIO TIFF reader) on first use.
 */
public final class JAI {

    private JAI() {
    }

    public static PlanarImage create(String opName, ParameterBlock pb) {
        if (!"tiff".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("Operation not available: " + opName);
        }
        final SeekableStream stream = (SeekableStream) pb.getObjectParameter(0);
        final TIFFDecodeParam param = pb.getNumParameters() > 1 ? (TIFFDecodeParam) pb.getObjectParameter(1) : null;
        try {
            Long ifdOffset = param != null ? param.getIFDOffset() : null;
            TIFFDirectory dir = ifdOffset != null ? new TIFFDirectory(stream, ifdOffset, 0) : new TIFFDirectory(stream, 0);
            final int width = (int) dimension(dir, 256);
            final int height = (int) dimension(dir, 257);
            return new PlanarImage() {
                @Override
                public int getWidth() {
                    return width;
                }

                @Override
                public int getHeight() {
                    return height;
                }

                @Override
                protected RenderedImage createRendering() {
                    try {
                        return ImageCodec.createImageDecoder("tiff", stream, param).decodeAsRenderedImage(0);
                    } catch (IOException e) {
                        throw new UncheckedIOException("TIFF image could not be decoded", e);
                    }
                }
            };
        } catch (IOException e) {
            throw new UncheckedIOException("TIFF directory could not be read", e);
        }
    }

    /** ImageWidth (256) or ImageLength (257) of the directory. */
    private static long dimension(TIFFDirectory dir, int tag) throws IOException {
        TIFFField field = dir.getField(tag);
        if (field == null) {
            throw new IOException("TIFF directory lacks tag " + tag);
        }
        return field.getAsLong(0);
    }
}
