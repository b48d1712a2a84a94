package viewer.display;

import java.io.File;

/**
 * Maps a target file to a file carrying the extension returned by getExtension().
 */
public interface ImageFileConverter {

    public String getExtension();
    /**
     * Convert a given file to the right extension
     */
    public File convert(File file);
}
