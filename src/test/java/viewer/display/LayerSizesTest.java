package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LayerSizesTest
{
	@Test
	void pyramidHalvesDownToOneTile()
	{
		// 2000x1000: 2000 -> 1000 -> 500 (fits a 512 tile): three layers, odd sizes round up
		LayerSizes sizes = new LayerSizes(new ImageSize(2001, 1000));
		assertEquals(3, sizes.getLayerCount());
		assertEquals(2001, sizes.getLayerSize(0).getWidth());
		assertEquals(1001, sizes.getLayerSize(1).getWidth());
		assertEquals(501, sizes.getLayerSize(2).getWidth());
		assertEquals(250, sizes.getLayerSize(2).getHeight());
		assertThrows(IndexOutOfBoundsException.class, () -> sizes.getLayerSize(3));

		assertEquals(1, new LayerSizes(new ImageSize(512, 512)).getLayerCount());
		assertEquals(1, LayerSizes.reduce(20, new ImageSize(3, 3)).getWidth());
	}
}
