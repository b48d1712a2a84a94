/*
 * Reads a single DICOM file through the ImageIO readers registered for the DICOM format.
 * loadDimensions takes the size of the first image and flattens the dataset into name-value
 * properties, recording on the way the manufacturer and whether tag (0028,7FE0) appears;
 * getFormatName and getImageId depend on that pass having run. loadDecodedImage decodes the
 * pixels, falling back to a separate JPEG Lossless decoder, and getRawData re-encodes them as JPEG
 * with the file's window and level.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import viewer.display.FlatImage;
import viewer.display.MutablePhysicalSlideImpl;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.imageio.plugins.dcm.DicomStreamMetaData;
import org.dcm4che2.util.TagUtils;

public class DicomImage extends FlatImage implements DicomImage2
{

    private final static Logger log = Logger.getLogger(DicomImage.class);
    
    /**
     * Set only after a reader has parsed dimensions and metadata; until then getFormatName guesses
     * plain DICOM.
     */
    private boolean metadataParsed = false;
    private boolean pdpFormat = false;
    /**
     * Holds the value of the last (0008,0070) Manufacturer element seen, including ones inside
     * sequence items; null until metadata is collected.
     */
    private String formatName = null;

    @Override
    protected void loadDimensions()
            throws IOException, MScopeException
    {
        ImageInputStream input = ImageIO.createImageInputStream(file);
        if (input != null)
        {
            Iterator<ImageReader> iter = ImageIO
                    .getImageReadersByFormatName("DICOM");
            try
            {
                // Each reader is tried in turn until one succeeds; the break leaves the loop so
                // later readers are not used.
                while (iter.hasNext())
                {
                    try
                    {
                        ImageReader reader = iter.next();
                        reader.setInput(input, false);
                        setDimensions(reader.getWidth(0), reader.getHeight(0));
                        IIOMetadata metadata = reader.getStreamMetadata();
                        List<NamedValue> properties = new ArrayList<NamedValue>();
                        // A reader whose stream metadata is not DicomStreamMetaData throws
                        // ClassCastException here, caught below as a Throwable so the next reader
                        // is tried.
                        collectMetadata(((DicomStreamMetaData) metadata)
                                .getDicomObject(), properties);
                        addProperties(properties);
                        metadataParsed = true;
                        reader.dispose();
                        break;
                    }
                    catch (IOException ioe1)
                    {
                        log.warn("Error opening "+getFormatName()+" file: "
                                + file + " "+ioe1.getMessage() );
                    }
                    // generic catch for issues within the io dcm drivers...
                    catch (Throwable t)
                    {
                        log.warn("Error when using " + getFormatName() + " driver: " + t.getMessage());
                        log.debug("Error when using " + getFormatName() + " driver...", t);
                    }
                }
                // Also reached when no DICOM reader is registered at all, since the loop body
                // never runs.
                if (!metadataParsed)
                    throw new MScopeException("DICOM file could not be decoded: " + file);
            }
            finally
            {
                input.close();
            }
        }
        else
        {
            throw new IOException("No ImageInputStream available for DICOM file: " + file);
        }
    }
    
    @Override
    public byte[] getEncodedData()
            throws IOException, MScopeException
    {   
            // Returns the image re-encoded by getRawData rather than the bytes stored in the file.
            return this.getRawData();
    }

    @Override
    protected void loadDecodedImage()
            throws IOException
    {
        try (ImageInputStream input = ImageIO.createImageInputStream(file);)
        {
            Iterator<ImageReader> iter = ImageIO.getImageReadersByFormatName("DICOM");
            // Default cause for the final exception when no reader is registered; each IOException
            // caught below replaces it, but other exceptions do not.
            IOException e2 = new IOException("No DICOM ImageReader registered for format DICOM");
            while (iter.hasNext())
            {
                // IIOException must be caught before IOException, its superclass; only a decoding
                // failure of this kind triggers the JPEG Lossless fallback.
                try
                {
                    ImageReader reader = iter.next();
                    reader.setInput(input, false);
                    image = reader.read(0);
                    reader.dispose();
                    return;
                }
                catch (IIOException iioe)
                {
                    // fall back to the standalone JPEG Lossless decoder
                    BufferedImage retVal = DicomImageUtils.readJpegLossless(file, iioe);
                    // Recorded before the fallback result is checked, so if the fallback returns
                    // null the final exception carries this decoder error.
                    e2 = iioe;
                    if (retVal != null)
                    {
                        image = retVal;
                        return;
                    }
                    
                    log.info("JPEG Lossless fallback attempted but returned null for " + file);
                    
                    log.error("Error opening " + getFormatName() + " file: " + file, iioe);
                }
                catch (IOException ioe)
                {
                    e2 = ioe;
                    log.error("Error opening " + getFormatName() + " file: " + file, ioe);
                }
                // generic catch for issues within the io dcm drivers...
                catch (Exception e)
                {
                    log.warn("Error when using " + getFormatName() + " driver: " + e.getMessage());
                    log.debug("Error when using " + getFormatName() + " driver...", e);
                }
            }
            
            // Reached only if no reader decoded the image and no fallback succeeded, e.g. two
            // readers failing with IOExceptions leave the second one as the cause.
            throw new IOException("No DICOM ImageReader could decode " + file, e2);
        }
    }
    
    @Override
    public String getFormatName()
    {
        // Depends on loadDimensions having run; before that the PDP variant is never reported.
        if (metadataParsed)
        {
            if (pdpFormat)
                return VirtualImageUtils.ImageType.DICOM_PDP.getFormat();
            else
                return VirtualImageUtils.ImageType.DICOM.getFormat();
        }
        else
        {
            log.warn("Metadata not parsed, guessing format.");
            return VirtualImageUtils.ImageType.DICOM.getFormat();
        }
    }

    @Override
    public String getImageId() throws MScopeException
    {
        // Falls back to the default DICOM manufacturer when no Manufacturer element was found or
        // metadata was not parsed.
        if (formatName != null)
            return formatName;
        else
            return VirtualImageUtils.ImageType.DICOM.getManufacturer();
    }

    @Override
    public String getFileName() throws MScopeException
    {
        return FileInfoUtils.getFormatName(file);
    }

     @Override
    public MutablePhysicalSlideImpl createImageSpec()
    {
        MutablePhysicalSlideImpl spec = super.createImageSpec();
        spec.setBackgroundColour(Color.BLACK);
        return spec;
    }
    
    /**
     * Walks the dataset depth-first, appending one name-value pair per non-sequence element into
     * the caller's list and returning that same list. Sequence items add their elements to the
     * same flat list, so a name can appear more than once.
     */
    public List<NamedValue> collectMetadata(DicomObject dicomObject, List<NamedValue> result) 
    {
        for (Iterator<DicomElement> iter = dicomObject.iterator(); iter.hasNext();) 
        {
            DicomElement element = iter.next();
            if (element.hasItems())
                {
                // recurse into sequence items, accumulating into the same list
                for (int i = 0; i < element.countItems(); i++)
                {
                    DicomObject dicom2 = element.getDicomObject(i);
                    collectMetadata(dicom2, result);
                }
            }
            else
            {
                // Values are decoded with the character set declared by the dataset that holds the
                // element.
                String value = element.getString(dicomObject.getSpecificCharacterSet(), false);
                String key = dicomObject.nameOf(element.tag());
                // Elements the dictionary cannot name get their tag string as the key instead.
                if (ElementDictionary.getUnkown().equals(key))
                    key = TagUtils.toString(element.tag());
                result.add(new ImmutableNameValuePair(key, value));
                
                switch(element.tag())
                {
                    // Later Manufacturer elements overwrite earlier ones.
                    case 0x00080070: // tag (0008,0070)
                       formatName = value;
                    break;
                    case 0x00287FE0: // tag (0028,7FE0), present in PDP files
                        pdpFormat = true;
                     break;
                    default:
                     break;
                }
            }
        }
        return result;
    }

    @Override
    public byte[] getRawData()
            throws IOException, MScopeException
    {
        // Decodes lazily, so the first call pays for the full decode and later calls reuse the
        // image.
        if (image == null)
            loadDecodedImage();
        DicomImageUtils.WindowLevel windowLevel = DicomImageUtils.readWindowLevel(file);
        // The window and level are read from the file again on every call.
        return DicomImageUtils.encodeJpeg(image, 1.0F, windowLevel);
    }

    @Override
    public File getParentDirectory()
    {
        return this.file;
    }

    @Override
    public List<File> listFiles()
    {
        List<File> retVal = new ArrayList<File>();
        retVal.add(file);
        return retVal;
    }
    
   @Override
    public VirtualImage getSubImage(SubImageType typeInfo) throws IllegalArgumentException {
        // No sub-images exist, matching the empty list from getSubImageTypes.
        throw new UnsupportedOperationException();
    }

    /**
     * Return a list of sub-images associated with this image.
     * @return a list of sub-image specs
     */
    @Override
    public Collection<SubImageType> getSubImageTypes() {
        // DICOM images provide no sub-images
        return Collections.emptyList();
     }
}
