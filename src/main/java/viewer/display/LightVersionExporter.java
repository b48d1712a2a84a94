/*
 * Builds a tiled image pyramid for a slide by running an external slide SDK executable as a
 * separate process and copying the JPEG tiles it writes into a TileLayerWriter. export checks the
 * slide and the executable, creates a per-thread temporary directory and hands it to exportLevels.
 * exportLevels first asks the SDK for the slide size, then has it dump a tile grid for each level,
 * trims the empty border columns and rows measured on level 0, and writes the remaining tiles as
 * one layer. Tiles pass only through files in that directory, so each level is read and deleted
 * before the next command runs, and the directory is emptied and removed in a finally block.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.common.util.NumberUtils2;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.MscopeDirFactory;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.TileLayerWriter;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

class LightVersionExporter implements ExportPlugin {

    private static final Logger log = Logger.getLogger(LightVersionExporter.class);

    @Override
    public boolean export(PluginBase plugin, Map<String, Object> writerMeta, ImageIngestRecord record, VirtualImage ei, float quality) throws Exception {
        // Both settings have defaults; a relative executable path such as the default is checked
        // by File.exists against the working directory.
        final String sdkPath = plugin.getSettings().getString("ZeissSDKExecutable", "MrxSlideExport.exe");
        File zeissTempDir = new File(plugin.getSettings().getString("TempDir", "/tmp/zeiss"));
        // A slide without the vendor associated image returns false before any temporary directory
        // is created or any command is run.
        if (!isZeissSlide(record, ei)) {
            if(log.isDebugEnabled())
                log.debug("Cannot run light version plugin for non-Zeiss slide [" + record.getName() + "]");
            return false;
        }
        File slideMaster = new File(sdkPath);
        if (!slideMaster.exists()) {
            log.error("Zeiss SDK not found: " + slideMaster);
            return false;
        }
        try {
            // The thread id suffix gives each exporting thread its own subdirectory, so concurrent
            // exports in this JVM do not mix tile files; the separator check avoids a doubled
            // separator, e.g. "/tmp/zeiss" becomes "/tmp/zeiss/thread-17".
            StringBuilder sb = new StringBuilder(zeissTempDir.getAbsolutePath());
            if (!zeissTempDir.getAbsolutePath().endsWith("" + File.separatorChar))
                sb.append(File.separatorChar);
            sb.append("thread-").append(Thread.currentThread().getId());
            zeissTempDir = new File(sb.toString());
            zeissTempDir.mkdirs();
            exportLevels(sdkPath, ((ImageFileInfo) ei).getFile(), quality, zeissTempDir);
        } catch (Exception e) {
            log.error("Light version plugin failed", e);
            // The failure is logged and rethrown, and the finally block still cleans up before the
            // caller sees it.
            throw e;
        } finally {
            cleanDirectory(zeissTempDir, false);
            zeissTempDir.delete();
        }

        return true;
    }

    /**
     * Decides only from the image's associated images; the record argument is not consulted.
     */
    public boolean isZeissSlide(ImageIngestRecord cfg, VirtualImage ei) throws MScopeException {
        return ei.hasAssociatedImage("ZEISS");
    }

    private void exportLevels(String sdkPath, File slideFile, float quality, File zeissTempDir) throws IOException {
        ImageSize slideSize = querySlideSize(sdkPath, slideFile, zeissTempDir);
        // Tiles are 512x512 for levels 0 to 4; only level 5 uses a scaled-down tile size.
        ImageSize tileSize = new ImageSize(512, 512);
        TileLayerWriter writer = MscopeDirFactory.openScaled(slideFile, quality);
        // Border offsets counted in tiles: xStart and yStart are empty columns and rows skipped at
        // the start, xRemove and yRemove are those dropped at the end; they are measured on level
        // 0 and scaled for later levels.
        int xStart = 0, yStart = 0, xRemove = 0, yRemove = 0;

        for (int level = 0; level < 6; level++) {

            if (level == 5) {
                tileSize = tileSize.scaleDown(1);
            }

            // Integer division drops a partial tile, e.g. a 10000x8000 slide with 512-pixel tiles
            // gives a 19x15 grid.
            int numTilesX = slideSize.getWidth() / tileSize.getWidth();
            int numTilesY = slideSize.getHeight() / tileSize.getHeight();
            int exitCode = runExportCommand(sdkPath, slideFile, zeissTempDir, tileSize, quality, level, 0, 0, numTilesX, numTilesY);
            if (exitCode != 0) {
                throw new IOException("3DHistech SDK export failed for level " + level + " with exit code " + exitCode);
            }

            // Empty border tiles are measured on the first level only, rounded down to multiples of 16
            if (level == 0) {
                // Example: if tiles first appear in column 37, findFirstX gives 37, which rounds
                // down to 32; any margin under 16 becomes 0. Multiples of 16 stay whole numbers of
                // tiles through the four halvings after levels 0 to 3.
                xStart = findFirstX(zeissTempDir, numTilesX, numTilesY);
                xStart -= xStart % 16;
                yStart = findFirstY(zeissTempDir, numTilesY, numTilesX);
                yStart -= yStart % 16;
                xRemove = measureXMargin(zeissTempDir, numTilesX, numTilesY);
                xRemove -= xRemove % 16;
                yRemove = measureYMargin(zeissTempDir, numTilesY, numTilesX);
                yRemove -= yRemove % 16;
            }

            // The trimmed tiles are subtracted from the slide size, e.g. a width of 40000 with
            // xStart 16 and xRemove 16 gives 40000 - 512*32 = 23616.
            ImageSize layerSize = new ImageSize(slideSize.getWidth() - tileSize.getWidth() * (xStart + xRemove), slideSize.getHeight() - tileSize.getHeight() * (yStart + yRemove));
            // Stops once width plus height drops below 2000, so small slides get fewer than six
            // layers; the break comes before addLayer, so no layer without tiles is registered.
            if (layerSize.getWidth() + layerSize.getHeight() < 2000) {
                break;
            }
            log.info("Layer size: " + layerSize);

            TileLayerKey tlk = TileLayerKey.of(level);
            writer.addLayer(tlk, layerSize, tileSize);

            // Indexes run from the first kept tile up to numTilesX - xRemove inclusive, and tiles
            // are written relative to xStart and yStart so each layer starts at (0,0).
            for (int x = xStart; x <= numTilesX - xRemove; x++) {
                for (int y = yStart; y <= numTilesY - yRemove; y++) {
                    // Zero-padded column then row, e.g. x=3, y=12 gives "00030012.jpg"; the margin
                    // scanners build the same names.
                    String tileName = String.format("%1$04d%2$04d.jpg", x, y);
                    File tile = new File(zeissTempDir.getAbsolutePath() + File.separatorChar + tileName);
                    // A missing tile is written as an empty byte array, so every grid position in
                    // the range is still written.
                    byte[] tileData = new byte[0];
                    if (tile.exists()) {
                        tileData = new byte[(int) tile.length()];

                        RandomAccessFile raf = null;
                        try {
                            raf = new RandomAccessFile(tile, "r");
                            raf.readFully(tileData);
                        } finally {
                            IoUtils.closeQuietly(raf);
                            // Each tile is deleted as soon as it is read, so the cleanup after the
                            // level only finds files that were not consumed.
                            tile.delete();
                        }
                    }
                    writer.writeTile(tlk, x - xStart, y - yStart, tileData);

                }
            }
            // Offsets are halved after levels 0 to 3 but not after level 4, because level 5
            // applies scaleDown(1) to the tile size as well, and the offsets, which count tiles,
            // are kept for it.
            slideSize = slideSize.scaleDown(1);
            if (level != 4) {
                xStart /= 2;
                yStart /= 2;
                xRemove /= 2;
                yRemove /= 2;
            }
            // Removes this level's leftovers so the next SDK run starts in an empty directory and
            // its tiles cannot be confused with old ones.
            cleanDirectory(zeissTempDir, true);
        }
        // Runs once after all layers, including when the loop stops early.
        writer.flushIndexes();
    }

    /**
     * Returns the first column holding any tile; the for-update runs once more after the hit,
     * hence x - 1. Example: a hit in column 1 leaves x at 2 and returns 1; with no tiles at all it
     * returns numTilesX.
     */
    private int findFirstX(File zeissTempDir, int numTilesX, int numTilesY) {
        int x = 0;
        boolean found = false;
        for (; x < numTilesX && !found; x++) {
            for (int y = 0; y < numTilesY; y++) {
                String tileName = String.format("%1$04d%2$04d.jpg", x, y);
                File tile = new File(zeissTempDir.getAbsolutePath() + File.separatorChar + tileName);
                if (tile.exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found ? x - 1 : x;
    }

    /**
     * Counts empty columns at the right edge by scanning down from index numTilesX. Example: with
     * 19 columns and the last tile in column 15, x ends at 14 and the result is 19 - 14 - 1 = 4;
     * with no tiles it returns numTilesX.
     */
    private int measureXMargin(File zeissTempDir, int numTilesX, int numTilesY) {
        int x = numTilesX;
        boolean found = false;
        for (; x > 0 && !found; --x) {
            for (int y = 0; y < numTilesY; y++) {
                String tileName = String.format("%1$04d%2$04d.jpg", x, y);
                File tile = new File(zeissTempDir.getAbsolutePath() + File.separatorChar + tileName);
                if (tile.exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found ? numTilesX - x - 1 : numTilesX - x;
    }

    /**
     * The same scan as findFirstX with rows as the outer loop, returning the first row that holds
     * a tile.
     */
    private int findFirstY(File zeissTempDir, int numTilesY, int numTilesX) {
        int y = 0;
        boolean found = false;
        for (; y < numTilesY && !found; y++) {
            for (int x = 0; x < numTilesX; x++) {
                String tileName = String.format("%1$04d%2$04d.jpg", x, y);
                File tile = new File(zeissTempDir.getAbsolutePath() + File.separatorChar + tileName);
                if (tile.exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found ? y - 1 : y;
    }

    /**
     * Mirrors measureXMargin for rows, counting the empty rows below the last row that holds a
     * tile.
     */
    private int measureYMargin(File zeissTempDir, int numTilesY, int numTilesX) {
        int y = numTilesY;
        boolean found = false;
        for (; y > 0 && !found; --y) {
            for (int x = 0; x < numTilesX; x++) {
                String tileName = String.format("%1$04d%2$04d.jpg", x, y);
                File tile = new File(zeissTempDir.getAbsolutePath() + File.separatorChar + tileName);
                if (tile.exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found ? numTilesY - y - 1 : numTilesY - y;
    }

    private ImageSize querySlideSize(String sdkPath, File slideMaster, File zeissTempDir) throws IOException {
        StringBuilder sb = new StringBuilder(sdkPath);
        sb.append(" -s \"").append(slideMaster.getAbsolutePath()).append("\" ");
        sb.append("-i -o \"").append(zeissTempDir.getAbsolutePath()).append('"');
        log.info("Command: " + sb);
        Process extractProcess = Runtime.getRuntime().exec(sb.toString());
        InputStream is = extractProcess.getInputStream();
        byte[] buffer = new byte[1024];
        int read = is.read(buffer);
        // If standard output ends at once, the first chunk of standard error becomes the exception
        // message.
        if (read < 0) {
            int read2 = extractProcess.getErrorStream().read(buffer);
            String errorStr = new String(buffer, 0, read2);
            log.error("Error from 3DHistech SDK: " + errorStr);
            throw new IOException(errorStr);
        }
        ByteArrayOutputStream sdkBytes = new ByteArrayOutputStream();
        while (read != -1) {
            sdkBytes.write(buffer, 0, read);
            read = is.read(buffer);
        }
        String sdkOutput = new String(sdkBytes.toByteArray());
        // A dimension is -1 when its line is missing from the SDK output.
        ImageSize size = new ImageSize(parseIntAfter(sdkOutput, "Slide width in pixels: "), parseIntAfter(sdkOutput, "Slide height in pixels: "));
        log.info("Original slide size: " + size);

        return size;
    }

    /**
     * Returns the text between the label and the next carriage return as an int, e.g. "Slide width
     * in pixels: 84320\r\n" gives 84320; a missing label gives -1, and -1 is also passed as the
     * default for unparsable text.
     */
    private int parseIntAfter(String str, String expected) {
        int pos = str.indexOf(expected);
        if (pos < 0) {
            return -1;
        }
        String num = str.substring(pos + expected.length());
        return NumberUtils2.parseIntOrDefault(num.substring(0, num.indexOf('\r')), Integer.valueOf(-1));
    }

    private int runExportCommand(String sdkPath, File slideMaster, File zeissTempDir, ImageSize tileSize, float quality, int level, int startX, int startY, int numTilesX, int numTilesY)
            throws IOException {
        StringBuilder sb = new StringBuilder(sdkPath);
        sb.append(" -s \"").append(slideMaster.getAbsolutePath()).append("\" ");
        sb.append("-e -o \"").append(zeissTempDir.getAbsolutePath()).append("\" -n");
        sb.append(" -t ").append(tileSize.getWidth()).append(' ').append(tileSize.getHeight());
        sb.append(" -z ").append(level);
        // Quality is sent as a truncated percentage, e.g. 0.8f gives 80.
        sb.append(" -f jpg ").append((int) (quality * 100));
        // exportLevels passes 0, 0 as the start, so the region covers the whole grid.
        sb.append(" -a ").append(startX).append(' ').append(startY).append(' ').append(numTilesX).append(' ').append(numTilesY);
        log.info("Command: " + sb);
        Process extractProcess = Runtime.getRuntime().exec(sb.toString());
        InputStream is = extractProcess.getInputStream();
        byte[] buffer = new byte[1024];
        // Standard output is drained and discarded so the process cannot stall on a full pipe;
        // only the exit code is used.
        int read = is.read(buffer);
        while (read != -1) {
            read = is.read(buffer);
        }

        try {
            return extractProcess.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * Deletes the directory's direct entries; a null listing, as for a missing directory, counts
     * as empty, and entries that cannot be deleted are logged, not thrown.
     */
    private static void cleanDirectory(File zeissTempDir, boolean logCleanup) {
        File[] files = zeissTempDir.listFiles();
        if (files == null)
            files = new File[0];
        // Warns only when more than one entry is left over; a single leftover is removed without a
        // warning.
        if (logCleanup && files.length > 1) {
            log.warn("Cleaning up " + files.length + " files: " + Arrays.asList(files));
        }
        for (File f : files) {
            if (!f.delete()) {
                log.error("Could not delete file: " + f.getAbsolutePath());
            }
        }
    }
}
