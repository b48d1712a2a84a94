/*
 * TIFF virtual image whose scale values come from the TIFF image-description text (tag 270). The
 * static FACTORY3 opener accepts a directory list when the first directory's description starts
 * with "Panoptiq", ignoring case, and then creates a PanoptiqImage. newLayer wraps each directory
 * in a PanoptiqLayer, which reads its own resolution, and for the zoom-0 layer first parses an
 * "AppMag = N" entry from the same description into the image magnification.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.renderable.ParameterBlock;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class PanoptiqImage extends TiffVirtualImage
{
    private static final Logger logger = Logger
        .getLogger(PanoptiqImage.class);
    /**
     * Anchored at the start, and matches() needs the whole text to match, so the trailing .*
     * absorbs whatever follows the prefix.
     */
    private static final Pattern panoptiqPattern = Pattern.compile(
        "^Panoptiq.*", Pattern.CASE_INSENSITIVE);
    /**
     * The group holds digits only, so a whole number is captured; when the text holds the entry
     * several times, the greedy leading .* makes the last one win.
     */
    private static final Pattern appMagPattern = Pattern.compile(
        ".*AppMag = ([\\d]+).*", Pattern.CASE_INSENSITIVE);

    @Override
    public TiffLayer newLayer(TIFFDirectory2GB dir, int zoom, int level,
        ParameterBlock pb, SeekableStream stream)
    {
        // Magnification is parsed once, on the zoom-0 layer; layers at other zoom values leave it
        // unchanged.
        if(zoom == 0) parseObjectivePower(dir);
        return new PanoptiqLayer(stream, zoom, level, dir, pb);
    }

    private void parseObjectivePower(TIFFDirectory2GB dir)
    {
        // tag 270: image description
        TIFFField field = dir.getField(270);
        // With no description tag, nothing is set and nothing is logged.
        if(field != null)
        {
            Matcher m = appMagPattern.matcher(field.getAsString(0));
            if(m.matches())
            {
                try
                {
                    // Because the group holds only digits, parseInt fails only when the number
                    // exceeds the int range; the warning then leaves the magnification as it was.
                    this.setMagnification(Integer.parseInt(m.group(1)));
                } catch (NumberFormatException e)
                {
                    logger.warn(
                        "Could not read magnification value from " +
                            field.getAsString(0));
                }
            }
            else
            {
                // A description without an AppMag entry is logged at info level only.
                logger.info(
                    "Could not find magnification value in " +
                        field.getAsString(0));
            }
        }
    }

    @Override
    public String getFormatName() throws MScopeException
    {
        return VirtualImageUtils.ImageType.VIEWSIQ.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException
    {
        return VirtualImageUtils.ImageType.VIEWSIQ.getManufacturer();
    }

    /**
     * Opener that decides from the first directory alone whether the file is read as a
     * PanoptiqImage.
     */
    public static TiffMultiplexer.TiffFormat FACTORY3 = new TiffMultiplexer.TiffOpener()
    {
        @Override
        public boolean accepts(Iterable<TIFFDirectory2GB> dirs)
        {
            // An empty directory list yields false.
            Iterator<TIFFDirectory2GB> itr = dirs.iterator();
            if (itr.hasNext())
            {
                TIFFDirectory2GB dir = itr.next();
                TIFFField field = dir.getField(270);
                if (field != null)
                {
                    // For example "PANOPTIQ scan" is accepted, while "Scan by Panoptiq" is
                    // rejected because the match must start at the first character.
                    return panoptiqPattern.matcher(field.getAsString(0))
                        .matches();
                }
            }
            return false;
        }

        @Override
        protected TiffVirtualImage createImage()
        {
            return new PanoptiqImage();
        }
    };
}
