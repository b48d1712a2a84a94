/*
 * Shared base for virtual images. It holds size, bounds, resolution, magnification, metadata and
 * capabilities, tracks an open flag, and builds a description of the slide's images and layers the
 * first time it is asked for. createSlideSpec calls createImageSpec and then populateSpec, which
 * makes one layer collection and fills it through populateLayers; subclasses override these hooks
 * for more layers or images. The result is cached until resetSlideSpec, and getLevel, getTileGrid,
 * getPhysicalSlide and isFlat all read it. getTile resolves the tile's layer key through the
 * abstract resolveLayer and asks that layer for the tile.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.MutablePhysicalSlideImpl;
import viewer.display.PhysicalImageImpl;
import viewer.display.PhysicalImageView;
import viewer.display.PhysicalLayerImpl;
import viewer.display.PhysicalSlideView;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.SlideCapability;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractVirtualImage implements PyramidLevelImage {

	private static final Logger logger = Logger.getLogger(AbstractVirtualImage.class);

	protected int width;
	protected int height;
	protected Rectangle bounds;
	private boolean open;
	protected double pixelSize = 0.0;
	protected int opticalMagnification;
	private java.util.List<NamedValue> properties = new ArrayList<NamedValue>();
	/**
	 * Built lazily by getSlideSpec and cleared only by resetSlideSpec.
	 */
	private PhysicalSlideView slideSpecCache = null;
	protected ZLevelType zLevelType; // if equal to null, we use
																		// ZLevelType.DEFAULT

	// Capabilities of this image:
	private final java.util.List<SlideCapability> capabilities = new LinkedList<SlideCapability>();

	public AbstractVirtualImage() {
		// Only capabilities whose isDefault is true are added.
		for (SlideCapability c : SlideCapability.values())
			if (c.isDefault())
				capabilities.add(c);
	}

	public AbstractVirtualImage(int width, int height) throws MScopeException, IOException {
		// Unlike the no-argument constructor, this one adds no default capabilities.
		setDimensions(width, height);
	}

	@Override
	public String toString() {
		// getName failures are logged and an empty string is returned, so toString itself never
		// throws.
		try {
			return getName(true);
		} catch (MScopeException e) {
			logger.error("", e);
		} catch (IOException e) {
			logger.error("", e);
		}
		return "";
	}

	@Override
	public final boolean isOpen() {
		return open;
	}

	@Override
	public void open() throws MScopeException, IOException {
		// Opening twice throws, while close accepts an image that is not open.
		if (open)
			throw new MScopeException("Can not open " + "image '" + this + "', because it is already open!");
		open = true;
	}

	@Override
	public void close() throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Closing " + "image '" + this + "'...");
			if (!open)
				logger.debug("Can not close " + "image '" + this + "', because it is not open!");
		}
		// The flag is cleared in every case; a close without open is only noted at debug level.
		open = false;
	}

	public void setDimensions(int width, int height) throws IOException, MScopeException {
		this.width = width;
		this.height = height;
		// Bounds always start at the origin and match the new size.
		bounds = new Rectangle(0, 0, width, height);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public double getResolution() {
		return pixelSize;
	}

	@Override
	public int getMagnification() {
		return opticalMagnification;
	}

	public void setResolution(double res) {
		this.pixelSize = res;
	}

	public void setMagnification(int magnification) {
		this.opticalMagnification = magnification;
	}

	@Override
	public abstract String getName(boolean includeFormat) throws MScopeException, IOException;

	protected abstract FullVirtualImage resolveLayer(LevelIndex index) throws LevelIndexException, IOException, MScopeException;

	protected void addCapability(SlideCapability capability) {
		capabilities.add(capability);
	}

	public void addMetadata(String key, String value) {
		// Values that TextUtils.isEmpty reports as empty are not stored, so a blank value never
		// reaches getMetadata.
		if (!TextUtils.isEmpty(value))
			properties.add(new ImmutableNameValuePair(key, value));
	}

	@Override
	public java.util.List<NamedValue> getMetadata() {
		return Collections.unmodifiableList(properties);
	}

	public void addProperties(List<NamedValue> mdValue) {
		// Adds the list as given, without the emptiness check of addMetadata.
		properties.addAll(mdValue);
	}

	/**
	 * @return true iff the format name of this image equals the given name,
	 *         ignoring case
	 */
	@Override
	public boolean hasAssociatedImage(String name) throws MScopeException {
		// Compares only against this image's own format name.
		return getFormatName().equalsIgnoreCase(name);
	}

	public String getClassName() throws MScopeException {
		return this.getClass().toString();
	}

	/** Treat missing or 0 magnification as digital */
	protected MagnificationType getMagnificationType() {
		return getMagnification() > 0 ? MagnificationType.OPTICAL : MagnificationType.DIGITAL;
	}

	/* If null, use the default */
	protected ZLevelType getZLevelType() {
		return zLevelType != null ? zLevelType : ZLevelType.DEFAULT;
	}

	protected MutablePhysicalSlideImpl createImageSpec() {
		try {
			return new MutablePhysicalSlideImpl(getMagnificationType(), getZLevelType(), new ImageSize(getWidth(), getHeight()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Add properties to the spec. Default is to add a single image:
	protected void populateSpec(MutablePhysicalSlideImpl slideSpec) {
		// The single collection is created for image index 0.
		PhysicalImageImpl layerCollection = createLayerCollection(0);
		populateLayers(layerCollection);

		// General assumption is just 1 image unless specified otherwise:
		slideSpec.addImage(layerCollection);
	}

	protected PhysicalImageImpl createLayerCollection(int imageIndex) {
		return new PhysicalImageImpl();
	}

	/** The magnification of the lowest (full resolution) layer: the optical magnification, or 1 if there is none. */
	protected double getBottomMagnification() {
		return getMagnification() > 0 ? getMagnification() : 1.0D;
	}

	protected void populateLayers(PhysicalImageImpl layerCollection) {
		try {
			// A TiledImageInfo supplies its tile columns and rows; any other image counts as one
			// tile the size of the whole image.
			ImageSize tileSize = this instanceof TiledImageInfo
					? new ImageSize(((TiledImageInfo) this).getTileColumns(), ((TiledImageInfo) this).getTileRows())
					: new ImageSize(getWidth(), getHeight());

			// The one layer is full size, so its downsample is 1.0 and it carries the bottom
			// magnification.
			layerCollection.addLayer(new PhysicalLayerImpl(
					new ImageSize(getWidth(), getHeight()), tileSize,
					getBottomMagnification(),
					1.0D,
					getResolution()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected PhysicalSlideView createSlideSpec() {
		MutablePhysicalSlideImpl spec = createImageSpec();
		populateSpec(spec);
		return spec;
	}

	public PhysicalSlideView getSlideSpec() {
		// Built once and reused. Changes to size, resolution or layers after the first call are
		// not seen until resetSlideSpec clears the cache.
		if (slideSpecCache == null)
			slideSpecCache = createSlideSpec();
		return slideSpecCache;
	}

	@Override
	public PhysicalSlideView getTileGrid() {
		return getSlideSpec();
	}

	@Override
	public PhysicalSlide getLevel(PhysicalLayerIndex index) throws LevelIndexException {
		PhysicalSlideView slideSpec = getSlideSpec();
		// The index's level is used as the image index into the slide spec.
		final int imageIndex = index.getLevel();
		final int layerIndex = index.getLayer();

		// For example, with 1 image, index 1 is rejected, and so is any negative index.
		if (imageIndex < 0 || imageIndex >= slideSpec.getImageCount())
			throw new LevelIndexException("Slide only has " + slideSpec.getImageCount()
					+ " images, " + imageIndex + " is not a valid index");
		final PhysicalImageView layers = slideSpec.getImage(imageIndex);
		if (layerIndex < 0 || layerIndex >= layers.getLayerCount())
			throw new LevelIndexException("Image " + imageIndex + " only has " + layers.getLayerCount()
					+ " layers, " + layerIndex + " is not a valid index");
		// The layer is cast to PhysicalSlide, so the layers in the spec must be of that type.
		return (PhysicalSlide) layers.getLayer(index.getLayer());
	}

	@Override
	public Tile getTile(TileIndex index) throws LevelIndexException, MScopeException, IOException, TileIndexException {
		// The tile's layer key is turned into a LevelIndex, and the resolved layer serves the
		// tile.
		return resolveLayer(new LevelIndex(index.getLayerKey())).getTile(index);
	}

	/**
	 * Reset the cached slide spec.
	 */
	public void resetSlideSpec() {
		slideSpecCache = null;
	}

	@Override
	public PhysicalSlideView getPhysicalSlide() {
		return getSlideSpec();
	}

	@Override
	public boolean isFlat() {
		// A closed image reports false without building the spec.
		if (isOpen()) {
			PhysicalSlideView slide = getSlideSpec();
			// Flat only when there is exactly one image with exactly one layer.
			return (slide.getImageCount() == 1) && (slide.getImage(0).getLayerCount() == 1);
		} else
			return false;
	}

}
