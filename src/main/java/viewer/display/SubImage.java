/*
 * Hands an image layer of a VSI file to a LayeredImage reader for a file in the stack directory. A
 * subclass must call setReader in its constructor. enable and disable then open and close that
 * reader after the superclass step, and the data length, layer count and layers all come from the
 * reader. create picks the subclass by checking for an ETS file first and then a WTP file.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A sub-image of a VSI file, read from an ETS or WTP file in the stack directory.
 */
public abstract class SubImage extends AbstractVsiLayer {

    /**
     * Set by the subclass constructor. Every other method calls it directly, so it must be set
     * before any of them runs.
     */
    private LayeredImage reader;

    public SubImage(final FrameGeometry frameGeometry, final int level, final double magnification) {
        super(frameGeometry, level, magnification);
    }

    protected void setReader(final LayeredImage reader){
        this.reader = reader;
    }

    @Override
    public void enable() throws MScopeException, IOException {
        super.enable();
        try {
            reader.open();
        } catch (FileNotFoundException e) {
            throw new MScopeException("WTP file does not exist", e);
        }
    }

    @Override
    public void disable() {
        super.disable();
        try {
            reader.close();
        } catch (Exception e) {
            throw new RuntimeException("Unable to close WTP sub-image", e);
        }
    }

    @Override
    public long getDataLength() throws MScopeException {
        return reader.getDataLength();
    }

    @Override
    public int getLayerCount() {
        return reader.getLayerCount();
    }

    @Override
    public com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage getLayerAt(final int i) throws IOException {
        return reader.getLayer(i);
    }

    /**
     * The level is used as the stack number in both file lookups. When neither file exists, an
     * IllegalArgumentException is thrown.
     */
    public static SubImage create(final FrameGeometry frameGeometry, final int level, final double magnification, final File vsiFile){
        final File etsFile = EtsSubImage.findEtsFile(vsiFile, level);
        if(etsFile != null){
            return new EtsSubImage(frameGeometry, level, magnification, etsFile);
        }
        final File wtpFile = WtpSubImage.findWtpFile(vsiFile, level);
        if(wtpFile != null){
            return new WtpSubImage(frameGeometry, level, magnification, wtpFile);
        }
        throw new IllegalArgumentException("Cannot find valid sub-file for the given parameters");
    }
}
