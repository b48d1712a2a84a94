/*
 * Extracts slide geometry and scan settings from Motic XML documents with XPath. Expressions are
 * compiled once in a static block and reused. parseImageMatrix reads the first ImageMatrix
 * element's size, tile size and per-layer scales, and parseProperty reads the first Property
 * element's objective and scale. Each value comes from the value attribute of a named child
 * element, and the results are returned in small holders with final fields.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import viewer.display.NullXPathExpression;
import viewer.display.XmlUtils;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class MoticXmlParser {

    private static final Logger LOG = Logger.getLogger(MoticImage.class);
    private static final XPath xpath = XPathFactory.newInstance().newXPath();
    /**
     * Null-expression placeholders keep these fields non-null if compilation in the static block
     * fails, and that failure is only logged.
     */
    private static XPathExpression imageMatrixExpr = NullXPathExpression.INSTANCE;
    private static XPathExpression propertyExpr = NullXPathExpression.INSTANCE;

    private static XPathExpression layerCountExpr = NullXPathExpression.INSTANCE;
    private static XPathExpression widthExpr = NullXPathExpression.INSTANCE;
    private static XPathExpression heightExpr = NullXPathExpression.INSTANCE;
    private static XPathExpression cellWidthExpr = NullXPathExpression.INSTANCE;
    private static XPathExpression cellHeightExpr = NullXPathExpression.INSTANCE;

    private static XPathExpression scanObjectiveExpr = NullXPathExpression.INSTANCE;
    private static XPathExpression scaleExpr = NullXPathExpression.INSTANCE;

    static {
        try {
            imageMatrixExpr = xpath.compile("//ImageMatrix");
            propertyExpr = xpath.compile("//Property");

            // Child paths are relative, so each is evaluated against a context node found earlier;
            // Scale is shared by the Property element and by each Layer element.
            layerCountExpr = xpath.compile("LayerCount");
            widthExpr = xpath.compile("Width");
            heightExpr = xpath.compile("Height");
            cellWidthExpr = xpath.compile("CellWidth");
            cellHeightExpr = xpath.compile("CellHeight");

            scanObjectiveExpr = xpath.compile("ScanObjective");
            scaleExpr = xpath.compile("Scale");
        } catch (XPathExpressionException ex) {
            LOG.error(ex);
        }
    }

    /**
     * Reads geometry relative to the first ImageMatrix element found anywhere in the document.
     * Errors from XPath or attribute parsing propagate to the caller.
     */
    static ImageMatrixInfo parseImageMatrix(Document doc) throws XPathExpressionException, MScopeException, IOException {

        XPathExpression rootMatrixExpr = imageMatrixExpr;
        XPathExpression rootLayerCountExpr = layerCountExpr;
        XPathExpression rootWidthExpr = widthExpr;
        XPathExpression rootHeightExpr = heightExpr;
        XPathExpression rootCellWidthExpr = cellWidthExpr;
        XPathExpression rootCellHeightExpr = cellHeightExpr;
        XPathExpression rootScaleExpr = scaleExpr;

        Node imageMatrix = (Node) XmlUtils.evaluate(rootMatrixExpr, doc, XPathConstants.NODE);
        // Each field reads an integer from the child's value attribute, so a Width child with
        // value 40000 gives 40000.
        int layerCount = XmlUtils.getIntAttribute(((Node) XmlUtils.evaluate(rootLayerCountExpr, imageMatrix, XPathConstants.NODE)).getAttributes(), "value");
        int width = XmlUtils.getIntAttribute(((Node) XmlUtils.evaluate(rootWidthExpr, imageMatrix, XPathConstants.NODE)).getAttributes(), "value");
        int height = XmlUtils.getIntAttribute(((Node) XmlUtils.evaluate(rootHeightExpr, imageMatrix, XPathConstants.NODE)).getAttributes(), "value");
        int cellWidth = XmlUtils.getIntAttribute(((Node) XmlUtils.evaluate(rootCellWidthExpr, imageMatrix, XPathConstants.NODE)).getAttributes(), "value");
        int cellHeight = XmlUtils.getIntAttribute(((Node) XmlUtils.evaluate(rootCellHeightExpr, imageMatrix, XPathConstants.NODE)).getAttributes(), "value");
        // One slot per declared layer; a negative LayerCount makes this allocation throw
        // NegativeArraySizeException.
        double[] scales = new double[layerCount];

        for (int i = 0; i < layerCount; i++) {
            // Layer elements are named by position, so LayerCount 3 looks up Layer0, Layer1 and
            // Layer2. This expression is compiled on each pass rather than cached.
            Node layerNode = (Node) XmlUtils.evaluate(xpath.compile("Layer" + i), imageMatrix, XPathConstants.NODE);
            scales[i] = XmlUtils.getDoubleAttribute(((Node) XmlUtils.evaluate(rootScaleExpr, layerNode, XPathConstants.NODE)).getAttributes(), "value");
        }

        return new ImageMatrixInfo(width, height, cellWidth, cellHeight, scales);
    }

    static ObjectiveScaleInfo parseProperty(Document doc) throws XPathExpressionException, MScopeException {

        XPathExpression rootPropertyExpr = propertyExpr;
        XPathExpression rootScanObjectiveExpr = scanObjectiveExpr;
        XPathExpression rootScaleExpr = scaleExpr;

        // Only the first Property element in document order is read.
        Node property = (Node) XmlUtils.evaluate(rootPropertyExpr, doc, XPathConstants.NODE);
        int objective = XmlUtils.getIntAttribute(((Node) XmlUtils.evaluate(rootScanObjectiveExpr, property, XPathConstants.NODE)).getAttributes(), "value");
        double scale = XmlUtils.getDoubleAttribute(((Node) XmlUtils.evaluate(rootScaleExpr, property, XPathConstants.NODE)).getAttributes(), "value");
        return new ObjectiveScaleInfo(objective, scale);
    }

    /**
     * Full image size, tile size and per-level scales, where scales[i] belongs to element Layer i.
     */
    static class ImageMatrixInfo {

        final int width;
        final int height;
        final int cellWidth;
        final int cellHeight;
        /**
         * Stored as passed, without a copy.
         */
        final double[] scales;

        private ImageMatrixInfo(int width, int height, int cellWidth, int cellHeight, double[] scales) {
            this.width = width;
            this.height = height;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            this.scales = scales;
        }
    }

    /**
     * Scan objective and base scale from the property document.
     */
    static class ObjectiveScaleInfo {

        final int objective;
        final double scale;

        ObjectiveScaleInfo(int objective, double scale) {
            this.objective = objective;
            this.scale = scale;
        }
    }

}
