package viewer.display;

import org.xml.sax.Attributes;

/**
 * Reads typed values from the attributes of an XML element; an attribute that is absent or empty reads as null.
 */
final class AttributeParser {

    private AttributeParser() {
    }

    /**
     * @return the integer value of the attribute, or null when the element has no such attribute
     * @throws NumberFormatException when the attribute is not an integer
     */
    static Integer readInteger(String name, Attributes attributes) {
        String value = attributes.getValue(name);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return Integer.valueOf(value.trim());
    }

    /**
     * @return the boolean value of the attribute ("true" or "1" read as true), or null when the element has no
     *         such attribute
     */
    static Boolean readBoolean(String name, Attributes attributes) {
        String value = attributes.getValue(name);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String trimmed = value.trim();
        return Boolean.valueOf("true".equalsIgnoreCase(trimmed) || "1".equals(trimmed));
    }
}
