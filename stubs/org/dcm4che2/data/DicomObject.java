// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.data.DicomObject}: only the members mScope calls.
 * A DICOM data set (or sequence item): its elements in tag order.
 */
public class DicomObject {

    private final Map<Integer, DicomElement> elements = new TreeMap<Integer, DicomElement>(
        new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compareUnsigned(a, b);
            }
        });
    /** The data set that holds this item, null for a top-level data set. */
    DicomObject parent;

    /** Adds (or replaces) an element. */
    public void add(DicomElement element) {
        element.owner = this;
        elements.put(element.tag(), element);
    }

    public DicomElement get(int tag) {
        return elements.get(tag);
    }

    public boolean contains(int tag) {
        return elements.containsKey(tag);
    }

    /** The elements in ascending tag order. */
    public Iterator<DicomElement> iterator() {
        return elements.values().iterator();
    }

    /** The first value of the element as a string, or null if absent. */
    public String getString(int tag) {
        DicomElement element = get(tag);
        return element != null ? element.getString(getSpecificCharacterSet(), false) : null;
    }

    /** The first value of the element as a number, 0 if absent. */
    public double getDouble(int tag) {
        double[] values = getDoubles(tag);
        return values != null && values.length > 0 ? values[0] : 0;
    }

    /** All values of the element as numbers, or null if absent. */
    public double[] getDoubles(int tag) {
        DicomElement element = get(tag);
        return element != null && element.getBytes() != null ? element.getDoubles() : null;
    }

    /** The first value of the element as an int, or the default if absent. */
    public int getInt(int tag, int defaultValue) {
        double[] values = getDoubles(tag);
        return values != null && values.length > 0 ? (int) values[0] : defaultValue;
    }

    /** The first value of the element as a float, 0 if absent. */
    public float getFloat(int tag) {
        return (float) getDouble(tag);
    }

    /**
     * The character set of the text values (Specific Character Set (0008,0005), inherited by items):
     * UTF-8 for ISO_IR 192, GB18030 for GB18030, else ISO-8859-1 (which covers the default repertoire).
     */
    public Charset getSpecificCharacterSet() {
        DicomElement element = get(Tag.SpecificCharacterSet);
        if (element == null) {
            return parent != null ? parent.getSpecificCharacterSet() : StandardCharsets.ISO_8859_1;
        }
        String name = element.getString(StandardCharsets.ISO_8859_1, false);
        if ("ISO_IR 192".equals(name)) {
            return StandardCharsets.UTF_8;
        }
        if ("GB18030".equals(name)) {
            return Charset.forName("GB18030");
        }
        return StandardCharsets.ISO_8859_1;
    }

    /** The dictionary name of the tag, or {@link ElementDictionary#getUnkown()}. */
    public String nameOf(int tag) {
        return ElementDictionary.nameOf(tag);
    }
}
