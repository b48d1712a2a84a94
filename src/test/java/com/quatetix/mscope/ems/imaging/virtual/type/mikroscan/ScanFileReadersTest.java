package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanFileReadersTest {

    @TempDir
    Path dir;

    /** Both scan file forms give the same tiles; each reader takes only its own form. */
    @Test
    void xmlAndSectionFormsListTheSameTiles() throws IOException {
        File xml = write("a.sws", "<?xml version=\"1.0\"?>\n<Scan>\n"
                + "<Tile Id=\"7\" Column=\"1\" Row=\"2\" X=\"100.5\" Y=\"40\" PixelWidth=\"200\" PixelHeight=\"100\""
                + " MicronsPerPixelX=\"0.5\" MicronsPerPixelY=\"0.25\" Focus=\"3\" File=\"img/t7.jpg\"/>\n</Scan>\n");
        File ini = write("b.sws", "; MikroScan scan\n[Tile 7]\nColumn=1\nRow=2\nX=100.5\nY=40\nPixelWidth=200\n"
                + "PixelHeight=100\nMicronsPerPixelX=0.5\nMicronsPerPixelY=0.25\nFocus=3\nFile=img/t7.jpg\n");

        SwsReader sws = new SwsReader();
        AlternateReader alternate = new AlternateReader();
        assertTrue(sws.canRead(xml));
        assertFalse(sws.canRead(ini));
        assertTrue(alternate.canRead(ini));
        assertFalse(alternate.canRead(xml));

        for (List<TileInfo> tiles : new List[] {sws.read(xml), alternate.read(ini)}) {
            assertEquals(1, tiles.size());
            TileInfo t = tiles.get(0);
            assertEquals(7L, t.getId());
            assertEquals(1, t.getColumn());
            assertEquals(2, t.getRow());
            assertEquals(100.5, t.getX());
            assertEquals(100.0, t.getWidth(), "width in microns from pixels x microns per pixel");
            assertEquals(25.0, t.getHeight());
            assertEquals(3.0, t.getFocus());
            assertEquals(new File(dir.toFile(), "img/t7.jpg").getPath(), t.getPath());
        }

        File broken = write("c.sws", "[Tile 1]\nColumn=0\n");
        assertThrows(IOException.class, () -> alternate.read(broken));
    }

    private File write(String name, String content) throws IOException {
        File f = dir.resolve(name).toFile();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
