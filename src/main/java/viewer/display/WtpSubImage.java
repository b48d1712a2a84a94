/*
 * Finds a stack's frame_t.wtp file under the VSI data directory and wraps it in a WtpImage reader.
 * SubImage.create uses it only when no ETS file was found.
 */
package viewer.display;

import java.io.File;

class WtpSubImage extends SubImage {

    protected WtpSubImage(final FrameGeometry frameGeometry, final int level, final double magnification, final File file){
        super(frameGeometry, level, magnification);

        final LayeredImage wtpImage = new WtpImage();
        // Magnification is rounded, and resolution is the mean of the two scales. Unlike the ETS
        // reader, no pixel dimensions are set here.
        wtpImage.setMagnification((int)Math.round(magnification));
        wtpImage.setResolution((getMetadata().getScaleX() + getMetadata().getScaleY()) / 2.0);
        wtpImage.setFile(file);
        setReader(wtpImage);
    }

    protected static File findWtpFile(final File vsiFile, final int stackNumber){
        // build up file name: stack<x>/frame_t.wtp
        final StringBuffer filePathBuffer = new StringBuffer(com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiPaths.getDataDirectory(vsiFile));
        filePathBuffer.append("/").append("stack").append(stackNumber).append("/").append("frame_t.wtp");

        final File file = new File(filePathBuffer.toString());
        // Returns null when the file is missing, so callers must check the result before use.
        if(file.exists()){
            return file;
        }
        return null;
    }
}
