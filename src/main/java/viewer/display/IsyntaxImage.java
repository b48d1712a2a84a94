/*
 * Multi-layer virtual image for a slide file, built up in open(). open reads the tile header from
 * the file, reads the metadata (MPP values and encoded macro and label pictures) through
 * IsyntaxMetadataReader, builds sub-images from it, and then creates the layers. When the header
 * lists tiles, each entry becomes one IsyntaxLayer, and its resolution doubles per level from the
 * metadata MPP; otherwise a single fallback layer shows the macro picture or a no-image tile.
 * setFile must come before open, and the sub-image queries rely on the metadata that open sets. On
 * any failure open closes what it opened and rethrows.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Multi-layer image class.
 */
public class IsyntaxImage extends AbstractLayeredImage implements ImageFileInfo,
        SubImageProvider {
    private static final Logger logger = Logger.getLogger(IsyntaxImage.class);
    /**
     * Header read from the file; a null header or one with an empty tile list means there are no
     * scanned layers (see hasLayers).
     */
    private TileSource3 header;
    /**
     * First layer created; its width, height and resolution become the image's own, and every
     * other layer scales its resolution from it.
     */
    private BackgroundColorLayer baseLayer;
    /**
     * Layers in level order, index 0 being the base layer; getLayerCount and resolveLayer read
     * this list directly.
     */
    private final List<BackgroundColorLayer> layers;
    protected File file;
    /**
     * Kept after reading so createSubImages and createLayers can decode pictures from the same
     * parsed metadata.
     */
    private IsyntaxMetadataReader metadataReader;
    private ImageMetadata metadata;
    private VirtualImage macroImage;
    private VirtualImage labelImage;

    public IsyntaxImage() {
        layers = new LinkedList<BackgroundColorLayer>();
        metadata = null;
        macroImage = null;
        labelImage = null;
    }

    @Override
    public void open() throws MScopeException, IOException {
        // The superclass opens first; everything after it is undone by closeQuietly if a step
        // fails.
        super.open();
        try {
            this.readHeader();

            // Metadata is read only once per instance, so a later open reuses both it and the
            // reader.
            if (metadata == null) {
                metadataReader = new IsyntaxMetadataReader(file);
                metadata = metadataReader.read();
            }

            // Sub-images must exist before createLayers, which checks macroImage to choose what
            // the fallback layer shows.
            this.createSubImages();
            this.createLayers();

            // Size and resolution come from the base layer, while magnification is fixed at 40
            // whatever the file holds.
            this.setDimensions(baseLayer.getWidth(), baseLayer.getHeight());
            this.setResolution(baseLayer.getResolution());
            this.setMagnification(40);

        } catch (MScopeException | IOException e) {
            this.closeQuietly();
            throw e;
        } catch (Exception e) {
            this.closeQuietly();
            throw new MScopeException(e);
        }
    }

    /**
     * A sub-image is built only when its encoded data was found; IsyntaxSubImage throws
     * MScopeException if that data did not decode to a picture.
     */
    private void createSubImages() throws IOException, MScopeException {
        if (metadata.hasMacroImage()) {
            macroImage = new IsyntaxSubImage(metadataReader.getSubImage(SubImageType.MACRO), SubImageType.MACRO);
        }

        if (metadata.hasLabelImage()) {
            labelImage = new IsyntaxSubImage(metadataReader.getSubImage(SubImageType.LABEL), SubImageType.LABEL);
        }
    }

    private void createLayers() throws IOException, MScopeException {
        // mpp values from the metadata
        double mppX = metadata.getMppX();
        double mppY = metadata.getMppY();
        if (this.hasLayers()) { // setting up header and layers
            List<TileSource3.TileInfo> tiles = header.getTiles();
            // Level n gets base resolution times 2^n, e.g. mppX 0.25 and mppY 0.27 give 0.26 at
            // level 0, 0.52 at level 1 and 1.04 at level 2.
            for (int layerNum = 0; layerNum < tiles.size(); layerNum++) {
                IsyntaxLayer layer = new IsyntaxLayer(new FakeVirtualImage(layerNum, tiles.get(layerNum), "ISYNTAX_ADDITIONAL_LAYER"));
                if (baseLayer == null) {
                    // Base resolution is the mean of the two MPP values; the reader has already
                    // copied a lone value into the other, and if neither was found both are 0, so
                    // every layer gets 0.
                    layer.setResolution((mppX + mppY) / 2.0);
                    baseLayer = layer;
                }
                layer.setResolution(baseLayer.getResolution() * (1 << layerNum));
                layers.add(layer);
            }
        } else { // layers not found, try to use macro image
            TileSource3.TileInfo tileInfo;
            if (macroImage != null) {
                // This local variable hides the macroImage field inside the block, and the picture
                // is decoded again from the reader's metadata.
                BufferedImage macroImage = metadataReader.getSubImage(SubImageType.MACRO);
                int width = macroImage.getWidth();
                int height = macroImage.getHeight();
                PlaceholderTileProvider provider = new PlaceholderTileProvider(macroImage);
                tileInfo = new TileSource3.TileInfo(0, 1, width, height, width, height, provider);
            } else { // use no-image placeholder
                PlaceholderTileProvider provider = new PlaceholderTileProvider();
                // Without a macro picture, a 512 x 512 placeholder tile drawn by
                // PlaceholderTileProvider stands in.
                tileInfo = new TileSource3.TileInfo(0, 1, 512, 512, 512, 512, provider);
            }

            FakeVirtualImage fakeImage = new FakeVirtualImage(0, tileInfo, "ISYNTAX_FAKE_LAYER");
            IsyntaxLayer layer = new IsyntaxLayer(fakeImage);
            // With no scanned levels there is nothing to derive a resolution from, so the fallback
            // layer gets 1.0.
            layer.setResolution(1.0);
            baseLayer = layer;
            layers.add(layer);
        }
    }

    private void readHeader() throws IOException {
        // Uses getFile(), so setFile must already have been called.
        header = MScopeDirTileSource.open(getFile());
    }

    private boolean hasLayers() {
        return header != null && header.getTiles().size() != 0;
    }

    /**
     * Used when open fails: close errors are logged at debug level and dropped, so the original
     * exception is the one thrown.
     */
    private void closeQuietly() {
        try {
            this.close();
        } catch (Exception e) {
            logger.debug(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Sub-images and each open layer are closed one by one with their errors swallowed, so one
        // failing close does not stop the others or super.close().
        IoUtils.closeQuietly(labelImage);

        IoUtils.closeQuietly(macroImage);

        for (BackgroundColorLayer layer : layers) {
            if (layer.isOpen()) {
                try {
                    layer.close();
                } catch (Exception e) {
                    logger.debug(e);
                }
            }
        }

        super.close();
    }

    @Override
    public String getName(boolean verbose) throws MScopeException, IOException {
        // The verbose form prints size, layer count and each layer's own verbose name, each on a
        // tab-indented line.
        if (verbose) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println("iSyntax Image");
            pw.println(" width = " + width);
            pw.println(" height = " + height);
            pw.println(" number of layers = " + this.getLayerCount(0));

            if (baseLayer != null) {
                pw.print("\t" + baseLayer.getName(true) + "\n");
            }

            for (FullVirtualImage layer : layers) {
                pw.print("\t" + layer.getName(true) + "\n");
            }

            return sw.toString();
        } else {
            return "iSyntax Image, size = " + width + " x " + height +
                    ", " + this.getLayerCount(0) + " layers";
        }
    }

    @Override
    public String getFormatName() throws MScopeException {
        return VirtualImageUtils.ImageType.PHILIPS_ISYNTAX.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.PHILIPS_ISYNTAX.getManufacturer();
    }

    @Override
    protected MutablePhysicalSlideImpl createImageSpec() {
        MutablePhysicalSlideImpl spec = super.createImageSpec();
        // Takes the colour from the first layer; createLayers adds at least one layer on either
        // branch, so this needs a successful open.
        spec.setBackgroundColour(this.layers.get(0).backgroundColor());

        return spec;
    }

    @Override
    protected FullVirtualImage resolveLayer(LevelIndex levelIndex)
            throws LevelIndexException, IOException, MScopeException {
        // Only image index 0 exists, and a layer index equal to or beyond the list size throws;
        // with 3 layers, index 3 fails.
        if (levelIndex.getImageIndex() != 0 || levelIndex.getLayer() >= getLayerCount(0)) {
            throw new LevelIndexException("Layer " + levelIndex +
                    " is out of bounds");
        }

        return layers.get(levelIndex.getLayer());
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public long getFileSize() throws MScopeException, IOException {
        // Returns -1 when no file has been set.
        return file == null ? -1L : file.length();
    }

    @Override
    public String getFileName() throws MScopeException {
        return FileInfoUtils.getFormatName(file);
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
    public String getDescription() {
        return FileInfoUtils.getDescription(file);
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public int getLayerCount(final int levelNumber) {
        // Every level number gives the same count, since only one list of layers is kept.
        return layers.size();
    }

    @Override
    protected boolean isLayerEnabled(int levelNumber, int layerWidth) {
        // True only when the header gave no tiles, which is the fallback-layer case.
        return !this.hasLayers();
    }

    @Override
    protected PhysicalLayerImpl getLayer(int levelNumber, int layerWidth) {
        return super.getLayer(levelNumber, layerWidth);
    }

    @Override
    public Collection<SubImageType> getSubImageTypes() {
        // Types come from the metadata flags; these match the built sub-images because
        // createSubImages builds one for each flag set.
        Set<SubImageType> types = new HashSet<>();
        if (metadata.hasMacroImage()) {
            types.add(SubImageType.MACRO);
        }
        if (metadata.hasLabelImage()) {
            types.add(SubImageType.LABEL);
        }

        return types;
    }

    @Override
    public VirtualImage getSubImage(SubImageType type) throws IllegalArgumentException, MScopeException {
        VirtualImage subImage;
        // Throws IllegalArgumentException for a type whose data is absent and for any type other
        // than MACRO or LABEL.
        switch (type) {
            case MACRO:
                if (!metadata.hasMacroImage()) {
                    throw new IllegalArgumentException("No macro subimage present.");
                }

                subImage = macroImage;
                break;
            case LABEL:
                if (!metadata.hasLabelImage()) {
                    throw new IllegalArgumentException("No label subimage present.");
                }

                subImage = labelImage;
                break;
            default:
                throw new IllegalArgumentException("Invalid subimage type: " + type);
        }

        return subImage;
    }
}
