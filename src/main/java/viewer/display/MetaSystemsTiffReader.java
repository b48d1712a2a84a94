/*
 * TIFF reader variant for images whose first TIFF directory names MetaSystems in its Artist tag.
 * The static detector decides whether a TIFF matches and creates a fresh reader for it. The reader
 * then builds each layer as a MetaSystemsTiffTile and, after the base class has finished the
 * layers, derives a magnification from the base layer's resolution.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.util.regex.Pattern;

public class MetaSystemsTiffReader
        extends TiffVirtualImage {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so "METASYSTEMS" or "metasystems" also match.
     */
    private static final Pattern metaSystemsPattern = Pattern.compile("MetaSystems", 2);

    @Override
    public TiffLayer newLayer(TIFFDirectory2GB directory, int imageId, int series, ParameterBlock param, SeekableStream stream) {
        return new MetaSystemsTiffTile(stream, imageId, series, directory, param);
    }

    @Override
    protected void finishLayers()
            throws MScopeException, IOException {
        super.finishLayers();

        FullVirtualImage layer = getBaseLayer();
        // The positive-resolution check keeps a zero or missing resolution from reaching the
        // division below.
        if ((layer != null) && (layer.getResolution() > 0.0D)) {
            // Rounded quotient: a resolution of 0.645 gives 6.45 / 0.645 = 10, and 0.1613 gives
            // about 39.99, which rounds to 40.
            setMagnification((int) Math.round(6.45D / layer.getResolution()));
        }
    }

    @Override
    public String getFormatName()
            throws MScopeException {
        return VirtualImageUtils.ImageType.METASYSTEMS.getFormat();
    }

    @Override
    public String getImageId()
            throws MScopeException {
        return VirtualImageUtils.ImageType.METASYSTEMS.getManufacturer();
    }

    public static final TiffMultiplexer.TiffFormat metaSystemsDetector = new TiffMultiplexer.TiffOpener() {
        @Override
        public boolean accepts(Iterable<TIFFDirectory2GB> images) {
            // Only the first directory is inspected, however many the TIFF holds.
            TIFFDirectory2GB directory = (TIFFDirectory2GB) images.iterator().next();

            // Tag 315 is the TIFF Artist field
            TIFFField field = directory.getField(315);
            if (field != null) {
                // find() matches anywhere in the first value of the field, so text that merely
                // contains MetaSystems is enough.
                return MetaSystemsTiffReader.metaSystemsPattern.matcher(field.getAsString(0)).find();
            }
            return false;
        }

        @Override
        protected TiffVirtualImage createImage() {
            return new MetaSystemsTiffReader();
        }
    };
}
