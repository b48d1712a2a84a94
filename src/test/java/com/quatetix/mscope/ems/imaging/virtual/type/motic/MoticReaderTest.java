package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class MoticReaderTest {

    private static final int END = 0xFFFFFFFE;
    private static final int FREE = 0xFFFFFFFF;

    @TempDir
    Path dir;

    /** The XML descriptions come first, then each tile with its layer key, column and row. */
    @Test
    void readsDescriptionsThenTilesOfACompoundFile() throws IOException {
        byte[] property = "<Property><ScanObjective value=\"20\"/><Scale value=\"0.5\"/></Property>"
                .getBytes(StandardCharsets.UTF_8);
        byte[] description = "<SlideDescription><ImageMatrix><LayerCount value=\"1\"/></ImageMatrix></SlideDescription>"
                .getBytes(StandardCharsets.UTF_8);
        byte[] smallTile = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        byte[] bigTile = new byte[5000];
        for (int i = 0; i < bigTile.length; i++) {
            bigTile[i] = (byte) (i * 7);
        }
        File file = dir.resolve("slide.mds").toFile();
        Files.write(file.toPath(), compoundFile(property, description, smallTile, bigTile));

        final List<String> events = new ArrayList<String>();
        final List<byte[]> data = new ArrayList<byte[]>();
        MoticReader.read(file, new MoticReader.DocumentHandler("slide.mds") {
            @Override
            void handle(MoticReader.InfoFile infoFile, Document doc) {
                events.add(infoFile + ":" + doc.getDocumentElement().getNodeName());
            }
        }, new MoticReader.TileListener() {
            @Override
            public void onTile(String key, int column, int row, byte[] buffer) {
                events.add(key + "/" + column + "_" + row);
                data.add(buffer);
            }
        });

        assertEquals(Arrays.asList("PROPERTY:Property", "SLIDE_DESCRIPTION:SlideDescription",
                "0.250000/0_0", "0.250000/1_0"), events);
        assertArrayEquals(smallTile, data.get(0));
        assertArrayEquals(bigTile, data.get(1));
    }

    /**
     * A version 3 compound file: sector 0 FAT, 1-2 directory, 3 mini FAT, then the mini stream (the small
     * streams) and the big tile in regular sectors.
     */
    private static byte[] compoundFile(byte[] property, byte[] description, byte[] smallTile, byte[] bigTile) {
        byte[][] small = {property, description, smallTile};
        int[] miniStart = new int[3];
        List<Integer> miniFat = new ArrayList<Integer>();
        ByteBuffer mini = ByteBuffer.allocate(4096);
        for (int s = 0; s < 3; s++) {
            miniStart[s] = miniFat.size();
            int sectors = (small[s].length + 63) / 64;
            for (int i = 0; i < sectors; i++) {
                miniFat.add(i == sectors - 1 ? END : miniFat.size() + 1);
            }
            mini.position(miniStart[s] * 64);
            mini.put(small[s]);
        }
        int miniSize = miniFat.size() * 64;
        int miniSectors = (miniSize + 511) / 512;
        int bigStart = 4 + miniSectors;
        int bigSectors = (bigTile.length + 511) / 512;
        int total = bigStart + bigSectors;

        ByteBuffer out = ByteBuffer.allocate(512 * (total + 1)).order(ByteOrder.LITTLE_ENDIAN);
        out.putLong(0, 0xE11AB1A1E011CFD0L);
        out.putShort(0x18, (short) 0x3E).putShort(0x1A, (short) 3).putShort(0x1C, (short) 0xFFFE);
        out.putShort(0x1E, (short) 9).putShort(0x20, (short) 6);
        out.putInt(0x2C, 1).putInt(0x30, 1).putInt(0x38, 4096).putInt(0x3C, 3).putInt(0x40, 1);
        out.putInt(0x44, END).putInt(0x48, 0);
        for (int i = 0; i < 109; i++) {
            out.putInt(0x4C + 4 * i, i == 0 ? 0 : FREE);
        }
        int[] fat = new int[128];
        Arrays.fill(fat, FREE);
        fat[0] = 0xFFFFFFFD;
        fat[1] = 2;
        fat[2] = END;
        fat[3] = END;
        for (int s = 4; s < bigStart; s++) {
            fat[s] = s == bigStart - 1 ? END : s + 1;
        }
        for (int s = bigStart; s < total; s++) {
            fat[s] = s == total - 1 ? END : s + 1;
        }
        for (int i = 0; i < 128; i++) {
            out.putInt(512 + 4 * i, fat[i]);
        }
        entry(out, 0, "Root Entry", 5, FREE, FREE, 1, 4, miniSize);
        entry(out, 1, "Property", 2, FREE, 2, FREE, miniStart[0], property.length);
        entry(out, 2, "SlideDescription", 2, FREE, 3, FREE, miniStart[1], description.length);
        entry(out, 3, "0.250000", 1, FREE, FREE, 4, 0, 0);
        entry(out, 4, "0_0", 2, FREE, 5, FREE, miniStart[2], smallTile.length);
        entry(out, 5, "1_0", 2, FREE, FREE, FREE, bigStart, bigTile.length);
        for (int e = 6; e < 8; e++) {
            entry(out, e, "", 0, FREE, FREE, FREE, 0, 0);
        }
        for (int i = 0; i < 128; i++) {
            out.putInt(512 * 4 + 4 * i, i < miniFat.size() ? miniFat.get(i) : FREE);
        }
        byte[] miniBytes = Arrays.copyOf(mini.array(), miniSize);
        out.position(512 * 5);
        out.put(miniBytes);
        out.position(512 * (bigStart + 1));
        out.put(bigTile);
        return out.array();
    }

    private static void entry(ByteBuffer out, int index, String name, int type, int left, int right, int child,
                              int start, int size) {
        int pos = 512 * 2 + 128 * index;
        byte[] utf16 = name.getBytes(StandardCharsets.UTF_16LE);
        for (int i = 0; i < utf16.length; i++) {
            out.put(pos + i, utf16[i]);
        }
        out.putShort(pos + 0x40, (short) (name.isEmpty() ? 0 : utf16.length + 2));
        out.put(pos + 0x42, (byte) type);
        out.putInt(pos + 0x44, left).putInt(pos + 0x48, right).putInt(pos + 0x4C, child);
        out.putInt(pos + 0x74, start).putInt(pos + 0x78, size);
    }
}
