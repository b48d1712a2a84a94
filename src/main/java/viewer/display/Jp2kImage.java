/*
 * Opens a JPEG 2000 file through the Kakadu session API and presents it as a layered virtual image
 * with one resolution level per decoder level. open() reads the full size, the highest level and
 * any embedded metadata text, which the first handler that accepts it parses back into this
 * object. It then sizes a lazily filled layer list. resolveLayer() creates each Jp2kLayer on first
 * use, and each layer borrows a tile source from the shared TileSourceCache; close() hands those
 * sources back. createSlideSpec() derives every level's size, magnification and resolution from
 * level 0 by powers of two. open() must run before layer resolution or slide building, since both
 * read the state it fills.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduCallback;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduFileReader;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduSession;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduUnavailableException;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kdu_jni.KduException;

import org.apache.log4j.Logger;

public class Jp2kImage extends AbstractLayeredImage implements ImageMetadataSink, ImageFileInfo {

    private static final Logger logger = Logger.getLogger(Jp2kImage.class);

    /**
     * Fixed tile size given to every level in the slide spec, whatever the file's own tiling.
     */
    private static final ImageSize defaultTileSize = new ImageSize(512, 512);

    /**
     * Handlers are tried in list order, and only the first whose canParse accepts the metadata is
     * applied.
     */
    private static final List<ImageFormatHandler> handlers = Arrays.asList(new TiffMetadataReader(), new AperioMetadataParser());

    private File file;

    private ImageSize imageSize;

    private int maxLevel;

    /**
     * One slot per decoder level (0..maxLevel); a slot stays null until resolveLayer first asks
     * for that level.
     */
    private ArrayList<Jp2kLayer> layers;

    /**
     * Reported by getImageId(); replaced by the matching handler's type name when open() finds
     * parsable metadata.
     */
    private String description = "not available";


    @Override
    public String getName(boolean detailed) {
        return "JP2K Image";
    }

    @Override
    public void open() throws MScopeException, IOException {
        super.open();

        if (!file.exists()) {
            throw new FileNotFoundException("File: \"" + file.getAbsolutePath() + "\" can not be found");
        }

        try {
            KakaduFileReader.read(file, new KakaduCallback<Object>() {
                    @Override
                    public Object read(KakaduSession reader) throws KduException, KakaduUnavailableException {
                        // The callback fills the outer fields directly and returns nothing;
                        // imageSize and maxLevel are read again after the reader returns.
                        imageSize = reader.readSize();
                        maxLevel = reader.getMaxLevel();
                        String formatName = reader.getMetadata();
                        // Empty or missing metadata skips handler matching, leaving magnification,
                        // resolution and description at their defaults.
                        if (!TextUtils.isEmpty(formatName)) {
                            for (ImageFormatHandler handler: handlers) {
                                if (handler.canParse(formatName)) {
                                    handler.parseInto(formatName, Jp2kImage.this);
                                    setDescription(handler.getTypeName());
                                    break;
                                }
                            }
                        }
                        return null;
                    }
                });
        } catch (KakaduUnavailableException e) {
            logger.error("Error while opening JPEG2000 image, Kakadu libraries are not available", e);
            throw new MScopeException(e);
        } catch (Exception e) {
            logger.error("Error while opening JPEG2000 image", e);
            throw new MScopeException(e);
        } catch (UnsatisfiedLinkError e) {
            logger.error("Error while opening JPEG2000 image, Kakadu libraries are not available", e);
            throw new MScopeException();
        }


        setDimensions(imageSize.getWidth(), imageSize.getHeight());

        // ArrayList.set only replaces existing elements, so every slot is filled with null first;
        // without this, resolveLayer's set would throw IndexOutOfBoundsException.
        layers = new ArrayList<Jp2kLayer>(maxLevel + 1);
        for (int i = 0; i <= maxLevel; i++) {
            layers.add(null);
        }
    }

    @Override
    public void close() throws IOException {
        // Only layers that were actually resolved hold a cached tile source, so null slots are
        // skipped; layers is still null if open() never got this far.
        if (layers != null) {
            for (Jp2kLayer layer: layers) {
                if (layer != null) {
                    layer.release();
                }
            }
        }
        super.close();
    }

    @Override
    public FullVirtualImage resolveLayer(LevelIndex levelIndex) throws LevelIndexException {
        int layerIndex = levelIndex.getLayer();
        // Indices above maxLevel are rejected here with a message giving the layer count, e.g.
        // index 5 with maxLevel 3 reports 4 layers.
        if (layerIndex > maxLevel) {
            throw new LevelIndexException("Invalid layer index " + layerIndex + ", this image has " + (maxLevel + 1) + " layers");
        }
        if (layers.get(layerIndex) == null) {
            // The cache key carries the file's absolute path, so the same level of two different
            // files does not share a tile source.
            LevelIndex key = LevelIndex.withPath(levelIndex, getFile().getAbsolutePath());
            Jp2kLayer layer = new Jp2kLayer(getLevel(new PhysicalLayerIndex(key.getImageIndex(), key.getLayer())), key);
            layers.set(layerIndex, layer);
        }
        return layers.get(layerIndex);
    }

    @Override
    public int getLayerCount(int level) {
        // The level argument is not consulted; the count always comes from the first image of the
        // slide spec.
        return getSlideSpec().getImage(0).getLayerCount();
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getImageId() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public long getDataLength() throws MScopeException {
        return FileInfoUtils.getFileSize(file);
    }

    @Override
    public Date getAcquisitionDate() {
        return FileInfoUtils.getAcquisitionDate(file);
    }

    @Override
    public long getFileSize() throws MScopeException, IOException {
        return getDataLength();
    }

    @Override
    public String getDescription() {
        return FileInfoUtils.getDescription(file);
    }

    @Override
    public String getFileName() throws MScopeException {
        return FileInfoUtils.getFormatName(file);
    }

    @Override
    public String getFormatName() {
        return VirtualImageUtils.ImageType.JPEG2K.getFormat();
    }

    @Override
    public String getName() {
        return file.getName();
    }


    /**
     * One resolution level of the JPEG 2000 image, serving tiles from a tile source borrowed from
     * the shared cache until release() is called.
     */
    private class Jp2kLayer extends AbstractLayerImage {

        private final LayerTileSource source;


        private Jp2kLayer(PhysicalSlide spec, LevelIndex key) {
            TileSourceSpec tileSourceSpec = new TileSourceSpec(key, spec.getScale());
            // The cache lookup is keyed by level key plus scale, and the returned source must
            // later be given back through release().
            source = (LayerTileSource) TileSourceCache.getInstance().get(tileSourceSpec);
            // Exceptions from these setters are caught and dropped, so the layer is still built
            // with its tile source even if its sizes could not be set.
            try {
                setDimensions(spec.getLayerSize().getWidth(), spec.getLayerSize().getHeight());
                setLayerWidth(spec.getTileSize().getWidth());
                setLayerHeight(spec.getTileSize().getHeight());
                setLayerId(LevelIndex.of(spec.getIndex()));
            } catch (Exception ignore) {
            }
        }


        @Override
        public String getName(boolean detailed) throws MScopeException, IOException {
            return "JPEG2K Layer";
        }

        @Override
        public String getImageId() throws MScopeException {
            return Jp2kImage.this.description;
        }

        @Override
        public Tile getTile(TileIndex index) throws MScopeException, TileIndexException {
            try {
                // Any failure from the tile source, checked or not, reaches the caller as an
                // MScopeException.
                return source.getTile(index.getCoordinate());
            } catch (Exception e) {
                throw new MScopeException(e);
            }
        }

        /**
         * Pairs with the cache get in the constructor; Jp2kImage.close() calls this for each
         * resolved layer.
         */
        public void release() {
            TileSourceCache.getInstance().release(source);
        }
    }

    @Override
    protected PhysicalSlideView createSlideSpec() {
        double bottomMagnification = getBottomMagnification();
        double resolution = getResolution();
        // One image whose layers follow the decoder levels, level 0 being full size.
        MutablePhysicalSlideImpl spec = new MutablePhysicalSlideImpl(getMagnificationType(), getZLevelType(), imageSize);
        PhysicalImageImpl imageSpec = new PhysicalImageImpl();
        spec.addImage(imageSpec);
        // each level halves the size of the one before it
        for (int levelIndex = 0; levelIndex < maxLevel + 1; levelIndex++) {
            // For level n the divisor and multiplier are 2^n, e.g. bottom magnification 40 and
            // resolution 0.25 give, at level 2, magnification 10, resolution 1.0 and downsample
            // 0.25.
            double layerMagnification = bottomMagnification / (1 << levelIndex);
            double layerResolution = resolution * (1 << levelIndex);
            ImageSize size = imageSize.scaleDown(levelIndex);
            imageSpec.addLayer(new PhysicalLayerImpl(size, defaultTileSize, layerMagnification, 1.0d / (1 << levelIndex), layerResolution));
        }
        return spec;
    }

}
