/*
 * Reads slide metadata from the XML text at the start of an image file. read() finds the end
 * marker, parses the bytes from offset 0 up to it as XML, and fills an ImageMetadata with X and Y
 * MPP values from dimension objects and with encoded label and macro pictures from scanned-image
 * objects. read() must run before getSubImage, which decodes the stored Base64 text into a
 * BufferedImage on demand. Each read() call rebuilds the metadata and document from scratch.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IsyntaxMetadataReader {
	private static final Logger logger = Logger.getLogger(IsyntaxMetadataReader.class);
	/**
	 * The offset of this byte sequence is the exclusive end of the range handed to the XML parser.
	 */
	public static final byte[] EOT_MARKER = new byte[] { 0x0D, 0x0A, 0x04 };

	private final File file;
	private ImageMetadata metadata = null;
	private Document document;

	public IsyntaxMetadataReader(File file) {
		this.file = file;
	}

	public ImageMetadata read() throws MScopeException {
		metadata = new ImageMetadata();
		// The marker is found first so the parser sees only the XML part and none of the bytes
		// after it.
		document = parseXml(findEotPosition(file));
		readDimensions();
		readImageData();
		return metadata;
	}

	public BufferedImage getSubImage(SubImageType type) {
		// Precondition: read() must have completed, otherwise there is nothing to decode.
		if (metadata == null) {
			throw new UnsupportedOperationException("Metadata has not been read yet.");
		}
		String imageData;

		switch (type) {
		case MACRO:
			imageData = metadata.getMacroImageData();
			break;
		case LABEL:
			imageData = metadata.getLabelImageData();
			break;
		default:
			throw new IllegalArgumentException("Invalid subimage type: " + type);
		}

		if (imageData == null) { // data has not been read or there is no image data
			return null;
		}

		// Decode failures are logged and returned as null, so callers see the same result as for
		// absent data.
		try {
			return decodeImage(imageData);
		} catch (IOException e) {
			logger.error("An error occured while converting the image data to a BufferedImage.", e);
			return null;
		}
	}

	/**
	 * Base64 text becomes bytes first, then ImageIoUtils turns those bytes into an image.
	 */
	private BufferedImage decodeImage(String base64String) throws IOException {
		BufferedImage image;

		byte[] base64Data = Base64.decodeBase64(base64String);
		image = ImageIoUtils.decode(base64Data);

		return image;
	}

	private void readImageData() {
		// Each matched element's Attribute descendants are scanned; the one named
		// PIM_DP_IMAGE_TYPE gives the kind and PIM_DP_IMAGE_DATA the encoded picture, both taken
		// from the first child's text.
		List<Node> imageDataNodes = XmlUtils.findNodes(document, "DataObject", "ObjectType", "DPScannedImage");
		for (Node objectNode : imageDataNodes) {
			if (objectNode.getNodeType() == Node.ELEMENT_NODE) {
				String imageType = null;
				String imageData = null;
				Element objectElement = (Element) objectNode;
				NodeList attributeElements = objectElement.getElementsByTagName("Attribute");
				for (int i = 0; i < attributeElements.getLength(); i++) {
					Node attrNode = attributeElements.item(i);
					if (XmlUtils.hasAttributeValue(attrNode, "Name", "PIM_DP_IMAGE_TYPE")) {
						imageType = attrNode.getFirstChild().getNodeValue();
					} else if (XmlUtils.hasAttributeValue(attrNode, "Name", "PIM_DP_IMAGE_DATA")) {
						imageData = attrNode.getFirstChild().getNodeValue();
					}
				}

				// Objects with no data, or with a type other than LABELIMAGE or MACROIMAGE in any
				// case, are ignored; when two objects share a type, the later one wins.
				if (imageData != null) {
					if ("LABELIMAGE".equalsIgnoreCase(imageType)) {
						metadata.setLabelImageData(imageData);
					} else if ("MACROIMAGE".equalsIgnoreCase(imageType)) {
						metadata.setMacroImageData(imageData);
					}
				}
			}
		}
	}

	private void readDimensions() {
		// Dimensions named x or y in any case set mppX and mppY; other names and dimensions
		// without a value are skipped and leave the 0 default.
		List<Node> dimensionNodes = XmlUtils.findNodes(document, "DataObject", "ObjectType", "UFSImageDimension");
		List<ImageDimension> dimensions = parseDimensions(dimensionNodes);
		for (ImageDimension dimension : dimensions) {
			if ("x".equalsIgnoreCase(dimension.getName())) { // x = horizontal = mppX
				Double value = dimension.getValue();
				if (value != null) {
					metadata.setMppX(value);
				}
			} else if ("y".equalsIgnoreCase(dimension.getName())) { // y = vertical = mppY
				Double value = dimension.getValue();
				if (value != null) {
					metadata.setMppY(value);
				}
			}
		}

		fillMissingMpp();
	}

	private void fillMissingMpp() {
		// Zero means not found, so X 0.25 with Y 0 gives 0.25 for both; when both are 0 they stay
		// 0 and only a warning is logged.
		if (metadata.getMppX() == 0 && metadata.getMppY() == 0) {
			logger.warn("No mpp values found.");
		} else if (metadata.getMppX() == 0) { // no x value found, copy from y value
			logger.warn("No X dimension found for mpp. Copying Y value into X");
			metadata.setMppX(metadata.getMppY());
		} else if (metadata.getMppY() == 0) { // no y value found, copy from x value
			logger.warn("No Y dimension found for mpp. Copying X value into Y");
			metadata.setMppY(metadata.getMppX());
		}
	}

	/**
	 * Builds one ImageDimension per element even when its name or value attribute is missing, so
	 * the caller must handle nulls.
	 */
	private List<ImageDimension> parseDimensions(List<Node> dimensionNodes) {
		List<ImageDimension> dimensions = new ArrayList<>();
		for (Node dimensionNode : dimensionNodes) {
			if (dimensionNode.getNodeType() == Node.ELEMENT_NODE) {
				ImageDimension dimension = new ImageDimension();
				Element dimensionElement = (Element) dimensionNode;
				NodeList attributeElements = dimensionElement.getElementsByTagName("Attribute");
				for (int i = 0; i < attributeElements.getLength(); i++) {
					Node attrNode = attributeElements.item(i);
					if (XmlUtils.hasAttributeValue(attrNode, "Name", "UFS_IMAGE_DIMENSION_NAME")) {
						dimension.setName(attrNode.getFirstChild().getNodeValue());
					} else if (XmlUtils.hasAttributeValue(attrNode, "Name", "UFS_IMAGE_DIMENSION_UNIT")) {
						String unit = attrNode.getFirstChild().getNodeValue();
						// Any unit other than MicroMeter, compared without case, stops the whole
						// read with an unchecked UnsupportedOperationException rather than an
						// MScopeException.
						if (!unit.equalsIgnoreCase("MicroMeter")) {
							throw new UnsupportedOperationException(
									"We only supports MicroMeter units in the isyntax xml");
						}
					} else if (XmlUtils.hasAttributeValue(attrNode, "Name", "UFS_IMAGE_DIMENSION_SCALE_FACTOR")) {
						String value = attrNode.getFirstChild().getNodeValue();
						try {
							dimension.setValue(Double.valueOf(value));
						} catch (NumberFormatException e) {
							// A non-numeric scale factor stops parsing with
							// IllegalArgumentException quoting the bad text.
							throw new IllegalArgumentException("Value '" + value + "' cannot be converted to a double.");
						}
					}
				}
				dimensions.add(dimension);
			}
		}

		return dimensions;
	}

	private Document parseXml(Long xmlEndOffset) throws MScopeException {
		FileChannel channel = null;
		try {
			channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);
			// Streams bytes from 0 up to, but not including, the marker offset.
			ChannelInputStream channelStream = new ChannelInputStream(channel, 0, xmlEndOffset);
			return XmlUtils.parse(channelStream);
		} catch (IOException e) {
			logger.error("Error while reading " + file.getAbsolutePath(), e);
			throw new MScopeException(e);
		} catch (ParserConfigurationException | SAXException e) {
			logger.error("Error while parsing " + file.getAbsolutePath(), e);
			throw new MScopeException(e);
		} finally {
			// The channel is closed on every path, parse failures included.
			closeChannel(channel);
		}
	}

	private void closeChannel(Channel channel) {
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			logger.error("Unable to close file for " + file.getAbsolutePath());
		}
	}

	private Long findEotPosition(File file) throws MScopeException {
		// A result of -1 means the marker was absent, which becomes an MScopeException naming the
		// file.
		Long eotOffset = new ByteSequenceFinder().find(file, EOT_MARKER);
		if (eotOffset.equals(-1L)) {
			String absolutePath = file.getAbsolutePath();
			throw new MScopeException("Unable to find EOT marker, is this an iSyntax file? " + absolutePath);
		}

		logger.debug("Found EOT position at " + eotOffset);
		return eotOffset;
	}
}
