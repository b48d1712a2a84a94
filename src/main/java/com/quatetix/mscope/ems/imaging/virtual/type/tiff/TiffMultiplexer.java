package com.quatetix.mscope.ems.imaging.virtual.type.tiff;

import viewer.display.BioimageneTiffImage;
import viewer.display.MetaSystemsTiffReader;
import viewer.display.PanoptiqImage;
import viewer.display.PhilipsImage;
import viewer.display.PhysicalSlideView;
import viewer.display.TiffImage;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.svs.SVSImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.SeekableStream;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A virtual image that reads the TIFF directory structure and then delegates to the
 * {@link TiffSource} created by the first matching {@link TiffFormat}.
 *
 * This is a context for {@link TiffFormat} instances.
 */
public class TiffMultiplexer implements ImageFileInfo, SubImageProvider, VirtualImage {

    /** The file. */
    private File file;

    private TiffSource delegate;
    private FileSeekableStream stream;

    /** The formats that can handle a particular style of TIFF, tried in order. */
    private static final Iterable<TiffFormat> formats = Arrays.asList(new TiffFormat[]{
            MetaSystemsTiffReader.metaSystemsDetector,
            TiffImage.detector,
            BioimageneTiffImage.formatDetector,
            SVSImage.detector,
            PhilipsImage.FACTORY2,
            PanoptiqImage.FACTORY3,
            TiffVirtualImage.FACTORY
    });

    @Override
    public void open() throws MScopeException, IOException {
        // This stream is closed here if reading the directories fails or no format matches.
        // Otherwise it is closed in close(), after the delegate.
        stream = new FileSeekableStream(file);
        Iterable<TIFFDirectory2GB> directories;
        try {
            // The directories are read once and shared by every format's accepts and by create, so
            // they must be iterable more than once.
            directories = TiffVirtualImage.readDirectories(stream);
        }
        catch (Exception ex) {
            IoUtils.closeQuietly((Closeable) stream);
            throw new MScopeException("Error while trying to read TIFF directory structure", ex);
        }

        // The first accepting format wins, so order matters. A format that accepts broadly must
        // come after the narrower ones it would otherwise shadow.
        for (TiffFormat format : formats) {
            if (format.accepts(directories)) {
                delegate = format.create(directories, file, stream);
                break;
            }
        }
        // No format matched, so the stream is closed to avoid leaving the file handle open.
        if (delegate == null) {
            IoUtils.closeQuietly((Closeable) stream);
            throw new MScopeException("Cannot open TIFF file.");
        }
    }

    @Override
    public void close() throws IOException {
        // The delegate field is read once into a local so that the null check and the call use the
        // same reference. Every accessor below follows this pattern.
        final TiffSource source = delegate;
        if (source != null) {
            // The delegate is closed before the shared stream it was created with.
            source.close();
        }
        IoUtils.closeQuietly((Closeable) stream);
    }

