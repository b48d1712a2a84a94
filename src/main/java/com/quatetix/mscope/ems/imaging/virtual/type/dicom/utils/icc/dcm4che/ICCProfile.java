package com.quatetix.mscope.ems.imaging.virtual.type.dicom.utils.icc.dcm4che;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

/**
 * Colour management of DICOM images by the ICC profile the file carries (tag 0028,2000).
 */
public final class ICCProfile {

    private ICCProfile() {
    }

    /** Applying an ICC profile to decoded pixels. */
    public static final class Option {

        private Option() {
        }

        /**
         * Takes the pixels of the image as values in the colour space of the profile and converts them to sRGB.
         *
         * @return a new 8-bit RGB image (TYPE_3BYTE_BGR)
         */
        public static BufferedImage applyProfile(BufferedImage image, ICC_Profile profile) {
            BufferedImage rgb = image;
            if (image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
                rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g = rgb.createGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
            }
            ComponentColorModel profiled = new ComponentColorModel(new ICC_ColorSpace(profile), new int[] {8, 8, 8},
                    false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            BufferedImage source = new BufferedImage(profiled, rgb.getRaster(), false, null);
            BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(),
                    BufferedImage.TYPE_3BYTE_BGR);
            // from the colour space of the source's colour model (the profile) to the result's (sRGB)
            new ColorConvertOp(null).filter(source, result);
            return result;
        }
    }
}
