package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualTileSource;
import com.quatetix.mscope.ems.imaging.virtual.util.ImageRenderer;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;

/**
 * Base of the ingest plugins that make thumbnails of an image: renders the image (or a region of it) and writes
 * its thumbnails as JPEG files into the {@code thumbnails} folder of the image's mscopedir sidecar
 * ({@code <file>.mscopedir/thumbnails/<name>.jpg}; {@code <name>-<mediaId>.jpg} for the thumbnails of a media cut
 * out of the image). The JPEG quality is the run parameter or setting {@code ThumbnailQuality} (default 0.85).
 */
public abstract class ThumbnailGenerator extends PluginBase {

    private static final Logger LOG = Logger.getLogger(ThumbnailGenerator.class);

    /** The folder of the thumbnails within the sidecar of the image. */
    static final String THUMBNAIL_FOLDER = "thumbnails";

    private volatile float quality = 0.85F;

    /**
     * Takes the settings of the run (the JPEG quality of the thumbnails).
     *
     * @param parameters the parameters of the run
     */
    protected void prepare(Map<String, Object> parameters) {
        String value = params.getString("ThumbnailQuality", null, parameters);
        quality = TextUtils.isEmpty(value) ? 0.85F : Float.parseFloat(value.trim());
    }

    /**
     * Renders the image (the clipped area of it, when the clipping is not empty) to fit into the box.
     */
    protected BufferedImage renderImage(VirtualImage image, ImageSelection selection, ImageSize box, Bounds clipping) {
        ImageLayout layout = VirtualSlideFactory.create(image.getPhysicalSlide(), clipping);
        return ImageScaler.renderRegion(box, layout, selection, new VirtualTileSource(image));
    }

    /**
     * Renders a region of the image as it is shown turned by the rotation, to fit into the box.
     *
     * @param region      the region to render, relative to the image
     * @param frameRegion the region as shown, relative to the turned frame (the bounding box of the turned region)
     * @param rotation    the turn of the image
     */
    protected BufferedImage renderRegion(VirtualImage image, ImageSelection selection, ImageSize box, Bounds region,
                                         Bounds frameRegion, MediaSource rotation) {
        ImageLayout layout = VirtualSlideFactory.create(image.getPhysicalSlide());
        return ImageRenderer.renderImage(layout, region, frameRegion, rotation, selection,
                Math.max(box.getWidth(), box.getHeight()), new VirtualTileSource(image));
    }

    /**
     * Writes a thumbnail of the rendered image.
     *
     * @param rendered  the rendered image
     * @param location  the image file (or folder) whose sidecar gets the thumbnail
     * @param name      the name of the thumbnail
     * @param size      the size of the thumbnail, or the box it fits into
     * @param overwrite whether an existing thumbnail of the name is written again
     * @param fit       whether the thumbnail keeps the aspect ratio of the rendered image within the box of the size
     *                  (else it gets the size exactly)
     * @param mediaId   the media cut out of the image that the thumbnail shows, null for the image itself
     */
    protected void generateThumbnail(BufferedImage rendered, File location, String name, ImageSize size,
                                     boolean overwrite, boolean fit, String mediaId) throws IOException {
        if (rendered == null) {
            LOG.warn("Nothing rendered for the thumbnail " + name + " of " + location);
            return;
        }
        File target = thumbnailFile(location, name, mediaId);
        if (target.exists() && !overwrite) {
            LOG.debug("Thumbnail exists, kept: " + target);
            return;
        }
        File folder = target.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create the thumbnail folder " + folder);
        }
        BufferedImage scaled = fit
                ? ImageScaler.downscaleToFit(size.getWidth(), size.getHeight(), rendered)
                : scale(rendered, size);
        writeJpeg(toRgb(scaled), target, quality);
        LOG.debug("Thumbnail written: " + target);
    }

    /**
     * @return the file of the thumbnail of the name
     */
    static File thumbnailFile(File location, String name, String mediaId) {
        String fileName = TextUtils.isEmpty(mediaId) ? name : name + "-" + mediaId;
        return new File(new File(new MScopeDirLayout(location).getRoot(), THUMBNAIL_FOLDER), fileName + ".jpg");
    }

    private static BufferedImage scale(BufferedImage image, ImageSize size) {
        if (image.getWidth() == size.getWidth() && image.getHeight() == size.getHeight()) {
            return image;
        }
        BufferedImage scaled = new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, size.getWidth(), size.getHeight(), null);
        } finally {
            g.dispose();
        }
        return scaled;
    }

    private static BufferedImage toRgb(BufferedImage image) {
        if (image.getType() == BufferedImage.TYPE_INT_RGB || image.getType() == BufferedImage.TYPE_3BYTE_BGR) {
            return image;
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        try {
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return rgb;
    }

    private static void writeJpeg(BufferedImage image, File target, float quality) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IOException("No JPEG writer");
        }
        ImageWriter writer = writers.next();
        File partial = new File(target.getParentFile(), target.getName() + ".part");
        ImageOutputStream out = ImageIO.createImageOutputStream(partial);
        try {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
            out.close();
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("Cannot replace the thumbnail " + target);
        }
        if (!partial.renameTo(target)) {
            throw new IOException("Cannot write the thumbnail " + target);
        }
    }
}
