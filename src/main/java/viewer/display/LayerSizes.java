package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

/**
 * The layers of a tile pyramid over an image: layer 0 is the full size, each following layer halves the
 * previous one, down to the first layer that fits into a single tile.
 */
public class LayerSizes
{
	/** The edge of the square tiles that layers are cut into. */
	public static final int TILE_EDGE = 512;

	private final ImageSize baseSize;
	private final ImageSize tileSize;
	private final int layerCount;

	public LayerSizes(ImageSize baseSize)
	{
		this.baseSize = baseSize;
		this.tileSize = new ImageSize(TILE_EDGE, TILE_EDGE);
		int count = 1;
		ImageSize size = baseSize;
		while (size.getWidth() > TILE_EDGE || size.getHeight() > TILE_EDGE)
		{
			size = reduce(1, size);
			count++;
		}
		this.layerCount = count;
	}

	/** The number of layers, the full-size one included. */
	public int getLayerCount()
	{
		return layerCount;
	}

	/** The size of the given layer. */
	public ImageSize getLayerSize(int layer)
	{
		if (layer < 0 || layer >= layerCount)
		{
			throw new IndexOutOfBoundsException("Layer " + layer + " not in 0.." + (layerCount - 1));
		}
		return reduce(layer, baseSize);
	}

	public ImageSize getTileSize()
	{
		return tileSize;
	}

	/** The size after halving {@code times} times, rounding up, never below one pixel. */
	public static ImageSize reduce(int times, ImageSize size)
	{
		long divisor = 1L << times;
		int width = (int) Math.max(1L, (size.getWidth() + divisor - 1) / divisor);
		int height = (int) Math.max(1L, (size.getHeight() + divisor - 1) / divisor);
		return new ImageSize(width, height);
	}
}
