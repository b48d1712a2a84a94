// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.data.DicomElement}: only the members mScope calls.
 * One data element (little endian): a value, a sequence of items (VR SQ), or the fragments of encapsulated
 * pixel data (the first fragment being the Basic Offset Table).
 */
public class DicomElement {

    /** Text VRs whose value is one string, backslashes included. */
    private static final List<String> SINGLE_TEXT = Arrays.asList("LT", "ST", "UT", "UR");
    /** Text VRs that may hold several values separated by backslashes. */
    private static final List<String> MULTI_TEXT =
        Arrays.asList("AE", "AS", "CS", "DA", "DS", "DT", "IS", "LO", "PN", "SH", "TM", "UI", "UC");
    /** Text VRs written in the specific character set (the others are plain ASCII). */
    private static final List<String> CHARSET_TEXT = Arrays.asList("LO", "LT", "PN", "SH", "ST", "UT", "UC");

    private final int tag;
    private final String vr;
    private final byte[] value;
    private final List<Object> items;
    /** The object holding this element (whose character set the items inherit). */
    DicomObject owner;

    /** An element with a value. */
    public DicomElement(int tag, String vr, byte[] value) {
        this.tag = tag;
        this.vr = vr;
        this.value = value;
        this.items = null;
    }

    /** An element with items: DicomObjects if {@code vr} is SQ, else pixel data fragments. */
    public DicomElement(int tag, String vr) {
        this.tag = tag;
        this.vr = vr;
        this.value = null;
        this.items = new ArrayList<Object>();
    }

    public int tag() {
        return tag;
    }

    public boolean hasItems() {
        return items != null;
    }

    public boolean hasDicomObjects() {
        return items != null && "SQ".equals(vr);
    }

    public int countItems() {
        return items != null ? items.size() : 0;
    }

    public DicomObject getDicomObject(int index) {
        return (DicomObject) items.get(index);
    }

    public byte[] getFragment(int index) {
        return (byte[]) items.get(index);
    }

    /** Adds an item to a sequence. */
    public void addDicomObject(DicomObject item) {
        item.parent = owner;
        items.add(item);
    }

    /** Adds a pixel data fragment. */
    public void addFragment(byte[] fragment) {
        items.add(fragment);
    }

    /** The raw value bytes (null for an element with items). */
    public byte[] getBytes() {
        return value;
    }

    /** The first value as a string (null for an element with items or without value). */
    public String getString(Charset cs, boolean cache) {
        String[] values = getStrings(cs, cache);
        return values != null && values.length > 0 ? values[0] : null;
    }

    /**
     * All values as strings: text values split at backslashes and trimmed, binary values as numbers;
     * none for an empty value.
     * Values are converted on each call ({@code cache} is not needed).
     */
    public String[] getStrings(Charset cs, boolean cache) {
        if (value == null) {
            return null;
        }
        if (value.length == 0) {
            return new String[0];
        }
        if (isText()) {
            Charset charset = CHARSET_TEXT.contains(vr) && cs != null ? cs : StandardCharsets.ISO_8859_1;
            String text = new String(value, charset);
            if (SINGLE_TEXT.contains(vr)) {
                return new String[] {trimEnd(text)};
            }
            String[] parts = text.split("\\\\", -1);
            for (int i = 0; i < parts.length; i++) {
                parts[i] = trimEnd(parts[i]).trim();
            }
            return parts;
        }
        double[] numbers = getDoubles();
        String[] out = new String[numbers.length];
        boolean integral = !("FL".equals(vr) || "FD".equals(vr) || "OF".equals(vr) || "OD".equals(vr));
        for (int i = 0; i < numbers.length; i++) {
            out[i] = integral ? Long.toString((long) numbers[i]) : Double.toString(numbers[i]);
        }
        return out;
    }

    public boolean isEmpty() {
        return items != null ? items.isEmpty() : value.length == 0;
    }

    /** All values as numbers, or null for an element with items ({@code cache} is not needed). */
    public double[] getDoubles(boolean cache) {
        return value != null ? getDoubles() : null;
    }

    /** The first value as a float, 0 if there is none. */
    public float getFloat(boolean cache) {
        double[] values = getDoubles(cache);
        return values != null && values.length > 0 ? (float) values[0] : 0;
    }

    /** All values as numbers (text values parsed). */
    double[] getDoubles() {
        if (isText()) {
            String[] strings = getStrings(null, false);
            double[] out = new double[strings.length];
            for (int i = 0; i < strings.length; i++) {
                out[i] = Double.parseDouble(strings[i]);
            }
            return out;
        }
        ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        String kind = binaryKind();
        int size = "B".equals(kind) ? 1 : "US".equals(kind) || "SS".equals(kind) ? 2
            : "FD".equals(kind) || "SV".equals(kind) || "UV".equals(kind) ? 8 : 4;
        double[] out = new double[value.length / size];
        for (int i = 0; i < out.length; i++) {
            if ("B".equals(kind)) {
                out[i] = in.get() & 0xFF;
            } else if ("US".equals(kind)) {
                out[i] = in.getShort() & 0xFFFF;
            } else if ("SS".equals(kind)) {
                out[i] = in.getShort();
            } else if ("UL".equals(kind)) {
                out[i] = in.getInt() & 0xFFFFFFFFL;
            } else if ("SL".equals(kind)) {
                out[i] = in.getInt();
            } else if ("FL".equals(kind)) {
                out[i] = in.getFloat();
            } else if ("FD".equals(kind)) {
                out[i] = in.getDouble();
            } else {
                out[i] = in.getLong();
            }
        }
        return out;
    }

    /** Whether the value is text: a text VR, or an unknown VR (implicit data) that holds printable text. */
    private boolean isText() {
        if (SINGLE_TEXT.contains(vr) || MULTI_TEXT.contains(vr)) {
            return true;
        }
        if (!"UN".equals(vr) || value.length == 0) {
            return false;
        }
        for (byte b : value) {
            if ((b < 0x20 || b > 0x7E) && b != 0 && b != '\n' && b != '\r' && b != '\t') {
                return false;
            }
        }
        return true;
    }

    /** How a binary value is laid out: a numeric VR, or B (bytes) for OB and unknown odd-sized values. */
    private String binaryKind() {
        if ("OW".equals(vr) || "US".equals(vr)) {
            return "US";
        }
        if ("OL".equals(vr) || "UL".equals(vr) || "AT".equals(vr)) {
            return "UL";
        }
        if ("OF".equals(vr) || "FL".equals(vr)) {
            return "FL";
        }
        if ("OD".equals(vr) || "FD".equals(vr)) {
            return "FD";
        }
        if ("SS".equals(vr) || "SL".equals(vr) || "SV".equals(vr) || "UV".equals(vr) || "OV".equals(vr)) {
            return "OV".equals(vr) ? "UV" : vr;
        }
        if ("UN".equals(vr)) {
            return value.length % 4 == 0 ? "UL" : value.length % 2 == 0 ? "US" : "B";
        }
        return "B";
    }

    private static String trimEnd(String s) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == '\0')) {
            end--;
        }
        return s.substring(0, end);
    }
}
