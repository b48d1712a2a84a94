/*
 * Holds the pixel transforms the tile classes share: mirroring, 180-degree rotation, conversion to
 * 3-byte BGR, and ICC color correction that falls back to the input image when it fails. The
 * mirror and rotate helpers draw into a new image of the same size in BGR layout and leave the
 * input untouched.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.type.dicom.utils.icc.dcm4che.ICCProfile;

import java.awt.Graphics2D;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * Shared image-composition transforms and ICC profile handling used by the DICOM tile implementations.
 */
final class TileImages {

    private static final Logger log = Logger.getLogger(TileImages.class);

    private TileImages() {
    }

    /**
     * Mirror image horizontally.
     */
    static BufferedImage mirrorHorizontal(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage newImg = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = newImg.createGraphics();
        // Swapping the destination x corners (width to 0) makes drawImage reverse the columns
        // while copying the whole source.
        g.drawImage(image, width, 0, 0, height, 0, 0, width, height, null);
        g.dispose();
        return newImg;
    }

    /**
     * Mirror image vertically.
     */
    static BufferedImage mirrorVertical(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage newImg = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = newImg.createGraphics();
        // Swapping the destination y corners reverses the rows in the same way.
        g.drawImage(image, 0, height, width, 0, 0, 0, width, height, null);
        g.dispose();
        return newImg;
    }

    /**
     * Rotate by 180 degrees.
     */
    static BufferedImage rotate180(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage newImg = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = newImg.createGraphics();
        // Swapping both corners reverses columns and rows at once, which equals a horizontal plus
        // a vertical mirror.
        g.drawImage(image, w, h, 0, 0, 0, 0, w, h, null);
        g.dispose();
        return newImg;
    }

    static BufferedImage toRgbImage(BufferedImage image) {
        if (image.getType() == BufferedImage.TYPE_3BYTE_BGR) {
            // An image already in the target layout is returned as is, not copied.
            return image;
        }
        BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2d = rgbImage.createGraphics();
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();
        // The converted copy replaces the input, so the input's cached resources are flushed.
        image.flush();
        return rgbImage;
    }

    static BufferedImage applyIccProfile(BufferedImage image, ICC_Profile iccProfile, String absolutePath) {
        if (iccProfile == null) {
            // With no profile there is no correction, and the image passes straight through.
            return image;
        }
        try {
            image.flush();
            return toRgbImage(ICCProfile.Option.applyProfile(image, iccProfile));
        } catch (Exception e) {
            log.warn("Unable to apply ICC Profile for tile in file: " + absolutePath, e);
            // On failure the caller still gets the uncorrected pixels, so the tile is shown
            // without color correction instead of failing.
            return image;
        }
    }
}
