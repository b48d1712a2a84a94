package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.tool.retiling.RetilingPlugin;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualTileSource;
import com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif.HamamatsuNdpisImage;
import com.quatetix.mscope.ems.imaging.virtual.type.mikroscan.MikroScanImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileLayerKey;
import com.quatetix.mscope.imaging.util.DefaultTileSetBuilder;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Generate lower-quality images. The generation operates segment by segment: a segment of the
 * highest-detail layer used is rendered into memory, cropped into tiles and scaled down for the
 * following layers. Later layers are then built from the tiles already written for the previous
 * layer.
 */
public class LowQualityTileGenerator implements RetilingPlugin {

  /** The logger for this class. */
  private static final Logger LOG = Logger.getLogger(LowQualityTileGenerator.class);

  /**
   * Holds the most recent rendered or resampled segment. renderTile flushes and drops it before
   * allocating the next one, so only one large segment stays referenced at a time.
   */
  private BufferedImage segmentImage;
  /**
   * Set by generateLayers and read by needsReading. It is true when the current run renders level
   * 0 directly, and false when segments are halved from the previous level.
   */
  private boolean baseSegments;
  private final float quality;

  /**
   * Constructor.
   *
   * @param lowerQuality the quality to use for writing tiles in this plugin.
   */
  public LowQualityTileGenerator(float lowerQuality) {
    quality = lowerQuality;
  }

