// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * Stand-in for JAI's {@code com.sun.media.jai.codec.ImageDecoder}: only the members mScope calls.
 * Decodes the pages of a TIFF stream by handing them to the JDK's ImageIO TIFF reader ("tif", JDK 9+).
 */
public class ImageDecoder {

    private final SeekableStream stream;
    private final TIFFDecodeParam param;

    ImageDecoder(SeekableStream stream, TIFFDecodeParam param) {
        this.stream = stream;
        this.param = param;
    }

    /**
     * Decodes page {@code page} (0 = the first IFD, or the IFD set in the decode parameters).
     */
    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        int index = page;
        if (param != null && param.getIFDOffset() != null) {
            index += indexOfIFD(param.getIFDOffset());
        }
        ImageReader reader = tiffReader();
        ImageInputStream input = new SeekableImageInputStream(stream);
        try {
            reader.setInput(input, false, false);
            return reader.read(index);
        } finally {
            reader.dispose();
        }
    }

    /** The position of the IFD at {@code offset} in the file's IFD chain. */
    private int indexOfIFD(long offset) throws IOException {
        int index = 0;
        TIFFDirectory dir = new TIFFDirectory(stream, 0);
        long current = firstIFDOffset();
        while (current != offset) {
            current = dir.getNextIFDOffset();
            if (current == 0) {
                throw new IOException("No IFD of the TIFF chain lies at offset " + offset);
            }
            dir = new TIFFDirectory(stream, current, 0);
            index++;
        }
        return index;
    }

    private long firstIFDOffset() throws IOException {
        long saved = stream.getFilePointer();
        try {
            stream.seek(0);
            boolean little = stream.read() == 'I';
            stream.seek(4);
            long offset = stream.readUnsignedIntLE();
            return little ? offset : Integer.reverseBytes((int) offset) & 0xFFFFFFFFL;
        } finally {
            stream.seek(saved);
        }
    }

    /** The JDK's own TIFF reader if present, else the first registered one. */
    private static ImageReader tiffReader() throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tif");
        ImageReader chosen = null;
        while (readers.hasNext()) {
            ImageReader reader = readers.next();
            if (chosen == null || reader.getClass().getName().startsWith("com.sun.imageio.plugins.tiff")) {
                chosen = reader;
            }
        }
        if (chosen == null) {
            throw new IOException("No ImageIO TIFF reader available");
        }
        return chosen;
    }

    /** An ImageIO input stream reading a SeekableStream (which it seeks before each read). */
    private static final class SeekableImageInputStream extends ImageInputStreamImpl {

        private final SeekableStream source;

        SeekableImageInputStream(SeekableStream source) {
            this.source = source;
        }

        @Override
        public int read() throws IOException {
            checkClosed();
            bitOffset = 0;
            source.seek(streamPos);
            int b = source.read();
            if (b >= 0) {
                streamPos++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            checkClosed();
            bitOffset = 0;
            source.seek(streamPos);
            int n = source.read(b, off, len);
            if (n > 0) {
                streamPos += n;
            }
            return n;
        }

        @Override
        public long length() {
            try {
                return source.length();
            } catch (IOException e) {
                return -1L; // ImageInputStream: -1 when the length is unknown
            }
        }
    }
}
