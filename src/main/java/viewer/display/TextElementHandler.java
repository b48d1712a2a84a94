package viewer.display;

import com.quatetix.mscope.common.Callback;

/**
 * Reads the text of an element that may run over several lines as one line: each run of white space becomes one
 * space, leading and trailing white space is dropped.
 */
class TextElementHandler extends ElementHandler {

    private final StringBuilder text = new StringBuilder();

    TextElementHandler(String elementName, Callback<String> callback, ParseListener listener) {
        super(elementName, callback, listener);
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        text.append(chars, start, length);
    }

    @Override
    protected Object buildValue() {
        return text.toString().trim().replaceAll("\\s+", " ");
    }
}
