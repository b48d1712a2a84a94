/*
 * VirtualImage that exposes file information but no image content. It reports itself as never
 * open, its open and close do nothing, and every pixel access throws: getLevel with a
 * LevelIndexException and getTile with an MScopeException, each naming the request and the file.
 * Size, name, date and description are answered from the File given to setFile, so that must be
 * set before those getters are called.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UnsupportedImage implements ImageFileInfo, VirtualImage
{
    /**
     * Null until setFile; getFileSize and getDataLength dereference it directly.
     */
    private File file;

    @Override
    public boolean isOpen()
    {
        // Stays false even after open, because open does nothing.
        return false;
    }

    @Override
    public void open() throws MScopeException, IOException
    {
    }

    @Override
    public void close() throws IOException
    {
    }

    @Override
    public String getName(boolean extended) throws MScopeException, IOException
    {
        // Callers receive null rather than a name.
        return null;
    }

    @Override
    public String getFormatName() throws MScopeException
    {
        return VirtualImageUtils.ImageType.UNSUPPORTED.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException
    {
        return VirtualImageUtils.ImageType.UNSUPPORTED.getManufacturer();
    }

    @Override
    public boolean hasAssociatedImage(String name) throws MScopeException
    {
        // True only when name equals the UNSUPPORTED format string; any other name, including
        // null, gives false.
        return VirtualImageUtils.ImageType.UNSUPPORTED.getFormat().equals(name);
    }

    @Override
    public List<NamedValue> getMetadata()
    {
        // Collections.emptyList is immutable, so adding to the returned list throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public PhysicalSlideView getPhysicalSlide()
    {
        return null;
    }

    @Override
    public PhysicalSlide getLevel(PhysicalLayerIndex index)
        throws LevelIndexException
    {
        // Every physical-layer request fails, with the index and the file described in the
        // message.
        throw new LevelIndexException(
            "Cannot get physical layer: " + TextUtils.describe(index)
                + " for unsupported media: " + TextUtils.describe(file));
    }

    @Override
    public Tile getTile(TileIndex index)
        throws LevelIndexException, MScopeException, IOException,
        TileIndexException
    {
        // Thrown as MScopeException, not as either of the index exceptions the method declares.
        throw new MScopeException(
            "Cannot get tile: " + TextUtils.describe(index)
                + " for unsupported media: " + TextUtils.describe(file));
    }

    @Override
    public File getFile()
    {
        return file;
    }

    @Override
    public long getFileSize() throws MScopeException, IOException
    {
        // File.length returns 0 for a missing file, so size and data length are both 0 in that
        // case.
        return file.length();
    }

    @Override
    public String getFileName() throws MScopeException
    {
        return FileInfoUtils.getFormatName(file);
    }

    @Override
    public long getDataLength() throws MScopeException
    {
        return file.length();
    }

    @Override
    public Date getAcquisitionDate()
    {
        return FileInfoUtils.getAcquisitionDate(file);
    }

    @Override
    public String getDescription()
    {
        return FileInfoUtils.getDescription(file);
    }

    @Override
    public void setFile(File file)
    {
        this.file = file;
    }

    @Override
    public boolean isFlat()
    {
        return true;
    }
}
