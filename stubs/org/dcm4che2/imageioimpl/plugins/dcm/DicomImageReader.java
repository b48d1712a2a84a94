// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.imageioimpl.plugins.dcm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.imageio.plugins.dcm.DicomStreamMetaData;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.StopTagInputHandler;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReader}: only the members mScope
 * calls (and those ImageIO requires). Reads the header of a DICOM file up to the pixel data, then the frames:
 * encapsulated frames (JPEG, JPEG 2000, ...) are handed to the ImageIO reader that recognises them (none exists
 * for JPEG lossless: that gives an IIOException); native frames of 8-bit grey or RGB or 16-bit grey samples are
 * read directly. A frame's bytes are located without reading the other frames.
 */
public class DicomImageReader extends ImageReader {

    private static final int ITEM = 0xFFFEE000;
    private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;

    private DicomObject header;
    /** Stream position of the pixel data value, -1 if the file has no pixel data. */
    private long pixelDataStart = -1;
    private boolean encapsulated;
    /** Encapsulated: {offset, length} of each fragment after the Basic Offset Table. */
    private List<long[]> fragments;
    /** Encapsulated: the Basic Offset Table (may be empty). */
    private long[] offsetTable;
    /** Encapsulated: position of the first fragment item after the Basic Offset Table. */
    private long firstFragmentItem;

    public DicomImageReader(ImageReaderSpi spi) {
        super(spi);
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        header = null;
        pixelDataStart = -1;
        fragments = null;
        offsetTable = null;
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        readHeader();
        String frames = header.getString(Tag.NumberOfFrames);
        return frames != null ? Integer.parseInt(frames) : 1;
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        return (int) header.getDouble(Tag.Columns);
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        return (int) header.getDouble(Tag.Rows);
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        if (encapsulated) {
            ImageReader frameReader = frameReader(readBytes(imageIndex, null));
            try {
                return frameReader.getImageTypes(0);
            } finally {
                frameReader.dispose();
            }
        }
        return Collections.singletonList(ImageTypeSpecifier.createFromBufferedImageType(nativeImageType())).iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() throws IOException {
        readHeader();
        return new DicomStreamMetaData(header);
    }

    /** Per-frame metadata is not kept apart from the stream metadata: none. */
    @Override
    public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        return null;
    }

