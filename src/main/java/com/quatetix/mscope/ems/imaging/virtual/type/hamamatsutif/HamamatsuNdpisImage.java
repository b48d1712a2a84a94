/*
 * Groups the NDPI scans named in a plain-text NDPIS file into one layered image. open reads the
 * file's key = value lines and resolves each .ndpi value against the NDPIS folder. It gets each
 * scan from the factory set through setImageFactory, tags it with its file name and a bright-field
 * or fluorescence type, and copies dimensions, magnification and resolution from the first scan.
 * The ordered scans list is then shared by the other methods: tiles, layer counts and slide
 * channels are looked up by scan index, sizes and file lists sum over it, and close hands each
 * scan back to the factory. INCLUSION_CHECKER uses the same line parser to tell whether an .ndpi
 * file belongs to an NDPIS group.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import viewer.display.CachingSlide;
import viewer.display.FileMatch;
import viewer.display.FileMatcher;
import viewer.display.MutablePhysicalSlide;
import viewer.display.MutablePhysicalSlideImpl;
import viewer.display.PhysicalSlideView;
import viewer.display.KeyedFactory;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.ImageNotReadyException;
import com.quatetix.mscope.ems.imaging.virtual.ImageSourceCollection;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.NdpiImage;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A virtual image backed by Hamamatsu's file format for grouping NDPI images.
 *
 * The general format of an NDPIS file is that it is a plain text file of {@code key = value} lines,
 * some of which name associated NDPI files.
 *
 *
 */
