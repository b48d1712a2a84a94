package viewer.display;

import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertThrows;

class AbstractTileGeneratorTest
{
	@Test
	void aTileOutsideTheGeneratorRaisesTheIndexException()
	{
		AbstractTileGenerator generator = new AbstractTileGenerator()
		{
			@Override
			public boolean canGenerate(TileCoordinate tileCoord)
			{
				return false;
			}

			@Override
			protected BufferedImage renderImage(TileCoordinate tileCoord)
			{
				return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			}
		};
		assertThrows(TileIndexException.class, () -> generator.getTile(new TileCoordinate(3, 4)));
	}
}
