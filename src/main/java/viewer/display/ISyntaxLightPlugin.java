/*
 * Builds a tiled light version of an iSyntax slide by running an external exporter executable and
 * copying the JPEG tiles it writes to disk into a TileLayerWriter. generateLightVersion checks
 * that the slide is supported and that the exporter exists, creates a per-thread temp directory
 * and calls exportTiles. exportTiles first runs the exporter's slideinfo command through
 * readSlideInfo to learn the slide width, height, level count and per-level sizes. For each level
 * it runs the export command, then reads each expected tile file, writes it to the layer and
 * deletes it. Indexes are flushed after all layers, and the temp directory is removed whether the
 * export succeeds or fails.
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
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Generates the light version of an iSyntax using the iSyntax Exporter.
 * NOTE: The tiles are read from the files written by the exporter, not rendered through the Virtual Image.
 */
public class ISyntaxLightPlugin implements LightVersionGenerator {
    private static final Logger logger = Logger.getLogger(ISyntaxLightPlugin.class);

    /**
     * Only slides that expose an associated image under the "ISYNTAX" key are handled; the record
     * argument is not consulted.
     */
    public boolean supportsImage(ImageIngestRecord record, VirtualImage image) throws MScopeException {
        return image.hasAssociatedImage("ISYNTAX");
    }

    @Override
    public boolean generateLightVersion(PluginBase plugin, Map<String, Object> parameters, ImageIngestRecord record, VirtualImage image, float quality) throws Exception {
        // Both the exporter path and the temp base directory come from plugin settings, with
        // built-in defaults when the keys are absent.
        String exporterCommand = plugin.getSettings().getString("iSyntaxExporterExecutable",
            "C:\\Acme\\tools\\isyntax_exporter\\isyntax_exporter.exe");
        File tempDir = new File(plugin.getSettings().getString(
            "TempDir", "/tmp/isyntax"));

        // Returning false instead of throwing lets the caller move on to another generator for
        // non-iSyntax slides.
        if (!supportsImage(record, image)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Cannot run light version plugin for non-iSyntax slide [" + record.getName() + "]");
            }
            return false;
        }

        File exporter = new File(exporterCommand);
        // A missing exporter also yields false rather than an exception, so nothing is exported
        // and no temp directory is created.
        if (!exporter.exists()) {
            logger.error("iSyntax Exporter not found: " + exporter);
            return false;
        }

        try {
            // Create a separate temp dir for the current thread
            StringBuilder buf = new StringBuilder(tempDir.getAbsolutePath());
            // The separator check avoids a doubled separator. For example, base /tmp/isyntax on
            // thread 42 gives /tmp/isyntax/thread-42, so concurrent threads write tiles into
            // different directories.
            if (!tempDir.getAbsolutePath().endsWith(String.valueOf(File.separatorChar))) {
                buf.append(File.separatorChar);
            }
            buf.append("thread-").append(Thread.currentThread().getId());
            tempDir = new File(buf.toString());
            tempDir.mkdirs();

            // The image must be an ImageFileInfo to reach the slide file. Any exception, including
            // a failed cast or a nonzero exporter exit, is logged and rethrown, and the finally
            // block deletes the directory as it leaves.
            exportTiles(exporterCommand, ((ImageFileInfo) image).getFile(), quality, tempDir);
        } catch (Exception ex) {
            logger.error("iSyntax light version plugin failed", ex);
            throw ex;
        } finally {
            // Remove it at the end
            FileUtils.deleteDirectory(tempDir);
        }

