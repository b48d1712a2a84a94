package viewer.display;

import com.quatetix.mscope.common.Callback;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler of one element of an SCN document: it reads the element (attaching the handlers of the child
 * elements it cares for to the parse listener), and when the element ends, builds its value, detaches itself and
 * hands the value to its callback.
 */
abstract class ElementHandler extends DefaultHandler {

    private final String elementName;
    private final Callback<?> callback;
    protected final ParseListener listener;

    /**
     * @param elementName the name of the element handled
     * @param callback receives the value built from the element
     * @param listener the document handler that the handlers of nested elements are attached to
     */
    ElementHandler(String elementName, Callback<?> callback, ParseListener listener) {
        this.elementName = elementName;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * @return the value of the element, built from what was read of it
     */
    protected abstract Object buildValue();

    @Override
    @SuppressWarnings("unchecked")
    public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
        if (elementName.equals(qName)) {
            Object value;
            try {
                value = buildValue();
            } catch (IncompleteDataException e) {
                throw new SAXException("Invalid <" + elementName + "> element: " + e.getMessage(), e);
            }
            listener.complete();
            ((Callback<Object>) callback).onValue(value);
        }
    }
}
