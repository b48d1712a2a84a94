package viewer.display;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ImageScalerTest
{
	@Test
	void tintingWithWhiteKeepsRedRed()
	{
		BufferedImage red = ImageUtils.createFilledImage(2, 2, Color.RED);
		assertEquals(Color.RED.getRGB(), ImageScaler.tintChannels(red, 0xFFFFFF).getRGB(1, 1));
	}
}
