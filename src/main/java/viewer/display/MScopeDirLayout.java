/*
 * Resolves the nested directory layout "root/quality_Q/layer_N/tile_X_Y.ext". The root is resolved
 * by the same three cases as DataFileLayout, and the tile extension comes from the TileFormat,
 * JPEG by default. QualityLayerSource uses it to find qualities and layers, and TileDataReader
 * uses it to locate tile files.
 */
package viewer.display;

import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.TileFormat;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.io.File;
import java.io.IOException;

class MScopeDirLayout {

    private final File root;
    private final TileFormat format;

    public MScopeDirLayout(final File source) {
        this(source, TileFormat.JPEG);
    }

    public MScopeDirLayout(final File source, final TileFormat format) {
        this.root = resolveRoot(source);
        this.format = format;
    }

    public File getRoot() {
        return root;
    }

    public File getQualityDir(float quality) {
        StringBuilder n = qualityPath(quality);
        return new File(n.toString());
    }

    public File getLayerDir(int index, float quality) {
        StringBuilder n = layerPath(quality, index);
        return new File(n.toString());
    }

    public boolean hasQualityDirs() {
        File base = getRoot();

        if (!base.exists()) {
            return false;
        }

        // True only when at least one quality entry contains at least one layer entry.
        File[] qdirs = FileUtils2.listFilesMatching(base, "^" + "quality");
        if (qdirs != null) {
            for (File qdir : qdirs) {
                File[] ldir = FileUtils2.listFilesMatching(qdir, "^" + "layer");
                if (ldir != null && ldir.length > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public File getTileFile(final TileIndex tindex, final float quality) throws IOException {
        // Only the layer id and x, y select the file; the tile's z-level plays no part in the
        // path.
        final File ldir = this.getLayerDir(tindex.getLayerKey().getLayerId(), quality);
        final String tname = tileFileName(tindex);
        return new File(ldir, tname);
    }

    private File resolveRoot(File source) {
        if (source.getName().endsWith(".mscopedir")) {
            // Use as the root
            return source;
        } else if (source.isDirectory()) {
            // Append a sub-directory to hold the stuff
            return appendDataDir(source);
        } else {
            // Append a .extension directory
            return appendDirSuffix(source);
        }
    }

    public static File appendDirSuffix(File source) {
        StringBuilder n = new StringBuilder();
        // The parent is taken from the path as given, without making it absolute.
        n.append(source.getParent()).append(File.separator);
        n.append(source.getName());
        n.append(".").append("mscopedir");
        return new File(n.toString());
    }

    public static File appendDataDir(File source) {
        StringBuilder n = new StringBuilder();
        n.append(source.getPath()).append(File.separator);
        n.append("data");
        n.append(".").append("mscopedir");
        return new File(n.toString());
    }

    private String tileFileName(TileIndex tindex) {
        StringBuilder n = new StringBuilder();
        n.append("tile").append("_");
        // Example: x 3 and y 7 give "tile_3_7." followed by the format's extension.
        n.append(tindex.getX()).append("_");
        n.append(tindex.getY()).append(".");
        n.append(format.getExtension());
        return n.toString();
    }

    private StringBuilder qualityPath(float quality) {
        StringBuilder n = new StringBuilder();
        n.append(root.getPath()).append(File.separator);
        // Example: root "/s/a.mscopedir" and quality 75.0 give "/s/a.mscopedir/quality_75_0", and
        // layer 2 adds "/layer_2".
        n.append("quality").append("_").append(String.valueOf(quality).replace('.','_'));
        return n;
    }

    private StringBuilder layerPath(float quality, int index) {
        StringBuilder n = qualityPath(quality);
        n.append(File.separator);
        n.append("layer").append("_").append(index);
        return n;
    }
}
