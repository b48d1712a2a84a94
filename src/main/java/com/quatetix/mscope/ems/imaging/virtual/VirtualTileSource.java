/*
 * Adapts a virtual image to the display's tile source. loadTile fetches the tile and either
 * decodes its encoded bytes or takes its image directly. The result is composed against the
 * layer's description into an RGB image, and any real offset is copied onto it. isAvailable treats
 * any failure while fetching as not available.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.ImageRenderer;
import viewer.display.TileComposer;
import viewer.display.TileSource;

import com.quatetix.mscope.imaging.decoding.DecoderChain;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.tile.ImageTile;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class VirtualTileSource implements TileSource {

	private VirtualImage virtualImage;

	public VirtualTileSource(VirtualImage virtualImage) {
		this.virtualImage = virtualImage;
	}

	@Override
	public ImageTile loadTile(TileIndex index) throws Exception {
		// Stays null when the image has no tile at this index.
		ImageTile result = null;

		Tile tile = virtualImage.getTile(index);
		if (tile != null) {
			BufferedImage img = null;
			if (tile.isEncoded()) // encoded data
			{
				byte[] data = tile.getRawData();
				// With null or empty encoded data, img stays null, and an ImageTile with a null
				// image is still returned below.
				if (data != null && data.length > 0) {
					img = TileComposer.composeTile(DecoderChain.decodeBytes(data),
							virtualImage.getLevel(new PhysicalLayerIndex(index.getLayerKey().getImageId(), index.getLayerKey().getLayerId())), bufferedImageFactory);
				}
			} else {
				img = TileComposer.composeTile(tile.getImage(), virtualImage.getLevel(new PhysicalLayerIndex(index.getLayerKey().getImageId(), index.getLayerKey().getLayerId())),
						bufferedImageFactory);
			}

			result = new ImageTile(index, img);
			Point offset = tile.getOffset();
			// (-1,-1) is the no-offset marker from AbstractTileResult, so such tiles keep their
			// default offsets.
			if (offset != null && !offset.equals(new Point(-1, -1))) {
				result.setOffsetX(offset.x);
				result.setOffsetY(offset.y);
			}
		}
		return result;
	}

	@Override
	public boolean isAvailable(TileIndex index) {
		try
		{
			// The whole tile is fetched just to test for null.
			return virtualImage.getTile(index) != null;
		}
		catch(Exception err)
		{
			return false;
		}
	}

	/**
	 * Full tiles are made as opaque RGB images, and thumbnails as ARGB so they keep an alpha
	 * channel.
	 */
	private static final ImageRenderer bufferedImageFactory = new ImageRenderer() {

		@Override
		public BufferedImage renderImage(int width, int height) {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}

		@Override
		public BufferedImage renderThumbnail(int width, int height) {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
	};

}
