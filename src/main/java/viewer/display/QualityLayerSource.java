/*
 * Reads the nested directory layout. Quality values are parsed from the root's "quality_" entries,
 * layer numbers from the chosen quality's "layer_" entries, and each layer's sizes from a
 * properties file in its directory. openQuality returns these sizes with a TileDataReader that
 * reads tile files on demand. The quality map is cached once; the layer list is cached only for
 * the last quality asked for.
 */
package viewer.display;

import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.TileLayerSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualityLayerSource implements TileLayerSource {
    private SortedMap<Float, File> qualityDirs = null;
    private Collection<Integer> layerIndices = null;
    /**
     * The quality the cached layer list belongs to; asking for any other quality triggers a
     * rescan.
     */
    private Float layerIndicesQuality = null;

    private final MScopeDirLayout layout;

    public QualityLayerSource(File f) {
        this.layout = new MScopeDirLayout(f);
    }

    @Override
    public Pair<TileDataSource, List<LayerInfo>> openQuality(float quality) throws IOException {

        // The reader only stores the root and quality; no files are read until tiles are
        // requested.
        TileDataReader source = createSource(quality);
        List<LayerInfo> layers = new LinkedList<>();

        // Layers come in descending order, as getLayerIndices returns them.
        for (Integer layerIndex : getLayerIndices(quality)) {
            Properties layerProps = loadLayerProperties(layerIndex, quality);
            // All four keys must hold integer strings. A missing key makes Integer.valueOf throw
            // NumberFormatException, and a missing file propagates FileNotFoundException.
            layers.add(new LayerDims(
                    layerIndex,
                    Integer.valueOf((String)layerProps.get("layerDim_x")),
                    Integer.valueOf((String)layerProps.get("layerDim_y")),
                    Integer.valueOf((String)layerProps.get("tileSize_x")),
                    Integer.valueOf((String)layerProps.get("tileSize_y"))));
        }

        return new Pair<>(source, layers);
    }

    @Override
    public float getMaxQuality() {
        return maxQuality();
    }

    private Properties loadLayerProperties(int layer, float quality) throws IOException {
        Properties l = new Properties();
        File ldir = layout.getLayerDir(layer, quality);
        // The file read is "layerProperties.javaprop".
        File parr = new File(ldir, "layer" + "Properties" + "." + "javaprop");
        try (FileInputStream in = new FileInputStream(parr)) {
            l.load(in);
        }
        return l;
    }

    private TileDataReader createSource(float quality) {
        return new TileDataReader(layout.getRoot(), quality);
    }

    private float maxQuality() {
        // Throws NoSuchElementException when no quality directory is found, unlike
        // IndexedTileSource, which returns -1.
        return getQualityDirs().lastKey();
    }

    protected SortedMap<Float, File> getQualityDirs() {
        if (qualityDirs == null) {
            qualityDirs = new TreeMap<>();

            String countStr = "([\\d_]+)";
            // Example: "quality_75_0" gives group "75_0", which becomes 75.0.
            Pattern countRegex = Pattern.compile("quality" + "_" + countStr);

            for (File f : FileUtils2.listFiles(layout.getRoot())) {
                Matcher m = countRegex.matcher(f.getName());
                if (m.find()) {
                    Float quality = Float.valueOf(m.group(1).replace('_', '.'));
                    // Two names that parse to the same float keep only the last one listed.
                    qualityDirs.put(quality, f);
                }
            }
        }
        return Collections.unmodifiableSortedMap(qualityDirs);
    }

    protected Collection<Integer> getLayerIndices(float quality) {
        if (layerIndices == null || !Float.valueOf(quality).equals(layerIndicesQuality)) {
            List<Integer> layers = new LinkedList<>();

            String countStr = "(\\d+)";
            Pattern countRegex = Pattern.compile("layer" + "_" + countStr);

            File[] files = FileUtils2.listFiles(layout.getQualityDir(quality));
            for (File f : files) {
                Matcher m = countRegex.matcher(f.getName());
                if (m.find()) {
                    layers.add(Integer.valueOf(m.group(1)));
                }
            }

            // Sorted ascending and then reversed, so the list is descending; for example [0, 2, 1]
            // becomes [2, 1, 0].
            Collections.sort(layers);
            Collections.reverse(layers);
            layerIndices = layers;
            layerIndicesQuality = quality;
        }
        return Collections.unmodifiableCollection(layerIndices);
    }

    public static boolean isMScopeDir(final File source) {
        MScopeDirLayout layout = new MScopeDirLayout(source);
        return layout.hasQualityDirs();
    }

    /**
     * Fixed layer sizes read from properties; the z-level is always 0 because this layout has no
     * z-levels.
     */
    private static class LayerDims extends AbstractLayer {
        private final int index;
        private final int width;
        private final int height;
        private final int tileWidth;
        private final int tileHeight;

        private LayerDims(int index, int width, int height, int tileWidth, int tileHeight) {
            this.index = index;
            this.width = width;
            this.height = height;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }

        @Override
        public int getLayer() {
            return index;
        }

        @Override
        public int getZLevel() {
            return 0;
        }

        @Override
        public int getImageWidth() {
            return width;
        }

        @Override
        public int getImageHeight() {
            return height;
        }

        @Override
        public int getTileWidth() {
            return tileWidth;
        }

        @Override
        public int getTileHeight() {
            return tileHeight;
        }
    }
}
