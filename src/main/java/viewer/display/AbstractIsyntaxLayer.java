/*
 * Base class for the layers of an IsyntaxImage that sets what every such layer shares: a white
 * background colour and an edge value of 0 on north, west, south and east.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;

import java.awt.Color;
import java.io.IOException;

public abstract class AbstractIsyntaxLayer extends AbstractLayerImage implements BackgroundColorLayer {
	/**
	 * Passes each argument unchanged to the superclass and only wraps the layer number in a
	 * LevelIndex.
	 */
	protected AbstractIsyntaxLayer(final int layerNum, final int fullWidth, final int fullHeight, final int tileWidth, final int tileHeight, final float borderLeft, final float borderTop) throws MScopeException, IOException {
		super(LevelIndex.of(layerNum), fullWidth, fullHeight, tileWidth, tileHeight, borderLeft, borderTop);
	}

	@Override
	public Color backgroundColor() {
		return Color.white;
	}

	@Override
	public int getNorth() {
		return 0;
	}

	@Override
	public int getWest() {
		return 0;
	}

	@Override
	public int getSouth() {
		return 0;
	}

	@Override
	public int getEast() {
		return 0;
	}
}
