/*
 * Base for an image made of exactly one layer. It keeps the layer's LevelIndex, a tile grid size
 * and two float values that are reported as the X and Y scale. resolveLayer accepts only its own
 * layerId and answers with this object, and the layer count is fixed at 1, so lookups through the
 * layer path always end on this image. Both the format name and the image id come from the LAYER
 * image type.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.IOException;

public abstract class AbstractLayerImage extends AbstractVirtualImage implements FullVirtualImage {

	protected int layerWidth;
	protected int layerHeight;
	protected LevelIndex layerId;
	/**
	 * Plain floats starting at 0; they are what getScaleX and getScaleY return.
	 */
	float offsetX = 0.0f;
	float offsetY = 0.0f;


	protected AbstractLayerImage() {}

	public AbstractLayerImage(LevelIndex layerId, int width, int height, int tileWidth, int tileHeight, float offsetX,
			float offsetY) throws MScopeException, IOException {
		super(width, height);
		// The tileWidth and tileHeight arguments are stored here and are what getTileColumns and
		// getTileRows report.
		this.layerWidth = tileWidth;
		this.layerHeight = tileHeight;
		this.layerId = layerId;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public int getTileColumns() {
		return layerWidth;
	}

	@Override
	public int getTileRows() {
		return layerHeight;
	}

	public void setLayerId(LevelIndex layerId) {
		this.layerId = layerId;
	}

	public LevelIndex getLayerId() {
		return layerId;
	}

	/**
	 * Unlike setDimensions, this changes only width; bounds and any cached slide spec keep their
	 * old values.
	 */
	public void setWidth(int width) {
		this.width = width;
	}


	public void setHeight(int height) {
		this.height = height;
	}


	public void setLayerWidth(int tileWidth) {
		this.layerWidth = tileWidth;
	}

	public void setLayerHeight(int tileHeight) {
		this.layerHeight = tileHeight;
	}

	@Override
	public float getScaleX() {
		// Returns the offset set by the constructor or setOffsetX; AbstractLayeredImage truncates
		// it to an int for the layer's scaled width.
		return offsetX;
	}

	@Override
	public float getScaleY(){
		return offsetY;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}


	@Override
	public String getFormatName() throws MScopeException {
		return VirtualImageUtils.ImageType.LAYER.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.LAYER.getManufacturer();
	}

	@Override
	public FullVirtualImage resolveLayer(LevelIndex index) throws LevelIndexException {
		// Any index other than this image's own layerId is rejected with LevelIndexException.
		if (!layerId.equals(index))
			throw new LevelIndexException("Image only has 1 layer");
		return this;
	}

  @Override
  public int getLayerCount(int imageIndex) {
    // Always 1, whatever imageIndex is passed.
    return 1;
  }

}
