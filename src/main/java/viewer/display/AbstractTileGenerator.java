/*
 * Turns a rendered image into a Tile. Subclasses supply canGenerate and renderImage, and getTile
 * checks the coordinate, renders the image, encodes it as JPEG in memory and wraps the bytes in a
 * tile result. Index failures pass through as TileIndexException; any other failure becomes an
 * MScopeException naming the coordinate.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

abstract class AbstractTileGenerator implements TileGenerator
{
	@Override
	public Tile getTile(TileCoordinate tileCoord)
		throws MScopeException, TileIndexException
	{
		try
		{
			BufferedImage img;

			// Checked before rendering, so an out-of-range coordinate is reported as an index
			// error rather than as a rendering failure.
			if (!canGenerate(tileCoord))
			{
				throw new TileIndexException(
					"Tile Generator: " + toString() + " cannot generate tile for coordinate: " +
					TextUtils.describe(tileCoord));
			}

			img = renderImage(tileCoord);

			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ImageIO.write(img, "jpeg", byteOut);

			return new AbstractTileResult()
			{
				@Override
				public byte[] getRawData() throws IOException, MScopeException
				{
					return byteOut.toByteArray();
				}
			};
		}
		catch (TileIndexException e)
		{
			// Rethrown unchanged so the generic catch below does not wrap index errors into
			// MScopeException.
			throw e;
		}
		catch (Exception e)
		{
			throw new MScopeException("An error occurred while generating tile " + TextUtils.describe(tileCoord) + ": " + e.getMessage(), e);
		}
	}

	protected abstract BufferedImage renderImage(TileCoordinate tileCoord)
		throws Exception;

}
