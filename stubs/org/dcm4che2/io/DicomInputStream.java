// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.data.Tag;
import org.dcm4che2.util.TagUtils;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.io.DicomInputStream}: only the members mScope calls.
 * Parses a DICOM Part 10 file: the 128-byte preamble and "DICM" (a stream without them is read as a bare
 * data set), the file meta information (group 0002, explicit VR little endian), then the data set in explicit
 * or implicit VR little endian as its transfer syntax says, with sequences and items of defined or undefined
 * length and the fragments of encapsulated pixel data. Big endian and deflated data sets are not read.
 */
public class DicomInputStream extends FilterInputStream {

    private static final String IMPLICIT_VR_LE = "1.2.840.10008.1.2";
    private static final String EXPLICIT_VR_BE = "1.2.840.10008.1.2.2";
    private static final String DEFLATED_LE = "1.2.840.10008.1.2.1.99";

    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_DELIMITATION = 0xFFFEE00D;
    private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    private static final long UNDEFINED_LENGTH = 0xFFFFFFFFL;

    /** Explicit VRs with a 2-byte reserved field and a 4-byte length. */
    private static final List<String> LONG_VRS =
        Arrays.asList("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");

    private StopTagInputHandler handler;
    private DicomObject fileMetaInformation;
    private boolean metaRead;
    private boolean explicitVR = true;
    /** Bytes read so far. */
    private long pos;
    /** Set when a tag could not be read because the stream ended. */
    private boolean atEnd;
    /** The last element header read. */
    private int tag;
    private String vr;
    private long valueLength;

    public DicomInputStream(File file) throws IOException {
        this(new BufferedInputStream(new FileInputStream(file)));
    }

    /** Reads from the stream (wrapped in a buffer unless it supports mark/reset, which the parser uses). */
    public DicomInputStream(InputStream in) {
        super(in.markSupported() ? in : new BufferedInputStream(in));
    }

    /** Makes parsing stop at the handler's stop tag, before that element's value. */
    public void setHandler(StopTagInputHandler handler) {
        this.handler = handler;
    }

    /** The tag of the last element header read (that of the stop tag's element, if parsing stopped there). */
    public int tag() {
        return tag;
    }

    /** The value length of the last element header read, -1 if undefined. */
    public int valueLength() {
        return valueLength == UNDEFINED_LENGTH ? -1 : (int) valueLength;
    }

    /** Reads the file meta information (group 0002); null if the stream has none. */
    public DicomObject readFileMetaInformation() throws IOException {
        if (metaRead) {
            return fileMetaInformation;
        }
        metaRead = true;
        byte[] preamble = new byte[132];
        in.mark(132);
        int n = readUpTo(preamble);
        if (n == 132 && preamble[128] == 'D' && preamble[129] == 'I' && preamble[130] == 'C'
            && preamble[131] == 'M') {
            pos = 132;
        } else {
            in.reset();
        }
        byte[] head = peek(6);
        if (head == null || head[0] != 2 || head[1] != 0) {
            explicitVR = head != null && isVR(head);
            return null;
        }
        DicomObject meta = new DicomObject();
        explicitVR = true;
        while (true) {
            in.mark(4);
            int next = readTag();
            if (atEnd || (next >>> 16) != 2) {
                in.reset();
                pos -= atEnd ? 0 : 4;
                atEnd = false;
                break;
            }
            readHeaderRest(next);
            meta.add(new DicomElement(next, vr, readValue(valueLength)));
        }
        fileMetaInformation = meta;
        String ts = meta.getString(Tag.TransferSyntaxUID);
        if (EXPLICIT_VR_BE.equals(ts) || DEFLATED_LE.equals(ts)) {
            throw new IOException("Transfer syntax " + ts + " is not read (little endian only)");
        }
        if (ts != null) {
            explicitVR = !IMPLICIT_VR_LE.equals(ts);
        } else {
            head = peek(6);
            explicitVR = head != null && isVR(head);
        }
        return meta;
    }

    /**
     * Reads the data set, up to the end of the stream or to the handler's stop tag. The elements of the file
     * meta information are included.
     */
    public DicomObject readDicomObject() throws IOException {
        DicomObject meta = readFileMetaInformation();
        DicomObject dataset = new DicomObject();
        if (meta != null) {
            for (Iterator<DicomElement> it = meta.iterator(); it.hasNext();) {
                dataset.add(it.next());
            }
        }
        readItem(dataset, -1, 0);
        return dataset;
    }

