/*
 * Presents a MikroScan slide, stored as a directory holding an .sws file, as a layered virtual
 * image. setFile must run before open, because it fixes the directory and the .sws file that open
 * later hands to the first reader able to parse it. open builds a base layer from the tile entries
 * the reader returns and calls addLevel for each of its z levels. It then copies the layer's size
 * and resolution and asks the directory for dynamic tile info. When dynamic tiles exist they
 * replace the base layer in the layer list, which turns off z-level-0 enablement and the
 * displacement margins taken from the base layer.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

import viewer.display.FakeVirtualImage;
import viewer.display.MScopeDirTileSource;
import viewer.display.PhysicalLayerImpl;
import viewer.display.TileSource3;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils.ImageType;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement.Direction;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MikroScanImage extends AbstractLayeredImage implements FileSourcedImage {
  private File swsFile;
  private File directory;
  private MikroScanLayer baseLayer;
  private TileSource3 dynamicInfo;
  /**
   * Layers indexed by a LevelIndex layer number, filled by open; holds either the base layer alone
   * or the dynamic layers alone.
   */
  private final List<FullVirtualImage> layers = new LinkedList<FullVirtualImage>();

  @Override
  public void open() throws MScopeException, IOException {
    SourceReader reader = findReader(swsFile);
    if (reader == null) {
      throw new RuntimeException("Could not find a suitable reader for " + swsFile.getAbsolutePath());
    }

    // The layer constructor derives the grid, size, resolution and z-level count from the tile
    // entries, so the calls below depend on it.
    baseLayer = new MikroScanLayer(reader.read(swsFile));
    for (int i = 0; i < baseLayer.getZLevelCount(); ++i) {
      addLevel(0, i);
    }

    setDimensions(baseLayer.getWidth(), baseLayer.getHeight());
    setResolution(baseLayer.getResolution());
    setMagnification(getZoomLevel(baseLayer.getResolution()));

    loadDynamicInfo();

    if (hasDynamicLayers()) {
      addDynamicLayers();
    } else {
      layers.add(baseLayer);
    }

    // Runs after the layer list and dimensions are set, so the parent's open sees them.
    super.open();
  }

  private void addDynamicLayers() throws MScopeException, IOException {
    List<TileSource3.TileInfo> tiles = dynamicInfo.getTiles();
    for (int i = 0; i < tiles.size(); ++i) {
      FakeVirtualImage layerImage = new FakeVirtualImage(i, tiles.get(i), "MikroScan Dynamic Layer");
      // Each dynamic layer doubles the previous resolution value: with a base of 0.25, layers 0, 1
      // and 2 get 0.25, 0.5 and 1.0.
      layerImage.setResolution(baseLayer.getResolution() * (1 << i));
      layers.add(layerImage);
    }
  }

  private void loadDynamicInfo() throws IOException {
    // Opens the directory, not the .sws file, since getFile returns the directory.
    dynamicInfo = MScopeDirTileSource.open(getFile());
  }

  private boolean hasDynamicLayers() {
    // A missing source and an empty tile list both count as having no dynamic layers.
    return dynamicInfo != null && dynamicInfo.getTiles().size() != 0;
  }

  public boolean isMultiLayer() {
    return layers.size() > 1;
  }

  @Override
  public int getLayerCount(int index) {
    return layers.size();
  }

  @Override
  protected boolean isLayerEnabled(int index, int zLevel) {
    // True only for z level 0, and only when no dynamic layers replaced the base layer; the layer
    // index is ignored.
    return zLevel == 0 && layers.get(0) == baseLayer;
  }

  @Override
  public String getName(boolean b) throws MScopeException, IOException {
    return "MikroScan Image";
  }

  @Override
  public FullVirtualImage resolveLayer(LevelIndex levelIndex) throws LevelIndexException, IOException, MScopeException {
    return layers.get(levelIndex.getLayer());
  }

  public FullVirtualImage getBaseLayer() {
    return baseLayer;
  }

  @Override
  protected PhysicalLayerImpl getLayer(int pos, int zLevel) {
    final PhysicalLayerImpl ret = super.getLayer(pos, zLevel);

    // Same condition as isLayerEnabled: the base layer's measured tile drift becomes this layer's
    // margins, and its grid becomes the tile count.
    if (zLevel == 0 && layers.get(0) == baseLayer) {
      ret.setDisplacement(Direction.NORTH, baseLayer.getNorth());
      ret.setDisplacement(Direction.WEST, baseLayer.getWest());

      ret.setDisplacement(Direction.SOUTH, baseLayer.getSouth());
      ret.setDisplacement(Direction.EAST, baseLayer.getEast());

      ret.setTileCount(baseLayer.getGrid());
    }

    return ret;
  }

  @Override
  public File getParentDirectory() {
    return directory.getParentFile();
  }

  private List<File> files = null;

  @Override
  public List<File> listFiles() throws MScopeException {
    // Built on the first call and then cached, so files added or removed later are not seen; names
    // starting with a dot are skipped.
    if (files == null) {
      final List<File> list = new LinkedList<File>();
      for (File file : directory.listFiles()) {
        if (!file.getName().startsWith(".")) {
          list.add(file);
        }
      }

      files = Collections.unmodifiableList(list);
    }

    return files;
  }

  @Override
  public File getFile() {
    return directory;
  }

  @Override
  public long getFileSize() throws MScopeException, IOException {
    long total = 0;
    for (File file : listFiles()) {
      // Sums every non-hidden file in the directory, not only the .sws file.
      total += file.length();
    }

    return total;
  }

  @Override
  public String getFileName() throws MScopeException {
    return FileInfoUtils.getFormatName(swsFile);
  }

  @Override
  public long getDataLength() throws MScopeException {
    try {
      return getFileSize();
    } catch (IOException e) {
      // Wraps the IOException so callers only have to handle MScopeException.
      throw new MScopeException(e);
    }
  }

  @Override
  public Date getAcquisitionDate() {
    return FileInfoUtils.getAcquisitionDate(swsFile);
  }

  @Override
  public String getDescription() {
    return FileInfoUtils.getDescription(swsFile);
  }

  @Override
  public void setFile(File file) {
    if (file == null) {
      throw new IllegalArgumentException("file should not be null");
    }

    // For a directory, the first entry ending in .sws, in the order listFiles returns them, is
    // used; for a file, the file itself is the .sws and its parent is the directory.
    if (file.isDirectory()) {
      directory = file;
      for (File sub : file.listFiles()) {
        if (sub.getName().endsWith(".sws")) {
          swsFile = sub;
          break;
        }
      }

      if (swsFile == null) {
        throw new IllegalArgumentException("Directory " + file.getAbsolutePath() + " does not contain an SWS file");
      }
    } else {
      directory = file.getParentFile();
      swsFile = file;
    }
  }

  @Override
  public String getImageId() throws MScopeException {
    return ImageType.MIKROSCAN.getManufacturer();
  }

  @Override
  public String getFormatName() throws MScopeException {
    return ImageType.MIKROSCAN.getFormat();
  }

  private static SourceReader findReader(File source) {
    // The first reader whose canRead accepts the file wins, so the order in readers decides; a
    // null result makes open throw.
    for (SourceReader reader : readers) {
      if (reader.canRead(source)) {
        return reader;
      }
    }

    return null;
  }

  // Maps the resolution of the base layer to a nominal objective magnification
  private int getZoomLevel(double mag) {
    // Example: a resolution of 0.5 lies in (0.375, 0.75] and gives 20; values above 3.0, or at or
    // below 0.075, give 0.
    if (mag > 3.0) {
      return 0;
    } else if (mag > 1.5) {
      return 5;
    } else if (mag > 0.75) {
      return 10;
    } else if (mag > 0.375) {
      return 20;
    } else if (mag > 0.1875) {
      return 40;
    } else if (mag > 0.075) {
      return 63;
    } else {
      return 0;
    }
  }

  /**
   * SwsReader is tried before AlternateReader.
   */
  private static final Iterable<SourceReader> readers = Arrays.asList(new SourceReader[]{new SwsReader(), new AlternateReader()});


}
