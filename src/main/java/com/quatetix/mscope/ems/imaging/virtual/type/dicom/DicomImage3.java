/*
 * Wraps a DICOM file behind the image interfaces by choosing, at open() time, between two
 * implementations and forwarding almost every call to the chosen one. open() first asks
 * DicomMetaDataReader whether the file is a WSI file, then builds a DicomVirtualImage for WSI or a
 * DicomImage otherwise, hands it the stored file and opens it. The file must therefore be set with
 * setFile() before open(), and most getters dereference the delegate directly, so they need open()
 * to have run. Only getName, getFile, isOpen and close tolerate a missing delegate.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import viewer.display.PhysicalSlideView;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataReader;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class implements the {@link VirtualImage} interface for DICOM format
 * images.
 *
 * The choice of delegate class is deferred to open(), so that the caller
 * can pass the File instance via the setter before calling open().
 */
public class DicomImage3 implements FileSourcedImage, SubImageProvider, VirtualImage
{
    private static final Logger logger = Logger.getLogger(DicomImage3.class);
    /**
     * true if the provided file is a multi-layer DICOM slide
     */
    private boolean wsi = false;
    /**
     * The delegate performing the actual work
     */
    private DicomImage2 delegate;
    /**
     * The file passed by the caller via setFile()
     */
    private File file;

    /**
     * Ensures some delegate is in place then opens it.
     *
     * @throws MScopeException if the open operation fails
     * @throws IOException on IO error
     */
    @Override
    public synchronized void open() throws MScopeException, IOException
    {
        // Detection must come before createDelegate, which reads wsi to pick the implementation.
        detectLayering();
        // Each open() builds a fresh delegate, so a repeated open() detects the file type again.
        createDelegate();
        delegate.open();
    }

    /**
     * Any IOException from the reader is logged and the file is treated as flat, so open() still
     * goes on with DicomImage.
     */
    private void detectLayering()
    {
        try
        {
            this.wsi = DicomMetaDataReader.isWsiFile(this.file);
        } catch (IOException e)
        {
            wsi=false;
            logger.error("Error while trying to detect layering architecture in dicom file. Assuming flat file.", e);
        }
        logger.debug("Dicom is WSI:" + wsi);
    }

    private void createDelegate()
    {
        if (wsi)
        {
            // Both implementations are stored in the DicomImage2-typed field, so every forwarding
            // method below works the same for either.
            this.delegate = new DicomVirtualImage();
        } else
        {
            this.delegate = new DicomImage();
        }
        // The delegate gets the file here, because a setFile() before open() had no delegate to
        // forward to.
        this.delegate.setFile(this.file);
    }

    /**
     * False until open() has run detection, and also after a detection that failed with an
     * IOException.
     */
    public boolean isWsi()
    {
        return wsi;
    }

    @Override
    public void close() throws IOException
    {
        if (delegate != null)
        {
            delegate.close();
        }
    }

    @Override
    public List<NamedValue> getMetadata()
    {
        return delegate.getMetadata();
    }

    @Override
    public Collection<SubImageType> getSubImageTypes()
    {
        return delegate.getSubImageTypes();
    }

    @Override
    public String getName(boolean full) throws MScopeException, IOException
    {
        // Before open() there is no delegate, so a fixed placeholder name is returned instead of
        // failing.
        if (delegate == null)
        {
            return "Unknown Dicom Image";
        }
        return delegate.getName(full);
    }

    @Override
    public String getDescription()
    {
        return delegate.getDescription();
    }

    @Override
    public List<File> listFiles() throws MScopeException
    {
        return delegate.listFiles();
    }

    @Override
    public String getFileName() throws MScopeException
    {
        return delegate.getFileName();
    }

    @Override
    public long getDataLength() throws MScopeException
    {
        return delegate.getDataLength();
    }

    @Override
    public String getFormatName() throws MScopeException
    {
        return delegate.getFormatName();
    }

    @Override
    public String getImageId() throws MScopeException
    {
        return delegate.getImageId();
    }

    @Override
    public PhysicalSlide getLevel(PhysicalLayerIndex level)
            throws LevelIndexException
    {
        return delegate.getLevel(level);
    }

    /**
     * Casts whatever the delegate returns to PhysicalSlideView; getPhysicalSlide() at the end
     * routes through here.
     */
    public PhysicalSlideView getPhysicalImage()
    {
        return (PhysicalSlideView) delegate.getPhysicalSlide();
    }

    @Override
    public Date getAcquisitionDate()
    {
        return delegate.getAcquisitionDate() ;
    }

    @Override
    public VirtualImage getSubImage(SubImageType type)
            throws IllegalArgumentException, MScopeException
    {
        return delegate.getSubImage(type);
    }

    @Override
    public File getFile()
    {
        // Before open() the locally stored file is the only source.
        if (delegate==null)
        {
            return file;
        }
        return delegate.getFile();
    }

    @Override
    public File getParentDirectory()
    {
        return delegate.getParentDirectory();
    }

    @Override
    public Tile getTile(TileIndex tileIndex)
            throws LevelIndexException, MScopeException, IOException,
            TileIndexException
    {
        return delegate.getTile(tileIndex);
    }

    @Override
    public boolean isFlat()
    {
        return delegate.isFlat();
    }

    @Override
    public boolean hasAssociatedImage(String name) throws MScopeException
    {
        return delegate.hasAssociatedImage(name);
    }

    @Override
    public boolean isOpen()
    {
        // Reports false before open() instead of failing on the null delegate.
        return delegate != null && delegate.isOpen();
    }

    @Override
    public synchronized void setFile(File file)
    {
        // Swapping the file under an open delegate is refused with IllegalStateException; before
        // open() or after close the change is allowed.
        if (delegate != null && delegate.isOpen())
        {
            String message =
                    "Cannot change slide file while the image is open: current='"
                            + this.file + "', replacement='" + file + "'";
            logger.error(message);
            throw new IllegalStateException(message);
        }

        this.file = file;
        // Keeps an existing delegate in step, although the next open() rebuilds the delegate from
        // this.file anyway.
        if (delegate != null)
        {
            delegate.setFile(file);
        }
    }

    @Override
    public long getFileSize() throws MScopeException, IOException
    {
        return delegate.getFileSize();
    }

    @Override
    public PhysicalSlideView getPhysicalSlide()
    {
      return getPhysicalImage();
    }
}
