package com.quatetix.mscope.ems.imaging.virtual.util;

import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.assertNear;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.writeTiledTiff;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.imaging.decoding.DecoderChain;

import viewer.display.LowQualityTileGenerator;
import viewer.display.MScopeDirTileSource;
import viewer.display.TileSource3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The light version of an Aperio SVS (the ingester's SvsLightPlugin): the level below the slide's smallest one.
 */
class SvsLightVersionTest {

    private static final int[] COLOURS = {0xC03020, 0x20A040, 0x3050C0, 0xE0D030};

    @TempDir
    Path dir;

    @Test
    void theLightVersionTileShowsTheSmallestLevelHalved() throws Exception {
        File file = dir.resolve("slide.svs").toFile();
        String description = "Aperio Image Library v10.0.0\n1200x800 [0,0 1200x800] (256x256) JPEG/RGB Q=90|MPP = 0.5";
        // base, thumbnail (skipped by the reader), level 1
        writeTiledTiff(file, new BufferedImage[] {quadrants(1200, 800), quadrants(150, 100), quadrants(600, 400)},
                new TIFFField[][] {{new TIFFField(new TIFFTag("ImageDescription", 270, 1 << TIFFTag.TIFF_ASCII),
                        TIFFTag.TIFF_ASCII, 1, new String[] {description})}});

        VirtualImage image = VirtualImageUtils.open(file, true);
        try {
            new LowQualityTileGenerator(0.8f).retile(image, file);
        } finally {
            image.close();
        }

        TileSource3.TileInfo layer = MScopeDirTileSource.open(dir.resolve("slide.svs.mscopedir").toFile())
                .getTiles().get(0);
        assertEquals(300, layer.getWidth());
        BufferedImage tile = DecoderChain.decodeBytes(layer.readTile(0, 0));
        // the 300x200 level: each quadrant's middle in its colour
        for (int i = 0; i < 4; i++) {
            assertNear(COLOURS[i], tile.getRGB(75 + 150 * (i % 2), 50 + 100 * (i / 2)) & 0xFFFFFF);
        }
    }

    /** Four quadrants of the four colours. */
    private static BufferedImage quadrants(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(COLOURS[i]));
            g.fillRect(width / 2 * (i % 2), height / 2 * (i / 2), width / 2, height / 2);
        }
        g.dispose();
        return image;
    }
}
