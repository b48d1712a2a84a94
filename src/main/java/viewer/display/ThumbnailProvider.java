package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

/**
 * Makes the thumbnail of any slide file: DICOM from its smallest file, TIFF files from their macro image or else
 * their smallest resolution, other formats from their macro image or else the rendered whole image.
 */
public class ThumbnailProvider extends ThumbnailProvider2 {

    private final ThumbnailSource dicom = new DicomThumbnailProvider();
    private final ThumbnailSource tiff = new MacroThumbnailProvider(new TiffThumbnailProvider());
    private final ThumbnailSource other = new MacroThumbnailProvider(new ThumbnailSource() {
        @Override
        public BufferedImage createThumbnail(File imageFile) throws Exception {
            VirtualImage image = null;
            try {
                image = loadVirtualImage(imageFile);
                return toThumbnail(image);
            } finally {
                releaseVirtualImage(image);
            }
        }
    });

    @Override
    public BufferedImage createThumbnail(File imageFile) throws Exception {
        String name = imageFile.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".dcmindex")) {
            return dicom.createThumbnail(imageFile);
        }
        if (name.endsWith(".tif") || name.endsWith(".tiff")) {
            return tiff.createThumbnail(imageFile);
        }
        return other.createThumbnail(imageFile);
    }
}
