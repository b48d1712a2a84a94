package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a scan file written as sections: one {@code [Tile n]} section per image (n is its id) with the keys
 * Column, Row, X, Y (microns), Width, Height (microns, optional), PixelWidth, PixelHeight (optional),
 * MicronsPerPixelX, MicronsPerPixelY, Focus (optional) and File. Lines starting with ';' or '#' are comments.
 */
class AlternateReader implements SourceReader {

    @Override
    public boolean canRead(File source) {
        if (!source.isFile()) {
            return false;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(source),
                    StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith(";") && !line.startsWith("#")) {
                        return line.startsWith("[");
                    }
                }
                return false;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public List<TileInfo> read(File source) throws IOException {
        List<TileInfo> tiles = new ArrayList<TileInfo>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8));
        try {
            String section = null;
            Map<String, String> values = new LinkedHashMap<String, String>();
            String line;
            int lineNumber = 0;
            while ((line = in.readLine()) != null) {
                lineNumber++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    addTile(source, section, values, tiles);
                    section = line.substring(1, line.length() - 1).trim();
                    values.clear();
                } else {
                    int eq = line.indexOf('=');
                    if (eq < 0) {
                        throw new IOException("Line " + lineNumber + " of " + source + " is not a key=value line");
                    }
                    values.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
                }
            }
            addTile(source, section, values, tiles);
        } finally {
            in.close();
        }
        if (tiles.isEmpty()) {
            throw new IOException("The MikroScan scan file " + source + " lists no tiles");
        }
        return tiles;
    }

    private static void addTile(File source, String section, Map<String, String> values, List<TileInfo> tiles)
            throws IOException {
        if (section == null || !section.toLowerCase().startsWith("tile")) {
            return;
        }
        try {
            tiles.add(new TileInfo(
                    Long.parseLong(section.substring(4).trim()),
                    Integer.parseInt(required(values, "column")),
                    Integer.parseInt(required(values, "row")),
                    Double.parseDouble(required(values, "x")),
                    Double.parseDouble(required(values, "y")),
                    number(values, "width", 0),
                    number(values, "height", 0),
                    (int) number(values, "pixelwidth", -1),
                    (int) number(values, "pixelheight", -1),
                    Double.parseDouble(required(values, "micronsperpixelx")),
                    Double.parseDouble(required(values, "micronsperpixely")),
                    number(values, "focus", 0),
                    new File(source.getAbsoluteFile().getParentFile(), required(values, "file")).getPath()));
        } catch (NumberFormatException e) {
            throw new IOException("Bad number in section [" + section + "] of " + source, e);
        }
    }

    private static String required(Map<String, String> values, String key) throws IOException {
        String value = values.get(key);
        if (value == null || value.isEmpty()) {
            throw new IOException("Tile section without " + key);
        }
        return value;
    }

    private static double number(Map<String, String> values, String key, double absent) {
        String value = values.get(key);
        return value == null || value.isEmpty() ? absent : Double.parseDouble(value);
    }
}
