package viewer.display;

import com.quatetix.mscope.common.Callback;

/**
 * Reads the text of an element as a string, without leading and trailing white space.
 */
class StringElementHandler extends ElementHandler {

    private final StringBuilder text = new StringBuilder();

    StringElementHandler(String elementName, Callback<String> callback, ParseListener listener) {
        super(elementName, callback, listener);
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        text.append(chars, start, length);
    }

    @Override
    protected Object buildValue() {
        return text.toString().trim();
    }
}
