package com.quatetix.mscope.ems.imaging.virtual.type.svs;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

//============================================================================================
/**
 * Virtual image handler for Aperio SVS files, also used for PathXL converted
 * and Huron TIFF files. Provides the label and macro images as sub-images.
 */
public class SVSImage extends TiffVirtualImage
        implements SubImageProvider
{
    private static final Logger logger = Logger.getLogger(SVSImage.class);
    private static final Pattern APERIO_PATTERN  = Pattern.compile("Aperio Image Library");
    private static final Pattern PATHXL_PATTERN  = Pattern.compile("PathXL OI2TIFF Conversion Utility");

    private VirtualImage labelImage = null;

    private VirtualImage macroImage = null;

    private boolean digipath = false;
    private boolean huron = false;

    private Properties properties;

    /**
     * Close the SVS image
     */
    @Override
    public void close()
            throws java.io.IOException
    {
        // Each sub-image is nulled after closing, so a repeated close does not close it again and
        // getSubImageTypes then reports none.
        if (labelImage != null)
        {
            // close the label image
            labelImage.close();
            labelImage = null;
        }

        if (macroImage != null)
        {
            // close the macro image
            macroImage.close();
            macroImage = null;
        }


        super.close();
    }

    @Override
    protected double getDownsampleFactor(FullVirtualImage img)
    {
        double factor;

        try {
            // Ratios are summed before rounding, so the factor moves in steps of 0.5. A
            // 40000x30000 image with a 10000x7500 level gives round(4 + 4) / 2 = 4.0, while ratios
            // of 4 and 5 give 4.5. Checked exceptions from the size getters are rethrown
            // unchecked.
            factor = Math.round((double)getWidth() / img.getWidth() + (double)getHeight() / img.getHeight()) / 2.0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return factor;
    }

    /**
     * Test to decide a TIFF dir type from it's characteristics, responds with layer type
     */
    @Override
    protected int getDirectoryScale(TIFFDirectory2GB dir, int index)
    {
        int scale = 1;

        // The first directory's description is parsed before any layer is classified, so
        // magnification, resolution and the Huron and PathXL flags are set from the start.
        if (index == 0)
        {
            // parse the image description of the first directory
            parseObjectivePower(dir);
        }

        // Tag 254 is the TIFF NewSubfileType; a missing tag counts as 0.
        long subFileType = dir.isTagPresent(254) ? dir.getFieldAsLong(254) : 0L;

        if (subFileType == 1L)
        {
            scale = -1;	 // label image
        }
        else
        if (subFileType == 9) // macro image
        {
            scale = -2;	 // macro image
        }
        else
        if ((subFileType == 0) || (subFileType == 2))
        {
            // Tag 259 is the TIFF Compression field. These checks come before the index test, so a
            // JP2-compressed second directory still becomes a layer, and any other second
            // directory gets scale 2 and is dropped by registerLayer.
            if (dir.isTagPresent(259) &&  (int)dir.getFieldAsLong(259) == 33003) // APERIO YYC format (compression tag)
            {
                scale = 3;
            }
            else
            if (dir.isTagPresent(259) &&  (int)dir.getFieldAsLong(259) == 33005) // APERIO RGB format (compression tag)
            {
                scale = 4;
            }
            else
            if (index == 1)
            {
                // second directory
                scale = 2;
            }
        }
        else // any other subfile type
            scale = 0;

        // The results are -1 for the label, -2 for the macro, 3 or 4 for JP2 layers, 2 for a
        // non-JP2 second directory, 0 for any other subfile type, and 1 otherwise.
        return scale;
    }


    /**
     * Directory type extension of the parent function.
     * HERE: for the APERIO JPEG2000 compressions, make a layer that wraps the tiles as JP2 data.
     */
    @Override
    protected TiffLayer newLayer(TIFFDirectory2GB  dir, int dirNum, int scale, ParameterBlock pb, com.sun.media.jai.codec.SeekableStream  mainStream)
    {
        TiffLayer tileMan;
        // Scales 3 and 4 get layers that wrap each tile as JP2 data, and the type picks the colour
        // space written into its header.
        if (scale == 3)
        {
            tileMan = new SVSLayer(mainStream, dirNum, scale, dir, pb, SVSJP2Type.YYC);
        }
        else
        if (scale == 4)
        {
            tileMan = new SVSLayer(mainStream, dirNum, scale, dir, pb, SVSJP2Type.RGB);
        }
        else
            // use parent class generic layer for the other image layers
            tileMan = super.newLayer(dir, dirNum, scale, pb, mainStream);

        return tileMan;
    }


    /**
     * Directory type extension of the parent function.
     * HERE: Tracking the extra images for this layer TIFF.
     */
    @Override
    protected void registerLayer(TiffLayer aLayer, TIFFDirectory2GB dir, int dirNum, int scale, ParameterBlock pb)
    {
        // Label and macro layers become separate single-level images and are not registered as
        // pyramid levels, and scale 2 is dropped entirely.
        if (scale == -1)
            // specific extra image
            labelImage = new SingleLevelImage(aLayer);
        else
        if (scale == -2)
            // specific extra image
            macroImage = new SingleLevelImage(aLayer);
        else
        if (scale == 2)
            // ignored for SVS format
            ;
        else
            // use original TIFF virtual storage for the original TIFF pages
            super.registerLayer(aLayer, dir, dirNum, scale, pb);
    }


    /**
     * Directory set is finished, calculate what you can of magnification
     */
    @Override
    protected void finishLayers()
        throws com.quatetix.mscope.common.media.MScopeException, java.io.IOException
    {
        super.finishLayers();

        // scale the magnification by each layer's average size ratio to the full-resolution image
        for (AbstractLayerImage img : layers.values())
        {
            // Unlike getDownsampleFactor, the ratio is not rounded here. With an MPP of 0.25 and a
            // level at a quarter of the full size, the level gets 0.25 * 4 = 1.0.
            img.setResolution(getResolution() * (((double)getWidth() / img.getWidth() + (double)getHeight() / img.getHeight()) / 2.0));
        }
    }

    private java.util.Date scanDate = null;

    private int getIntProperty(String prop, int dflt)
    {
        if (null != properties)
        {
            try
            {
                // A missing property parses as "0" and returns 0. The default is used only when no
                // properties were read or the value is not an integer.
                String value = properties.getProperty(prop, "0");

                return Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                logger.warn("Couldn't parse property as Int: " + prop, e);
                return dflt;
            }
        }
        else
            return dflt;
    }

    private double getDoubleProperty(String prop, double dflt)
    {
        if (null != properties)
        {
            try
            {
                // A missing property parses as "0.0" and returns 0.0. The default is used only
                // when no properties were read or the value is not a number.
                String value = properties.getProperty(prop, "0.0");

                return Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                logger.warn("Couldn't parse property as Double: " + prop, e);
                return dflt;
            }
        }
        else
            return dflt;
    }

    private String getStringProperty(String prop, String dflt)
    {
        if (null != properties)
        {
            return properties.getProperty(prop, dflt);
        }
        else
            return dflt;

    }
    /**
     * find values in the image description of this directory.
     * Huron and Aperio files use 2 different formats.
     */
    private void parseObjectivePower(TIFFDirectory2GB  subFile)
    {
        // Available fields
        if (properties != null) return; // already called

        // Properties is created only after a usable ASCII description is found. A file without one
        // leaves it null, so the next call retries and the getters return their defaults.
        TIFFField descField = subFile.getField(270); // ImageDescription

        if (descField == null || descField.getType() != TIFFField.TIFF_ASCII || descField.getCount() <= 0) return;

        TIFFField makeField =  subFile.getField(271); // Make

        // Huron takes precedence. The PathXL check runs only for other makes and changes only the
        // manufacturer id.
        huron = (makeField != null && (makeField.getAsString(0).contains("Huron")));

        if (!huron)
            digipath = PATHXL_PATTERN.matcher( subFile.getField(270).getAsString(0) ).find();

        TIFFField field = descField;

        String ascField0 = field.getAsString(0);

        properties = new Properties();

        if (huron)
        {
            // Huron descriptions hold one "key = value" per line, with CRLF or LF endings. The '='
            // must have whitespace on both sides, and only the text up to a second " = " is kept
            // as the value.
            String[] rows = ascField0.split("\\r?\\n");
            for (String row : rows)
            {
                String[] s = row.split("\\s=\\s");

                if (s.length > 1)
                {
                    properties.setProperty(s[0], s[1]);
                    addMetadata(s[0], s[1]);
                }
            }

            // The resolution's first token is microns per pixel, and 10 divided by it is the
            // power, so the default "0.50 um" gives 20.
            int power = (int)(10 / Double.parseDouble(getStringProperty("Resolution", "0.50 um").split("\\s")[0]));

            setMagnification(power);

            String dateStr = getStringProperty("Scan Started", "");

            // With a ParsePosition, SimpleDateFormat returns null on a bad date instead of
            // throwing, so scanDate stays null and getAcquisitionDate falls back to the base
            // class.
            if (!TextUtils.isEmpty(dateStr))
                scanDate = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateStr, new java.text.ParsePosition(0));
        }
        else
        {

            // Each key, made of word characters and spaces, follows a '|' or the start of a line,
            // and its value runs up to the next '|'. For example, "|AppMag = 20|MPP = 0.4990"
            // yields AppMag=20 and MPP=0.4990.
            Pattern p = Pattern.compile("(?:^|\\|)([\\w ]+)\\s*=\\s*([^|]+)", Pattern.MULTILINE);

            Matcher m = p.matcher(ascField0);

            while (m.find())
            {
                String k = m.group(1).trim();
                String v = m.group(2).trim();
                // key=value pairs, each preceded by a "|" or the start of a line
                properties.setProperty(k,v);
                addMetadata(k, v);
            }

            int mag = this.getIntProperty("AppMag", 0);
            setMagnification(mag);

            String dateStr = getStringProperty("Date", "");
            String timeStr = getStringProperty("Time", "");

            if (!TextUtils.isEmpty(dateStr) && !TextUtils.isEmpty(timeStr))
                scanDate = new java.text.SimpleDateFormat("MM/dd/yy HH:mm:ss").parse(dateStr + " " + timeStr, new java.text.ParsePosition(0));

            // MPP becomes this image's resolution, which finishLayers scales for each level; a
            // missing MPP gives 0.0.
            setResolution(getDoubleProperty("MPP", 0.0));
        }
    }


    @Override
    public java.util.Date getAcquisitionDate()
    {
        return (scanDate != null) ? scanDate : super.getAcquisitionDate();
    }

    /**
     * The format name for this type.
     */
    @Override
    public String getFormatName()
        throws com.quatetix.mscope.common.media.MScopeException
    {
        // PathXL files report the Aperio SVS format; only getImageId tells them apart.
        return huron       ? VirtualImageUtils.ImageType.HURON_TIFF.getFormat()
             : VirtualImageUtils.ImageType.APERIO_SVS.getFormat();
    }

    /**
     * The manufacturer id for this type.
     */
    @Override
    public String getImageId()
        throws com.quatetix.mscope.common.media.MScopeException
    {
        return huron      ?  VirtualImageUtils.ImageType.HURON_TIFF.getManufacturer()
            : digipath    ?  "DIGIPATH"
            : VirtualImageUtils.ImageType.APERIO_SVS.getManufacturer();
    }

    @Override
    public com.quatetix.mscope.ems.imaging.virtual.VirtualImage getSubImage(com.quatetix.mscope.common.media.SubImageType index)
        throws java.lang.IllegalArgumentException, com.quatetix.mscope.common.media.MScopeException
    {
        switch (index)
        {
            case LABEL:
                // A missing sub-image throws MScopeException, while any type other than LABEL or
                // MACRO throws IllegalArgumentException.
                if (labelImage == null)
                    throw new com.quatetix.mscope.common.media.MScopeException("Image has no label sub-image");

                return this.labelImage;

            case MACRO:
                if (macroImage == null)
                    throw new com.quatetix.mscope.common.media.MScopeException("Image has no macro sub-image");

                return this.macroImage;

            default:
                throw new java.lang.IllegalArgumentException("Invalid image identifier");

        }
    }

    @Override
    public Collection<SubImageType> getSubImageTypes()
    {
        // Macro is listed before label, and the list is empty when the file has neither.
        List<SubImageType> subImageTypes = new ArrayList<SubImageType>();
        if (macroImage != null)
        {
            subImageTypes.add(SubImageType.MACRO);
        }

        if (labelImage != null)
        {
            subImageTypes.add(SubImageType.LABEL);
        }
        return subImageTypes;
    }

    // class to supply the label and macro images as single-level images
    //========================================================================================================
    public static class SingleLevelImage
            extends AbstractLayeredImage
    {
        private FullVirtualImage lastLayer;

        SingleLevelImage(FullVirtualImage img)
        {
            // set the dimension of this level
            lastLayer = img;
            try
            {
                setDimensions(img.getWidth(), img.getHeight());
            } catch (Exception e) {/* */}
        }

        @Override
        public String getFormatName()
            throws com.quatetix.mscope.common.media.MScopeException
        {
            return VirtualImageUtils.ImageType.APERIO_TIFF.getFormat();
        }

        @Override
        public String getImageId()
            throws com.quatetix.mscope.common.media.MScopeException
        {
            return VirtualImageUtils.ImageType.APERIO_TIFF.getManufacturer();
        }

        @Override
        public String getName(boolean withExtension)
            throws com.quatetix.mscope.common.media.MScopeException,
            java.io.IOException
        {
            return "SVS Label Image";
        }


        /**
         * any level returns a width of '1'.
         */
        @Override
        public int getLayerCount(int level)
        {
            return 1;
        }

        /**
         * Fetch the one data layer from this pseudo-object.
         * Throws exceptions for anything but <0,0>
         */
        @Override
        public FullVirtualImage resolveLayer(LevelIndex ndx)
            throws java.io.IOException, LevelIndexException
        {
            // Only level (0,0) exists; any other index throws LevelIndexException.
            if (ndx.getImageIndex() != 0 || ndx.getLayer() != 0)
                throw new LevelIndexException("Invalid layer number: " + ndx);

            return lastLayer;  // pass the buck
        }
    }

    /**
     * A signature checker for recognizing Aperio SVS, PathXL converted and Huron TIFF files.
     * Recognized by one of these text strings in the first TIFF page's
     * 'Image Description' field:
     * <blockquote><b>
     *    "Aperio Image Library"
     * or
     *    "PathXL OI2TIFF Conversion Utility"
     * </b></blockquote>
     * or by a 'Make' field containing "Huron".
     */
    public static TiffMultiplexer.TiffFormat  detector = new TiffMultiplexer.TiffOpener()
    {

        @Override
        public boolean accepts(java.lang.Iterable<TIFFDirectory2GB>  dirSeq)
        {
            // Only the first directory is examined, and an empty sequence is rejected.
            TIFFDirectory2GB  entry = CollectionUtils.first(dirSeq);

            if (entry == null) return false;

            com.sun.media.jai.codec.TIFFField descField = entry.getField( 270 );	// ImageDescription
            com.sun.media.jai.codec.TIFFField makeField = entry.getField( 271 );	// 'Make' is the scanner designation

            return (descField != null && (APERIO_PATTERN.matcher(descField.getAsString(0)).find() || PATHXL_PATTERN.matcher(descField.getAsString(0)).find()))
                    ||
                    (makeField != null && makeField.getAsString(0).contains("Huron"));
        }

        @Override
        protected TiffVirtualImage createImage()
        {
            // Make a handler object of the correct type.
            return new SVSImage();
        }
    };

}
