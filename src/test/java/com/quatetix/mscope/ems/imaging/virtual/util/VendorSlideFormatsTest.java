package com.quatetix.mscope.ems.imaging.virtual.util;

import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.assertNear;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.dicom;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.pattern;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.rgb;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.solid;
import static com.quatetix.mscope.ems.imaging.virtual.util.SlideFormatOpenTest.tile;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.ems.imaging.virtual.AbstractVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataReader;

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

    private static final int NESTED = 0x80000000;
    private static final int SECOND_TAG = 0x08000000;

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
            assertEquals(0.5, ((AbstractVirtualImage) image).getResolution(), 1e-9);
            assertEquals(20, ((AbstractVirtualImage) image).getMagnification());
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
            assertArrayEquals(new double[] {0.5, 20}, new double[] {((AbstractVirtualImage) image).getResolution(),
                ((AbstractVirtualImage) image).getMagnification()}, 1e-9);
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
    void dicomWholeSlideSeriesIsOpenedThroughItsIndexAfterTheFolderScan() throws Exception {
        // two TILED_FULL levels of 256-px JPEG frames (instances 1 and 2) and a label, one series
        BufferedImage full = pattern(768, 512);
        File[] files = {dir.resolve("label.dcm").toFile(), dir.resolve("level1.dcm").toFile(),
            dir.resolve("level0.dcm").toFile()};
        dicomWsi(files[0], 3, "LABEL", 0, 0, 100, 60, new byte[][] {jpeg(solid(100, 60, 0xC08020))});
        dicomWsi(files[1], 2, "VOLUME", 300, 200, 256, 256, new byte[][] {jpeg(pattern(256, 256)),
            jpeg(solid(256, 256, 0x2080C0))});
        dicomWsi(files[2], 1, "VOLUME", 600, 400, 256, 256, tiles(full).toArray(new byte[0][]));
        // the folder scan writes each file's .dcmmetadata and the series' .dcmindex, the slide the viewer lists;
        // the label first: the series is named by it, the others join the index read back
        for (File file : files) {
            assertTrue(VirtualImageUtils.inspect(file).isMatched());
        }
        File index = dir.resolve(DicomMetaDataReader.cacheFileName("1.2.3.2")).toFile();

        VirtualImage image = VirtualImageUtils.open(index, true);
        try {
            assertEquals("DICOM", image.getFormatName());
            assertEquals("Test Scanner", image.getImageId());
            assertEquals(600, image.getPhysicalSlide().getSlideSize().getWidth());
            assertEquals(2, image.getPhysicalSlide().getImage(0).getLayerCount());
            assertEquals(0.25, image.getPhysicalSlide().getBottomMicronsPerPixel(), 1e-9);
            assertNear(full.getRGB(266, 266), rgb(image, 0, 1, 1, 10, 10));
            assertNear(0x2080C0, rgb(image, 1, 1, 0, 10, 10));
            assertEquals(Arrays.asList(SubImageType.LABEL), new ArrayList<>(((SubImageProvider) image)
                    .getSubImageTypes()));
            VirtualImage label = ((SubImageProvider) image).getSubImage(SubImageType.LABEL);
            assertEquals(100, label.getPhysicalSlide().getSlideSize().getWidth());
            assertNear(0xC08020, rgb(label, 0, 0, 0, 50, 30));
        } finally {
            image.close();
        }
    }

    @Test
    void olympusVsiServesTheEtsStackItsTagsPointTo() throws Exception {
        // slide.vsi: a TIFF whose tag volume (at 8) holds the image collection (2000) with stack 0 (2001: frame
        // 2002/2018/2053, origin and um/px 2005/2018-2019, objective 2043/120114/120060) and the slide's extent
        // (2012/2013: 20006-20008, stack number 10005, 10008 on); the stack's tiles: _slide_/stack0/frame_t.ets
        byte[] base = vsiVolume(2000, NESTED, vsiVolume(2001, NESTED | SECOND_TAG, vsiVolume(
                2002, NESTED, vsiVolume(2019, 5, le(4, 0), 2018, NESTED, vsiVolume(2053, 259, le(4, 0, 0, 600, 400))),
                2005, NESTED, vsiVolume(2018, 260, le(8, 100, 200), 2019, 260, le(8, 0.25, 0.25),
                        2043, NESTED, vsiVolume(120114, NESTED, vsiVolume(120060, 10, le(8, 20)))))),
                2012, NESTED, vsiVolume(2013, NESTED | 1, vsiVolume(20006, 260, le(8, 100, 200), 20007, 260,
                        le(8, 0.25, 0.25), 20008, 259, le(4, 0, 0, 600, 400), 10005, 5, le(4, 0), 10008, 12,
                        new byte[] {1})));
        ByteBuffer vsi = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        vsi.put("II".getBytes(US_ASCII)).putShort((short) 42).putInt(8 + base.length).put(base);
        // one IFD: ImageWidth
        vsi.putShort((short) 1).putShort((short) 256).putShort((short) 3).putInt(1).putInt(600).putInt(0);
        File file = write("slide.vsi", vsi);
        // ETS: dimensions at 12, header offset at 16, descriptor offset and count at 32 and 40; header at 64 ("ETS",
        // then component type, count, colour space, compression, quality, tile size); descriptors {3, x, y, level,
        // offset, size, 0}; levels of 256-px JPEG tiles: 3x2, 2x1, 1x1
        BufferedImage[] levels = {pattern(768, 512), pattern(512, 256), pattern(256, 256)};
        ByteBuffer ets = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        ets.put("SIS".getBytes(US_ASCII)).putInt(12, 3).putLong(16, 64).putInt(24, 1).putLong(32, 256).putInt(40, 9);
        ets.position(64);
        ets.put("ETS".getBytes(US_ASCII)).position(72);
        ets.putInt(2).putInt(3).putInt(4).putInt(2).putInt(90).putInt(256)
                .putInt(256).putInt(1).position(256 + 32 * 9);
        for (int level = 0, n = 0; level < 3; level++) {
            List<byte[]> tiles = tiles(levels[level]);
            for (int i = 0, columns = levels[level].getWidth() / 256; i < tiles.size(); i++, n++) {
                ets.putInt(256 + 32 * n, 3).putInt(260 + 32 * n, i % columns).putInt(264 + 32 * n, i / columns)
                        .putInt(268 + 32 * n, level).putLong(272 + 32 * n, ets.position())
                        .putInt(280 + 32 * n, tiles.get(i).length).put(tiles.get(i));
            }
        }
        Files.createDirectories(dir.resolve("_slide_/stack0"));
        write("_slide_/stack0/frame_t.ets", ets);

        VirtualImage image = VirtualImageUtils.open(file, true);
        try {
            assertEquals("VSI", image.getFormatName());
            assertEquals(600, image.getPhysicalSlide().getSlideSize().getWidth());
            assertEquals(3, image.getPhysicalSlide().getImage(0).getLayerCount());
            assertArrayEquals(new double[] {0.25, 20}, new double[] {image.getPhysicalSlide()
                    .getBottomMicronsPerPixel(), image.getPhysicalSlide().getBottomMagnification()}, 1e-9);
            assertEquals(20, ((AbstractVirtualImage) image).getMagnification());
            assertNear(levels[0].getRGB(266, 266), rgb(image, 0, 1, 1, 10, 10));
            assertNear(levels[1].getRGB(266, 10), rgb(image, 1, 1, 0, 10, 10));
        } finally {
            image.close();
        }
        // the stack's ETS file alone: its size from its tile counts
        VirtualImage stack = VirtualImageUtils.open(dir.resolve("_slide_/stack0/frame_t.ets").toFile(), true);
        try {
            assertEquals(768, stack.getPhysicalSlide().getSlideSize().getWidth());
            assertNear(levels[2].getRGB(100, 100), rgb(stack, 2, 0, 0, 100, 100));
        } finally {
            stack.close();
        }
    }

    @Test
    void filesNotOfTheirFormatGetTheReadersOwnErrors() throws Exception {
        byte[] text = new byte[2000];
        Arrays.fill(text, (byte) 'x');
        String[] names = {"a.wtp", "a.pff", "a.sws", "S2/S2.tsk", "a.dcmindex", "a.vsi"};
        String[] messages = {"not recognized as an WTP", "pff file corrupt", "Could not find a suitable reader",
            "Could not generate slide info", "Error while reading master index", "Not a TIFF file"};
        for (int i = 0; i < names.length; i++) {
            Path path = dir.resolve(names[i]);
            Files.createDirectories(path.getParent());
            File file = Files.write(path, text).toFile();
            Exception e = assertThrows(Exception.class, () -> VirtualImageUtils.open(file, true));
            assertTrue(e.getMessage().contains(messages[i]), e.toString());
            file.delete();
        }
    }

    /**
     * A VL whole-slide image file (explicit VR little endian, JPEG baseline frames): a TILED_FULL volume (150 mm
     * wide), or a label (no pixel matrix).
     */
    private static void dicomWsi(File file, int instance, String flavor, int width, int height, int columns, int rows,
            byte[][] frames) throws Exception {
        String wsi = "1.2.840.10008.5.1.4.1.1.77.1.6";
        ByteBuffer meta = dicom(0x00020002, "UI", wsi, 0x00020010, "UI", "1.2.840.10008.1.2.4.50");
        ByteBuffer b = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[128]).put("DICM".getBytes(US_ASCII)).put(dicom(0x00020000, "UL", meta.remaining())).put(meta);
        b.put(dicom(0x00080008, "CS", "ORIGINAL\\PRIMARY\\" + flavor + "\\NONE", 0x00080016, "UI", wsi, 0x00080018,
                "UI", "1.2.3.4." + instance, 0x00080070, "LO", "Test Scanner", 0x0020000D, "UI", "1.2.3.1", 0x0020000E,
                "UI", "1.2.3.2", 0x00200013, "IS", "" + instance, 0x00200052, "UI", "1.2.3.3"));
        if (width > 0) {
            b.put(dicom(0x00209311, "CS", "TILED_FULL"));
        }
        b.put(dicom(0x00280002, "US", 3, 0x00280004, "CS", "YBR_FULL_422", 0x00280008, "IS", "" + frames.length,
                0x00280010, "US", rows, 0x00280011, "US", columns, 0x00280100, "US", 8, 0x00280101, "US", 8,
                0x00280102, "US", 7, 0x00280103, "US", 0));
        if (width > 0) {
            // Shared Functional Groups > Pixel Measures > Pixel Spacing (mm), sequences of undefined length
            b.put(dicom(0x00480006, "UL", width, 0x00480007, "UL", height));
            sequenceStart(b, 0x52009229);
            sequenceStart(b, 0x00289110);
            b.put(dicom(0x00280030, "DS", 0.15 / width + "\\" + 0.15 / width));
            b.putInt(0xE00DFFFE).putInt(0).putInt(0xE0DDFFFE).putInt(0).putInt(0xE00DFFFE).putInt(0);
            b.putInt(0xE0DDFFFE).putInt(0);
        }
        // encapsulated pixel data: an empty offset table, one fragment per frame, the sequence delimiter
        b.putInt(0x00107FE0).put("OB".getBytes(US_ASCII)).putShort((short) 0).putInt(-1).putInt(0xE000FFFE).putInt(0);
        for (byte[] frame : frames) {
            b.putInt(0xE000FFFE).putInt(frame.length + frame.length % 2).put(frame).put(new byte[frame.length % 2]);
        }
        Files.write(file.toPath(), Arrays.copyOf(b.array(), b.putInt(0xE0DDFFFE).putInt(0).position()));
    }

    /** Starts a sequence of undefined length and its first item, of undefined length too. */
    private static void sequenceStart(ByteBuffer b, int tag) {
        b.putShort((short) (tag >>> 16)).putShort((short) tag).put("SQ".getBytes(US_ASCII)).putShort((short) 0)
                .putInt(-1).putInt(0xE000FFFE).putInt(-1);
    }

    private static byte[] jpeg(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /**
     * A VSI tag volume: a 24-byte header (length, "IS", tag offset 24, tag count), then its fields {id, tag (type
     * and flags), value}, each a 16-byte header (tag, id, offset of the next field, value length), the second tag
     * 0 if flagged, and the value (a nested volume if flagged); offsets are from the volume's start.
     */
    private static byte[] vsiVolume(Object... fields) {
        ByteBuffer b = ByteBuffer.allocate(1 << 12).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 24).putShort((short) 21321).putInt(0).putLong(24).putInt(fields.length / 3).putInt(0);
        for (int i = 0; i < fields.length; i += 3) {
            int tag = (Integer) fields[i + 1];
            byte[] value = (byte[]) fields[i + 2];
            int second = (tag & SECOND_TAG) != 0 ? 4 : 0;
            int next = i + 3 < fields.length ? b.position() + 16 + second + value.length : 0;
            b.putInt(tag).putInt((Integer) fields[i]).putInt(next).putInt(value.length).put(new byte[second]).put(value);
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Little-endian values of 4 (int) or 8 (double) bytes each. */
    private static byte[] le(int size, double... values) {
        ByteBuffer b = ByteBuffer.allocate(size * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (double value : values) {
            if (size == 4) {
                b.putInt((int) value);
            } else {
                b.putDouble(value);
            }
        }
        return b.array();
    }

    /** The tiles of each level of a pattern pyramid, halving down to one tile. */
    private static List<byte[]> pyramidTiles(int width, int height) throws Exception {
        List<byte[]> tiles = new ArrayList<>();
        for (int w = width, h = height, last = 0; last < 2; w = (w + 1) / 2, h = (h + 1) / 2) {
            last += w <= 256 && h <= 256 ? 2 : 0;
            tiles.addAll(tiles(pattern(w, h)));
        }
        return tiles;
    }

    /** The 256-px JPEG tiles of an image, row by row, those at the edges cut to it. */
    private static List<byte[]> tiles(BufferedImage image) throws Exception {
        List<byte[]> tiles = new ArrayList<>();
        for (int y = 0, w = image.getWidth(), h = image.getHeight(); y < h; y += 256) {
            for (int x = 0; x < w; x += 256) {
                tiles.add(jpeg(image.getSubimage(x, y, Math.min(256, w - x), Math.min(256, h - y))));
            }
        }
        return tiles;
    }

    private File write(String name, ByteBuffer content) throws Exception {
        return Files.write(dir.resolve(name), Arrays.copyOf(content.array(), content.position())).toFile();
    }
}