  @Override
  public void retile(VirtualImage image, File lowerQualityFile) throws Exception {
    // Each sub-image of an NDPIS set is retiled into its own file with its own writer. That writer
    // is closed even when retiling fails.
    if (image instanceof HamamatsuNdpisImage) {
      HamamatsuNdpisImage multi = (HamamatsuNdpisImage) image;

      for (VirtualImage sub : multi.getImages()) {
        HamamatsuTileFileWriter writer =
            new HamamatsuTileFileWriter(((ImageFileInfo) sub).getFile(), quality);

        try {
          retileSlide(sub, false, writer);
        } finally {
          IoUtils.closeQuietly(writer);
        }
      }

    } else {
      // Images backed by a file write their lower levels into that file; all others use the given
      // file.
      File f = lowerQualityFile;
      if (image instanceof ImageFileInfo) {
        f = ((ImageFileInfo) image).getFile();
      }

      final HamamatsuTileFileWriter writer = new HamamatsuTileFileWriter(f, quality);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Generating lower quality image: [File=" + lowerQualityFile.getName() + "]");
      }

      try {
        // These formats are wrapped as a single full-resolution layer and generated from level 0.
        // The fecal smear image is also wrapped, but it starts from the levels the layout already
        // has.
        if (image instanceof ZeissImage2) {
          ZeissImage2 zi = (ZeissImage2) image;
          retileSlide(new ZeissImage3(zi.createMainLayer()), true, writer);
        } else if (image instanceof BioViewImage) {
          BioViewImage bv = (BioViewImage) image;
          retileSlide(new FakeSingleLayerImage(bv.createOriginalLayer(), bv.getMagnification()), true, writer);
        } else if (image instanceof BacusCwsImage) {
          BacusCwsImage bc = (BacusCwsImage) image;
          retileSlide(new FakeSingleLayerImage(bc.firstLayer(), bc.getMagnification()), true, writer);
        } else if (image instanceof MikroScanImage) {
          MikroScanImage m = (MikroScanImage) image;
          retileSlide(new FakeSingleLayerImage(m.getBaseLayer(), m.getMagnification()), true, writer);
        } else if (image instanceof IdexxFecalSmearImage) {
          IdexxFecalSmearImage stool = (IdexxFecalSmearImage) image;
          retileSlide(new FakeSingleLayerImage(stool.getNativeLayer(), stool.getMagnification()), false, writer);
        } else if (VirtualImageUtils.ImageType.HAMAMATSU.getFormat().equals(image.getFormatName())
            && VirtualImageUtils.ImageType.HAMAMATSU.getManufacturer().equals(image.getImageId())) {
          retileSlide(image, false, writer);
        } else if (VirtualImageUtils.ImageType.APERIO_SVS.getFormat().equals(image.getFormatName())) {
          retileSlide(image, false, writer);
        } else if (VirtualImageUtils.ImageType.VIEWSIQ.getFormat().equals(image.getFormatName())) {
          retileSlide(image, false, writer);
        } else if (VirtualImageUtils.ImageType.DICOM.getFormat().equals(image.getFormatName())) {
          retileSlide(image, false, writer);
        } else {
          // we don't know what kind of image this is,
          // so we don't want it
          throw new IllegalArgumentException(
              "This plugin is not intended for slides of type " + image.getFormatName());
        }
      } finally {
        IoUtils.closeQuietly(writer);
      }
    }
  }

  /**
   * Picks the layer to generate from and the first level to generate, then generates the missing
   * levels for every Z index of the slide.
   */
  private void retileSlide(VirtualImage image, boolean findHiResLayer, TileWriter writer)
      throws Exception {

    ImageLayout layout = VirtualSlideFactory.create(image.getPhysicalSlide());
    int targetLevel;
    ImageLayer hiDetailLayer;
    // There are three starting points. Wrapped single-layer images start at level 0 from the first
    // level. A layout whose first level has no zoom or a scale below 0.2 starts at level 1.
    // Otherwise generation continues one level below the layout's last level.
    if (findHiResLayer) {
      hiDetailLayer = ((SlideZoomLevel) layout.getFirstLevel()).toViewport();
      targetLevel = 0;
    } else if (isTopLevel(layout)) {
      hiDetailLayer = ((SlideZoomLevel) layout.getFirstLevel()).toViewport();
      targetLevel = 1;
    } else {
      // start one level below the last level of the layout
      hiDetailLayer = ((SlideZoomLevel) layout.getLastLevel()).toViewport();
      // The level index comes from the scale: a last level at scale 0.25 is level 2, so generation
      // starts at level 3.
      targetLevel = levelForScale(hiDetailLayer.getScale()) + 1;
    }

    writer.setQuality(quality);

    LayerSizes tileInfo = new LayerSizes(image.getPhysicalSlide().getSlideSize());

    // bail if no more layers need to be created
    if (targetLevel < tileInfo.getLayerCount()) {
      // every Z index gets its own set of layers
      for (ZLevel block : (Iterable<ZLevel>) layout.getBlocks()) {
        final int zindex = block.getIndex();

        // Every level still to be made for this Z index is registered with the writer before any
        // tiles are generated for it.
        fillLayers(targetLevel, zindex, tileInfo, writer);

        generateRuns(image, hiDetailLayer.selectResolution(block), targetLevel, zindex, tileInfo, writer);
      }
    } else {
      LOG.info(
          "Not generating additional layers, image max"
              + " layer index is "
              + targetLevel
              + ", needed "
              + tileInfo.getLayerCount());
    }
  }

  private void fillLayers(
      int startLayer, int zIndex, LayerSizes cropInfo, TileWriter writer)
      throws Exception {

    // Clamped at zero, so a start level past the last layer registers nothing. With 8 layers and
    // start 3, layers 3 to 7 are added.
    int numFillingLayers = Math.max(cropInfo.getLayerCount() - startLayer, 0);

    for (int i = 0; i < numFillingLayers; i++) {
      int nextLayer = startLayer + i;
      ImageSize sourceSize = cropInfo.getLayerSize(nextLayer);
      ImageSize tileSize = cropInfo.getTileSize();
      writer.addLayer(TileLayerKey.of(nextLayer, zIndex), sourceSize, tileSize);
    }
  }

  private void generateRuns(
      VirtualImage image, ImageLayer hiDetailFrame, int targetLevel, int zIndex, LayerSizes imageInfo, TileWriter tileWriter)
      throws Exception {

    // the first run renders from the slide itself, later runs from the tiles already written
    VirtualTileSource td = new VirtualTileSource(image);
    // The first run reads from the slide itself and reports how many levels it covered, counted
    // from targetLevel.
    int firstLayers = generateLayers(targetLevel, zIndex, imageInfo, hiDetailFrame, td, tileWriter);
    int numGeneratedLayers = targetLevel + firstLayers;
    int numRuns = 0;
    // Later runs rebuild from the tiles written for the level just above. A run that yields
    // nothing stops the loop, which would otherwise never end.
    while (numGeneratedLayers < imageInfo.getLayerCount()) {
      int generated = generateLowerLayers(numGeneratedLayers, zIndex, imageInfo, tileWriter);
      if (generated == 0) {
        LOG.error(
            "Could not generate all required layers ("
                + numGeneratedLayers
                + " out of "
                + imageInfo.getLayerCount()
                + " layers in "
                + numRuns
                + " runs)");
        break;
      }
      numGeneratedLayers += generated;
      numRuns++;
    }
  }

  /**
   * Generates layers starting at the given level from the tiles already written for the previous
   * level.
   *
   * @param levelReduc level to be created
   * @param writer tile writer to write generated images
   * @param cropInfo sizes of the layers
   * @return the number of layers generated
   */
  private int generateLowerLayers(
      int levelReduc,
      int zIndex,
      LayerSizes cropInfo,
      TileWriter writer)
      throws Exception {

    // Reads back tiles already written by this writer, so level levelReduc - 1 has to be written
    // before this runs.
    TileDecoder reader = new TileDecoder(writer.getTileStore());
    return generateLayers(
        levelReduc,
        zIndex,
        cropInfo,
        new SingleLevelSlide(
            levelReduc - 1, new ImageSize(cropInfo.getLayerSize(levelReduc - 1)), new ImageSize(cropInfo.getTileSize())),
        reader,
        writer);
  }

  /**
   * Generates layers starting at the given level from segments rendered out of the given frame.
   *
   * @return the number of layers generated, 0 if none
   */
  private int generateLayers(
      int levelReduc,
      int zIndex,
      final LayerSizes cropInfo,
      final ImageLayer frame,
      final TileSource reader,
      TileWriter writer)
      throws Exception {
    final boolean isBase = isBaseLevel(levelReduc);
    baseSegments = isBase;
    // Level 0 is cut at its own size. Other levels are cut on the grid of the previous level and
    // each segment is halved, so they build on the tiles just written.
    final ImageSize imgSize = cropInfo.getLayerSize(isBase ? levelReduc : levelReduc - 1);
    final ImageSize cropSize = cropInfo.getTileSize();

    // segments of the base level use size 4096, segments of smaller levels 2048

    final SegmentGrid segmentGenerator;
    final SegmentGrid tileGenerator;

    if (isBase) {
      // Segments of 4096 pixels at level 0 and 2048 at smaller levels bound the size of one
      // in-memory image.
      segmentGenerator = new SegmentGrid(imgSize, cropSize, 4096);
      tileGenerator = new SegmentGrid(imgSize, cropSize);
    } else {
      segmentGenerator = new SegmentGrid(imgSize, cropSize, 2048);
      ImageSize layerSize = imgSize.scaleDown(1);
      tileGenerator = new SegmentGrid(layerSize, cropSize);
    }

    // with a single segment, all remaining layers are generated from it

    int runs;
    // A single segment covers the whole level, so every remaining layer is made from it in one
    // pass. Otherwise runs is at least 1 and at most the layers left: with 3 layers per segment
    // and 2 left, runs is 2.
    if (segmentGenerator.getColumns() == 1 && segmentGenerator.getRows() == 1) {
      runs = writer.getLayerCount() - levelReduc;
    } else {
      runs = Math.min(Math.max(segmentGenerator.getLayersPerSegment(), 1), writer.getLayerCount() - levelReduc);
    }

    // Zero tells generateRuns that nothing more can be generated.
    if (runs <= 0) {
      return 0;
    }

    readSegments(
        runs,
        zIndex,
        new SegmentReader() {
          @Override
          public Segment readSegment(int segugenX, int segugenY) throws Exception {
            Segment seg;
            seg = readTileImage(segugenX, segugenY, reader, frame, segmentGenerator);
            // Base segments are used at full size; segments read from the previous level are
            // halved first.
            if (isBase) {
              return seg;
            } else {
              return resample(1, seg);
            }
          }
        },
        segmentGenerator,
        new SegmentWriterFactory(levelReduc, writer, segmentGenerator));

    // Counts the levels this call covered, whether or not any of their tiles needed writing.
    return runs;
  }

  /**
   * Is this level the base level?
   *
   * @param level level to check
   * @return true if base
   */
  private boolean isBaseLevel(int level) {
    return level == 0;
  }

  /**
   * Read the segments whose tiles are missing and write their layers.
   *
   * @param runs number of layers to create
   * @param zIndex Z axis layer
   * @param segmentGenerator reads the segments
   * @param tileGenerator the segment grid
   * @param writer creates the writer for each segment
   */
  private void readSegments(
      int runs,
      int zIndex,
      SegmentReader segmentGenerator,
      SegmentGrid tileGenerator,
      SegmentWriterFactory writer)
      throws Exception {

    int width = tileGenerator.getColumns();
    int height = tileGenerator.getRows();
    if (LOG.isDebugEnabled()) {
      LOG.debug("Reading " + runs + " layers in " + width + "x" + height + " segments");
    }

    // Segments whose tiles all exist are skipped, so an interrupted generation resumes without
    // rendering them again.
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        SegmentWriter segWriter = writer.getWriter(x, y);
        if (needsReading(runs, zIndex, x, y, tileGenerator, segWriter)) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Reading segment " + x + "." + y);
          }
          readLayers(runs, zIndex, segmentGenerator.readSegment(x, y), tileGenerator, segWriter);
        } else {
          if (LOG.isDebugEnabled()) {
            LOG.debug("All tiles for segment " + x + "." + y + " already exist, skipping ...");
          }
        }
      }
    }
  }

  /**
   * Checks whether any layer of the segment still has missing tiles.
   *
   * @return true if the segment has to be read
   * @throws IOException
   */
  private boolean needsReading(
      int runs, int zIndex, int ax, int ay, SegmentGrid tileGenerator, SegmentWriter segWriter)
      throws Exception {
    // Reduced by one level for non-base runs, to match the halved segment that readSegment
    // returns.
    ImageSize nextSegSize = LayerSizes.reduce(baseSegments ? 0 : 1, tileGenerator.getSegment(ax, ay).getSize());

    for (int z = 0; z < runs; z++) {
      ImageSize writeTileSize = tileGenerator.getTileSize();

      LayerTiles twi = segWriter.getLayerTiles(z, zIndex, writeTileSize);
      // Stops at the first layer with a missing tile; the segment is read only then.
      if (hasMissingTiles(LayerSizes.reduce(z, nextSegSize), writeTileSize, twi)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Writes the layers of a segment whose tiles are still missing.
   *
   * @param runs number of layers
   * @param zIndex Z axis layer
   * @param currSeg the segment read
   * @param tileGenerator the segment grid
   * @param segWriter writer of the segment's tiles
   */
  private void readLayers(
      int runs,
      int zIndex,
      Segment currSeg,
      SegmentGrid tileGenerator,
      SegmentWriter segWriter)
      throws Exception {
    for (int z = 0; z < runs; z++) {
      ImageSize writeTileSize = tileGenerator.getTileSize();

      LayerTiles twi = segWriter.getLayerTiles(z, zIndex, writeTileSize);

      // check in advance whether the tiles have already been made,
      // meaning we don't need to do any work
      if (hasMissingTiles(LayerSizes.reduce(z, currSeg.getSize()), writeTileSize, twi)) {
        // Each layer is resampled from the full segment, not from the previous layer's result.
        Segment possSeg = resample(z, currSeg);

        if (LOG.isDebugEnabled()) {
          LOG.debug("Reading layer " + z + " with " + possSeg.getWidth() + "x" + possSeg.getHeight());
        }

        writeTiles(possSeg, writeTileSize, twi);
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug("All tiles for layer " + z + " already exist, skipping ...");
        }
      }
    }
  }

  /**
   * Checks whether any tile of a layer is still missing.
   *
   * @param imgSize size of the layer
   * @param sizeI tile size
   * @param twi tiles of the layer
   * @return true if at least one tile is missing
   * @throws IOException
   */
  private boolean hasMissingTiles(ImageSize imgSize, ImageSize sizeI, LayerTiles twi)
      throws IOException {
    // Ceiling division counts the partial tile at the edge: 1000 pixels with 256 pixel tiles give
    // 4 columns.
    int layerWidth = (int) Math.ceil(imgSize.getWidth() / (double) sizeI.getWidth());
    int layerHeight = (int) Math.ceil(imgSize.getHeight() / (double) sizeI.getHeight());

    for (int xb = 0; xb < layerWidth; xb++) {
      for (int yb = 0; yb < layerHeight; yb++) {
        if (!twi.exists(xb, yb)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Crop a segment into tiles and write the missing ones.
   *
   * @param possSeg the segment
   * @param sizeI tile size
   * @param twi tiles of the layer
   */
  private void writeTiles(
      Segment possSeg,
      ImageSize sizeI,
      LayerTiles twi)
      throws Exception {
    int numX = (int) Math.ceil((double) possSeg.getWidth() / sizeI.getWidth());
    int numY = (int) Math.ceil((double) possSeg.getHeight() / sizeI.getHeight());
    TileCropper cropper =
        new TileCropper(possSeg, sizeI, quality);

    for (int x = 0; x < numX; x++) {
      for (int y = 0; y < numY; y++) {
        // Existing tiles are left as written, so only the gaps are filled.
        if (!twi.exists(x, y)) {
          twi.write(x, y, cropper.crop(x, y));
        } else if (LOG.isDebugEnabled()) {
          LOG.debug("Tile " + x + "." + y + " already exists, skipping ...");
        }
      }
    }
  }

  private Segment readTileImage(
      int x,
      int y,
      TileSource reader,
      ImageLayer frame,
      SegmentGrid tileGenerator)
      throws Exception {

    return renderTileSource(reader, frame, tileGenerator.getSegment(x, y));
  }

  private Segment renderTileSource(TileSource tileSource, ImageLayer frame, MediaScale sizeI)
      throws MScopeException {

    return new Segment(sizeI.getSize(), renderTile(frame, sizeI, tileSource));
  }

  private Segment resample(int tierGoaI, Segment source) throws Exception {
    ImageSize targetSize = LayerSizes.reduce(tierGoaI, source.getSize());
    // Equal sizes return the source itself. Otherwise the downscaled image replaces segmentImage,
    // so the next render releases it too.
    if (!targetSize.equals(source.getSize())) {
      segmentImage =
          ImageScaler.downscaleToFit(
              targetSize.getWidth(),
              targetSize.getHeight(),
              source.getImage());
      return new Segment(targetSize, segmentImage);
    }
    return source;
  }

  private BufferedImage renderTile(ImageLayer layer, MediaScale mediaScale, TileSource tileSource)
      throws MScopeException {
    Renderer renderer;
    renderer =
        RendererFactory.createRenderer(
            layer,
            new DefaultTileSetBuilder().buildTileSet(layer, mediaScale, ImageSelection.ALL_IMAGE_SELECTION),
            mediaScale,
            tileSource);

    try {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Before GC: " + memoryStatus());
      }
      // The previous segment is released and collected before the new one is allocated. A 4096 by
      // 4096 TYPE_INT_RGB image takes 4096 × 4096 × 4 = 67,108,864 bytes.
      if (segmentImage != null) {
        segmentImage.flush();
        segmentImage = null;
        System.gc();

        if (LOG.isDebugEnabled()) {
          LOG.debug("After GC: " + memoryStatus());
        }
      }

      try {
        segmentImage = new BufferedImage(mediaScale.getWidth(), mediaScale.getHeight(), BufferedImage.TYPE_INT_RGB);
      } catch (OutOfMemoryError oome) {
        String errorMessage =
            "OOM while trying to create new segment of "
                + mediaScale.getWidth()
                + "x"
                + mediaScale.getHeight()
                + " pixels";
        LOG.error(errorMessage);
        // The field is cleared so no segment stays referenced after the failure; the message
        // carries the requested size.
        segmentImage = null;
        System.gc();
        throw new RuntimeException(errorMessage, oome);
      }
      Graphics2D g = segmentImage.createGraphics();
      // Gives a white background wherever the renderer draws nothing.
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, mediaScale.getWidth(), mediaScale.getHeight());
      g.dispose();

      renderer.render(segmentImage);
    } catch (NegativeArraySizeException nase) {
      throw new MScopeException("File too large");
    }
    return segmentImage;
  }

  private String memoryStatus() {
    Runtime rt = Runtime.getRuntime();
    return "total " + rt.totalMemory() + ", max " + rt.maxMemory() + ", free " + rt.freeMemory();
  }

  private static double log2(double x) {
    return Math.log(x) / Math.log(2);
  }

  private static int levelForScale(double scale) {
    // The level is log2 of the inverse scale, rounded: 0.5 gives 1, 0.25 gives 2, 0.3 gives 2.
    return (int) Math.round(log2(1 / scale));
  }

  /**
   * Whether the first level of the layout has no zoom or a zoom scale below 0.2.
   *
   * @return true if the first level is used as the source layer
   */
  private static boolean isTopLevel(ImageLayout layout) {
    ZoomLevel zoom = layout.getFirstLevel();

    return zoom == null || zoom.getScale() < 0.2;
  }
}