        return true;
    }

    private void exportTiles(final String exportCmd, File slideFile, float quality, final File tmpDir) 
                                                                throws IOException, MScopeException {
        // readSlideInfo throws if the width, height, level count or level lines are missing.
        // parseInt below can still throw NumberFormatException on non-numeric values.
        Map<String, String> slideInfo = readSlideInfo(exportCmd, slideFile);

        final ImageSize slideSize = new ImageSize(
            Integer.parseInt(slideInfo.get("width")), Integer.parseInt(slideInfo.get("height")));
        // Tiles are fixed at 512 by 512, and the same width is passed to the exporter's -t option
        // so its tile grid matches the one iterated here.
        final ImageSize tileSize = new ImageSize(512, 512);
        final int levels = Integer.parseInt(slideInfo.get("levels"));
        final TileLayerWriter writer = MscopeDirFactory.openScaled(slideFile, quality);
        for (int layerNumber = 0; layerNumber < levels; layerNumber++) {
            // Tile counts per axis come from how many full-resolution pixels one tile covers at
            // this level. For example, a 100000-pixel-wide slide at level 2 gives scale 2048 and
            // ceil(100000/2048) = 49 columns.
            final int scale = scaleByLevel(tileSize, layerNumber);
            final int numTilesX = ceilDivide(slideSize.getWidth(), scale);
            final int numTilesY = ceilDivide(slideSize.getHeight(), scale);
            // The layer's own pixel size is taken from the level_<n>_axis_x and level_<n>_axis_y
            // entries built by readSlideInfo.
            final int x = Integer.parseInt(slideInfo.get(String.format("level_%1$s_axis_%2$s", layerNumber, "x")));
            final int y = Integer.parseInt(slideInfo.get(String.format("level_%1$s_axis_%2$s", layerNumber, "y")));
            ImageSize maxSize = new ImageSize(x, y);

            // Processing stops at the first level whose reported width plus height is negative;
            // later levels are neither exported nor added to the writer.
            if (maxSize.getWidth() + maxSize.getHeight() < 0)
                break;

            logger.info("Generating tiles for layerNumber " + layerNumber + " with the following: " + maxSize);

            // The exporter is run once per level into the shared temp directory, and a nonzero
            // exit code aborts the whole export with an IOException.
            int exitCode = runExportCommand(exportCmd, slideFile, tmpDir, tileSize, quality, layerNumber);
            if (exitCode != 0) {
                throw new IOException("iSyntax exporter failed for layer " + layerNumber + " with exit code " + exitCode);
            }
            final TileLayerKey layerKey = TileLayerKey.of(layerNumber); 
            // The layer is registered with the writer before any of its tiles are written.
            writer.addLayer(layerKey, maxSize, tileSize);

            // Iterate through the exported tiles for this layer. 
            final String fileNamePrefix = "WSI";
            // Tiles for level n are read from the WSI_<n> subdirectory under names
            // tile_<x>_<y>_<n>.jpg; the WSI prefix matches the -i WSI option passed to the
            // exporter.
            final String layerName = String.format("%1$s_%2$s", fileNamePrefix, layerNumber);
            final File layerDir = new File(tmpDir.getAbsolutePath(), layerName);
            logger.debug("Layer temp dir is: " + layerDir);
            // Columns form the outer loop, so tiles are written column by column, top to bottom
            // within each column.
            for (int tileXIndex = 0; tileXIndex < numTilesX; tileXIndex++) {
                for (int tileYIndex = 0; tileYIndex < numTilesY; tileYIndex++) {
                    final String tileName = String.format("tile_%1$s_%2$s_%3$s.jpg", 
                        tileXIndex, tileYIndex, layerNumber);
                    final File tileFile = new File(layerDir.getAbsolutePath(), tileName);
                    logger.trace("Looking for tile: " + tileFile);

                    byte[] tileData = new byte[0];
                    if (tileFile.exists()) {
                        // The buffer is sized from the file length and filled with readFully,
                        // which throws if fewer bytes can be read.
                        tileData = new byte[(int)tileFile.length()]; 
                        RandomAccessFile input = null;
                        try {
                            input = new RandomAccessFile(tileFile, "r");
                            input.readFully(tileData);
                        } finally {
                            IoUtils.closeQuietly(input);
                            // Each tile file is deleted right after it is read, even when the read
                            // fails, so finished tiles do not pile up in the temp directory.
                            tileFile.delete();
                        }
                    } else {
                        // A missing tile is only logged. An empty byte array is written in its
                        // place, so every grid position still gets an entry.
                        logger.warn("Missing tile from the exporter: " + tileFile);
                    }

                    // Store it in the light version file, even if empty
                    writer.writeTile(layerKey, tileXIndex, tileYIndex, tileData);
                }
            }

            // The layer directory is removed once its tiles are stored, before the next level is
            // exported.
            FileUtils.deleteDirectory(layerDir);
        }

        // Indexes are flushed only once, after all layers; an exception earlier skips this call.
        writer.flushIndexes();
    }

    /**
     * Integer ceiling division for positive operands. For example, ceilDivide(1000, 512) gives
     * quotient 1 with remainder 488, so the result is 2; b must be nonzero.
     */
    private int ceilDivide(int a, int b) {
        int quotient = (int)(a / b);
        if (a % b != 0) {
            quotient += 1;
        }
        return quotient;
    }

    /**
     * Returns 2^layerNumber times the tile width, which is the number of full-resolution pixels
     * one tile spans at that level. For example, level 3 with 512-pixel tiles gives 4096; levels
     * whose power exceeds Integer.MAX_VALUE are rejected.
     */
    private int scaleByLevel(ImageSize tileSize, int layerNumber) throws MScopeException {
        final double pow = Math.pow(2, layerNumber);
        if (pow > Integer.MAX_VALUE) 
            throw new MScopeException("Layer Number " + layerNumber + " is too big.");
        return (int)pow * tileSize.getWidth();
    }

    /**
     * This returns a list of key-values.  It will contain such levels as follows
     * 
     * Slide Dimensions:
     * - width
     * - height
     * - scale
     * - unit
     * Levels:
     * - levels - x amount
     * Each Level:
     * - level_$level_axis_x
     * - level_$level_axis_y
     */
    private Map<String, String> readSlideInfo(final String exportCmd, File slideFile) throws IOException, MScopeException {
        // Runs the exporter's slideinfo subcommand on the slide and captures its standard output.
        StringBuilder cmd = new StringBuilder(exportCmd);
        cmd.append(" slideinfo");
        cmd.append(" -f \"").append(slideFile.getAbsolutePath()).append("\"");
        logger.info("Command: " + cmd);

        Process process = Runtime.getRuntime().exec(cmd.toString());
        InputStream is = process.getInputStream();
        byte[] buffer = new byte[1024];
        // If standard output ends straight away, that is treated as failure, and up to 1024 bytes
        // of standard error become the exception message.
        int len = is.read(buffer);
        if (len < 0) {
            int errorLen = process.getErrorStream().read(buffer);
            String err = new String(buffer, 0, errorLen);
            logger.error("Error from iSyntax exporter: " + err);
            throw new IOException(err);
        }

        // Otherwise the whole output is collected before parsing and decoded with the platform
        // default charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (len != -1) {
            out.write(buffer, 0, len);
            len = is.read(buffer);
        }
        String slideText = out.toString();

        Map<String, String> slideInfo = new HashMap<String, String>();
        // Each label must occur in the output or parseStringField throws. Each value runs from
        // just after its label to the next carriage return.
        slideInfo.put("width", parseStringField(slideText, "Width: "));
        slideInfo.put("height", parseStringField(slideText, "Height: "));
        slideInfo.put("scale", parseStringField(slideText, "Width scale factor: "));
        slideInfo.put("unit", parseStringField(slideText, "Width unit: "));
        slideInfo.put("levels", parseStringField(slideText, "Number of levels: "));

        // The level count is parsed again as an int. If the label were absent, parseIntField would
        // give -1 and the loop would not run, but the string parse above already requires the
        // label.
        int numberOfLevels = parseIntField(slideText, "Number of levels: ");
        for (int i = 0; i < numberOfLevels; i++) {
            String levelStr = parseStringField(slideText, "Level " + i + ": ");
            if (levelStr.length() == 0) {
                throw new MScopeException("Empty level information for level" + i + " in image " + slideFile);
            }
            
            // Each level line must hold exactly two comma-separated name=value pairs. For "Level
            // 0: x=1000,y=800" this stores level_0_axis_x=1000 and level_0_axis_y=800.
            String[] points = levelStr.split(",");
            if (points.length != 2) {
                throw new MScopeException("Missing level information for level" + i + " in image " + slideFile
                            + ", level info is " + levelStr);
            }

            for (String point : points) {
                String[] coordinates = point.split("=");
                slideInfo.put(String.format("level_%1$s_axis_%2$s", i, coordinates[0]), coordinates[1]);
            }
        }

        while (len != -1) {
            len = is.read(buffer);
        }

        return slideInfo;
    }

    /**
     * Runs the export subcommand for one level, writing into tmpDir, and returns the process exit
     * code.
     */
    private int runExportCommand(final String exportCmd, File slideFile, File tmpDir,
                                 ImageSize tileSize, float quality, int layerNumber) throws IOException {
        StringBuilder cmd = new StringBuilder(exportCmd);
        cmd.append(" export");
        cmd.append(" -i WSI");
        cmd.append(" -l ").append(layerNumber); // zoom level
        cmd.append(" -t ").append(tileSize.getWidth()); // tile width/height
        cmd.append(" -q ").append(quality);
        cmd.append(" -f \"").append(slideFile.getAbsolutePath()).append("\"");
        cmd.append(" -o \"").append(tmpDir.getAbsolutePath()).append("\"");
        logger.info("Command: " + cmd);

        Process process = Runtime.getRuntime().exec(cmd.toString());
        InputStream is = process.getInputStream();
        byte[] buffer = new byte[1024];
        int len = is.read(buffer);
        while (len != -1) { // This is to allow it to finish running the command/program
            len = is.read(buffer);
        }

        // waitFor is called only after the output has been drained. On interruption, the thread's
        // interrupt flag is restored and the failure surfaces as an IOException.
        try {
            return process.waitFor();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the iSyntax exporter", ex);
        }
    }

    /**
     * Returns the integer between fieldName and the next carriage return. It returns -1 when the
     * label is absent or the text is not an integer.
     */
    private int parseIntField(final String output, final String fieldName) {
        int location = output.indexOf(fieldName);
        if (location < 0) return -1;
        int end = location + fieldName.length();
        String field = output.substring(end);
        int fieldEnd = field.indexOf('\r'); // Windows 
        field = field.substring(0, fieldEnd);
        return NumberUtils2.parseIntOrDefault(field, -1);
    }

    /**
     * Like parseIntField, but returns the raw text and throws MScopeException when the label is
     * missing. A label followed directly by a carriage return yields an empty string.
     */
    private String parseStringField(final String output, final String fieldName) throws MScopeException {
        int location = output.indexOf(fieldName);
        if (location < 0) throw new MScopeException("Unable to find string " + fieldName);
        int end = location + fieldName.length();
        String field = output.substring(end);
        int fieldEnd = field.indexOf('\r'); // Windows 
        field = field.substring(0, fieldEnd);
        return field;
    }
}
