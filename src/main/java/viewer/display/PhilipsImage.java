/*
 * Reads Philips TIFF slides, which FACTORY2 recognises by "DataObject" in the first directory's
 * description tag (270). While directories are scanned, getDirectoryScale reads each description.
 * XML descriptions fill in metadata, the acquisition date and the resolution. "level" descriptions
 * may set the magnification. Label and Macro directories get the markers -1 and -2. registerLayer
 * keeps layers of type -1 and -2 as label and macro sub-images instead of pyramid layers. After
 * the layers are finished, each layer's resolution is derived from its size relative to the full
 * image.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer.TiffFormat;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer.TiffOpener;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils.ImageType;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PhilipsImage extends TiffVirtualImage implements SubImageProvider {
	
	private static final Logger LOG = Logger.getLogger(PhilipsImage.class);

	private VirtualImage label = null;
	private VirtualImage macro = null;
	private Date acquisitionDate;	

	//========================================
	// Construction
	//----------------------------------------
	
	private PhilipsImage() {
		// Enforce use of factory
	}
	
	//========================================
	// Public accessors 
	//----------------------------------------
	
	@Override
	public void close() throws IOException {
		// Sub-images are closed and nulled before the base image, so a second close does not close
		// them again.
		if (label != null) {
			label.close();
			label = null;
		}
		if (macro != null) {
			macro.close();
			macro = null;
		}
		super.close();
	}
	
	@Override
	protected double getDownsampleFactor(FullVirtualImage image) {
		try {
			// The width and height ratios are added and rounded before halving, so the result is a
			// multiple of 0.5. For example, 3.9 + 4.0 = 7.9 rounds to 8, giving 4.0. Any failure
			// to read sizes is rethrown unchecked.
			return Math.round((double) getWidth() / image.getWidth() + (double) getHeight() / image.getHeight()) / 2.0D;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected int getDirectoryScale(TIFFDirectory2GB directory, int index) {
		int scale = 1;//Not sub-sampled
		final TIFFField descriptionField = directory.getField(270);
		// A directory with no description falls through every branch and keeps scale 1.
		final String description = descriptionField != null ? descriptionField.getAsString(0) : "";

		if (description.startsWith("<?xml")) {
			parseXmlDescription(description);
		}
		else if (description.startsWith("level")) {
			// The description is split on whitespace or '='. For example, "level=1 mag=20" gives
			// ["level","1","mag","20"], and level 1 then sets the magnification to 40.
			final String[] parts = description.split("[\\s=]");
			int level = 0;
			if (parts.length > 1) {
				level = Integer.parseInt(parts[1]);
			}
			if (parts.length > 3) {
				final double magnification = Double.parseDouble(parts[3]);
				if (level == 1) {
					setMagnification(2 * (int)magnification);
				}
			}
		}
		else if (description.startsWith("Label")) {
			scale = -1;
		}
		else if (description.startsWith("Macro")) {
			scale = -2;
		}
		return scale;
	}
	
	@Override
	protected void registerLayer(TiffLayer layer, TIFFDirectory2GB directory, int scale, int layerType, 
			ParameterBlock parameters) {
		// Types -1 and -2 are wrapped as single-layer sub-images, type 2 is dropped, and every
		// other type joins the pyramid.
		if (layerType == -1) {
			label = new LabelImage(layer);
		}
		else if (layerType == -2) {
			macro = new LabelImage(layer);
		}
		else if (layerType != 2) {
			super.registerLayer(layer, directory, scale, layerType, parameters);
		}
	}
	
	@Override
	protected void finishLayers() throws MScopeException, IOException {
		// Runs after the superclass so that layers is fully populated. For example, a base
		// resolution of 0.25 and a layer half the full size give 0.5.
		super.finishLayers();
		for (AbstractLayerImage layer : layers.values()) {
			layer.setResolution(getResolution() * (((double) getWidth() / layer.getWidth() + (double) getHeight() / layer.getHeight()) / 2.0));
		}
	}
	
	private void parseXmlDescription(String description) {
		try {
			final SAXBuilder reader = new SAXBuilder();
			// Do not resolve external entities or DTDs named in the file's description
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Text after the last '>' is cut off before parsing.
			final Document doc = reader.build(new StringReader(description.substring(0, description.lastIndexOf(">") + 1)));
			final Element entry = doc.getRootElement();
			for (Object n : entry.getChildren()) {
				final Element node = (Element)n;
				// The prefixes stripped below are 6 characters ("DICOM_") and 8 characters
				// ("PIIM_DP_") long.
				String name = node.getAttribute("Name").getValue();
				if (!name.contains("PIM_DP_SCANNED_IMAGES")) {
					// Remove common XML dump prefix
					if (name.startsWith("DICOM_")) {
						name = name.substring(6);
					}
					else if (name.startsWith("PIIM_DP_")) {
						name = name.substring(8);
					}
					if (name.equalsIgnoreCase("ACQUISITION_DATETIME")) {
						DateFormat ddf = new SimpleDateFormat("yyyyMMddHHmmss.000000"); 
						// A parse with ParsePosition yields null on a mismatch, leaving
						// getAcquisitionDate to fall back to the superclass.
						acquisitionDate =  ddf.parse(node.getValue(), new ParsePosition(0));
					}
					addMetadata(name, node.getValue());
					LOG.info("Attribute (" + name + "): " + node.getValue());
				}
				else {
					findPixelSpacing(node);
				}
			}
		} catch (Exception e) {
			// Any failure, including a child without a Name attribute, ends the loop, and the
			// entries already added remain.
			LOG.error("Unable to parse description xml", e);
		}		
	}
	
	/**
	 * Descends through non-Attribute elements and stops at the first DICOM_PIXEL_SPACING found in
	 * a branch.
	 */
	private void findPixelSpacing(Element entry) {
		for (Object n : entry.getChildren()) {
			final Element node = (Element)n;
			if (!"Attribute".equalsIgnoreCase(node.getName())) {
				findPixelSpacing(node);
				continue;
			}
			String name = node.getAttribute("Name").getValue();
			if ("DICOM_PIXEL_SPACING".equalsIgnoreCase(name)) {
				LOG.info("DICOM_PIXEL_SPACING: " + node.getValue());
				// Takes the first non-empty piece among the first two quote-split parts. For
				// example, "\"0.000227\" \"0.000227\"" gives "0.000227". DICOM pixel spacing is in
				// millimetres, so scaling by 1000 gives 0.227 in micrometres.
				String[] pixels = node.getValue().split("\"");
				if (pixels.length > 0) {
					String value = pixels[0];
					if (value.length() < 1 && pixels.length > 1) {
						value = pixels[1];
					}
					if (value.length() > 1) {
						setResolution(Double.parseDouble(value) * 1000);
					}
				}
				return;
			}
		}
	}
	
	//========================================
	// Abstract accessor implementations
	//----------------------------------------
	
	@Override
	public Date getAcquisitionDate() {
		return acquisitionDate != null ? acquisitionDate : super.getAcquisitionDate();
	}	
	
	@Override
	public String getFormatName() throws MScopeException {
		return ImageType.PHILIPS.getFormat();
	}
	
	@Override
	public String getImageId() throws MScopeException {
		return ImageType.PHILIPS.getManufacturer();
	}
	
	@Override
	public VirtualImage getSubImage(SubImageType imageType) 
			throws IllegalArgumentException, MScopeException {
		switch (imageType) {
	    case LABEL:
	    	// A missing sub-image of a known type is an MScopeException, while any other type is
	    	// an IllegalArgumentException.
	    	if (label == null) {
	    		throw new MScopeException("Image has no label sub-image");
	    	}
	    	return label;
	    case MACRO:
	    	if (macro == null) {
	    		throw new MScopeException("Image has no macro sub-image");
	    	}
	    	return macro;
	    default:
	    	throw new IllegalArgumentException("Invalid image identifier");
		}
	}	
	
	@Override
	public Collection<SubImageType> getSubImageTypes() {
		// The macro is listed before the label, and the list is empty when neither was registered.
		final List<SubImageType> list = new ArrayList<SubImageType>();
		if (macro != null) {
			list.add(SubImageType.MACRO);
		}
		if (label != null) {
			list.add(SubImageType.LABEL);
		}
		return list;
	}

	//========================================
	// Auxiliary
	//----------------------------------------	
	
	public static class LabelImage extends AbstractLayeredImage {
		
		private FullVirtualImage image;
		
		/**
		 * Wraps one full-resolution image as a single-layer image. resolveLayer accepts only image
		 * 0, layer 0.
		 */
		LabelImage(FullVirtualImage image) {
			this.image = image;
			try {
				setDimensions(image.getWidth(), image.getHeight());
			} catch (Exception e) {
				// Dimensions are left unset
			}
		}

		@Override
		public String getFormatName() throws MScopeException {
			return ImageType.PHILIPS.getFormat();
		}
		
		@Override
		public String getImageId() throws MScopeException {
			return ImageType.PHILIPS.getManufacturer();
		}
		
		@Override
		public String getName(boolean html) throws MScopeException, IOException {
			return "Label Image";
		}

		@Override
		public int getLayerCount(int level) {
			return 1;
		}
		
		@Override
		public FullVirtualImage resolveLayer(LevelIndex layerId) 
				throws IOException, LevelIndexException {
			if (layerId.getImageIndex() != 0 || layerId.getLayer() != 0) {
				throw new LevelIndexException("Invalid layer number: " + layerId);
			}
			return image;
		}		
	}
	
	//========================================
	// Image opener
	//----------------------------------------	
	
	/**
	 * Format factory recognising Philips TIFF images by their description tag.
	 */
	public static TiffFormat FACTORY2 = new TiffOpener() {
		
		@Override
		public boolean accepts(Iterable<TIFFDirectory2GB> dirList) {
			// Only the first directory is inspected, and a file without directories is rejected.
			final TIFFDirectory2GB dir = CollectionUtils.first(dirList);
			if (dir == null) {//No directories in file
				return false;
			}
			final TIFFField field = dir.getField(270);//Description
			
			return field != null && 
					DATA_OBJECT_PATTERN.matcher(field.getAsString(0)).find();
		}
		
		@Override
		protected TiffVirtualImage createImage() {
			return new PhilipsImage();
		}

	};

	//========================================
	// Constants
	//----------------------------------------	
	
	private static final Pattern DATA_OBJECT_PATTERN = Pattern.compile("DataObject");

}
