/*
 * Renders tiles of one layer straight from a JPEG 2000 slide file through Kakadu. Each request
 * checks memory for one tile and opens the file with KakaduFileReader. In the callback, it decodes
 * the tile-sized region at the tile's pixel origin against the layer's full size.
 * AbstractTileGenerator then JPEG-encodes the rendered image.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.decoding.MemoryChecker;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduCallback;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduFileReader;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduSession;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduUnavailableException;
import com.quatetix.mscope.imaging.tile.TileCoordinate;

import java.awt.image.BufferedImage;
import java.io.File;

import kdu_jni.KduException;

class JpegTileGenerator extends AbstractTileGenerator
{
	private final File slideFile;
	private final ImageSize layerSize;
	private final ImageSize tileSize;

	public JpegTileGenerator(File slideFile, ImageSize layerSize,
			ImageSize tileSize)
	{
		this.slideFile = slideFile;
		this.layerSize = layerSize;
		this.tileSize = tileSize;
	}

	@Override
	protected BufferedImage renderImage(final TileCoordinate tileCoord)
			throws Exception
	{
		// Memory is checked for a single tile's width and height before decoding starts.
		MemoryChecker.ensureMemory(VirtualImageUtils.ImageType.JPEG2K.getFormat(),
				tileSize.getWidth(), tileSize.getHeight());
		return KakaduFileReader.read(slideFile, new KakaduCallback<BufferedImage>()
		{
			@Override
			public BufferedImage read(KakaduSession decoder) throws KduException,
					KakaduUnavailableException
			{
				// Tile indices become pixel offsets by multiplying by the tile size, so tile (3,
				// 2) with 256 by 256 tiles starts at pixel (768, 512).
				MediaOrigin requestOrigin = new MediaOrigin(tileCoord.getX()
						* tileSize.getWidth(), tileCoord.getY()
						* tileSize.getHeight());
				MediaScale requestScale = new MediaScale(requestOrigin,
						tileSize);
				return decoder.render(requestScale, layerSize);
			}
		});
	}

	@Override
	public boolean canGenerate(TileCoordinate tileCoord)
	{
		// Only the tile's top-left pixel is tested against the layer extent, so an edge tile that
		// only partly overlaps the layer is still accepted.
		MediaScale levelScale = new MediaScale(layerSize);
		return levelScale.contains(new MediaOrigin(tileCoord.getX()
				* tileSize.getWidth(), tileCoord.getY() * tileSize.getHeight()));
	}

	@Override
	public String toString()
	{
		StringBuilder b;

		b = new StringBuilder();
		b.append("JPEG2KTileGenerator { ").append("slide file: ")
				.append(slideFile.getAbsolutePath()).append(", ")
				.append("layer size: ").append(layerSize.toString())
				.append(", ").append("tile size: ")
				.append(tileSize.toString()).append(" }");

		return b.toString();
	}
}
