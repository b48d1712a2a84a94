package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import viewer.display.PhysicalImageImpl;
import viewer.display.PhysicalLayerImpl;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.NdpiImage;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.SlideCapability;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayers;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Color;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class HamamatsuVirtualImage extends TiffVirtualImage implements SubImageProvider, NdpiImage {
  private static final Logger logger = Logger.getLogger(HamamatsuVirtualImage.class);

  private final Color backgroundColor;
  private boolean bigTiff = false;
  private VirtualImage macroImage;
  /**
   * Distinct lens magnifications in first-seen order. A value's position is its layer number in
   * LevelIndex, and the list size becomes layerCount.
   */
  List<Float> zValues = new LinkedList<Float>();
  private String filterSetName = "";
  private double emissionWavelength = 0;
  private ImageType imageType;

  /**
   * Last NDPI layer created. getStripByteCounts and getImageWidth read from it, so it must be set
   * before they run.
   */
  private HamamatsuTiledImage currentLayer = null;

  public HamamatsuVirtualImage() {
    this(null);
  }

  public HamamatsuVirtualImage(
      final Color backgroundColor) {
    addCapability(
        SlideCapability.NATIVE_EXPORT_CAPABILITY);
    this.backgroundColor = backgroundColor;
  }

  @Override
  public void open() throws MScopeException, IOException {
    // NDP files of 4 GiB or more are read with the Hamamatsu directory reader and get their strip offsets unwrapped
    bigTiff = getDataLength() >= (4L * 1024 * 1024 * 1024);
    zLevelType = ZLevelType.NANOMETRE;
    super.open();
  }

  /**
   * An offset of 0 or less, as with the initial -1, reads the first directory.
   */
  protected TIFFDirectory2GB createDirectory(long offset) throws IOException {
    if (bigTiff) {
      return offset > 0L ? new HamamatsuTiffDirectory(seekableStream, offset, 0) : new HamamatsuTiffDirectory(seekableStream, 0);
    } else {
      return offset > 0L ? new TIFFDirectory2GB(seekableStream, offset, 0) : new TIFFDirectory2GB(seekableStream, 0);
    }
  }

  /**
   * Hamamatsu NDP tiff images contain a number of metadata fields within the first directory.</br>
   * {@inheritDoc}
   *
   * @throws IOException        If an input/output error occurs.
   * @throws MScopeException If an expected value can't be parsed.
   */
  @Override
  protected void parseDirectories() throws MScopeException, IOException {
    // parse each TIFF directory into a layer

    // ndpi files contain a linked list of directories
    long nextIFDOffset = -1L;
    int directoryIndex = 0;
    // A next-IFD offset of 0 ends the chain; -1 only marks the first pass.
    while (nextIFDOffset != 0L) {


      TIFFDirectory2GB dir = createDirectory(nextIFDOffset);
      long offset = nextIFDOffset;
      nextIFDOffset = dir.getNextIFDOffset();


      int type = getDirectoryScale(dir, directoryIndex);
      // Ignored directories still advance directoryIndex so indices follow file order. If
      // directory 0 is ignored, its date, image type and attributes are never read.
      if (type == 0) {
        directoryIndex += 1;
        continue;
      }

      //Every layer needs to be filled with data
      ParameterBlock pb2 = new ParameterBlock();
      pb2.add(seekableStream);
      TIFFDecodeParam params = new TIFFDecodeParam();
      pb2.add(params);
      if (offset != -1)
        params.setIFDOffset(offset);

      //get metadata of first layer and store
      if (directoryIndex == 0) {
        // 306: DateTime
        if (dir.isTagPresent(306)) {
          dateTime = parseDateTime(dir.getField(306));
        }

        // The NDP slide format default mode is 'HR_BRIGHT_FIELD' if the imageType has not been set
        if (imageType == null) {
          // Get the imageType from the capture mode tag
          if (dir.isTagPresent(65441)) {
            // A type set through setImageType before opening takes precedence over the capture
            // mode tag.
            imageType = HamamatsuCaptureUtils.CaptureModeMapper.fromCaptureMode(dir.getFieldAsLong(65441));
          } else {
            imageType = ImageType.HR_BRIGHT_FIELD;
          }
        }

        // Attribute parsing failures are logged and do not stop opening.
        try {
          addProperties(new HamamatsuTIFFImageAttributes(dir).getAttributes());
        } catch (Exception e) {
          logger.error("Unable retreive image attribute", e);
        }
      }

      //check, what kind of layer we have:
      // type -2 -> MACRO layer, type 1 -> image layer


      // 65421: lens image magnification
      float currentLens = dir.getFieldAsFloat(65421);
      // With several macro directories, the last one read wins.
      if (type == -2) {
        TiffLayer layer = new TiffLayer(seekableStream, directoryIndex, 0, dir, pb2);
        layer.setLayerWidth((int) dir.getField(256).getAsLong(0));
        layer.setLayerHeight((int) dir.getField(257).getAsLong(0));
        layer.setOffsets(dir.getField(273).getAsLongs());
        layer.setByteCounts(dir.getField(279).getAsLongs());
        layer.setData(new byte[0], 0, 0);
        layer.open();
        layer.computeTileCounts();
        macroImage = new HamamatsuMacroImage(layer);
      }
      if (type == 1) {

        // Magnification is the highest lens value seen, truncated, so 2.5 sets 2.
        if (currentLens > getMagnification()) {
          logger.debug("iterateTIFFDirectories " + currentLens);
          setMagnification((int) currentLens);
        }

        // add layerset to zMapping when zMapping does not includes that layerset (as a zLevel)
        if (!zValues.contains(currentLens)) {
          zValues.add(currentLens);
        }

        // layers carrying the NDPI block starts tag (65426) are read as NDPI layers
        boolean isNdpiImage = dir.isTagPresent(65426);

        TiffLayer layer = isNdpiImage ?
            createNdpiLayer(dir, directoryIndex, type, pb2, seekableStream) :
            new TiffLayer(seekableStream, directoryIndex, type, dir, pb2);

        layer.setDimensions((int) dir.getField(256).getAsLong(0), (int) dir.getField(257).getAsLong(0));

        //set Magnification of the level - this we get from the resolutions xy
        // 296: ResolutionUnit, 3 = centimetre
        if (dir.getFieldAsLong(296) == 3) {
          Optional<Double> dMag = computeMagnification(dir.getFieldAsDouble(282), dir.getFieldAsDouble(283));
          if (dMag.isPresent()) {
            layer.setResolution(dMag.get());
            // The image resolution comes only from the first layer stored.
            if (this.layers.isEmpty()) {
              setResolution(dMag.get());
            }
          }
        }

        int zindex = 0;
        // 65424: physical Z
        if (dir.isTagPresent(65424)) {
          zindex = dir.getField(65424).getAsInt(0);
        }

        // The layer number is the lens value's position in zValues, and z comes from tag 65424 or
        // defaults to 0. A later directory with the same pair replaces the earlier layer in the
        // map.
        LevelIndex lIndex = LevelIndex.of(zValues.indexOf(currentLens), zindex);
        layer.setLayerId(lIndex);
        addLevel(0, zindex);
        this.layers.put(lIndex, layer);

        // set layer as current layer to add further ndpi field
        if (isNdpiImage) {
          // The cast holds because createNdpiLayer always builds a HamamatsuTiledImage.
          currentLayer = (HamamatsuTiledImage) layer;

          // 347: JPEGTables
          if (dir.getField(347) != null) {
            currentLayer.setData(dir.getField(347).getAsBytes(), 0, 0);
          }
          parseObjectivePower(dir);

        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("NDPI layer at IFD " + directoryIndex + " (mScope layer " + lIndex.getLayer()
                + ", zLevel " + lIndex.getZLevel() + ") has no block-starts tag; reading via standard TIFF strip/tile offsets");
          }
          if (dir.getField(347) != null) {
            layer.setData(dir.getField(347).getAsBytes(), 0, 0);
          }
          readStandardTiffLayout(dir, layer);
        }

        //find tilesizes.
        layer.open();
        layer.computeTileCounts();
      }

      directoryIndex += 1;

    }

    finishLayers();
    // One layer per distinct lens value.
    layerCount = zValues.size();
  }

  @Override
  protected long[] getStripOffsets(TIFFDirectory2GB dir) {
    TIFFField field = dir.getField(65426);
    if (field == null) {
      throw new IllegalStateException("Missing block starts tag 65426");
    }

    return field.getAsLongs();
  }

  @Override
  protected long[] getStripByteCounts(TIFFDirectory2GB dir) {
    // Each count is the gap to the next block start, and the last runs up to the value of tag 279.
    // Offsets 100, 300 and 700 with 279 = 1000 give 200, 400 and 300. At least one offset is
    // needed.
    long[] offsets = currentLayer.getOffsets();
    long[] counts = new long[offsets.length];
    int i = 0;
    for (i = 0; i < counts.length - 1; i++) {
      counts[i] = offsets[i + 1] - offsets[i];
    }
    counts[i] = dir.getField(279).getAsLong(0) - offsets[i];
    return counts;
  }

  /**
   * Retrieves NDPI tile width for a specific TIFF directory.</br>
   * <b>Tile width cannot be read directly from the specified directory; it is derived from the current layer's
   * width, height and number of block starts.</b>
   *
   * @param dir TIFF directory for which to retrieve image file directory entry.
   * @return If successful, returns the NDPI layer tile width, otherwise returns {@code 0}.
   */

  @Override
  protected long getImageWidth(TIFFDirectory2GB dir) {
    // Width = layer width / (block count / (height / 8)). With height 1024, 512 block starts and
    // width 4096 this gives 128, then 4, then 1024. Any exception is logged and 0 returned.
    try {
      double cmagnification = currentLayer.getHeight() / 8.0;
      double div = currentLayer.getOffsets().length / cmagnification;
      return (int) (currentLayer.getWidth() / div);
    } catch (Exception e) {
      logger.error("Error while getStripTileWidth ", e);
    }
    return 0;
  }

  @Override
  protected long getRowsPerStrip(TIFFDirectory2GB dir, int index) {
    // Fixed at 256 regardless of the directory.
    return 256;
  }

  /**
   * Sets the tile sizes, offsets and byte counts of the current NDPI layer.</br>
   * Without a RowsPerStrip tag the standard tile tags are used, otherwise the NDPI block starts.
   *
   * @param dir TIFF directory of the current layer.
   *
   */
  private void parseObjectivePower(TIFFDirectory2GB dir) {
    // 278: RowsPerStrip
    boolean isNdpiImage = dir.isTagPresent(278);

    // Without tag 278, the standard tile tags 322 to 325 supply tile size, offsets and byte
    // counts.
    if (!isNdpiImage) {
      currentLayer.setLayerWidth((int) dir.getField(322).getAsLong(0));
      currentLayer.setLayerHeight((int) dir.getField(323).getAsLong(0));
      currentLayer.setOffsets(dir.getField(324).getAsLongs());
      currentLayer.setByteCounts(dir.getField(325).getAsLongs());
    } else {
      // Offsets must be on the layer before byte counts are derived from them. getImageWidth reads
      // the layer height before setLayerHeight sets it to 256.
      long[] offsets = getStripOffsets(dir);
      currentLayer.setOffsets(offsets);
      currentLayer.setByteCounts(getStripByteCounts(dir));
      currentLayer.setLayerWidth((int) getImageWidth(dir));
      currentLayer.setLayerHeight((int) getRowsPerStrip(dir, currentLayer.getHeight()));
      currentLayer.onDirectoryRead(dir);
      currentLayer.setData(new byte[0], 0, 0);
    }

  }

  /**
   * Reads strip/tile offset and byte count values using standard TIFF tags instead of
   * NDPI proprietary block-starts tags. Some NDPI slides do not contain the NDPI-specific
   * block starts tag (65426) but contain standard TIFF offset data (tags 273/279
   * for stripped layers, or tags 324/325 for tiled layers).
   *
   * @param dir   TIFF directory for which to parse the standard offset/byte count tags.
   * @param layer TIFF layer to set the strip/tile offset and byte count values on.
   */
  private void readStandardTiffLayout(TIFFDirectory2GB dir, TiffLayer layer) {
    // Determine tile vs strip organization: without tag 273 (StripOffsets) the layer is tiled (tag 324, TileOffsets)
    boolean isTiled = !dir.isTagPresent(273);
    // A layer without tag 273 is treated as tiled.
    int offsetsTag = isTiled ? 324 : 273;
    int byteCountsTag = isTiled ? 325 : 279;

    TIFFField offsetsField = dir.getField(offsetsTag);
    TIFFField byteCountsField = dir.getField(byteCountsTag);
    // A missing tag aborts parsing with an unchecked exception.
    if (offsetsField == null || byteCountsField == null) {
      throw new IllegalStateException(
          "Missing TIFF offset/byte-count tags (" + offsetsTag + "/" + byteCountsTag + ") for standard NDPI layer");
    }

    long[] offsets = adjustOffsets(offsetsField.getAsLongs(), isTiled);
    long[] byteCounts = byteCountsField.getAsLongs();
    layer.setOffsets(offsets);
    layer.setByteCounts(byteCounts);

    if (isTiled) {
      layer.setLayerWidth((int) dir.getField(322).getAsLong(0));
      layer.setLayerHeight((int) dir.getField(323).getAsLong(0));
    } else {
      // Without RowsPerStrip, the whole image height forms one strip.
      long height = dir.isTagPresent(278)
          ? dir.getField(278).getAsLong(0)
          : dir.getField(257).getAsLong(0);
      layer.setLayerWidth((int) dir.getField(256).getAsLong(0));
      layer.setLayerHeight((int) height);
    }
  }

  /**
   * Fixes 32-bit unsigned integer wrapping of strip offsets in NDPI files of 4 GiB or more. When
   * offsets exceed 4 GiB, the stored 32-bit values wrap around. This method detects the wrap-around
   * and adjusts the affected values.
   *
   * @param offsets Raw offset values read from the TIFF tag.
   * @param isTiled Whether the offsets are tile offsets (tag 324) or strip offsets (tag 273).
   * @return The offsets array (modified in place if needed).
   */
  private long[] adjustOffsets(long[] offsets, boolean isTiled) {
    // Only strip offsets of files of 4 GiB or more are adjusted, in place. A value smaller than
    // its predecessor gets 4 GiB added, so 4294967000 followed by 200 becomes 4294967000 and
    // 4294967496. Each offset is compared with the already adjusted one before it, so every offset
    // receives at most one 4 GiB step.
    if (bigTiff && !isTiled) {
      for (int i = 1; i < offsets.length; i++) {
        if (offsets[i] < offsets[i - 1]) {
          offsets[i] += 4L * 1024 * 1024 * 1024;
        }
      }
    }
    return offsets;
  }

  public HamamatsuTiledImage createNdpiLayer(TIFFDirectory2GB dir, int index, int type, ParameterBlock pb2,
                                             SeekableStream seekableStream) {
    // 65451: emission wavelength
    if (index == 0 && dir.isTagPresent(65451)) {
      emissionWavelength = dir.getFieldAsDouble(65451);
    }
    return new HamamatsuTiledImage(this.seekableStream, index, type, dir, pb2);
  }

  @Override
  public String getFormatName() throws MScopeException {
    return VirtualImageUtils.ImageType.HAMAMATSU.getFormat();
  }

  @Override
  public String getImageId() throws MScopeException {
    return VirtualImageUtils.ImageType.HAMAMATSU.getManufacturer();
  }

  @Override
  public VirtualImage getSubImage(
      final SubImageType type) throws IllegalArgumentException, MScopeException {
    switch (type) {
      case MACRO:
        // Null when the file has no macro directory.
        return macroImage;
      default:
        throw new IllegalArgumentException("Invalid image identifier");
    }
  }

  @Override
  public Collection<SubImageType> getSubImageTypes() {
    return macroImage != null
        ? Collections.singletonList(SubImageType.MACRO) : Collections.emptyList();
  }

  /**
   * Adds one physical layer per z value that is not yet part of the image, using the background colour.
   */
  @Override
  protected void populateLayers(PhysicalImageImpl imageLayers) {

    try {
      for (int zLevel = 0; zLevel < zValues.size(); zLevel++) {
        PhysicalLayerImpl layerNew = getLayer(0, zLevel);
        if (!PhysicalLayers.contains(imageLayers, layerNew)) {
            layerNew.setColour(backgroundColor);
            imageLayers.addLayer(layerNew);
        }
      }
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * for NDP tiff format, compute the magnification from the X and Y resolutions
   *
   * @return Magnification as a double value, empty if either resolution is not positive
   */
  protected static Optional<Double> computeMagnification(double xRes, double yRes) {

    Double magnification = null;

    // A non-positive or NaN resolution gives an empty result. Otherwise the average of the two is
    // divided by 10000 and inverted, so 40000 and 40000 give 4, then 0.25.
    if ((xRes > 0) && (yRes > 0)) {
      double micronPerPixel = (xRes + yRes) / 2;
      micronPerPixel = micronPerPixel / 10000;
      magnification = 1.0 / micronPerPixel;
    }
    return Optional.ofNullable(magnification);
  }

  public void setFilterSetName(String s) {
    this.filterSetName = s;
    resetSlideSpec();
  }

  public void setImageType(ImageType imageType) {
    this.imageType = imageType;
    resetSlideSpec();
  }


  @Override
  protected PhysicalImageImpl createLayerCollection(int i) {
    // if image type has not been set, use "HR_BRIGHT_FIELD" in the NDP slide format
    ImageType imageType = (this.imageType != null) ? this.imageType : ImageType.HR_BRIGHT_FIELD;
    // Brightfield without a filter set uses the default collection. Any other type or a filter
    // name produces a collection carrying the type, filter name and wavelength.
    if (TextUtils.isEmpty(filterSetName) && imageType == ImageType.HR_BRIGHT_FIELD) {
      return super.createLayerCollection(i);
    } else {
      return new PhysicalImageImpl(imageType,
                                          filterSetName,
                                          emissionWavelength
      );
    }
  }

  @Override
  public PhysicalSlide getLevel(PhysicalLayerIndex levelIndex)
      throws LevelIndexException {
    return super.getLevel(levelIndex);
  }

  @Override
  protected void markSingleLayer() {
    super.markSingleLayer();

    // allow one zLevel for one layer
    // retaining the first one in zValues
    Float firstLayer = zValues.get(0);
    zValues.clear();
    zValues.add(firstLayer);
  }

  @Override
  protected int getDirectoryScale(TIFFDirectory2GB dir, int directoryIndex) {
    // A positive lens value gives 1 (image layer), -1 gives -2 (macro) and -2 gives 0 (ignored).
    // Other values and a missing tag also give 0, with a warning only for the former.
    if (dir.isTagPresent(65421)) {
      float value = dir.getFieldAsFloat(65421);

      if (HamamatsuCaptureUtils.FloatSentinels.isPositive(value)) {
        return 1;
      } else if (HamamatsuCaptureUtils.FloatSentinels.isMinusOne(value)) {
        return -2;
      }
      else if (HamamatsuCaptureUtils.FloatSentinels.isMinusTwo(value)) {
        return 0;
      }
      logger.warn("Unknown lens value: " + value + ". Returning LAYER_TYPE_IGNORE");
    }
    return 0;
  }

  @Override
  protected int countLayers(float currLens) {
    // Returns the value's position, appending it first if unseen, so repeated calls with the same
    // lens return the same index.
    int index = zValues.indexOf(currLens);
    if (index < 0) {
      index = zValues.size();
      zValues.add(currLens);
    }

    return index;
  }

  @Override
  public void close() throws IOException {
    // The macro image is closed first and quietly, so a failure there does not prevent the main
    // image from closing.
    IoUtils.closeQuietly(macroImage);
    super.close();
  }

  @Override
  public TiffLayer newLayer(TIFFDirectory2GB dir,
                                   int directoryIndex,
                                   int type,
                                   ParameterBlock pb2,
                                   SeekableStream seekableStream) {
    return createNdpiLayer(dir, directoryIndex, type, pb2, seekableStream);
  }

  public static class HamamatsuMacroImage extends AbstractLayeredImage {

    private final FullVirtualImage image;

    public HamamatsuMacroImage(FullVirtualImage image) {
      this.image = image;
      try {
        setDimensions(image.getWidth(), image.getHeight());
      } catch (Exception e) {
        // dimensions stay unset if the image cannot report them
      }
    }

    @Override
    public String getFormatName() throws MScopeException {
      return VirtualImageUtils.ImageType.HAMAMATSU.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
      return VirtualImageUtils.ImageType.HAMAMATSU.getManufacturer();
    }

    @Override
    public String getName(boolean isFullPath) throws MScopeException, IOException {
      return "Hamamatsu Macro Image";
    }


    @Override
    public int getLayerCount(int i) {
      return 1;
    }

    @Override
    public FullVirtualImage resolveLayer(LevelIndex lIndex)
        throws IOException, LevelIndexException {
      // Only image 0, layer 0 exists; any other index throws.
      if (lIndex.getImageIndex() == 0 && lIndex.getLayer() == 0) {
        return image;
      }

      throw new LevelIndexException("Invalid layer number: " + lIndex.getLayer());
    }
  }
}
