/*
 * TIFF layer that sets its resolution from an "MPP = x" entry in its directory's image description
 * (tag 270), scaled up by the layer's pyramid level. All other behaviour, and the constructor
 * arguments, go straight to TiffLayer.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.renderable.ParameterBlock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

class PanoptiqLayer extends TiffLayer
{
    private static final Logger logger = Logger
        .getLogger(PanoptiqLayer.class);
    /**
     * The captured run may hold digits and any number of dots, so a text like "1.2.3" also matches
     * and is then rejected by Double.parseDouble in the catch below.
     */
    private static final Pattern mppPattern = Pattern.compile(
        ".*MPP = ([\\d\\.]+).*", Pattern.CASE_INSENSITIVE);

    PanoptiqLayer(SeekableStream stream, int zoom, int level, TIFFDirectory2GB dir, ParameterBlock pb)
    {
        super(stream, zoom, level, dir, pb);
    }

    @Override
    protected void readResolution(TIFFDirectory2GB dir, int level)
    {
        // tag 270: image description
        TIFFField field = dir.getField(270);
        if(field != null)
        {
            Matcher m = mppPattern.matcher(field.getAsString(0));
            if(m.matches())
            {
                try
                {
                    // The base value is multiplied by 2 to the power of level: MPP = 0.25 at level
                    // 3 gives 0.25 * 8 = 2.0.
                    this.setResolution(Double.parseDouble(m.group(1))*(1<<level));
                } catch (NumberFormatException e)
                {
                    logger.warn(
                        "Could not read MPP value from " +
                            field.getAsString(0));
                }
            }
            else
            {
                // Without an MPP entry, setResolution is not called and only an info message is
                // logged; a missing tag 270 logs nothing.
                logger.info(
                    "Could not find MPP value in " +
                    field.getAsString(0));
            }
        }
    }
}
