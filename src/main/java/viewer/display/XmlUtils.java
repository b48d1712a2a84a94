package viewer.display;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.quatetix.mscope.common.media.MScopeException;

/**
 * Reads XML slide descriptions (Motic, Philips iSyntax headers): parsing, XPath look-ups and attribute values.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Parses an XML document (external DTDs are not loaded).
     */
    public static Document parse(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setXIncludeAware(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(in);
    }

    /**
     * @return the result of the expression on the item
     * @throws MScopeException when the expression finds nothing
     */
    public static Object evaluate(XPathExpression expression, Object item, QName returnType)
        throws XPathExpressionException, MScopeException {
        Object result = expression.evaluate(item, returnType);
        if (result == null) {
            throw new MScopeException("XML element not found: " + expression);
        }
        return result;
    }

    /**
     * @throws MScopeException when the attribute is missing or no integer
     */
    public static int getIntAttribute(NamedNodeMap attributes, String name) throws MScopeException {
        String value = getAttribute(attributes, name);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new MScopeException("XML attribute " + name + " is not an integer: " + value, e);
        }
    }

    /**
     * @throws MScopeException when the attribute is missing or no number
     */
    public static double getDoubleAttribute(NamedNodeMap attributes, String name) throws MScopeException {
        String value = getAttribute(attributes, name);
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new MScopeException("XML attribute " + name + " is not a number: " + value, e);
        }
    }

    private static String getAttribute(NamedNodeMap attributes, String name) throws MScopeException {
        Node attribute = attributes != null ? attributes.getNamedItem(name) : null;
        if (attribute == null) {
            throw new MScopeException("XML attribute missing: " + name);
        }
        return attribute.getNodeValue();
    }

    /**
     * @return the elements of the given name (anywhere in the document) whose attribute has the given value
     */
    public static List<Node> findNodes(Document document, String elementName, String attributeName,
                                       String attributeValue) {
        List<Node> found = new ArrayList<Node>();
        NodeList elements = document.getElementsByTagName(elementName);
        for (int i = 0; i < elements.getLength(); i++) {
            Node element = elements.item(i);
            if (hasAttributeValue(element, attributeName, attributeValue)) {
                found.add(element);
            }
        }
        return found;
    }

    /**
     * @return whether the node has the attribute with the given value
     */
    public static boolean hasAttributeValue(Node node, String attributeName, String value) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) {
            return false;
        }
        Node attribute = attributes.getNamedItem(attributeName);
        return attribute != null && value.equals(attribute.getNodeValue());
    }
}
