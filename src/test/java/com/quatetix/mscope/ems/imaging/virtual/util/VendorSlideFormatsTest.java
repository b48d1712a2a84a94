package com.quatetix.mscope.ems.imaging.virtual.util;

import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.assertNear;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.pattern;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.rgb;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.solid;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.tile;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.AbstractVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.imaging.decoding.DecoderChain;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens synthetic slides of the vendor formats, each written the way its reader's code reads it, through the format
 * registry: Olympus WTP, PFF, MikroScan, BioView and MPEG; and files not of their format.
 */
class VendorSlideFormatsTest {

    @TempDir
    Path dir;

    @Test
    void olympusWtpFindsEachLevelsTilesInItsOffsetTable() throws Exception {
        // header (little endian): "WTP", at 24 width, height, tile size as a power of 2, at 40 the tile count, at 48
        // the table offset; table: {offset, size, 0} per tile, level by level
        List<byte[]> tiles = pyramidTiles(600, 400);
        ByteBuffer b = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        b.put("WTP".getBytes(US_ASCII)).putInt(24, 600).putInt(28, 400).putInt(32, 8).putInt(40, tiles.size());
        b.putLong(48, 80).position(80 + 16 * tiles.size());
        for (int i = 0; i < tiles.size(); i++) {
            b.putLong(80 + 16 * i, b.position()).putInt(88 + 16 * i, tiles.get(i).length).put(tiles.get(i));
        }
        File file = write("slide.wtp", b);

        VirtualImage image = VirtualImageUtils.open(file, true);
        try {
            assertEquals("WTP", image.getFormatName());
            assertEquals(3, image.getPhysicalSlide().getImage(0).getLayerCount());
            assertNear(pattern(600, 400).getRGB(266, 266), rgb(image, 0, 1, 1, 10, 10));
            assertNear(pattern(300, 200).getRGB(290, 10), rgb(image, 1, 1, 0, 34, 10));
            assertEquals(100, DecoderChain.decodeBytes(tile(image, 2, 0, 0).getRawData()).getHeight());
        } finally {
            image.close();
        }
    }

    @Test
    void pffJoinsEachTileToItsSharedBlock() throws Exception {
        // big endian: version at 8, tile size at 108, block index length at 116, image count at 120, size at 1052;
        // the block index (one block: the JPEG start marker), the tile table {0, end of record} per tile, then
        // records of tile data without its block, 16 bytes, data size, block number
        List<byte[]> tiles = pyramidTiles(600, 400);
        ByteBuffer b = ByteBuffer.allocate(1 << 20);
        b.putInt(8, 100).putInt(108, 256).putInt(116, 10).putInt(120, 1).putInt(1052, 600).putInt(1056, 400);
        b.position(1060);
        b.putInt(1).putInt(2).put(new byte[] {(byte) 0xFF, (byte) 0xD8}).position(1070 + 8 * tiles.size());
        for (int i = 0; i < tiles.size(); i++) {
            byte[] data = tiles.get(i);
            b.put(data, 2, data.length - 2).put(new byte[16]).putInt(data.length - 2).putInt(0);
            b.putInt(1074 + 8 * i, b.position());
        }
        File file = write("slide.pff", b);

        VirtualImage image = VirtualImageUtils.open(file, true);
        try {
            assertEquals("PFF", image.getFormatName());
            assertEquals(3, image.getPhysicalSlide().getImage(0).getLayerCount());
            // tile 0 takes its size from its record, the others from the offset before them
            assertNear(pattern(600, 400).getRGB(10, 10), rgb(image, 0, 0, 0, 10, 10));
            assertNear(pattern(600, 400).getRGB(522, 266), rgb(image, 0, 2, 1, 10, 10));
            assertEquals(150, DecoderChain.decodeBytes(tile(image, 2, 0, 0).getRawData()).getWidth());
        } finally {
            image.close();
        }
    }

    @Test
    void mikroScanPlacesItsSerpentineTilesByPosition() throws Exception {
        // row 1 is listed right to left, its columns counted from the right; the last tile is a PNG
        String[][] tiles = {{"0", "0", "0", "0", "a.jpg"}, {"1", "0", "50", "0", "b.jpg"},
            {"0", "1", "50", "40", "c.jpg"}, {"1", "1", "0", "40", "d.png"}};
        StringBuilder sws = new StringBuilder("<?xml version=\"1.0\"?>\n<Scan>\n");
        for (int i = 0; i < tiles.length; i++) {
            String[] t = tiles[i];
            sws.append("<Tile Id=\"").append(i + 1).append("\" Column=\"").append(t[0]).append("\" Row=\"")
                    .append(t[1]).append("\" X=\"").append(t[2]).append("\" Y=\"").append(t[3])
                    .append("\" PixelWidth=\"100\" PixelHeight=\"80\" MicronsPerPixelX=\"0.5\" MicronsPerPixelY=\"0.5\""
                            + " File=\"").append(t[4]).append("\"/>\n");
            ImageIO.write(solid(100, 80, 0x303030 * (i + 1)), t[4].substring(2), dir.resolve(t[4]).toFile());
        }
        Files.write(dir.resolve("scan.sws"), sws.append("</Scan>\n").toString().getBytes(US_ASCII));

        VirtualImage image = VirtualImageUtils.open(dir.resolve("scan.sws").toFile(), true);
        try {
            assertEquals("MIKROSCAN", image.getFormatName());
            assertEquals(200, image.getPhysicalSlide().getSlideSize().getWidth());
            assertEquals(160, image.getPhysicalSlide().getSlideSize().getHeight());
            assertEquals(0.5, ((AbstractVirtualImage) image).getMagnification(), 1e-9);
            assertEquals(20, ((AbstractVirtualImage) image).getLevelCount());
            assertNear(0x909090, rgb(image, 0, 1, 1, 50, 40));
            assertEquals(new Point(100, 80), tile(image, 0, 1, 1).getOffset());
            assertNear(0xC0C0C0, rgb(image, 0, 0, 1, 50, 40));
        } finally {
            image.close();
        }
    }