    /** Reads the elements of a data set or item of the given length (-1: up to its end mark or the stream's end). */
    private void readItem(DicomObject obj, long length, int level) throws IOException {
        long end = length < 0 ? -1 : pos + length;
        while (end < 0 || pos < end) {
            int t = readTag();
            if (atEnd) {
                if (level == 0 && end < 0) {
                    return;
                }
                throw new EOFException("DICOM stream ends inside an item");
            }
            if (t == ITEM_DELIMITATION) {
                readUInt();
                return;
            }
            readHeaderRest(t);
            if (handler != null && handler.stopsAt(t, level)) {
                return;
            }
            if (valueLength == UNDEFINED_LENGTH && t == Tag.PixelData) {
                DicomElement fragments = new DicomElement(t, vr);
                obj.add(fragments);
                readFragments(fragments);
            } else if ("SQ".equals(vr) || valueLength == UNDEFINED_LENGTH
                || (!explicitVR && "UN".equals(vr) && valueLength >= 8 && nextIsItem())) {
                DicomElement sequence = new DicomElement(t, "SQ");
                obj.add(sequence);
                readSequence(sequence, valueLength, level);
            } else {
                obj.add(new DicomElement(t, vr, readValue(valueLength)));
            }
        }
    }

    private void readSequence(DicomElement sequence, long length, int level) throws IOException {
        long end = length == UNDEFINED_LENGTH ? -1 : pos + length;
        while (end < 0 || pos < end) {
            int t = readTag();
            if (atEnd) {
                throw new EOFException("DICOM stream ends inside a sequence");
            }
            long itemLength = readUInt();
            if (t == SEQUENCE_DELIMITATION) {
                return;
            }
            if (t != ITEM) {
                throw new IOException("Unexpected tag " + TagUtils.toString(t) + " in a sequence");
            }
            DicomObject item = new DicomObject();
            sequence.addDicomObject(item);
            readItem(item, itemLength == UNDEFINED_LENGTH ? -1 : itemLength, level + 1);
        }
    }

    private void readFragments(DicomElement pixelData) throws IOException {
        while (true) {
            int t = readTag();
            if (atEnd) {
                throw new EOFException("DICOM stream ends inside the pixel data fragments");
            }
            long length = readUInt();
            if (t == SEQUENCE_DELIMITATION) {
                return;
            }
            if (t != ITEM) {
                throw new IOException("Unexpected tag " + TagUtils.toString(t) + " among the pixel data fragments");
            }
            pixelData.addFragment(readValue(length));
        }
    }

    /** Reads the VR (explicit VR, else from the dictionary) and the value length of the element's header. */
    private void readHeaderRest(int t) throws IOException {
        tag = t;
        if (explicitVR) {
            byte[] b = readBytes(2);
            vr = new String(b, "ISO-8859-1");
            if (LONG_VRS.contains(vr)) {
                readBytes(2);
                valueLength = readUInt();
            } else {
                byte[] l = readBytes(2);
                valueLength = (l[0] & 0xFF) | ((l[1] & 0xFF) << 8);
            }
        } else {
            vr = ElementDictionary.vrOf(t);
            valueLength = readUInt();
        }
    }

    /** Reads a tag; sets {@link #atEnd} instead if the stream has ended. */
    private int readTag() throws IOException {
        byte[] b = new byte[4];
        int n = readUpTo(b);
        if (n == 0) {
            atEnd = true;
            return 0;
        }
        if (n < 4) {
            throw new EOFException("DICOM stream ends inside a tag");
        }
        pos += 4;
        return ((b[1] & 0xFF) << 24) | ((b[0] & 0xFF) << 16) | ((b[3] & 0xFF) << 8) | (b[2] & 0xFF);
    }

    private long readUInt() throws IOException {
        byte[] b = readBytes(4);
        return (b[0] & 0xFFL) | ((b[1] & 0xFFL) << 8) | ((b[2] & 0xFFL) << 16) | ((b[3] & 0xFFL) << 24);
    }

    private byte[] readValue(long length) throws IOException {
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException("DICOM value too large: " + length + " bytes");
        }
        return readBytes((int) length);
    }

    private byte[] readBytes(int length) throws IOException {
        byte[] b = new byte[length];
        if (readUpTo(b) < length) {
            throw new EOFException("DICOM stream ends inside a value");
        }
        pos += length;
        return b;
    }

    /** Whether an item tag follows (implicit VR data with a sequence of defined length). */
    private boolean nextIsItem() throws IOException {
        byte[] b = peek(4);
        return b != null && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF && b[2] == 0x00 && b[3] == (byte) 0xE0;
    }

    /** The next bytes of the stream, left unread; null if fewer remain. */
    private byte[] peek(int count) throws IOException {
        byte[] b = new byte[count];
        in.mark(count);
        int n = readUpTo(b);
        in.reset();
        return n == count ? b : null;
    }

    /** Whether bytes 4-5 of an element header look like an explicit VR (two upper-case letters). */
    private static boolean isVR(byte[] header) {
        return header[4] >= 'A' && header[4] <= 'Z' && header[5] >= 'A' && header[5] <= 'Z';
    }

    private int readUpTo(byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int count = in.read(b, n, b.length - n);
            if (count < 0) {
                break;
            }
            n += count;
        }
        return n;
    }
}
