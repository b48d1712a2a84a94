/*
 * Default Tile behaviour for tiles that hold encoded bytes: the encoded data is the raw data, no
 * offset is reported, and asking for a decoded image fails.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.MScopeException;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

public abstract class AbstractTileResult implements Tile {

	/**
	 * (-1,-1) means no offset. VirtualTileSource compares against this point and then leaves the
	 * result's offsets unset.
	 */
	private static final Point noOffset = new Point(-1,-1);

	@Override
	public Point getOffset() {
		return noOffset;
	}

	@Override
	public byte[] getEncodedData() throws IOException, MScopeException {
		return getRawData();
	}

	@Override
	public boolean isEncoded() {
		return true;
	}

	@Override
	public BufferedImage getImage() throws IOException, MScopeException {
		throw new MScopeException("Only valid for uncompressed image ");
	}

}