    @Test
    void bioViewPlacesItsHistoryTilesByStagePosition() throws Exception {
        // folder S1: S1.tsk, a .job file (overlap), History.txt (field size in microns, one line per tile) and the
        // tiles History/<x um>_<y um>_<n>.jpg; 100x80 px over 50x40 um, 20 px overlap, the highest y is row 0
        File folder = dir.resolve("S1").toFile();
        new File(folder, "History").mkdirs();
        SimpleDateFormat date = new SimpleDateFormat("EEEE,dd-MMM-yyyy,HH:mm:ss");
        Files.write(folder.toPath().resolve("S1.tsk"), ("[Task]\nScan Started=" + date.format(0L) + "\nScan Finished="
                + date.format(330000L) + "\nMain-Scan Configuration File=Brightfield_x20\n[Imaging]\nImageSizeX=100;1\n"
                + "ImageSizeY=80;1\n").getBytes(US_ASCII));
        Files.write(folder.toPath().resolve("scan.job"), "[ScanList]\nOverlap size (in pixels)=20;px\n"
                .getBytes(US_ASCII));
        StringBuilder history = new StringBuilder("Field width 50 um height 40\n");
        for (int i = 0; i < 4; i++) {
            String name = (1000 + 40 * (i % 2)) + "_" + (2000 + 30 * (i / 2)) + "_" + i;
            history.append("Field ").append(i).append(' ').append(2000 + 30 * (i / 2)).append('\n');
            ImageIO.write(solid(100, 80, 0x303030 * (i + 1)), "jpeg", new File(folder, "History/" + name + ".jpg"));
        }
        Files.write(folder.toPath().resolve("History.txt"), history.toString().getBytes(US_ASCII));

        VirtualImage image = VirtualImageUtils.open(new File(folder, "S1.tsk"), true);
        try {
            assertEquals("BIOVIEW", image.getFormatName());
            assertEquals(160, image.getPhysicalSlide().getSlideSize().getWidth());
            assertEquals(120, image.getPhysicalSlide().getSlideSize().getHeight());
            assertArrayEquals(new double[] {0.5, 20}, new double[] {((AbstractVirtualImage) image).getMagnification(),
                ((AbstractVirtualImage) image).getLevelCount()}, 1e-9);
            assertTrue(image.getMetadata().stream().anyMatch(v -> v.toString().contains("00:05:30 s")),
                    image.getMetadata().toString());
            // tile (1,0): x 1040 um, y 2030 um
            assertNear(0xC0C0C0, rgb(image, 0, 1, 0, 50, 40));
            assertEquals(new Point(80, 60), tile(image, 0, 1, 1).getOffset());
        } finally {
            image.close();
        }
    }

    @Test
    void mpegIsServedWholeAsItsOnlyTile() throws Exception {
        byte[] pack = {0, 0, 1, (byte) 0xBA, 0x44, 0, 4, 0, 4, 1, 1, (byte) 0x89, (byte) 0xC3, (byte) 0xF8, 0, 0, 1,
            (byte) 0xB9};
        File file = Files.write(dir.resolve("clip.mpg"), pack).toFile();

        VirtualImage image = VirtualImageUtils.open(file, true);
        try {
            assertEquals("MPEG", image.getFormatName());
            assertArrayEquals(pack, tile(image, 0, 0, 0).getRawData());
        } finally {
            image.close();
        }
    }

    @Test
    void filesNotOfTheirFormatGetTheReadersOwnErrors() throws Exception {
        byte[] text = new byte[2000];
        Arrays.fill(text, (byte) 'x');
        String[] names = {"a.wtp", "a.pff", "a.sws", "S2/S2.tsk"};
        String[] messages = {"not recognized as an WTP", "pff file corrupt", "Could not find a suitable reader",
            "Could not generate slide info"};
        for (int i = 0; i < names.length; i++) {
            Path path = dir.resolve(names[i]);
            Files.createDirectories(path.getParent());
            File file = Files.write(path, text).toFile();
            Exception e = assertThrows(Exception.class, () -> VirtualImageUtils.open(file, true));
            assertTrue(e.getMessage().contains(messages[i]), e.toString());
            file.delete();
        }
    }

    /** The JPEG tiles (256 px, cut to the level) of each level of a pattern pyramid, halving down to one tile. */
    private static List<byte[]> pyramidTiles(int width, int height) throws Exception {
        List<byte[]> tiles = new ArrayList<>();
        for (int w = width, h = height, last = 0; last < 2; w = (w + 1) / 2, h = (h + 1) / 2) {
            last += w <= 256 && h <= 256 ? 2 : 0;
            BufferedImage level = pattern(w, h);
            for (int y = 0; y < h; y += 256) {
                for (int x = 0; x < w; x += 256) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    ImageIO.write(level.getSubimage(x, y, Math.min(256, w - x), Math.min(256, h - y)), "jpeg", jpeg);
                    tiles.add(jpeg.toByteArray());
                }
            }
        }
        return tiles;
    }

    private File write(String name, ByteBuffer content) throws Exception {
        return Files.write(dir.resolve(name), Arrays.copyOf(content.array(), content.position())).toFile();
    }
}
