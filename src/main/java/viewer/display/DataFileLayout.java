/*
 * Maps a source file to a root directory whose name ends in ".mscopedir", then builds flat
 * per-layer paths inside it: a ".dat" file that holds tile bytes and an ".idx" file that holds
 * their index. Each file name encodes the quality, the layer and an optional z-level.
 * IndexedTileSource and IndexedTileWriter each build their own instance from a source file, so
 * they resolve the same paths only when given the same source.
 */
package viewer.display;

import com.quatetix.mscope.common.util.FileUtils2;

import java.io.File;

class DataFileLayout {

    private final File root;

    DataFileLayout(final File source) {
        // The root is resolved once, at construction, so it does not follow later changes on disk,
        // such as the source becoming a directory.
        this.root = resolveRoot(source);
    }

    public File getRoot() {
        return root;
    }

    public File getDataFile(int layer, int zlevel, float quality) {
        StringBuilder n = buildFileName(quality, layer, zlevel, "dat");
        return new File(n.toString());
    }

    public File getIndexFile(int layer, int zlevel, float quality) {
        StringBuilder n = buildFileName(quality, layer, zlevel, "idx");
        return new File(n.toString());
    }

    public boolean hasDataFiles() {
        File base = getRoot();

        if (!base.exists()) {
            return false;
        }

        // Only entries that the helper matches against "^data" count, so an empty or unrelated
        // root gives false.
        File[] qdirs = FileUtils2.listFilesMatching(base, "^" + "data");

        return qdirs != null && qdirs.length > 0;
    }

    private File resolveRoot(final File source) {
        // The three cases, for example: "scan.mscopedir" is used as is, an existing directory "/x"
        // becomes "/x/data.mscopedir", and any other path "/x/a.tif" becomes "/x/a.tif.mscopedir".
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

    public static File appendDirSuffix(final File source) {
        StringBuilder n = new StringBuilder();
        // The parent comes from the absolute file, so a bare relative name still gets a real
        // parent directory.
        n.append(source.getAbsoluteFile().getParent()).append(File.separator);
        n.append(source.getName());
        n.append(".").append("mscopedir");
        return new File(n.toString());
    }

    public static File appendDataDir(final File source) {
        StringBuilder n = new StringBuilder();
        n.append(source.getPath()).append(File.separator);
        n.append("data");
        n.append(".").append("mscopedir");
        return new File(n.toString());
    }

    private StringBuilder buildFileName(float quality, int layer, int zlevel, final String ext) {
        StringBuilder n = new StringBuilder(getRoot().getAbsolutePath());
        n.append(File.separator);
        n.append("data");
        // Example: quality 75.0 gives "75_0", so layer 2 at z-level 0 becomes
        // "<root>/data_75_0_layer2.dat", and z-level -1 adds "_z-1".
        n.append("_").append(String.valueOf(quality).replace('.','_'));
        n.append("_").append("layer").append(layer);
        // Z-level 0 is left out of the name, and the reader's pattern treats a missing z group as
        // 0, so both sides agree.
        if (zlevel != 0) {
            n.append('_').append("z").append(zlevel);
        }
        n.append(".").append(ext);
        return n;
    }
}