public class HamamatsuNdpisImage extends AbstractLayeredImage implements FileSourcedImage, ImageSourceCollection,
        SubImageProvider {
    private static final Logger LOGGER = Logger.getLogger(HamamatsuNdpisImage.class);

    /**
     * A simplistic Regexp to separate entries from their actual NDPI values.  These values are resolved
     * relative to the folder of the NDPIS file.
     */
    public static final Pattern NDPI_LINE_PATTERN = Pattern.compile("^\\s*[^\\s=]+\\s*=\\s*(.+\\.ndpi)\\s*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * A pattern that matches the names of bright-field scans.
     */
    public static final Pattern BRIGHT_FIELD_PATTERN = Pattern.compile(".*bright?.?field.*", Pattern.CASE_INSENSITIVE);

    /**
     * Scans in the order their lines appear in the NDPIS file; a scan's position here is the image
     * id that getTile resolves and its channel position in createSlideSpec.
     */
    private final List<NdpiImage> scans = new LinkedList<>();
    /**
     * Must be set through setImageFactory before open; each scan obtained with create is handed
     * back with release in close.
     */
    private KeyedFactory<File, VirtualImage, VirtualImage> imageManager;
    /**
     * Set through setFile; open, getDataLength and the other file accessors dereference it without
     * a null check.
     */
    private File ndpisFile;

    @Override
    public void open() throws MScopeException, IOException {
        
        // Checked first so that a missing factory fails before the NDPIS file is read.
        if (imageManager == null) {
            throw new IllegalStateException("Image manager has not been set yet");
        }

        // Now suck in all the scans
        for (String filename : readNdpiNames(ndpisFile)) {
            // Simply instruct the manager responsible for loading the NDPI scans files to load them
            // Since that manager might already have them loaded, we can't be sure they're fully loaded
            // ourselves (also, we want access to the images that *are* fully loaded)
            final File filekey = new File(ndpisFile.getParentFile(), filename);
            // The factory may return a shared instance that is already open, which is why the open
            // call further down depends on isOpen.
            final VirtualImage image = imageManager.create(filekey);
            // A null result stops open with ImageNotReadyException.
            if (image == null) {
                throw new ImageNotReadyException("NDPI file " + filekey.getPath() + " is not available (yet).");
            }
            if (!(image instanceof NdpiImage)) {
                throw new IllegalArgumentException("Image " + filekey.getPath() + " appears not to be an NDPI file,"
                        + " but a " + image.getFormatName());
            }
            final NdpiImage scan = (NdpiImage) image;

            final HamamatsuVirtualImage ndpi;
            // The filter set name and type are set on the underlying HamamatsuVirtualImage, so a
            // CachingSlide wrapper is unwrapped through getSource; any other NdpiImage is
            // rejected.
            if (scan instanceof HamamatsuVirtualImage) {
                ndpi = (HamamatsuVirtualImage) scan;
            } else if (scan instanceof CachingSlide
                    && (((CachingSlide)scan).getSource() instanceof HamamatsuVirtualImage)) {
                ndpi = (HamamatsuVirtualImage) ((CachingSlide)scan).getSource();
            } else {
                throw new IllegalArgumentException("Image " + filekey.getPath() + " appears not to be an NDPI file,"
                        + " but a " + scan.getFormatName());
            }

            ndpi.setFilterSetName(filename);
            // Example: 'Bright_Field.ndpi' and 'brightfield.ndpi' match the pattern and become
            // HR_BRIGHT_FIELD, while 'DAPI.ndpi' becomes HR_FLUORESCENCE.
            ndpi.setImageType(BRIGHT_FIELD_PATTERN.matcher(filename).matches() ? ImageType.HR_BRIGHT_FIELD :
                ImageType.HR_FLUORESCENCE);
            // A scan that is already open gets resetSlideSpec instead of a second open.
            if (!scan.isOpen()) {
                scan.open();
            } else {
                scan.resetSlideSpec();
            }

            scans.add(scan);
        }
        // An NDPIS file with no matching .ndpi lines is rejected here, which also guarantees that
        // scans.get(0) below and in createSlideSpec has an element.
        if (scans.isEmpty()) {
            throw new MScopeException("NDPIS image " + ndpisFile + " appears not to contain any NDPI images.");
        }

        // Now read the dimensional info
        final NdpiImage scan = scans.get(0);
        // Only the first scan supplies the dimensions, magnification and resolution; the other
        // scans are not compared with it.
        setDimensions(scan.getWidth(), scan.getHeight());
        setMagnification(scan.getMagnification());
        setResolution(scan.getResolution());

        // Now initialize the superclass
        super.open();
    }

    @Override
    public void close() throws IOException {
        // The finally block runs super.close even when releasing a scan throws.
        try {
            // Close everything correctly
            for (VirtualImage scan : scans) {
                imageManager.release(scan);
            }
            // After clearing, getImages is empty and getDataLength counts only the NDPIS file.
            scans.clear();
        } finally {
            super.close();
        }
    }

    @Override
    public void setImageFactory(KeyedFactory<File, VirtualImage, VirtualImage> factory) {
        this.imageManager = factory;
    }

    @Override
    public Iterable<? extends VirtualImage> getImages() {
        // Returns the live scans list, so callers see later changes made by open and close.
        return scans;
    }

    @Override
    protected PhysicalSlideView createSlideSpec() {
        // Example: three scans yield a slide with the first scan's magnification type, z-level
        // type and slide size, plus three channels, where channel i is a copy of image 0 of scan
        // i.
        final PhysicalSlideView zero = scans.get(0).getPhysicalSlide();
        final MutablePhysicalSlideImpl slide = new MutablePhysicalSlideImpl(
                zero.getMagnificationType(), zero.getZLevelType(), zero.getSlideSize());
        for (NdpiImage scan : scans) {
            @SuppressWarnings("unchecked")
            final MutablePhysicalSlide.MutablePhysicalImage chan = (MutablePhysicalSlide.MutablePhysicalImage)
                    scan.getSlideSpec().getImage(0).copy();
            slide.addImage(chan);
        }
        return slide;
    }

    /**
     * Try to find the given sub-image type.
     */
    @Override
    public VirtualImage getSubImage(SubImageType name) throws IllegalArgumentException, MScopeException {
        // Only scans whose first physical image is HR_BRIGHT_FIELD are searched, and the first of
        // them in list order that lists the type wins; null means none does.
        for (NdpiImage scan : scans) {
            if (isBrightFieldScan(scan)) {
                if (scan.getSubImageTypes().contains(name)) {
                    return scan.getSubImage(name);
                }
            }
        }
        return null;
    }

    @Override
    public Collection<SubImageType> getSubImageTypes() {
        // The set merges duplicate types offered by several bright-field scans.
        final Set<SubImageType> subImageTypes = new HashSet<>();
        for (NdpiImage scan : scans) {
            if (isBrightFieldScan(scan)) {
                subImageTypes.addAll(scan.getSubImageTypes());
            }
        }
        return subImageTypes;
    }

    private boolean isBrightFieldScan(VirtualImage image) {
        final PhysicalSlideView slide = image.getPhysicalSlide();
        // A slide with no images counts as not bright-field, so CollectionUtils.first is only
        // reached on a non-empty collection.
        final boolean result = slide.getImageCount() > 0
                && CollectionUtils.first(slide.getImages()).getImageType() == ImageType.HR_BRIGHT_FIELD;
        return result;
    }

    /**
     * We're going to directly access the individual NDPI scans
     */
    @Override
    public FullVirtualImage resolveLayer(LevelIndex levelIndex) throws LevelIndexException, IOException,
            MScopeException {
        // Tiles are served per scan by getTile instead, so this always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Delegate access to the loaded scans.
     */
    @Override
    public Tile getTile(TileIndex tileIndex)
            throws LevelIndexException, MScopeException, IOException, TileIndexException {
        // Example: an index with image id 2, layer 1 and z-level 0 becomes a tile index with layer
        // 1 and z-level 0 that is passed to the third scan. An image id outside the list makes the
        // LinkedList lookup throw IndexOutOfBoundsException.
        final TileLayerKey tstack = tileIndex.getLayerKey();
        final int layer = tstack.getImageId();
        return scans.get(layer)
                .getTile(new TileIndex(TileLayerKey.of(tstack.getLayerId(), tstack.getZLevelId()),
                        tileIndex.getCoordinate()));
    }

    @Override
    public File getFile() {
        return ndpisFile;
    }

    @Override
    public void setFile(File file) {
        this.ndpisFile = file;
    }

    @Override
    public String getFormatName() {
        return VirtualImageUtils.ImageType.HAMAMATSU.getFormat();
    }

    @Override
    public String getImageId() {
        return VirtualImageUtils.ImageType.HAMAMATSU.getManufacturer();
    }

    @Override
    public long getFileSize() throws MScopeException, IOException {
        // Same value as getDataLength, the NDPIS file plus every scan.
        return getDataLength();
    }

    @Override
    public String getFileName() throws MScopeException {
        return FileInfoUtils.getFileName(ndpisFile);
    }

    @Override
    public long getDataLength() throws MScopeException {
        // Example: a 200-byte NDPIS file with scans of 1000 and 2000 bytes gives 3200.
        long result = ndpisFile.length();
        for (ImageFileInfo info : scans) {
            result += info.getDataLength();
        }
        return result;
    }

    @Override
    public Date getAcquisitionDate() {
        return FileInfoUtils.getAcquisitionDate(ndpisFile);
    }

    @Override
    public String getDescription() {
        return FileInfoUtils.getDescription(ndpisFile);
    }

    @Override
    public File getParentDirectory() {
        return ndpisFile.getParentFile();
    }

    @Override
    public List<File> listFiles() throws MScopeException {
        // Capacity is one more than the scan count because the NDPIS file comes first, followed by
        // each scan's file in list order.
        final List<File> files = new ArrayList<>(scans.size()+1);

        files.add(ndpisFile);
        for (final ImageFileInfo info: scans) {
            files.add(info.getFile());
        }
        return files;
    }

    @Override
    public int getLayerCount(int level) {
        // The level argument selects a scan by index, and that scan's own layer count at level 0
        // is returned.
        return scans.get(level).getLayerCount(0);
    }

    @Override
    public String getName(boolean verbose) throws MScopeException, IOException {
        // The verbose flag does not change the result; three scans give 'Hamamatsu NDPIS image
        // with 3 scans'.
        return "Hamamatsu NDPIS image with " + scans.size() + " scans";
    }

    /**
     * Example: the line '  Image0 = DAPI.ndpi ' yields 'DAPI.ndpi'. Lines without '=', with
     * whitespace in the key, or whose value does not end in .ndpi are skipped, while duplicates
     * are kept in file order.
     */
    private static List<String> readNdpiNames(File ndpisFile) throws IOException {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(ndpisFile);
            // The reader decodes with the platform default charset.
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            final List<String> result = new LinkedList<String>();
            String line;
            while ((line = br.readLine()) != null) {
                final Matcher m = NDPI_LINE_PATTERN.matcher(line);
                if (m.matches()) {
                    result.add(m.group(1));
                }
            }
            return result;
        } finally {
            // Readers are closed in reverse order of opening, on both the normal and the exception
            // path.
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(isr);
            IoUtils.closeQuietly((Closeable) fis);
        }
    }

    /**
     * A file will be included in an NDPIS file when it itself is an NDPI file. So the file itself is of type
     * Ndpi image and there is also a {@code <foo>.ndpis} file in the same folder. The NDPIS file must contain
     * a line by the same name of the NDPI file.
     */
    public static final FileMatcher INCLUSION_CHECKER = new FileMatcher() {
        // Both patterns must match the whole name and ignore case, so 'Scan.NDPI' matches
        // ndpiPattern.
        public final Pattern ndpiPattern = Pattern.compile(".*\\.ndpi$", Pattern.CASE_INSENSITIVE);
        public final Pattern ndpisPattern = Pattern.compile(".*\\.ndpis$", Pattern.CASE_INSENSITIVE);

        @Override
        public boolean matches(String fileName, Pattern regexPattern) {
            // A name lacking a leading dot gets one, and find searches anywhere in it, so 'ndpis'
            // becomes '.ndpis' and a pattern such as '\.ndpis$' then matches.
            if (!fileName.startsWith(".")) {
                fileName = "." + fileName;
            }
            return regexPattern.matcher(fileName).find();
        }

        @Override
        public FileMatch findMatch(File file, Pattern filterPattern, String matchText) {
            // There are three outcomes. An .ndpis file matches, is included and is its own parent.
            // An .ndpi file matches only if some .ndpis file in its folder lists its exact name,
            // and is then neither included nor given a parent. Any other file matches nothing.
            boolean matches = false;
            boolean included = false;
            File parent = null;
            if (ndpisPattern.matcher(file.getName()).matches()) {
                included = true;
                matches = true;
                parent = file;
            } else if (ndpiPattern.matcher(file.getName()).matches()) {
                // The file is a NDPI file, so we check to see if there's any NDPIS file with this name
                // in this folder
                final File folder = file.getParentFile();
                if (folder != null) {
                    // Each candidate NDPIS file in the folder is parsed in turn, and the loop
                    // stops at the first one that lists this file.
                    for (File possibleParent : FileUtils2.listFilesMatching(folder, "\\.ndpis$")) {
                        // Check if this file is actually part of the parent's sequence, by parsing
                        // its names
                        final List<String> ndpiFiles;
                        try {
                            ndpiFiles = HamamatsuNdpisImage.readNdpiNames(possibleParent);
                            // The comparison is exact and case-sensitive against the text after
                            // '=', so a line holding a path or a differently cased name does not
                            // count.
                            if (ndpiFiles.contains(file.getName())) {
                                matches = true;
                                break;
                            }
                        } catch (IOException e) {
                            // An unreadable candidate is logged and skipped, and the search moves
                            // on to the next one.
                            LOGGER.info("Error while attempting to determine NDPIS-inclusion status", e);
                        }
                    }
                }
            }

            return new FileMatch(file, matches, included, parent, matchText);
        }
    };
}
