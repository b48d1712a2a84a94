/*
 * Presents a DICOM image made of many files and described by a master index. open reads the index,
 * records its data files and loads metadata for each file, then buildLayers groups the files into
 * layers keyed by layer and focal plane. Width, height, magnification and resolution come from the
 * first layer built; other properties come from the smallest data file. Secondary images open as
 * separate DicomImage objects, and a tile source on the file may add dynamic layers to the same
 * map. setFile must precede open, open must precede tile and layer lookups, and close releases
 * sub-images, then layers, then the superclass.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import viewer.display.BlankTile;
import viewer.display.DicomLayer;
import viewer.display.FakeVirtualImage;
import viewer.display.MasterIndexResult;
import viewer.display.MScopeDirTileSource;
import viewer.display.PhysicalImageImpl;
import viewer.display.PhysicalLayerImpl;
import viewer.display.TileSource3;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomLayerMetaData;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataReader;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataStore;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomSecondaryImageMetaData;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomVirtualImageMetaData;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayers;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DicomVirtualImage extends AbstractLayeredImage implements DicomImage2 {


  private static final Logger LOG = Logger.getLogger(DicomVirtualImage.class);

  /**
   * open assigns this unit to zLevelType, here and in SingleDicomImage.
   */
  static final ZLevelType levelType = ZLevelType.NANOMETRE;



  private String description = null;
  /**
   * Must be set through setFile before open, because open, getParentDirectory and the
   * FileInfoUtils lookups all read it.
   */
  protected File file;
  /**
   * buildLayers sets this to the layer created for focal plane 0 of the first file in sort order
   * that has any plane, and open reads the image size, magnification and resolution from it.
   */
  protected AbstractLayerImage currentLayer;
  /**
   * Keyed by (layer, focal plane). Insertion order drives populateLayers, getName and close, and a
   * put that replaces an existing key keeps that key's original position.
   */
  private final Map<LevelIndex, AbstractLayerImage> layers = new LinkedHashMap<>();
  private final List<File> dataFiles = new ArrayList<>();
  private final List<SubImageEntry> subImages = new ArrayList<>();
  private final Set<SubImageType> subImageTypes = new HashSet<>();
  /**
   * Counts only files that created a new layer. Dynamic layers added later do not change it.
   */
  private int layerCount = 0;
  /**
   * Cached on the first call to findSmallestFile.
   */
  private File smallestFile = null;
  /**
   * Taken from the first layer's metadata; it makes getFormatName report the DICOM_PDP format.
   */
  private boolean pdp; // pixel data provider
  /**
   * Null or a source with an empty tile list both mean there are no dynamic layers.
   */
  private TileSource3 dynamicLayerInfo;

  DicomVirtualImage() {
  }

  /**
   * The order matters: data files must be recorded before findSmallestFile runs, layers must be
   * built before the size is read, and dynamic layers come last because they use the layer count
   * and resolution set earlier. Only MalformedDicomFileException is wrapped in MScopeException;
   * other exceptions pass through unchanged.
   */
  @Override
  public synchronized void open() throws MScopeException, IOException {
    try {
      super.open();

      if(!file.exists())
        throw new FileNotFoundException("File: \"" + file.getAbsolutePath() + "\" can not be found");

      MasterIndexResult result = DicomMetaDataStore.readVirtualImageMetaData(file);

      if(!result.isPresent())
        throw new MScopeException("No master index found for " + file);

      DicomVirtualImageMetaData vimd = (DicomVirtualImageMetaData) result.get();

      addDataFiles(vimd);

      SortedSet<DicomLayerMetaData> layerMetaData = DicomMetaDataStore.readLayers(vimd.getMetadataFilePathList());

      if(layerMetaData.isEmpty())
        throw new MScopeException("No meta data files found for " + file);

      buildLayers(layerMetaData);

      // Set basic image properties
      setDimensions(currentLayer.getWidth(), currentLayer.getHeight());
      setMagnification(currentLayer.getMagnification());
      setResolution(currentLayer.getResolution());

      addProperties(DicomMetaDataReader.readMetadata(findSmallestFile()));

      // The first element of the sorted set decides which file's manufacturer and provider flag
      // the whole image reports.
      description = layerMetaData.first().getManufacturer();

      pdp = layerMetaData.first().isPixelDataProviderUrlFound();

      loadSubImages(vimd);

      zLevelType = levelType;

      loadDynamicLayerInfo();
      if(hasDynamicLayers()){
        addDynamicLayers();
      }

    } catch(MalformedDicomFileException e) {
      throw new MScopeException("Error while opening Dicom File " + file.getAbsolutePath(), e);
    }

  }

  /**
   * Each secondary image is opened immediately. If one open throws, the loop stops and the entries
   * already added stay in subImages.
   */
  private void loadSubImages(DicomVirtualImageMetaData vimd) throws MScopeException, IOException {
    subImages.clear();
    for(DicomSecondaryImageMetaData dimd : vimd.getSecondaryImages()) {
      SubImageType type = dimd.getType();
      File file = dimd.getFile();
      DicomImage subImage = new DicomImage();
      subImage.setFile(file);
      subImage.open();
      SubImageEntry entry = new SubImageEntry(type, subImage);
      subImages.add(entry);
      subImageTypes.add(type);
    }
  }

  /**
   * Keeps the first file with the strictly smallest length, so a tie goes to the file listed
   * earlier. With no data files it returns null.
   */
  private File findSmallestFile() {
    if(smallestFile == null) {
      long smallestSize = Long.MAX_VALUE;
      for(File file : dataFiles) {
        long size = file.length();
        if(size < smallestSize) {
          smallestFile = file;
          smallestSize = size;
        }

      }
    }
    return smallestFile;
  }

  private void addDataFiles(DicomVirtualImageMetaData vimd) {
    dataFiles.addAll(vimd.getDataFilePathList());
  }

  /**
   * An unknown (layer, focal plane) pair yields a BlankTile instead of an error. Otherwise the
   * request goes to that layer with a rebuilt index that has the same layer, plane and coordinate.
   */
  @Override
  public Tile getTile(TileIndex tileIndex) throws LevelIndexException, MScopeException, IOException, TileIndexException {
    TileLayerKey key = tileIndex.getLayerKey();
    int layer = key.getLayerId();
    int focalPlane = key.getZLevelId();
    TileCoordinate coordinate = tileIndex.getCoordinate();

    LevelIndex index = LevelIndex.of(layer, focalPlane);

    AbstractLayerImage subIMage = layers.get(index);

    if(subIMage == null) return new BlankTile();

    return subIMage.getTile(new TileIndex(TileLayerKey.of(layer, focalPlane), coordinate));
  }


  /**
   * Files re-sorted by instance number and then concatenation number get layer indices in turn. A
   * file whose instance number was already seen reuses that instance's layer index, so a
   * concatenation continues its layer. Example: instance 1 concat 0, instance 1 concat 1 and
   * instance 2, each with 2 planes, give layers 0 and 1. The second file is appended to (0,0) and
   * (0,1), and layerCount ends at 2.
   */
  void buildLayers(SortedSet<DicomLayerMetaData> sortedMetaData) throws MalformedDicomFileException, IOException, MScopeException {
    layers.clear();
    layerCount = 0;
    Map<Integer, Integer> conctentationToLayerMap = new HashMap<>();

    int topLayer = Integer.MAX_VALUE;
    AbstractLayerImage firstLayerImage = null;

    Comparator<DicomLayerMetaData> comparator = Comparator
        .comparing(DicomLayerMetaData::getInstanceNumber)
        .thenComparing(Comparator.comparing(DicomLayerMetaData::getInConcatenationNumber));
    // Two entries with the same instance and concatenation numbers compare equal, so this set
    // keeps only the first one added.
    SortedSet<DicomLayerMetaData> sortedFiles = new TreeSet<>(comparator);
    sortedFiles.addAll(sortedMetaData);

    LOG.debug("Number of DICOM files found: " + sortedMetaData.size());

    int nextLayer = 0;
    for(DicomLayerMetaData file : sortedFiles) {
      int layerIndex = nextLayer;
      int instanceNumber = file.getInstanceNumber();
      boolean newLayer = false;
      int z_planes = file.getFocalPlaneCount();
      LOG.debug("Processing DICOM file(instance=" + instanceNumber + "): " + file.getFile().getAbsolutePath());

      // this map keeps track of which instance the concatenation is in (a file with
      // concatenation # 0 increases our layer count, we don't want to bump that if
      // we see concatenation # 1)
      if(conctentationToLayerMap.containsKey(instanceNumber)){
        // Without this lookup, a later concatenation of the same instance would start a new layer.
        layerIndex = conctentationToLayerMap.get(instanceNumber);
      }


      for(int i = 0; i < z_planes; i++) {
        LOG.debug("--Processing focal plane " + i);
        int focalPlane = i;
        // hold onto the z-planes by keeping track of the actual number
        addLevel(0, focalPlane);

        LevelIndex index = LevelIndex.of(layerIndex, focalPlane);
        AbstractLayerImage layerImage;
        if(layers.containsKey(index)) {
          LOG.debug("DICOM layer already exists for mScope layer: " + index + ", adding instance: " + instanceNumber + " to it. File: " +
                                                                                file.getFile().getAbsolutePath());
          layerImage = layers.get(index);
          if(layerImage instanceof DicomLayer){
            DicomLayer dicomLayer = (DicomLayer)layerImage;
            try{
              // If a layer rejects the append with UnsupportedOperationException, the error is
              // logged at debug level and that file adds nothing to this plane.
              dicomLayer.appendLayerFile(file, focalPlane);
            } catch (UnsupportedOperationException e){
              LOG.debug(e.getMessage());
            }
          }
        } else {
          LOG.debug("DICOM layer does not exist for mScope layer: " + index + ", adding instance: " + instanceNumber + " to it. File: " +
                                                                                file.getFile().getAbsolutePath());
          layerImage = new DicomLayer(index, file, focalPlane);
          layers.put(index, layerImage);
          conctentationToLayerMap.put(instanceNumber, layerIndex);
          newLayer = true;
        }

        // The comparison is strict and the first layer index is 0, so after the first layer is
        // created later layers never replace it here.
        if(layerIndex < topLayer) {
          topLayer = layerIndex;
          firstLayerImage = layerImage;
        }
      }

      // nextLayer and layerCount advance only when this file created at least one new entry.
      if(newLayer) {
        nextLayer++;
        layerCount++;
      }
    }

    currentLayer = firstLayerImage;

    LOG.debug("Layer description:" + layers);

  }

  /**
   * Adds one physical layer per map key, dynamic layers included, and skips any layer the physical
   * image already holds. Every exception is rethrown unchecked because this override declares
   * none.
   */
  @Override
  protected void populateLayers(PhysicalImageImpl physicalImage) {
    try {
      for(LevelIndex layerId : layers.keySet()) {
        PhysicalLayerImpl l = createLayer(0, layerId.getLayer(), layerId.getZLevel());
        if (!PhysicalLayers.contains(physicalImage, l)) {
          physicalImage.addLayer(l);
        }
      }
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  private void loadDynamicLayerInfo(){
    dynamicLayerInfo = MScopeDirTileSource.open(getFile());
  }

  private boolean hasDynamicLayers(){
    return dynamicLayerInfo != null
        && !dynamicLayerInfo.getTiles().isEmpty();
  }

  /**
   * Series s gives a zoom of 2^s; for example, series 3 multiplies the resolution by 8.
   * getLayerCount(0) does not change inside this loop. An existing layer under the same id is
   * replaced and closed.
   */
  private void addDynamicLayers() throws MScopeException, IOException {
    for(TileSource3.TileInfo tileSource : dynamicLayerInfo.getTiles()){
      double zoom = 1 << tileSource.getSeries();
      FakeVirtualImage dynamicLayer = new FakeVirtualImage(getLayerCount(0), tileSource, "Dicom Dynamic Layer");
      dynamicLayer.setResolution(getResolution() * zoom);
      AbstractLayerImage previous = layers.put(dynamicLayer.getLayerId(), dynamicLayer);
      // this may be a replacement, close it before discarding it
      if (previous != null) {
        previous.close();
      }
    }
  }

  @Override
  public String getFormatName() {
    if(pdp) {
      return VirtualImageUtils.ImageType.DICOM_PDP.getFormat();
    }
    return VirtualImageUtils.ImageType.DICOM.getFormat();
  }

  /**
   * Returns the first layer's manufacturer if open set one, otherwise the default DICOM
   * manufacturer.
   */
  @Override
  public String getImageId() throws MScopeException {
    if(description != null) {
      return description;
    }
    return VirtualImageUtils.ImageType.DICOM.getManufacturer();
  }

  /**
   * The deep form lists every map entry, dynamic layers included, but the layer count it prints
   * excludes them.
   */
  @Override
  public String getName(boolean deep) throws MScopeException, IOException {
    if(deep) {
      StringWriter out = new StringWriter();
      PrintWriter pw = new PrintWriter(out);
      pw.println("Dicom Image");
      pw.println(" width = " + width);
      pw.println(" height = " + height);
      pw.println(" number of layers = " + getLayerCount(0));

      for(FullVirtualImage ivi : layers.values()) {
        pw.print("\t" + ivi.getName(true) + "\n");
      }

      return out.toString();
    }

    return "Dicom Image, size = " + width + " x " + height + ", " + getLayerCount(0) + " layers";
  }

  /////////////////////////////////////////////////////
  // Layer-related methods
  /////////////////////////////////////////////////////

  @Override
  public FullVirtualImage resolveLayer(LevelIndex index) throws LevelIndexException, IOException, MScopeException {
    // Returns null for an index with no layer instead of throwing.
    return layers.get(index);
  }

  @Override
  public File getParentDirectory() {
    return file.getParentFile();
  }

  @Override
  public List<File> listFiles() {
    // Returns the internal list, not a copy, so changes made by a caller affect getFileSize.
    return dataFiles;
  }

  @Override
  public File getFile() {
    return file;
  }

  @Override
  public long getFileSize() throws MScopeException, IOException {
    // Adds up only the data files named by the index.
    long size = 0;
    List<File> files = listFiles();
    for(File file : files) {
      size += file.length();
    }
    return size;
  }

  @Override
  public String getFileName() throws MScopeException {
    return FileInfoUtils.getFormatName(file);
  }

  @Override
  public long getDataLength() throws MScopeException {
    try {
      return getFileSize();
    } catch(IOException e) {
      throw new MScopeException(e);
    }
  }

  @Override
  public Date getAcquisitionDate(){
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

  /**
   * Returns the entry whose type is the same object as the requested type, taking the first match,
   * or null if none matches.
   */
  @Override
  public VirtualImage getSubImage(SubImageType type) throws IllegalArgumentException {
    for(SubImageEntry entry : subImages) {
      if(entry.type == type) {
        return entry.image;
      }
    }
    return null;
  }

  /**
   * level is ignored; every level reports the same count.
   */
  @Override
  public int getLayerCount(int level) {
    return layerCount;
  }

  @Override
  public Collection<SubImageType> getSubImageTypes() {
    return subImageTypes;
  }

  /**
   * Sub-images close quietly. An IOException from a layer ends the loop, but the finally block
   * still runs super.close.
   */
  @Override
  public void close() throws IOException {
    try {
      for(SubImageEntry subImage : subImages) {
        if(subImage != null) {
          subImage.close();
        }
      }

      for(AbstractLayerImage layer : layers.values()) {
        layer.close();
      }
    }finally {
      super.close();
    }

  }

  /**
   * Pairs a secondary image's type with the image that loadSubImages opened.
   */
  private static class SubImageEntry {

    private final SubImageType type;
    private final VirtualImage image;

    SubImageEntry(SubImageType type, VirtualImage image) {
      this.type = type;
      this.image = image;
    }
    public void close() {
      IoUtils.closeQuietly(image);
    }
  }
}
