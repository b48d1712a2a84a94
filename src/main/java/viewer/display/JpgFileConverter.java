/*
 * Maps a chosen export file to one whose name carries a jpg extension.
 */
package viewer.display;

import java.io.File;

public class JpgFileConverter implements ImageFileConverter {

    public File convert(File file) {
        if( file == null) return null;

        final String fileName = file.getName();

        // Names ending in jpg or jpeg, in any letter case, are kept as they are.
        if( fileName.toLowerCase().endsWith( "jpg") || fileName.toLowerCase().endsWith( "jpeg")) {
            return file;
        } else {
            // Replaces the last extension or appends one: scan.png gives scan.jpg, and scan gives
            // scan.jpg.
            return new File( file.getParentFile(), fileName.contains(".") ?
                    fileName.substring( 0, fileName.lastIndexOf(".")) + ".jpg" : fileName + ".jpg");
        }
    }

    public String getExtension() {
        return "jpg";
    }
}
