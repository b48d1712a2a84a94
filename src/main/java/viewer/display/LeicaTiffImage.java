/*
 * Reads a TIFF whose first directory describes a multi-image scene in XML and maps each TIFF
 * directory to an image, column and row of that scene. getDirectoryScale() parses that XML for
 * directory 0, builds one LeicaImage per image and channel, and records metadata. registerLayer()
 * then keys each directory's layer by the image id and tile position found for it, and
 * finishLayers() sets magnification, resolution and full pixel size from the scene bounds.
 * createSlideSpec() turns the images and their registered layers into physical images with micron
 * placements, falling back to the parent's spec when no scene was parsed.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.PhysicalPoint;
import com.quatetix.mscope.common.media.PhysicalSize;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Channel;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ScanSettings;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Dimension;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Scene;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Image;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Metadata;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class LeicaTiffImage extends TiffVirtualImage {

    private static final Logger logger = Logger.getLogger(LeicaTiffImage.class);

    /**
     * Position in this list equals each LeicaImage's id, since buildLevels numbers ids in the same
     * order it appends; getLevels() and getLayerCount() rely on that.
     */
    private final List<LeicaImage> levels = new LinkedList<LeicaImage>();

    /**
     * Highest objective magnification across scene images, rounded into the image magnification by
     * finishLayers().
     */
    private double maxMagnification = -1.0;

    /**
     * Finest microns-per-pixel value seen, taken from the first channel of each scene image.
     */
    private double minResolution = Double.MAX_VALUE;

    /**
     * Scene bounding-box origin in physical units, lowered as images are scanned.
     */
    private int minX = Integer.MAX_VALUE;

    private int minY = Integer.MAX_VALUE;

    /**
     * Hold the bounding-box far edges while buildLevels scans, and become widths relative to minX
     * and minY when it finishes.
     */
    private int totalWidth = -1;

    private int totalHeight = -1;

    @Override
    protected void buildLayers() throws MScopeException, IOException {
        for (AbstractLayerImage layer: layers.values()) {
            layer.close();
        }
        layers.clear();
        levels.clear();

        for (TileSource3.TileInfo tile: imageSet.getTiles()) {
            int index = tile.getSeries();
            // Downsample is the full width over the tile's width, e.g. 40000 over 10000 gives 4,
            // and that layer's resolution becomes four times the base value.
            double downsample = (double) getWidth() / tile.getWidth();

            FakeVirtualImage layer = new FakeVirtualImage(index, tile, "TIFF Dynamic Layer");
            layer.setResolution(getResolution() * downsample);
            layers.put(layer.getLayerId(), layer);
        }
    }

    @Override
    protected int getDirectoryScale(TIFFDirectory2GB dir, int index) {
        // Only the first directory carries the scene description, so parsing and metadata happen
        // once; a parse failure is logged and the parent's scale is still returned.
        if (index == 0) {
            try {
                // tag 270 is the TIFF image description, which holds the SCN XML
                String desc = dir.getField(270).getAsString(0);
                Scene scn = parseDescription(desc);
                buildLevels(scn);

                // The first image of the collection supplies the device model, version and
                // creation date for the whole file.
                addMetadata("UUID", scn.getUuid());
                addMetadata("Collection Name", scn.getCollection().getName());
                addMetadata("Collection UUID", scn.getCollection().getUuid());
                addMetadata("OCR", scn.getCollection().getOcr());
                addMetadata("Model", CollectionUtils.first(scn.getCollection().getImages()).getDevice().getModel());
                addMetadata("Model Version", CollectionUtils.first(scn.getCollection().getImages()).getDevice().getVersion());
                addMetadata("Creation Date", CollectionUtils.first(scn.getCollection().getImages()).getCreationDate());
                for (Metadata prop: scn.getCollection().getMetadata()) {
                    addMetadata(prop.getName(), prop.getValue());
                }

            } catch (Exception e) {
                logger.error("Could not parse XML description data.", e);
            }
        }
        return super.getDirectoryScale(dir, index);
    }


    @Override
    protected void registerLayer(TiffLayer layer, TIFFDirectory2GB dir, int layerIndex, int scale, ParameterBlock block) {
        LeicaImage image = null;
        LeicaTile tile = null;
        // Linear search over every image and tile for the one whose directory index matches this
        // layer; the labelled break stops both loops at the first match.
        out: for (LeicaImage each: levels) {
            for (LeicaTile each2: each) {
                if (each2.getDirectoryIndex() == layerIndex) {
                    image = each;
                    tile = each2;
                    break out;
                }
            }
        }
        // A directory no tile refers to is never put into the layer map, so resolveLayer returns
        // null for it.
        if (tile != null) {
            // Layer resolution is the image's microns per pixel times its width over the tile's
            // width, e.g. 0.25 × 40000 / 10000 gives 1.0.
            layer.setResolution(((image.getMicrons() * (image.getWidth() / (double) tile.getWidth()))));
            layers.put(LevelIndex.of(image.getId(), tile.getColumn(), tile.getRow()), layer);
        }
    }

    @Override
    public int getLayerCount(int level) {
        // With a parsed scene the count is the column count of the image at that position, and an
        // index past the list end throws. Without one, only level 0 is valid and reports every
        // registered layer.
        if (!levels.isEmpty()) {
            return levels.get(level).getColumnCount();
        } else if (level == 0) {
            return layers.size();
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public FullVirtualImage resolveLayer(LevelIndex levelIndex) throws LevelIndexException {
        return layers.get(levelIndex);
    }

    @Override
    protected void finishLayers() throws MScopeException, IOException {
        setMagnification((int) Math.round(maxMagnification));
        setResolution(minResolution);
        // Pixel size is the bounding box in microns over the finest resolution, rounded up, e.g. a
        // 10,000,000 width gives 10000 microns and, at 0.25, 40000 pixels.
        setDimensions((int)Math.ceil(toMicrons(totalWidth) / minResolution), (int)Math.ceil(toMicrons(totalHeight) / minResolution));
    }

    @Override
    public String getFormatName() throws MScopeException {
        return VirtualImageUtils.ImageType.LEICA.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.LEICA.getManufacturer();
    }

    /**
     * Every level and z-level is reported enabled.
     */
    @Override
    protected boolean isLayerEnabled(int level, int zLevel) {
        return true;
    }

    @Override
    public Tile getTile(TileIndex index) throws LevelIndexException, MScopeException, IOException, TileIndexException {
        TileLayerKey key = index.getLayerKey();
        return resolveLayer(new LevelIndex(key)).getTile(index);
    }

    /**
     * Parses the XML with the scene document handler and returns the scene it builds; any parse
     * error propagates to getDirectoryScale, which logs it.
     */
    private Scene parseDescription(String desc) throws Exception {
        SAXParserFactory spfactory = SAXParserFactory.newInstance();
        // External general and parameter entities and external DTD loading are switched off, so
        // parsing reads only the description text itself.
        spfactory.setNamespaceAware(false);
        spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser saxParser = spfactory.newSAXParser();
        ScnDocumentHandler handler = new ScnDocumentHandler();
        saxParser.parse(new InputSource(new StringReader(desc.trim())), handler);
        return handler.getResult();
    }

    private void buildLevels(Scene scn) throws Exception {
        // Ids run on across all scene images and their channels, so they match positions in
        // levels.
        int id = 0;
        for (Image img: scn.getCollection().getImages()) {
            // The highest channel number among the pixel dimensions sets how many LeicaImages this
            // scene image splits into.
            int maxSx = 0;
            for (Dimension layer: img.getPixels().getDimensions()) {
                maxSx = Math.max(layer.getChannel(), maxSx);
            }
            LeicaImage[] images = new LeicaImage[maxSx + 1];

            // Parsed from the objective text; a non-numeric value throws NumberFormatException,
            // which abandons the remaining images.
            double mag = Double.valueOf(img.getScanSettings().getObjective());
            for (int sx = 0; sx <= maxSx; sx++) {
                String name;
                // With several channels the label gets the channel name, picked by list position;
                // with one channel the plain image name is kept.
                if (maxSx > 0) {
                    Channel layer = CollectionUtils.elementAt(sx, img.getScanSettings().getChannels());
                    name = img.getName() + " " + layer.getName();
                } else {
                    name = img.getName();
                }

                Channel channel = null;
                // The colour comes from the channel whose declared index equals sx, and white
                // (0xFFFFFF) is used when none matches.
                for (Channel c: img.getScanSettings().getChannels()) {
                    if (c.getIndex() == sx) {
                        channel = c;
                        break;
                    }
                }

                images[sx] = new LeicaImage(id++, name, mag, img.getPixels().getSizeX(),
                        img.getPixels().getSizeY(), img.getView().getOffsetX(), img.getView().getOffsetY(),
                        img.getView().getSizeX(), img.getView().getSizeY(),
                        img.getScanSettings().getIlluminationSource() == ScanSettings.IlluminationSource.FLUORESCENCE,
                        channel != null ? channel.getRgb() : 0xFFFFFF);
            }

            maxMagnification = Math.max(mag, maxMagnification);
            // Only channel 0's images feed the finest resolution, all channels of one image
            // sharing the same pixel and physical sizes.
            minResolution = Math.min(images[0].getMicrons(), minResolution);

            // Each dimension becomes a tile of the image for its own channel.
            for (Dimension layer: img.getPixels().getDimensions()) {
                images[layer.getChannel()].addTile(new LeicaTile(layer.getIfd(),
                        layer.getRank(), layer.getZ(), layer.getSizeX(), layer.getSizeY()));
            }

            Collections.addAll(levels, images);
        }

        // Bounding box over all images, e.g. one at x 1000 width 5000 and one at x 3000 width 6000
        // give minX 1000 and far edge 9000, hence width 8000 after the subtraction below.
        for (LeicaImage img: levels) {
            minX = Math.min(img.getPhysX(), minX);
            minY = Math.min(img.getPhysY(), minY);
            totalWidth = Math.max(img.getPhysX() + img.getPhysWidth(), totalWidth);
            totalHeight = Math.max(img.getPhysY() + img.getPhysHeight(), totalHeight);
        }
        totalWidth -= minX;
        totalHeight -= minY;
    }

    @Override
    protected PhysicalSlideView createSlideSpec() {
        if (!levels.isEmpty()) {
            MutablePhysicalSlideImpl slide = new MutablePhysicalSlideImpl(
                    getMagnificationType(), getZLevelType(),
                    new ImageSize(getWidth(), getHeight()),
                    new PhysicalPoint(toMicrons(minX), toMicrons(minY)),
                    new PhysicalSize(toMicrons(totalWidth), toMicrons(totalHeight)));

            for (LeicaImage leicaImage: levels) {
                int id = leicaImage.getId();
                PhysicalImageImpl image = new PhysicalImageImpl(typeOf(leicaImage), leicaImage.getLabel(),
                        new PhysicalSize(toMicrons(leicaImage.getPhysWidth()), toMicrons(leicaImage.getPhysHeight())),
                        new PhysicalPoint(toMicrons(leicaImage.getPhysX()), toMicrons(leicaImage.getPhysY())),
                        leicaImage.getRgb());

                try {
                    // Rows of this image become the z-levels offered for every one of its layers.
                    SortedSet<Integer> levels = getLevels(id);

                    // Layers run over the image's column count, each looked up at row 0;
                    // combinations registerLayer never stored resolve to null and are skipped.
                    for (int layerIndex = 0; layerIndex < getLayerCount(id); layerIndex++) {
                        FullVirtualImage backing = resolveLayer(LevelIndex.of(id, layerIndex, 0));
                        if (backing != null) {
                            PhysicalLayerImpl impl = new PhysicalLayerImpl(
                                    new ImageSize(backing.getWidth(), backing.getHeight()),
                                    new ImageSize(backing.getTileColumns(), backing.getTileRows()),
                                    getLayerMagnification(backing), getInverseDownsample(backing),
                                    getLayerResolution(backing), levels);
                            impl.setScaledSize(new ImageSize((int)backing.getScaleX(), (int)backing.getScaleY()));
                            image.addLayer(impl);
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                slide.addImage(image);
            }

            return slide;
        } else {
            return super.createSlideSpec();
        }
    }

    /**
     * Id 0, the first channel of the first scene image, is treated as the overview; the rest are
     * high-resolution fluorescence or bright field by illumination source.
     */
    private static ImageType typeOf(LeicaImage leicaImage) {
        if (leicaImage.getId() == 0) {
            return ImageType.OVERVIEW;
        } else if (leicaImage.isFluorescent()) {
            return ImageType.HR_FLUORESCENCE;
        } else {
            return ImageType.HR_BRIGHT_FIELD;
        }
    }

    @Override
    protected double getDownsampleFactor(FullVirtualImage image) {
        try {
            // Ratio of the layer's microns per pixel to the full image's, e.g. 1.0 over 0.25 gives
            // 4.
            return image.getResolution() / getResolution();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected SortedSet<Integer> getLevels(int id) {
        if (!levels.isEmpty()) {
            SortedSet<Integer> levels = new TreeSet<Integer>();
            // Returns the row numbers 0 to rowCount−1 of the image with this id, e.g. {0, 1, 2}
            // for three rows.
            LeicaImage image = this.levels.get(id);
            if (image != null) {
                for (int i = 0; i < image.getRowCount(); i++) {
                    levels.add(i);
                }
            }
            return levels;
        } else {
            return super.getLevels(id);
        }
    }

    /**
     * Converts the scene's physical units to microns by dividing by 1000, e.g. 5000 becomes 5.0.
     */
    private static double toMicrons(int pixels) {
        return (pixels / 1000.0);
    }

}
