/*
 * SAX handler that forwards every start, end and character event to whichever handler is on top of
 * a stack. A root handler, pushed at document start, looks at the scn element's xmlns and pushes
 * the scene handler for that format. Nested handlers then push their children through attach and
 * remove themselves through complete. The scene handler's callback stores the parsed collection,
 * which getResult returns after parsing.
 */
package viewer.display;

import com.quatetix.mscope.common.Callback;
import viewer.display.CollectionInfo;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Scene;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SCN Document handler.
 */
public class ScnDocumentHandler extends DefaultHandler implements ParseListener {

    /**
     * Only the top handler sees events, so attach and complete calls must stay balanced for events
     * to reach the right element's handler.
     */
    private Stack<DefaultHandler> handlers = new Stack<DefaultHandler>();
    private CollectionInfo result;

    public ScnDocumentHandler() {
        super();
    }

    @Override
    public void startDocument() throws SAXException {
        handlers.push(new RootHandler());
    }

    @Override
    public void attach(DefaultHandler handler) {
        handlers.push(handler);
    }

    @Override
    public void complete() {
        // Pops whatever is on top, so it must be called by the handler that is currently on top.
        handlers.pop();
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
        handlers.peek().startElement(namespaceUri, localName, qName, attributes);
    }

    @Override
    public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
        handlers.peek().endElement(namespaceUri, localName, qName);
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        handlers.peek().characters(chars, start, length);
    }

    private class RootHandler extends DefaultHandler {

        @Override
        public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
            if ("scn".equals(qName)) {
                String xmlns = attributes.getValue("xmlns");
                // The namespace is matched by suffix only; a scn element with any other xmlns, or
                // none, pushes nothing, so the root keeps receiving events and the result stays
                // null.
                if (xmlns != null && xmlns.endsWith("/scn/2010/10/01")) {
                    handlers.push(new SceneHandler2(attributes, new Callback<Scene>() {

                        @Override
                        public void onValue(Scene result) {
                            ScnDocumentHandler.this.result = (CollectionInfo) result;
                        }

                    }, ScnDocumentHandler.this));
                } else if (xmlns != null && xmlns.endsWith("/scn/2010/03/10")) {
                    handlers.push(new SceneHandler(attributes, new Callback<CollectionInfo>() {

                        @Override
                        public void onValue(CollectionInfo result) {
                            ScnDocumentHandler.this.result = result;
                        }

                    }, ScnDocumentHandler.this));
                }
            }
        }
    }

    /**
     * Null until a scene handler's callback fires.
     */
    public CollectionInfo getResult() {
        return result;
    }
}
