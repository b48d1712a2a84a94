/*
 * Reads the flat data/index layout. openQuality lists the ".idx" files for one quality, parses
 * each into a LayerIndex keyed by layer and z-level, and returns a TileReader over that map
 * together with the sorted layer list. The TileReader receives the map before parsing starts, so
 * it is built over the same map object that parsing then fills. Quality values are parsed from
 * file names once and then cached.
 */
package viewer.display;

import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.TileLayerSource;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class IndexedTileSource implements TileLayerSource {

    private static final Logger log = Logger.getLogger(IndexedTileSource.class);

    private final DataFileLayout layout;
    /**
     * Filled on the first getQualities call and never refreshed, so files written later are not
     * seen by this instance.
     */
    private Set<Float> qualities;

    public  IndexedTileSource(File f) {
        this.layout = new DataFileLayout(f);
    }

    @Override
    public Pair<TileDataSource, List<LayerInfo>> openQuality(final float quality) throws IOException {
        // Example: quality 75.0 gives the prefix "data_75_0".
        final String prefix = "data" + "_" + String.valueOf(quality).replace('.', '_');

        // Get all the index files for this data set
        File[] indexFiles = layout.getRoot().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File directory, String s) {
                return s.startsWith(prefix) && s.endsWith(".idx");
            }
        });

        // Parse the indexes into memory, grouping by layer and z-level
        Map<TileLayerKey, LayerIndex> indexes = new LinkedHashMap<TileLayerKey, LayerIndex>();
        // The reader gets the map while it is still empty; the entries are added to the same map
        // by parseIndexFile below.
        TileDataSource source = newSource(indexes);

        if (indexFiles != null) {

            // Match the layer number and possibly the level number, assuming the form will be:
            //  data_75_layer0.idx
            // or if levels are present:
            //  data_75_layer0_z5.idx
            Pattern layerZPattern = Pattern.compile(prefix + "_" + "layer([\\d]+)" + "(?:" + "_" + "z(-?[\\d]+)" + ")?" + "\\.idx");
            for (File indexFile : indexFiles) {
                // Parse into an in memory map grouped by layer and z-level
                Matcher matcher = layerZPattern.matcher(indexFile.getName());
                if (matcher.find()) {
                    // The layer and z-level are contained in the file name
                    final int layer = Integer.parseInt(matcher.group(1));
                    final int zLevel = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : 0;

                    // Find the data (tile) file
                    final File dataFile = layout.getDataFile(layer, zLevel, quality);

                    // Parse
                    if (indexFile.length() >= 28) {
                        parseIndexFile(indexes, dataFile, layer, zLevel, indexFile);
                    } else {
                        log.warn("Index file is too small: " + indexFile.getAbsolutePath());
                    }
                }
            }
        }

        List<LayerInfo> layers = new ArrayList<LayerInfo>(indexes.values());
        // The order comes from the natural ordering of LayerInfo.
        Collections.sort(layers);

        return new Pair<TileDataSource, List<LayerInfo>>(source, layers);
    }

    /**
     * Reads the header, then 20-byte entries (int column, int row, long offset, int length) until
     * the end of the file. On success the layer goes into the map under (layer, z) and replaces
     * any earlier one. An IOException is logged and swallowed, so one bad file does not abort
     * openQuality.
     */
    private void parseIndexFile(Map<TileLayerKey, LayerIndex> layerIndex, File data, int layer, int z, File index) throws IOException {
        DataInputStream is = new DataInputStream(new BufferedInputStream(Files.newInputStream(index.toPath())));
        try {
            byte[] prefix = new byte[12];
            is.readFully(prefix);
            // The marker is decoded with the platform default charset; the writer writes it as one
            // byte per character.
            if ("$MSCOPEINDEX".equals(new String(prefix))) {
                // Image and tile sizes
                Dimension imageDim = new Dimension(is.readInt(), is.readInt());
                Dimension tileDim = new Dimension(is.readInt(), is.readInt());

                // Build layer index
                LayerIndex l = new LayerIndex(layer, z, imageDim, tileDim, data.getAbsolutePath(), index.getAbsolutePath());

                for (;;) {
                    // Read tile entries; the end of the file is only accepted before an entry
                    int x;
                    // A truncated entry throws EOFException at a later read. The outer catch
                    // handles it, so the put is never reached and the whole layer is dropped.
                    try {
                        x = is.readInt();
                    } catch (EOFException e) {
                        break;
                    }
                    int y = is.readInt();
                    long offset = is.readLong();
                    int len = is.readInt();
                    l.addEntry(x, y, offset, len);
                }

                // Add to the map
                layerIndex.put(TileLayerKey.of(layer, z), l);

            } else {
                log.warn("Index file " + index.getAbsolutePath() + " contains invalid marker " + new String(prefix));
            }

        } catch (IOException e) {
            log.error("Error parsing layer index file: " + index.getAbsolutePath(), e);

        } finally {
            IoUtils.closeQuietly((Closeable) is);
        }
    }

    @Override
    public float getMaxQuality() {
        return findMaxQuality();
    }

    private TileReader newSource(final Map<TileLayerKey, LayerIndex> map) {
        return new TileReader(map);
    }

    private float findMaxQuality() {
        // Returns -1 when no matching index file exists.
        float result = -1;
        for (Float f : getQualities()) {
            if (f > result) {
                result = f;
            }
        }
        return result;
    }

    /**
     * Returns an unmodifiable set of qualities
     * @return A set of qualities defined as floating point numbers
     */
    protected Set<Float> getQualities() {
        if (qualities == null) {
            qualities = new HashSet<>();

            String countStr = "([\\d_]+)";
            // Example: "data_75_0_layer0.idx" backtracks so that group 1 is "75_0", which becomes
            // 75.0.
            Pattern countRegex = Pattern.compile("data" + "_" + countStr + "_" + "(.)+" + "." + "idx");

            for (File f : FileUtils2.listFiles(layout.getRoot())) {
                Matcher m = countRegex.matcher(f.getName());
                if (m.find()) {
                    qualities.add(Float.valueOf(m.group(1).replace('_', '.')));
                }
            }
        }
        return Collections.unmodifiableSet(qualities);
    }

    public static boolean isMScopeDir(final File source) {
        // Only computes paths and lists the root; nothing is created.
        DataFileLayout layout = new DataFileLayout(source);
        return layout.hasDataFiles();
    }
}
