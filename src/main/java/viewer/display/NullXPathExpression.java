/*
 * An XPathExpression whose evaluate overloads all return null, whatever the input. A single shared
 * INSTANCE lets code hold an expression object where no real query applies.
 */
package viewer.display;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;

public class NullXPathExpression implements XPathExpression {
  /**
   * This returns null even when NODESET or BOOLEAN is requested, so callers must check for null
   * before casting.
   */
  @Override
  public Object evaluate(Object item, QName returnType) throws XPathExpressionException {
    return null;
  }
  
  @Override
  public String evaluate(Object item) throws XPathExpressionException {
    return null;
  }
  
  @Override
  public Object evaluate(InputSource source, QName returnType) throws XPathExpressionException {
    return null;
  }
  
  @Override
  public String evaluate(InputSource source) throws XPathExpressionException {
    return null;
  }
  
  public static final XPathExpression INSTANCE = new NullXPathExpression();
}
