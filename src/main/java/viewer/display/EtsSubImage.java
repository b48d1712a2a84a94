/*
 * Finds an ETS sub-file for one stack under the VSI data directory and wraps it in an EtsImage
 * reader set up from the frame geometry. SubImage.create tries this lookup before the WTP one.
 */
package viewer.display;

import java.io.File;

public class EtsSubImage extends SubImage {
    /**
     * File name endings tried in this order, so frame_t.ets is preferred over frame_t_0.ets when
     * both exist.
     */
    static final String[] frameSuffixes = {"", "_0"};

    protected EtsSubImage(final FrameGeometry frameGeometry, final int level, final double magnification, final File file){
        super(frameGeometry, level, magnification);

        final com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets.EtsImage etsImage = new com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets.EtsImage();
        // Magnification is rounded to the nearest integer, e.g. 19.6 becomes 20.
        etsImage.setMagnification((int)Math.round(magnification));
        // Resolution is the mean of the metadata's X and Y scale, e.g. 0.5 and 0.7 give 0.6.
        etsImage.setResolution((getMetadata().getScaleX() + getMetadata().getScaleY()) / 2.0);
        etsImage.setDimensions(frameGeometry.getWidth(), frameGeometry.getHeight());
        etsImage.setFile(file);
        setReader(etsImage);
    }

    protected static File findEtsFile(final File vsiFile, final int stackNumber){

        // attempt to find the sub-file under several possibly valid paths
        File file = null;
        // Returns the first candidate that exists. The file is reset to null after each miss, so
        // the method returns null when no candidate exists.
        for(final String etsNameSuffix : frameSuffixes){
            // build up file name: stack<x>/frame_t(_0)?.ets
            final StringBuffer filePathBuffer = new StringBuffer(com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiPaths.getDataDirectory(vsiFile));
            filePathBuffer.append("/").append("stack").append(stackNumber).append("/");
            filePathBuffer.append("frame_t").append(etsNameSuffix).append(".ets");

            file = new File(filePathBuffer.toString());
            if(file.exists()){
                break;
            }
            file = null;
        }
        return file;
    }
}
