package com.quatetix.mscope.imaging.decoding;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Decoder that is invoked when the DICOM-capable decoder in the decoder
 * chain fails to decode an image.
 */
public interface FallbackDecoder {

    /**
     * Try to decode the image contained in given file.
     * 
     * @param imageFile
     *            Image file that may be of DICOM type
     * @return Converted image in regular format if decoding succeeded,
     *         <code>null</code> otherwise.
     */
    BufferedImage tryDecode(File imageFile) throws IOException;
}
