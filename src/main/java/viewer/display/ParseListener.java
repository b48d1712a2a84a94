package viewer.display;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The document handler of a SAX parse that hands the events on to a stack of element handlers: an element
 * handler attaches the handler of a child element, and reports its own element complete at its end.
 */
public interface ParseListener {

    /**
     * Makes the handler receive the events until it is complete.
     */
    void attach(DefaultHandler handler);

    /**
     * Called by the current handler at the end of its element: the events go back to the handler before it.
     */
    void complete();
}
