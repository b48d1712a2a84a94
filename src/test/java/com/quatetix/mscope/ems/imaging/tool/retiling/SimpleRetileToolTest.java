package com.quatetix.mscope.ems.imaging.tool.retiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The retile tool turns a slide into 512-pixel JPEG tiles (quality 0.75), one indexed data file per level in
 * {@code <slide>.mscopedir}.
 */
class SimpleRetileToolTest {

    @Test
    void retilesAFlatImageIntoIndexedJpegTiles(@TempDir Path dir) throws Exception {
        BufferedImage source = new BufferedImage(1100, 700, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 1100, 700);
        g.setColor(Color.BLUE);
        g.fillRect(600, 0, 500, 700);
        g.dispose();
        File slide = dir.resolve("slide.png").toFile();
        ImageIO.write(source, "PNG", slide);

        SimpleRetileTool.retile(slide, 0.75f);

        File root = new File(slide.getPath() + ".mscopedir");
        File index = new File(root, "data_0_75_layer0.idx");
        File data = new File(root, "data_0_75_layer0.dat");
        assertTrue(index.isFile() && data.isFile(), Arrays.toString(root.list()));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(index.toPath())));
        byte[] magic = new byte[12];
        in.readFully(magic);
        assertEquals("$MSCOPEINDEX", new String(magic, StandardCharsets.US_ASCII));
        int width = in.readInt();
        int height = in.readInt();
        assertEquals(512, in.readInt());
        assertEquals(512, in.readInt());
        int columns = (width + 511) / 512;
        int rows = (height + 511) / 512;
        byte[] tiles = Files.readAllBytes(data.toPath());
        int count = 0;
        while (in.available() > 0) {
            int column = in.readInt();
            int row = in.readInt();
            long offset = in.readLong();
            int length = in.readInt();
            BufferedImage tile = ImageIO.read(new ByteArrayInputStream(tiles, (int) offset, length));
            assertEquals(512, tile.getWidth());
            if (column == 0 && row == 0 && width == 1100) {
                Color left = new Color(tile.getRGB(10, 10));
                assertTrue(left.getRed() > 200 && left.getBlue() < 60, left.toString());
            }
            count++;
        }
        assertEquals(columns * rows, count);
    }
}