    /**
     * Decodes frame {@code imageIndex} (0-based). The param's options (region, subsampling) are applied by the
     * frame's ImageIO reader for encapsulated frames; native frames are read whole.
     */
    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        byte[] bytes = readBytes(imageIndex, param);
        if (encapsulated) {
            ImageReader frameReader = frameReader(bytes);
            try {
                return frameReader.read(0, param);
            } finally {
                frameReader.dispose();
            }
        }
        return decodeNative(bytes);
    }

    /**
     * The stored bytes of frame {@code imageIndex} (0-based): the compressed frame, or the native samples; always
     * whole, so the param's region options do not apply.
     */
    public byte[] readBytes(int imageIndex, ImageReadParam param) throws IOException {
        checkIndex(imageIndex);
        ImageInputStream in = (ImageInputStream) getInput();
        if (!encapsulated) {
            long frameSize = (long) getWidth(imageIndex) * getHeight(imageIndex) * samplesPerPixel()
                * (bitsAllocated() / 8);
            byte[] frame = new byte[(int) frameSize];
            in.seek(pixelDataStart + imageIndex * frameSize);
            in.readFully(frame);
            return frame;
        }
        indexFragments();
        List<long[]> parts = fragmentsOf(imageIndex);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long[] part : parts) {
            byte[] b = new byte[(int) part[1]];
            in.seek(part[0]);
            in.readFully(b);
            out.write(b);
        }
        return out.toByteArray();
    }

    private void checkIndex(int imageIndex) throws IOException {
        int count = getNumImages(false);
        if (imageIndex < 0 || imageIndex >= count) {
            throw new IndexOutOfBoundsException("Frame " + imageIndex + " of " + count);
        }
    }

    /** Reads the header up to the pixel data and notes where the pixel data starts. */
    private void readHeader() throws IOException {
        if (header != null) {
            return;
        }
        ImageInputStream in = (ImageInputStream) getInput();
        if (in == null) {
            throw new IllegalStateException("No input set");
        }
        in.seek(0);
        DicomInputStream din = new DicomInputStream(new ImageInputStreamAdapter(in));
        din.setHandler(new StopTagInputHandler(Tag.PixelData));
        DicomObject object = din.readDicomObject();
        if (din.tag() == Tag.PixelData) {
            pixelDataStart = in.getStreamPosition();
            encapsulated = din.valueLength() == -1;
        } else {
            throw new IIOException("DICOM file has no pixel data");
        }
        header = object;
    }

    /** Lists the fragment items of encapsulated pixel data (skipping over their values). */
    private void indexFragments() throws IOException {
        if (fragments != null) {
            return;
        }
        ImageInputStream in = (ImageInputStream) getInput();
        ByteOrder saved = in.getByteOrder();
        in.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        try {
            List<long[]> found = new ArrayList<long[]>();
            long[] table = null;
            long position = pixelDataStart;
            while (true) {
                in.seek(position);
                int tag = (in.readUnsignedShort() << 16) | in.readUnsignedShort();
                long length = in.readUnsignedInt();
                if (tag == SEQUENCE_DELIMITATION) {
                    break;
                }
                if (tag != ITEM) {
                    throw new IIOException("Unexpected tag among the pixel data fragments at " + position);
                }
                if (table == null) {
                    table = new long[(int) (length / 4)];
                    for (int i = 0; i < table.length; i++) {
                        table[i] = in.readUnsignedInt();
                    }
                    firstFragmentItem = position + 8 + length;
                } else {
                    found.add(new long[] {position + 8, length});
                }
                position += 8 + length;
            }
            offsetTable = table != null ? table : new long[0];
            fragments = found;
        } finally {
            in.setByteOrder(saved);
        }
    }

    /** The fragments of a frame: by the Basic Offset Table, else one per frame, else all for a single frame. */
    private List<long[]> fragmentsOf(int frame) throws IOException {
        int frames = getNumImages(false);
        if (offsetTable.length > 0) {
            long start = firstFragmentItem + offsetTable[frame];
            long end = frame + 1 < offsetTable.length ? firstFragmentItem + offsetTable[frame + 1] : Long.MAX_VALUE;
            List<long[]> parts = new ArrayList<long[]>();
            for (long[] fragment : fragments) {
                long item = fragment[0] - 8;
                if (item >= start && item < end) {
                    parts.add(fragment);
                }
            }
            return parts;
        }
        if (fragments.size() == frames) {
            return Collections.singletonList(fragments.get(frame));
        }
        if (frames == 1) {
            return fragments;
        }
        throw new IIOException("Cannot tell the " + fragments.size() + " fragments of " + frames
            + " frames apart without a Basic Offset Table");
    }

    /** An ImageIO reader for a compressed frame, with the frame as input. */
    private ImageReader frameReader(byte[] frame) throws IOException {
        ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(frame));
        Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
        while (readers.hasNext()) {
            ImageReader reader = readers.next();
            if (!(reader instanceof DicomImageReader)) {
                reader.setInput(stream, true, true);
                return reader;
            }
        }
        throw new IIOException("No ImageIO reader for the frames of transfer syntax "
            + header.getString(Tag.TransferSyntaxUID));
    }

    private int samplesPerPixel() {
        return header.contains(Tag.SamplesPerPixel) ? (int) header.getDouble(Tag.SamplesPerPixel) : 1;
    }

    private int bitsAllocated() {
        return header.contains(Tag.BitsAllocated) ? (int) header.getDouble(Tag.BitsAllocated) : 8;
    }

    private int nativeImageType() throws IIOException {
        int samples = samplesPerPixel();
        int bits = bitsAllocated();
        if (samples == 1 && bits == 8) {
            return BufferedImage.TYPE_BYTE_GRAY;
        }
        if (samples == 1 && bits == 16) {
            return BufferedImage.TYPE_USHORT_GRAY;
        }
        if (samples == 3 && bits == 8) {
            return BufferedImage.TYPE_INT_RGB;
        }
        throw new IIOException("Native pixel data with " + samples + " samples of " + bits + " bits is not read");
    }

    private BufferedImage decodeNative(byte[] frame) throws IOException {
        int width = getWidth(0);
        int height = getHeight(0);
        int type = nativeImageType();
        BufferedImage image = new BufferedImage(width, height, type);
        int pixels = width * height;
        if (type == BufferedImage.TYPE_BYTE_GRAY) {
            image.getRaster().setDataElements(0, 0, width, height, frame);
        } else if (type == BufferedImage.TYPE_USHORT_GRAY) {
            short[] samples = new short[pixels];
            for (int i = 0; i < pixels; i++) {
                samples[i] = (short) ((frame[2 * i] & 0xFF) | ((frame[2 * i + 1] & 0xFF) << 8));
            }
            image.getRaster().setDataElements(0, 0, width, height, samples);
        } else {
            boolean planar = header.contains(Tag.PlanarConfiguration) && header.getDouble(Tag.PlanarConfiguration) == 1;
            int[] rgb = new int[pixels];
            for (int i = 0; i < pixels; i++) {
                int r = planar ? frame[i] : frame[3 * i];
                int g = planar ? frame[pixels + i] : frame[3 * i + 1];
                int b = planar ? frame[2 * pixels + i] : frame[3 * i + 2];
                rgb[i] = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
            }
            image.setRGB(0, 0, width, height, rgb, 0, width);
        }
        return image;
    }

    /** An InputStream over an ImageInputStream, reading exactly what is asked (mark/reset included). */
    private static final class ImageInputStreamAdapter extends InputStream {

        private final ImageInputStream in;

        ImageInputStreamAdapter(ImageInputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            return in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public synchronized void mark(int readlimit) {
            in.mark();
        }

        @Override
        public synchronized void reset() throws IOException {
            in.reset();
        }
    }
}
