/*
 * Presents a Zeiss slide directory as one layered virtual image. setFile fixes the slide
 * directory. open then reads Slidedat.ini through a ZeissSlideReader and builds the layer list,
 * which the layer accessors and the name, size and file queries later read. Layers come from an
 * additional tile source in the directory when that source lists tiles; otherwise they come from
 * the layers declared in the slide file. The first layer supplies the overall size and resolution.
 * close releases every layer and the reader's files, after which listFiles and getFileSize can no
 * longer be used.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ZeissImage2 extends AbstractLayeredImage implements FileSourcedImage {
  private static final Logger log = Logger.getLogger(ZeissImage2.class);
  /**
   * The overall dimensions and resolution are taken from this layer. On the slide-file path it is
   * layers.get(0).
   */
  private ZeissImageDescriptor firstLayer;
  /**
   * Kept in layer order, because resolveLayer and getLayer index straight into it.
   */
  private List<ZeissImageDescriptor> layers = new LinkedList<ZeissImageDescriptor>();
  private ZeissSlideReader slidedat;
  /**
   * Null until open runs. When it lists tiles, it is the source of the additional layers.
   */
  private TileSource3 ini;
  private File slidedatFile;
  private File rootDirectory;
  
  /**
   * setFile must be called first, because rootDirectory is read here and the Slidedat.ini path is
   * rebuilt from it.
   */
  @Override
  public void open() throws MScopeException, IOException {
    super.open();
    this.slidedatFile = new File(this.rootDirectory, "Slidedat.ini");
    this.slidedat = new ZeissSlideReader(this.slidedatFile);
    // Any failure after the reader is created closes whatever was opened. MScopeException and
    // IOException pass through unchanged; anything else is wrapped in MScopeException.
    try {
      initLayers();
      setDimensions(this.firstLayer.getWidth(), this.firstLayer.getHeight());
      setMagnification(this.slidedat.getMagnification());
      setResolution(this.firstLayer.getResolution());
    } catch (MScopeException e) {
      closeQuietly();
      throw e;
    } catch (IOException e) {
      closeQuietly();
      throw e;
    } catch (Exception e) {
      closeQuietly();
      throw new MScopeException(e);
    }
  }
  
  /**
   * Close errors are only logged at debug level, so the original open failure is the one the
   * caller sees.
   */
  private void closeQuietly() {
    try {
      close();
    } catch (Exception e) {
      log.debug(e);
    }
  }
  
  /**
   * loadIni must run first, because hasAdditionalLayers reads the ini it loads.
   */
  private void initLayers() throws IOException, MScopeException {
    loadIni();
    if (hasAdditionalLayers()) {
      addAdditionalLayers();
    } else {
      addSlidedatLayers();
    }
  }
  
  /**
   * This is only called when hasAdditionalLayers holds. So the region image becomes layer 0 only
   * when the tile source reports itself unavailable.
   */
  private void addAdditionalLayers() throws MScopeException, IOException {
    if ((!hasAdditionalLayers()) || (!this.ini.isAvailable())) {
      this.firstLayer = new ZeissRegionImage(this.slidedat);
      this.layers.add(this.firstLayer);
    }
    if (hasAdditionalLayers()) {
      List<TileSource3.TileInfo> tiles = this.ini.getTiles();
      for (int i = 0; i < tiles.size(); i++) {
        // Each listed tile becomes one layer, numbered by its position in the list.
        ZeissImage image = new ZeissImage(new FakeVirtualImage(i, (TileSource3.TileInfo) tiles.get(i), "ZEISS_ADDITIONAL_LAYER"));
        // With no region layer, the first tile layer takes the slide file's layer-0 micrometres
        // per pixel, averaged over x and y.
        if (this.firstLayer == null) {
          LayerInfo header = this.slidedat.getLayer(0);
          image.setResolution((header.getMicrometersPerPixelX() + header.getMicrometersPerPixelY()) / 2);
          this.firstLayer = image;
        }
        // Resolution doubles with each layer index. With a first-layer value of 0.25, tile i=2
        // gets 0.25 * 4 = 1.0. If the region image is first, tile 0 gets the same value as the
        // region image.
        image.setResolution(this.firstLayer.getResolution() * (1 << i));
        this.layers.add(image);
      }
    }
  }
  
  /**
   * Adds one ZeissLayer per declared layer. get(0) throws IndexOutOfBoundsException when the file
   * declares no layers, and open turns that into an MScopeException.
   */
  private void addSlidedatLayers() throws MScopeException, IOException {
    for (int i = 0; i < this.slidedat.getLayerCount(); i++) {
      this.layers.add(new ZeissLayer(i, this.slidedat));
    }
    this.firstLayer = ((ZeissImageDescriptor) this.layers.get(0));
  }
  
  /**
   * Each step catches its own errors so the remaining steps still run. slidedat is set to null
   * only when closeFiles succeeds, and super.close runs at the end.
   */
  @Override
  public void close() throws IOException {
    for (ZeissImageDescriptor layer : this.layers) {
      if (layer.isOpen()) {
        try {
          layer.close();
        } catch (Exception e) {
          log.debug(e);
        }
      }
    }
    if (this.slidedat != null) {
      try {
        this.slidedat.closeFiles();
        this.slidedat = null;
      } catch (Exception e) {
        log.debug(e);
      }
    }
    super.close();
  }
  
  /**
   * The level argument is ignored, so every level reports the same layer count.
   */
  @Override
  public int getLayerCount(int level) {
    return this.layers.size();
  }
  
  @Override
  protected boolean isLayerEnabled(int x, int y) {
    return !hasAdditionalLayers();
  }
  
  @Override
  public FullVirtualImage resolveLayer(LevelIndex level) throws LevelIndexException {
    if ((level.getImageIndex() != 0) || (level.getLayer() >= getLayerCount(0))) {
      throw new LevelIndexException("Layer " + level + " is out of bounds");
    }
    return (FullVirtualImage) this.layers.get(level.getLayer());
  }
  
  @Override
  public String getName(boolean detail) throws MScopeException, IOException {
    if (detail) {
      StringWriter writer = new StringWriter();
      PrintWriter pw = new PrintWriter(writer);
      pw.println("Zeiss Image");
      pw.println(" width = " + this.width);
      pw.println(" height = " + this.height);
      pw.println(" number of layers = " + getLayerCount(0));
      if (this.firstLayer != null) {
        pw.print("\t" + this.firstLayer.getName(true) + "\n");
      }
      for (FullVirtualImage layer : this.layers) {
        pw.print("\t" + layer.getName(true) + "\n");
      }
      return writer.toString();
    }
    return "Zeiss Image, size = " + this.width + " x " + this.height + ", " + getLayerCount(0) + " layers";
  }
  
  @Override
  public void setFile(File slideDirectory) {
    if (slideDirectory == null) {
      throw new IllegalArgumentException("file should not be null");
    }
    if (slideDirectory.isDirectory()) {
      this.slidedatFile = new File(slideDirectory, "Slidedat.ini");
      this.rootDirectory = slideDirectory;
    } else {
      this.slidedatFile = slideDirectory;
      this.rootDirectory = slideDirectory.getParentFile();
    }
  }
  
  @Override
  public File getFile() {
    return this.rootDirectory;
  }
  
  /**
   * Wraps the IOException from getFileSize. The data length is the summed size of the reader's
   * files.
   */
  @Override
  public long getDataLength() throws MScopeException {
    try {
      return getFileSize();
    } catch (IOException e) {
      throw new MScopeException(e);
    }
  }
  
  @Override
  public Date getAcquisitionDate() {
    return FileInfoUtils.getAcquisitionDate(this.slidedatFile);
  }
  
  @Override
  public long getFileSize() throws MScopeException, IOException {
    long size = 0L;
    for (File f : listFiles()) {
      size += f.length();
    }
    return size;
  }
  
  @Override
  public String getDescription() {
    return FileInfoUtils.getDescription(this.slidedatFile);
  }
  
  @Override
  public String getFileName() throws MScopeException {
    return FileInfoUtils.getFormatName(this.slidedatFile);
  }
  
  @Override
  public String getFormatName() throws MScopeException {
    return VirtualImageUtils.ImageType.ZEISS.getFormat();
  }
  
  @Override
  public String getImageId() throws MScopeException {
    return VirtualImageUtils.ImageType.ZEISS.getManufacturer();
  }
  
  @Override
  protected MutablePhysicalSlideImpl createImageSpec() {
    MutablePhysicalSlideImpl image = super.createImageSpec();
    
    image.setBackgroundColour(this.layers.get(0).getBackgroundColor());
    return image;
  }
  
  @Override
  public List<File> listFiles() throws MScopeException {
    return this.slidedat.getFiles();
  }
  
  @Override
  public File getParentDirectory() {
    return this.rootDirectory.getParentFile();
  }
  
  private void loadIni() throws IOException {
    // Looks for the tile source in the root directory, which getFile returns.
    this.ini = MScopeDirTileSource.open(getFile());
  }
  
  /**
   * True only when a tile source was found and it lists at least one tile.
   */
  private boolean hasAdditionalLayers() {
    return (this.ini != null) && (this.ini.getTiles().size() != 0);
  }
  
  /**
   * Builds a new region image from the current reader on each call. The result is not added to
   * layers.
   */
  public ZeissImageDescriptor createMainLayer() throws MScopeException, IOException {
    return new ZeissRegionImage(this.slidedat);
  }
  
  @Override
  protected PhysicalLayerImpl getLayer(int zStackIndex, int layerIndex) {
    PhysicalLayerImpl layer = super.getLayer(zStackIndex, layerIndex);
    ZeissImageDescriptor image = this.layers.get(layerIndex);
    
    layer.setDisplacement(MaximumTileDisplacement.Direction.NORTH, image.getNorth());
    layer.setDisplacement(MaximumTileDisplacement.Direction.EAST, image.getEast());
    layer.setDisplacement(MaximumTileDisplacement.Direction.SOUTH, image.getSouth());
    layer.setDisplacement(MaximumTileDisplacement.Direction.WEST, image.getWest());
    return layer;
  }
}
