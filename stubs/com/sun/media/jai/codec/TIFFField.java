// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package com.sun.media.jai.codec;

/**
 * Stand-in for JAI's {@code com.sun.media.jai.codec.TIFFField}: only the members mScope calls.
 * One field (tag, type, values) of a TIFF image file directory. The values are held as an array whose
 * element type follows the TIFF type: byte[] (BYTE, SBYTE, UNDEFINED), String[] (ASCII), char[] (SHORT),
 * short[] (SSHORT), long[] (LONG), int[] (SLONG), long[][2] (RATIONAL), int[][2] (SRATIONAL), float[] (FLOAT),
 * double[] (DOUBLE). Asking for a value in a form that the type does not hold throws ClassCastException.
 */
public class TIFFField {

    public static final int TIFF_BYTE = 1;
    public static final int TIFF_ASCII = 2;
    public static final int TIFF_SHORT = 3;
    public static final int TIFF_LONG = 4;
    public static final int TIFF_RATIONAL = 5;
    static final int TIFF_SBYTE = 6;
    public static final int TIFF_UNDEFINED = 7;
    static final int TIFF_SSHORT = 8;
    static final int TIFF_SLONG = 9;
    static final int TIFF_SRATIONAL = 10;
    static final int TIFF_FLOAT = 11;
    static final int TIFF_DOUBLE = 12;

    private final int tag;
    private final int type;
    private final int count;
    private final Object data;

    /**
     * @param tag the tag number
     * @param type the TIFF type (1 to 12)
     * @param count the number of values (for ASCII: the number of strings)
     * @param data the values, an array of the type's form (see the class comment)
     */
    public TIFFField(int tag, int type, int count, Object data) {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.data = data;
    }

    public int getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    /** BYTE, SBYTE and UNDEFINED values. */
    public byte[] getAsBytes() {
        return (byte[]) data;
    }

    /** SHORT (unsigned 16-bit) values. */
    public char[] getAsChars() {
        return (char[]) data;
    }

    /** SSHORT values. */
    public short[] getAsShorts() {
        return (short[]) data;
    }

    /** LONG (unsigned 32-bit) values. */
    public long[] getAsLongs() {
        return (long[]) data;
    }

    /** Value {@code index} of a BYTE, SBYTE, UNDEFINED, SHORT, SSHORT or SLONG field. */
    public int getAsInt(int index) {
        switch (type) {
            case TIFF_BYTE:
            case TIFF_UNDEFINED:
                return ((byte[]) data)[index] & 0xFF;
            case TIFF_SBYTE:
                return ((byte[]) data)[index];
            case TIFF_SHORT:
                return ((char[]) data)[index];
            case TIFF_SSHORT:
                return ((short[]) data)[index];
            case TIFF_SLONG:
                return ((int[]) data)[index];
            default:
                throw new ClassCastException("TIFF type " + type + " of tag " + tag + " is not an int");
        }
    }

    /** Value {@code index} of an integer field (BYTE to SLONG, LONG included). */
    public long getAsLong(int index) {
        if (type == TIFF_LONG) {
            return ((long[]) data)[index];
        }
        return getAsInt(index);
    }

    public float getAsFloat(int index) {
        return (float) getAsDouble(index);
    }

    /** Value {@code index} of any numeric field; rationals are divided out. */
    public double getAsDouble(int index) {
        switch (type) {
            case TIFF_LONG:
                return ((long[]) data)[index];
            case TIFF_FLOAT:
                return ((float[]) data)[index];
            case TIFF_DOUBLE:
                return ((double[]) data)[index];
            case TIFF_RATIONAL:
                long[] r = ((long[][]) data)[index];
                return (double) r[0] / r[1];
            case TIFF_SRATIONAL:
                int[] s = ((int[][]) data)[index];
                return (double) s[0] / s[1];
            default:
                return getAsInt(index);
        }
    }

    /** RATIONAL value {@code index} as {numerator, denominator}. */
    public long[] getAsRational(int index) {
        return ((long[][]) data)[index];
    }

    /** All RATIONAL values. */
    public long[][] getAsRationals() {
        return (long[][]) data;
    }

    /** SRATIONAL value {@code index} as {numerator, denominator}. */
    public int[] getAsSRational(int index) {
        return ((int[][]) data)[index];
    }

    /** ASCII string {@code index} (an ASCII field holds the NUL-separated strings). */
    public String getAsString(int index) {
        return ((String[]) data)[index];
    }
}
