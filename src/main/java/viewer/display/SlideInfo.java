/*
 * Reads a BioView slide folder into one immutable description that BioViewImage and BioViewLayer
 * use. load reads the slide name from ScanData.txt in the parent folder, and the scan times,
 * magnification and tile pixel size from <folder>.tsk. It takes the reference size and row count
 * from History.txt and the overlap from the first .job file, then maps each image in History to a
 * grid column and row. Microns per pixel, the grid and the slide's pixel size are derived from
 * these values. getSummary turns the result into display properties.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.imaging.tile.TileCoordinate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.configuration.INIConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

public class SlideInfo {

    private static final Logger logger = Logger.getLogger(SlideInfo.class);

    private final File directory;
    private final String slideName;
    /**
     * Both dates are read from the .tsk file; formatDuration needs both of them to be non-null.
     */
    private final Date scanFinished;
    private final Date scanStarted;
    private final int magnification;
    private final ImageSize tileSize;
    /**
     * The size from the first line of History.txt, kept apart from width/height, which come from
     * the tile grid.
     */
    private final ImageSize slideSize;
    private final int overlapX, overlapY, originX;
    private final int width, height;
    private final double micronsPerPixel;
    /**
     * Maps grid column/row to the History image file; the row is flipped so that row 0 is the
     * largest stored y.
     */
    private final Map<TileCoordinate, File> tileFiles;

    public SlideInfo(Date scanFinished, Date scanStarted, File directory, String slideName, ImageSize slideSize,
            ImageSize tileSize, int originX, int overlapX, int overlapY, int width, int height, double micronsPerPixel,
            int magnification, Map<TileCoordinate, File> tileFiles) {
        this.magnification = magnification;
        this.scanFinished = scanFinished;
        this.scanStarted = scanStarted;
        this.directory = directory;
        this.slideName = slideName;
        this.slideSize = slideSize;
        this.tileSize = tileSize;
        this.originX = originX;
        this.overlapX = overlapX;
        this.overlapY = overlapY;
        this.width = width;
        this.height = height;
        this.micronsPerPixel = micronsPerPixel;
        this.tileFiles = tileFiles;
    }

    public Date getScanFinished() {
        return scanFinished;
    }

    /**
     * Sums the lengths of the entries listed directly in directory, which load sets to the History
     * folder.
     */
    public long getSizeOnDisk() {
        long size = 0;
        for (File f : listFiles()) {
            size += f.length();
        }
        return size;
    }

    public List<File> listFiles() {
        // Lists the folder's direct entries only; files in subfolders are not included.
        return Arrays.asList(directory.listFiles());
    }

    public int getOriginX() {
        return this.originX;
    }

    public ImageSize getTileSize() {
        return tileSize;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getOverlapX() {
        return overlapX;
    }

    public int getOverlapY() {
        return overlapY;
    }

    public Map<TileCoordinate, File> getTileFiles() {
        // The map is wrapped on each call, so callers cannot change this instance's tile set.
        return Collections.unmodifiableMap(tileFiles);
    }

    public double getMicronsPerPixel() {
        return micronsPerPixel;
    }

    public int getMagnification() {
        return magnification;
    }

    public List<NamedValue> getSummary() {
        List<NamedValue> summary = new LinkedList<NamedValue>();
        summary.add(new ImmutableNameValuePair("Total Scanning Time", formatDuration(scanStarted, scanFinished)));
        summary.add(new ImmutableNameValuePair("Total Snapshot Count", "" + tileFiles.size()));
        // Bytes are converted to MiB and rounded, for example 3,145,728 bytes gives "3 MB".
        summary.add(new ImmutableNameValuePair("Size on Disk", "" + (int) Math.round(getSizeOnDisk() / 1024. / 1024.)
                + " MB"));
        summary.add(new ImmutableNameValuePair("Size (pixel)", "" + width + " x " + height));
        // The pattern prints one or two decimals, so 2.5 prints "2.5" and 20 prints "20.0".
        DecimalFormat format = new DecimalFormat("#0.0#");
        // Width in pixels times microns per pixel, divided by 1000, gives millimetres, for example
        // 10000 * 0.25 / 1000 = 2.5 mm.
        summary.add(new ImmutableNameValuePair("Size", "" + format.format(width * micronsPerPixel / 1000) + " x "
                + format.format(height * micronsPerPixel / 1000) + " mm"));
        summary.add(new ImmutableNameValuePair("Microns per pixel", "" + format.format(micronsPerPixel) + " \u00B5m/pixel"));
        summary.add(new ImmutableNameValuePair("Magnification", "" + format.format(magnification)));
        return Collections.unmodifiableList(summary);
    }

    public static SlideInfo load(File slideFolder) throws MScopeException {
        try {
            // If ScanData.txt has no Slide key, the folder name is used as the slide name.
            String name = new PropertiesConfiguration(new File(slideFolder.getParent(), "ScanData.txt")).getString("Slide",
                    slideFolder.getName());
            INIConfiguration tsk = new INIConfiguration();
            // Delimiter parsing is turned off so that values holding commas, such as the dates,
            // stay one string.
            tsk.setDelimiterParsingDisabled(true);
            tsk.load(new FileReader(new File(slideFolder, slideFolder.getName() + ".tsk")));
            DataConfiguration config = new DataConfiguration(tsk);
            // Example value format: "Monday,05-Mar-2012,14:20:00", using the pattern below.
            Date scanFinished = config.getDate("Task.Scan Finished", "EEEE,dd-MMM-yyyy,HH:mm:ss");
            Date scanStarted = config.getDate("Task.Scan Started", "EEEE,dd-MMM-yyyy,HH:mm:ss");
            int mag = parseScanConfigValue(tsk);
            File tiles = new File(slideFolder, "History");
            ImageSize tileSize = parseImageSize(tsk);
            Pair<ImageSize, Integer> history = readHistory(new File(slideFolder, "History.txt"));
            // The History reference width divided by the tile pixel width, for example 5000 / 1000
            // = 5.0.
            double mpp = history.first.getWidth() / (double) tileSize.getWidth();
            int overlap = readOverlap(findJobFile(slideFolder));
            // Grid positions need mpp, the tile size, the overlap and the row count, so they are
            // computed only after all of these have been read.
            Map<TileCoordinate, File> tileFiles = readTileFiles(tiles, mpp, tileSize, overlap, history.second);
            ImageSize slideSize = computeSlideSize(tileFiles.keySet(), tileSize, overlap);
            // The tile folder, not the slide folder, becomes directory, so the size and file list
            // cover the History images; originX is always 0 and the one overlap value is used for
            // both axes.
            return new SlideInfo(scanFinished, scanStarted, tiles, name, history.first, tileSize, 0, overlap, overlap,
                    slideSize.getWidth(), slideSize.getHeight(), mpp, mag, tileFiles);
        } catch (Exception e) {
            throw new MScopeException("Could not generate slide info", e);
        }
    }

    private static int parseScanConfigValue(Configuration tsk) {
        // Example: a value with no "x" gives 0; otherwise the text between the first and second
        // "x" is parsed as the magnification.
        String[] taskValues = tsk.getString("Task.Main-Scan Configuration File").split("x");
        if (taskValues.length == 1)
            return 0;
        return Integer.parseInt(taskValues[1]);
    }

    private static File findJobFile(File slideFolder) throws FileNotFoundException {
        // The first entry in listing order whose name contains ".job" is used, even when more than
        // one matches.
        for (File f : slideFolder.listFiles()) {
            if (f.getName().contains(".job"))
                return f;
        }
        throw new FileNotFoundException();
    }

    private static ImageSize parseImageSize(Configuration conf) throws MScopeException {
        // Only the part before the first ';' is parsed, so "1000;1000" gives 1000.
        Integer x = Integer.parseInt(conf.getString("Imaging.ImageSizeX").split(";")[0]);
        Integer y = Integer.parseInt(conf.getString("Imaging.ImageSizeY").split(";")[0]);
        if (x != null && y != null) {
            return new ImageSize(x, y);
        } else {
            throw new MScopeException("Could not parse tile pixel dimension");
        }
    }

    private static Pair<ImageSize, Integer> readHistory(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        // The first line is split on single spaces; fields 2 and 5 hold the reference width and
        // height.
        String[] values = line.split(" ");
        Integer x = Integer.parseInt(values[2].trim());
        Integer y = Integer.parseInt(values[5].trim());
        Set<String> groups = new HashSet<String>();
        // Each later line adds its third space-separated field to a set, so the set size is the
        // number of distinct values, which load uses as the row count.
        for (line = reader.readLine(); line != null; line = reader.readLine()) {
            groups.add(line.split(" ")[2]);
        }
        return new Pair<ImageSize, Integer>(new ImageSize(x, y), groups.size());
    }

    private static Map<TileCoordinate, File> readTileFiles(File history, double mpp, ImageSize tileSize, int overlap,
            int rows) throws MScopeException {
        Map<TileCoordinate, File> files = new HashMap<TileCoordinate, File>();

        String[] names = history.list();
        MediaOrigin imageOffset = computeOffset(names);

        for (File f : history.listFiles()) {
            String name = FileInfoUtils.getBaseName(f);
            // Base names must split on '_' into at least three parts, with the first two being the
            // x and y stage values; other names are skipped.
            String[] split = name.split("_");
            if (split.length > 2) {
                try {
                    // Example: x = 12000, minimum x = 2000, mpp = 5, tile width 1100, overlap 100
                    // gives 10000 / 5 / 1000 = 2, so column 2.
                    int col = (int) Math.round((Integer.parseInt(split[0]) - imageOffset.getX()) / mpp
                            / (tileSize.getWidth() - overlap));
                    // The y step is flipped against rows; with rows = 4 and a y step of 0, the row
                    // is 4 - 0 - 1 = 3.
                    int row = rows
                            - (int) Math.round((Integer.parseInt(split[1]) - imageOffset.getY()) / mpp
                                    / (tileSize.getHeight() - overlap)) - 1;
                    TileCoordinate c = new TileCoordinate(col, row);
                    // Two files that round to the same cell overwrite each other, and the later
                    // one in the listing wins.
                    files.put(c, f);
                } catch (NumberFormatException e) {
                    logger.warn("Could not parse coordinate for file: " + name, e);
                }
            }
        }
        return files;
    }

    private static MediaOrigin computeOffset(String[] files) throws MScopeException {
        int offsetX = Integer.MAX_VALUE;
        int offsetY = Integer.MAX_VALUE;
        for (String name : files) {
            String[] split = name.split("_");
            // Names with at least two parts count here, and x and y are taken as separate
            // minimums, so one name can set x without setting y.
            if (split.length >= 2) {
                try {
                    offsetX = Math.min(Integer.parseInt(split[0]), offsetX);
                    offsetY = Math.min(Integer.parseInt(split[1]), offsetY);
                } catch (NumberFormatException e) {
                    logger.warn("Could not parse Offset for file with name: " + name, e);
                }
            }
        }
        // If no name gave both a numeric x and a numeric y, there is no origin to subtract and
        // loading fails.
        if (offsetX != Integer.MAX_VALUE && offsetY != Integer.MAX_VALUE) {
            return new MediaOrigin(offsetX, offsetY);
        } else {
            throw new MScopeException("Could not parse image offset");
        }
    }

    private static int readOverlap(File job) throws ConfigurationException, MScopeException {
        INIConfiguration conf = new INIConfiguration(job);
        // The overlap is the part of the value before the first ';', with spaces trimmed.
        Integer overlap = Integer.parseInt(conf.getString("ScanList.Overlap size (in pixels)").split(";")[0].trim());
        if (overlap != null) {
            return overlap;
        } else {
            throw new MScopeException("Could not parse tile overlap");
        }
    }

    private static ImageSize computeSlideSize(Set<TileCoordinate> tiles, ImageSize tileSize, int overlap) {
        int maxCol = 0;
        int maxRow = 0;
        for (TileCoordinate c : tiles) {
            // Size comes from the largest column and row plus one, so empty cells still count.
            // Example: columns 0-9, tile width 1100, overlap 100 gives 10 * 1000 = 10000.
            maxCol = Math.max(c.getX() + 1, maxCol);
            maxRow = Math.max(c.getY() + 1, maxRow);
        }
        return new ImageSize(maxCol * (tileSize.getWidth() - overlap), maxRow * (tileSize.getHeight() - overlap));
    }

    private static String formatDuration(Date d1, Date d2) {
        long t1 = d1.getTime();
        long t2 = d2.getTime();
        long duration = t2 - t1;
        // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05 s".
        long hours = duration / (1000 * 60 * 60);
        long minutes = duration % (1000 * 60 * 60) / (1000 * 60);
        long seconds = duration % (1000 * 60) / 1000;
        StringBuilder sb = new StringBuilder();
        sb.append(padTwoDigits((int) hours)).append(":");
        sb.append(padTwoDigits((int) minutes)).append(":");
        sb.append(padTwoDigits((int) seconds)).append(" s");
        return sb.toString();
    }

    private static String padTwoDigits(int i) {
        StringBuilder sb = new StringBuilder("" + i);
        // Values with two or more digits are returned unchanged, so 123 hours prints as "123".
        if (sb.length() >= 2) {
            return sb.toString();
        } else {
            while (sb.length() < 2) {
                sb.insert(0, "0");
            }
            return sb.toString();
        }
    }

}
