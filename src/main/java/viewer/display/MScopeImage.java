/*
 * Presents a wrapped virtual image as both an ImageFileInfo and a VirtualImage by forwarding calls
 * to the object in the image field. Open, close, slide, level and tile requests go straight to it,
 * while file-based details are looked up through getFile, which also reads from the wrapped image.
 * Name, image id, flatness, associated images and metadata are fixed answers that never consult
 * the wrapped image. Size reporting adds the wrapped image's size to the length of this object's
 * own file when one is set.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class MScopeImage implements ImageFileInfo, com.quatetix.mscope.ems.imaging.virtual.VirtualImage {
    private static final Logger log = Logger.getLogger(MScopeImage.class);
    private File file;
    /**
     * Target of all forwarding; getLevel and getTile use it without a null check, so it must be
     * set before they are called.
     */
    private com.quatetix.mscope.ems.imaging.virtual.VirtualImage image;

    @Override
    public String getName(boolean includeExtension) throws MScopeException, IOException {
        return "MScope image";
    }

    @Override
    public final boolean isOpen() {
        // Reports false when there is no wrapped image, instead of throwing.
        return image != null && image.isOpen();
    }

    @Override
    public void open() throws MScopeException, IOException {
        // Unlike close, opening without a wrapped image is an error.
        if (image == null)
            throw new MScopeException("no image");

        image.open();
    }

    @Override
    public void close() throws IOException {
        if (image != null)
            image.close();
    }

    @Override
    public long getFileSize() throws MScopeException, IOException {
        if (image == null)
            throw new MScopeException("MScopeVirtualImage.storageSize: no virtual image");

        // The cast requires the wrapped image to also implement ImageFileInfo. For example, a
        // wrapped size of 1000 plus a 200-byte file gives 1200.
        long tsize = ((ImageFileInfo)image).getFileSize();

        if (file != null)
            tsize += file.length();

        return tsize;
    }

    @Override
    public void setFile(File file) {
        // With no wrapped image the call has no effect.
        if (image != null)
            ((ImageFileInfo)image).setFile(file);
    }

    @Override
    public File getFile() {
        // Returns null when there is no wrapped image, and the FileInfoUtils lookups below receive
        // that null.
        return image != null ? ((ImageFileInfo)image).getFile() : null;
    }

    @Override
    public long getDataLength() throws MScopeException {
        // Rewraps an IOException, because this method may only throw MScopeException.
        try {
            return getFileSize();
        } catch (IOException e) {
            throw new MScopeException(e);
        }
    }

    @Override
    public Date getAcquisitionDate() {
        return FileInfoUtils.getAcquisitionDate(getFile());
    }

    @Override
    public String getDescription() {
        return FileInfoUtils.getDescription(getFile());
    }

    @Override
    public String getFileName() throws MScopeException {
        return FileInfoUtils.getFormatName(getFile());
    }

    @Override
    public String getFormatName() throws MScopeException {
        throw new MScopeException("method not implemented");
    }

    @Override
    public String getImageId() throws MScopeException {
        // A constant manufacturer value, the same for every instance.
        return VirtualImageUtils.ImageType.AURORA_MSCOPE.getManufacturer();
    }

    @Override
    public boolean hasAssociatedImage(String name) throws MScopeException {
        return false;
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    @Override
    public List<NamedValue> getMetadata() {
        // A new empty list on each call, so one caller's changes never reach another.
        return new ArrayList<NamedValue>(0);
    }

    @Override
    public PhysicalSlideView getPhysicalSlide() {
        if (image != null) {
            return image.getPhysicalSlide();
        }

        return null;
    }

    @Override
    public PhysicalSlide getLevel(PhysicalLayerIndex zLevel) throws LevelIndexException {
        return image.getLevel(zLevel);
    }

    @Override
    public com.quatetix.mscope.ems.imaging.virtual.Tile getTile(TileIndex tileIndex) throws LevelIndexException, MScopeException, IOException, TileIndexException {
        return this.image.getTile(tileIndex);
    }


}
