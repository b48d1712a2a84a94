/*
 * Produces tiles of a lower-resolution level by reading the tile with the same coordinate from
 * another LayerTileSource, decoding it with ImageIO and shrinking it by a fixed factor.
 * AbstractTileGenerator then re-encodes the result as JPEG.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class ScalingTileGenerator extends AbstractTileGenerator
{
	private final LayerTileSource source;
	private final double scale;

	public ScalingTileGenerator(LayerTileSource source, double scale)
	{
		this.source = source;
		this.scale = scale;
	}

	@Override
	protected BufferedImage renderImage(TileCoordinate tileCoord)
			throws IOException, TileIndexException, LevelIndexException,
			MScopeException
	{
		Tile sourceTile;
		BufferedImage scaledTile;

		sourceTile = source.getTile(tileCoord);
		BufferedImage origImg = ImageIO.read(new ByteArrayInputStream(
				sourceTile.getRawData()));
		// The target size is the source size times the factor, rounded, so a 512 by 512 tile at
		// 0.5 becomes 256 by 256.
		scaledTile = ImageScaler.downscaleToFit(
				(int) Math.round(origImg.getWidth() * scale),
				(int) Math.round(origImg.getHeight() * scale), origImg);

		return scaledTile;
	}

	@Override
	public boolean canGenerate(TileCoordinate tileCoord)
	{
		// Coordinates map one to one onto the source, so a tile is available exactly when the
		// source has it.
		return source.hasTile(tileCoord);
	}

	@Override
	public String toString()
	{
		StringBuilder b;

		b = new StringBuilder();
		b.append("ScalingTileGenerator { ").append(source.toString())
				.append(", ").append("scale factor: ").append(scale)
				.append(" }");

		return b.toString();
	}
}
