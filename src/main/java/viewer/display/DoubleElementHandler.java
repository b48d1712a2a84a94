package viewer.display;

import com.quatetix.mscope.common.Callback;

/**
 * Reads the text of an element as a decimal number.
 */
class DoubleElementHandler extends ElementHandler {

    private final StringBuilder text = new StringBuilder();

    DoubleElementHandler(String elementName, Callback<Double> callback, ParseListener listener) {
        super(elementName, callback, listener);
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        text.append(chars, start, length);
    }

    /**
     * @throws IncompleteDataException when the element holds no number
     */
    @Override
    protected Object buildValue() {
        String value = text.toString().trim();
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new IncompleteDataException("Not a number: '" + value + "'");
        }
    }
}
