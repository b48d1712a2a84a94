package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImagePool;
import com.quatetix.mscope.ems.imaging.virtual.VirtualTileSource;
import com.quatetix.mscope.ems.imaging.virtual.util.ImageRenderer;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Base of the thumbnail makers that read the slide file as a virtual image.
 */
public abstract class ThumbnailProvider2 implements ThumbnailSource {

    /** The longer edge of a thumbnail, in pixels. */
    public static final int THUMBNAIL_EDGE = 128;

    /**
     * @return the virtual image of the file, checked out of the pool; give it back with
     * {@link #releaseVirtualImage}
     */
    protected VirtualImage loadVirtualImage(File imageFile) {
        return VirtualImagePool.getInstance().checkOut(imageFile);
    }

    /**
     * Gives back a virtual image obtained from {@link #loadVirtualImage}; nothing happens for null.
     */
    protected void releaseVirtualImage(VirtualImage image) {
        if (image != null) {
            VirtualImagePool.getInstance().checkIn(image);
        }
    }

    /**
     * @return the whole image rendered to fit a square of {@link #THUMBNAIL_EDGE} pixels
     */
    protected BufferedImage toThumbnail(VirtualImage image) throws Exception {
        return ImageRenderer.renderImage(VirtualSlideFactory.create(image.getPhysicalSlide()),
                ImageSelection.DEFAULT, THUMBNAIL_EDGE, new VirtualTileSource(image));
    }
}