    @Override
    public boolean isOpen() {
        final TiffSource source = delegate;
        return source != null && source.isOpen();
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Gets the image file.
     *
     * @return the file
     */

    @Override
    public File getFile() {
        return file;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */

    @Override
    public String getName(boolean abbrev) throws IOException, MScopeException {
        // Before open(), or after a failed open, accessors return neutral defaults such as an
        // empty string, 0, null or "UNKNOWN" rather than throwing.
        final TiffSource source = delegate;
        return source != null ? source.getName(abbrev) : "";
    }

    @Override
    public String toString() {
        final TiffSource source = delegate;
        return source != null ? source.toString() : "TIFFMultiplexer";
    }

    @Override
    public long getDataLength() throws MScopeException {
        final TiffSource source = delegate;
        return source != null ? source.getDataLength() : 0;
    }

    @Override
    public Date getAcquisitionDate() {
        final TiffSource source = delegate;
        return source != null ? source.getAcquisitionDate() : null;
    }

    @Override
    public long getFileSize() throws MScopeException, IOException {
        final TiffSource source = delegate;
        return source != null ? source.getFileSize() : 0;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */

    @Override
    public String getDescription() {
        final TiffSource source = delegate;
        return source != null ? source.getDescription() : "";
    }

    @Override
    public String getFileName() throws MScopeException {
        final TiffSource source = delegate;
        return source != null ? source.getFileName() : "";
    }

    @Override
    public String getFormatName() throws MScopeException {
        final TiffSource source = delegate;
        // Before a delegate exists, the generic TIFF format name is reported.
        return source != null ? source.getFormatName() : VirtualImageUtils.ImageType.TIFF.getFormat();
    }

    @Override
    public boolean isFlat() {
        final TiffSource source = delegate;
        return source != null && source.isFlat();
    }

    /**
     * Gets the image Id.
     *
     * @return the image Id
     */

    @Override
    public String getImageId() throws MScopeException {
        final TiffSource source = delegate;
        return source != null ? source.getImageId() : "UNKNOWN";
    }


    /**
     * Gets the metadata.
     *
     * @return the metadata
     */

    @Override
    public List<NamedValue> getMetadata() {
        final TiffSource source = delegate;
        return source != null ? source.getMetadata() : Collections.<NamedValue>emptyList();
    }

    /**
     * Indicates if this image has an associated image of the given name.
     *
     * @param name the name of the associated image
     * @return true, if the image is found
     */

    @Override
    public boolean hasAssociatedImage(String name) throws MScopeException {
        final TiffSource source = delegate;
        return source != null && source.hasAssociatedImage(name);
    }

    /**
     * Gets the physical slide.
     *
     * @return the physical slide
     */

    @Override
    public PhysicalSlideView getPhysicalSlide() {
        final TiffSource source = delegate;
        return source != null ? source.getPhysicalSlide() : null;
    }

    /**
     * Gets the level.
     *
     * @param level the level
     * @return the level
     */

    @Override
    public PhysicalSlide getLevel(PhysicalLayerIndex level) throws LevelIndexException {
        final TiffSource source = delegate;
        return source != null ? source.getLevel(level) : null;
    }

    @Override
    public Tile getTile(TileIndex index) throws LevelIndexException, MScopeException, IOException, TileIndexException {
        final TiffSource source = delegate;
        return source != null ? source.getTile(index) : null;
    }

    /**
     * Gets the sub image.
     *
     * @param type the sub image type
     * @return the sub image
     */
    @Override
    public VirtualImage getSubImage(SubImageType type) throws IllegalArgumentException, MScopeException {
        final TiffSource source = delegate;
        // instanceof is false for null, so this also covers the unopened case. A delegate that is
        // not a SubImageProvider yields null.
        return source instanceof SubImageProvider ? ((SubImageProvider)source).getSubImage(type) : null;
    }

    /**
     * Gets the sub image types.
     *
     * @return the sub image types
     */

    @Override
    public Collection<SubImageType> getSubImageTypes() {
        final TiffSource source = delegate;
        // Same rule as getSubImage, with an empty list in place of null.
        return source instanceof SubImageProvider ? ((SubImageProvider)source).getSubImageTypes() : Collections.<SubImageType>emptyList();
    }

    /**
     * Combines the file-info and image views that a TiffFormat must return, so the multiplexer can
     * forward both.
     */
    public static interface TiffSource extends ImageFileInfo, VirtualImage {
    }

    /**
     * A TiffFormat detects one kind of Tiff file and instantiates a TiffSource for further
     * operations.
     */
    public interface TiffFormat {

        /**
         * If this is the correct format for the given directories, <code>matches</code>
         * should return true.
         */
        public boolean accepts(final Iterable<TIFFDirectory2GB> directories);

        /**
         * This method is only called when <code>matches</code> returns true. This will create a
         * TiffSource.
         */
        public TiffSource create(final Iterable<TIFFDirectory2GB> directories, final File file, final SeekableStream stream)
                throws IOException, MScopeException;
    }
    /**
     * A common TiffFormat implementation that creates a {@link TiffVirtualImage}, sets its file
     * and opens it from the directories and the stream.
     */
    public static abstract class TiffOpener implements TiffFormat {

        /**
         * Final, so every opener sets the file before openFrom runs; subclasses only choose the
         * image type.
         */
        @Override
        public final TiffSource create(final Iterable<TIFFDirectory2GB> directories, final File file, final SeekableStream stream)
                throws IOException, MScopeException {
            final TiffVirtualImage image = createImage();
            image.setFile(file);
            image.openFrom(directories, stream);
            return image;
        }

        /** Creates the image to be opened. */
        protected abstract TiffVirtualImage createImage();

    }
}
