package viewer.display;

import java.io.File;

/**
 * Names the file of a native (original resolution) export: a TIFF file.
 */
public class NativeFileConverter implements ImageFileConverter {

    @Override
    public String getExtension() {
        return "tif";
    }

    /**
     * @return the file, with the extension ".tif" unless it ends in ".tif" or ".tiff" already
     */
    @Override
    public File convert(File file) {
        if (file == null) {
            return null;
        }
        String fileName = file.getName();
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".tif") || lower.endsWith(".tiff")) {
            return file;
        }
        String base = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        return new File(file.getParentFile(), base + ".tif");
    }
}
