/*
 * Opens a Bacus/CWS slide from its directory and FinalScan.ini and exposes it as a layered virtual
 * image, with an optional macro sub-image. setFile must run first to fix the ini path and the
 * image directory. open then parses the ini header into metadata, magnification and one tile
 * layer, appends further layers from a tile source opened on the same directory, and loads
 * Macro.jpg when it is present. The layers list and the count field are shared state: addTileLayer
 * puts the ini-built layer at index 0 and sets count to 1, and loadLayers appends layers and
 * increments count, so resolveLayer and getLayerCount agree. A static fileMatcher finds such
 * slides while scanning paths.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.common.util.StringTools;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileCoordinate;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.configuration.INIConfiguration;
import org.apache.log4j.Logger;

/**
 * A Bacus/CWS image described by a FinalScan.ini file in its directory.
 */

public class BacusCwsImage extends AbstractLayeredImage implements
    FileSourcedImage, SubImageProvider {
  
  private static final Logger         logger       = Logger.getLogger(BacusCwsImage.class);

  /**
   * Header keys copied into metadata in this order by readDescriptionPairs, each only when its
   * value is non-empty.
   */
  public static final Iterable<String> textHeaderKeys = Arrays.asList("tScanHardware", "tPatientID", "tAccession", "tOperatorID", "tTimeOfScan", "tCopyright", "tFolder");

  /**
   * Version.variant strings that pass readHeader without a warning; any other combination still
   * opens and is only logged. An ini with iVersion 2 and no iVariant forms "2." and so passes.
   */
  private static final List<String>   supportedVersions = Arrays.asList("2.4", "2.");
  /**
   * Tile sections are named Da followed only by digits, e.g. Da0 or Da117; the anchors make find
   * require the whole name to match.
   */
  private static final Pattern        sectionPattern    = Pattern.compile("^Da\\d+$");

  /**
   * An index into this list is the layer number used by resolveLayer; once open succeeds, entry 0
   * is the layer built from the ini.
   */
  private final List<FullVirtualImage> layers        = new LinkedList<FullVirtualImage>();

  /**
   * Layer count reported for every level; addTileLayer and loadLayers keep it equal to the size of
   * layers.
   */
  private int count = 0;

  private File          imageDir;
  private File          iniFile;

  /**
   * Extra layer source opened in loadLayers; hasLayers checks it for null.
   */
  private TileSource3      layerIndex;

  /**
   * Stays null unless Macro.jpg exists in imageDir; getSubImage and getSubImageTypes both depend
   * on it.
   */
  private VirtualImage macroImage;

  /**
   * The order matters: readHeader needs iniFile and imageDir from setFile, and it must place the
   * ini tile layer at index 0 before loadLayers appends to layers and count.
   */
  @Override
  public void open() throws MScopeException, IOException {
    super.open();
    readHeader();
    loadLayers();
    final File macroFile = new File(imageDir, "Macro.jpg");
    if (macroFile.exists()) {
      macroImage = new MacroImage(macroFile);
    }
  }

  private void readHeader() throws MScopeException, IOException {
    final INIConfiguration config;

    try {
      // Any parse or URL failure is wrapped, so a malformed ini reaches callers only as an
      // MScopeException.
      config = new INIConfiguration(iniFile.toURI().toURL());
    } catch (Exception e) {
      throw new MScopeException("Error while parsing ini file", e);
    }
    final String version = config.getString("Header.iVersion", "");
    final String variant = config.getString("Header.iVariant", "");
    // An untested version only logs a warning; reading continues with the same keys.
    if (!supportedVersions.contains(version + "." + variant)) {
      logger.warn("Bacus/CWS image " + imageDir
          + " is of non-tested file format version " + version + "." + variant);
    }

    readDescriptionPairs(config);

    addTileLayer(config);
    // Magnification defaults to 0 when dMagnification is absent.
    this.setMagnification(config.getInt("Header.dMagnification", 0));
  }

  /**
   * Builds the base tile layer from the Da sections. One pass finds the x/y bounds and checks for
   * a single t; a second pass maps each section to a grid cell; then the image size and the
   * overlap are derived from the step sizes. The size and step keys have no defaults, so getInt
   * throws when one is absent.
   */
  private void addTileLayer(INIConfiguration config) throws MScopeException,
      IOException {
    final int imageWidth = config.getInt("Header.iImageWidth");
    final int imageHeight = config.getInt("Header.iImageHeight");
    final int stepX = config.getInt("Header.lXStepSize");
    final int stepY = config.getInt("Header.lYStepSize");
    final String imageType = config.getString("Header.tImageType", ".jpg");
    final Map<TileCoordinate, String> tileFiles = new HashMap<TileCoordinate, String>();
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;

    // MIN_VALUE marks that no t has been seen yet; the first Da section fixes it, and any later
    // differing t aborts opening.
    int thisT = Integer.MIN_VALUE;
    for (final String section : (Set<String>) config.getSections()) {
      if (sectionPattern.matcher(section).find()) {
        final int newT = config.getInt(section + ".t");
        if (thisT == Integer.MIN_VALUE) {
          thisT = newT;
        }
        if (newT != thisT) {
          throw new MScopeException("Bacus/CWS file " + imageDir
              + " has multiple t-values");
        }
        final int x = config.getInt(section + ".x");
        final int y = config.getInt(section + ".y");
        // Bounds are kept in the same units as the x/y values and the step sizes, not in pixels.
        minX = Math.min(x, minX);
        minY = Math.min(y, minY);
        maxX = Math.max(x, maxX);
        maxY = Math.max(y, maxY);
      }
    }

    for (final String section : (Set<String>) config.getSections()) {
      if (sectionPattern.matcher(section).find()) {
        final int x = config.getInt(section + ".x");
        final int y = config.getInt(section + ".y");
        // The grid index counts down from the largest coordinate, taking adjacent tiles as 20
        // units closer than a full step. Example: maxX 1960, x 0, stepX 1000 gives 1960/980 = 2,
        // so the smallest x falls in column 2 and maxX in column 0.
        final int n = (int) Math.round((maxX - x) / (stepX - 20.0));
        final int m = (int) Math.round((maxY - y) / (stepY - 20.0));
        // When a second section rounds to the same cell, it replaces the first in the map and the
        // cell is printed to standard error.
        if (tileFiles.put(new TileCoordinate(n, m), section) != null) {
          System.err.println(n + "." + m);
        }
      }
    }

    // The total span plus one step is scaled to pixels. Example: minX 0, maxX 1960, stepX 1000,
    // imageWidth 512 gives 2960*512/1000 = 1515.52, rounded to 1516.
    setDimensions((int) Math.round((maxX - minX + stepX) * imageWidth
        / (double) stepX), (int) Math.round((maxY - minY + stepY) * imageHeight
        / (double) stepY));

    LevelIndex levelIndex = LevelIndex.of(0);

    // The 20-unit overlap is converted to pixels, e.g. 20*512/1000 = 10.24 rounds to 10; width and
    // height are the inherited fields, read after setDimensions.
    layers.add(new BacusTileLayer(levelIndex, width, height, imageWidth, imageHeight,
        (int) Math.round(20 * imageWidth / (double) stepX),
        (int) Math.round(20 * imageHeight / (double) stepY), tileFiles, imageDir,
        imageType));
    // Set rather than incremented: the ini layer is layer 0, and loadLayers counts up from here.
    count = 1;

  }

  /**
   * Copies the fixed header keys, then parses tDescription. When the description begins with the
   * separator character, it is split on that character, and each piece that splits on a space into
   * exactly two non-empty parts becomes a name/value metadata pair. Any other piece is ignored.
   */
  private void readDescriptionPairs(INIConfiguration config) {
    for (final String key : textHeaderKeys) {
      copyHeaderField(key, config);
    }

    String desc = config.getString("Header.tDescription", "");
    String SEPARATOR = "´";
    if (!TextUtils.isEmpty(desc) && desc.startsWith(SEPARATOR)) {
      String[] props = desc.split(SEPARATOR);
      for (String prop : props) {
        String[] nvp = StringTools.split(prop, ' ');
        if (nvp.length == 2 && !TextUtils.isEmpty(nvp[0])
            && !TextUtils.isEmpty(nvp[1])) {
          addMetadata(nvp[0], nvp[1]);
        }
      }
    }
  }

  private void copyHeaderField(String key, INIConfiguration config) {
    String s = config.getString("Header." + key, "");
    if (!TextUtils.isEmpty(s)) {
      this.addMetadata(key, s);
    }
  }

  /**
   * Accepts either the slide directory or the FinalScan.ini file itself, matched
   * case-insensitively; either way both iniFile and imageDir end up set. Only the name is checked,
   * not whether the file exists, so a missing ini only shows up later in open.
   */
  @Override
  public void setFile(File file) {
    if (file == null) {
      throw new IllegalArgumentException("File should not be null");
    } else if (file.isDirectory()) {
      this.iniFile = new File(file, "FinalScan.ini");
      this.imageDir = file;
    } else if (!"FinalScan.ini".toLowerCase().equals(file.getName().toLowerCase())) {
      throw new IllegalArgumentException("File " + file
          + " does not appear to refer to a Bacus/CWS image");
    } else {
      this.iniFile = file;
      this.imageDir = file.getParentFile();
    }
  }

  /**
   * The level argument is ignored, so every level reports the same count.
   */
  @Override
  public int getLayerCount(int level) {
    return count;
  }

  /**
   * Only the ini tile layer is enabled; layers added by loadLayers can still be resolved but are
   * disabled here.
   */
  @Override
  protected boolean isLayerEnabled(int level, int layer) {
    return layer == 0;
  }

  @Override
  public String getName(boolean extended) throws MScopeException,
      IOException {
    return "Bacus/CWS";
  }

  /**
   * Only the layer part of the index is used; an index past the end of the list makes List.get
   * throw IndexOutOfBoundsException.
   */
  @Override
  public FullVirtualImage resolveLayer(LevelIndex idx)
      throws LevelIndexException, IOException, MScopeException {
      return layers.get(idx.getLayer());
  }

  /**
   * Returns the parent of the slide directory, not the parent of the ini file.
   */
  @Override
  public File getParentDirectory() {
    return imageDir.getParentFile();
  }

  @Override
  public List<File> listFiles() throws MScopeException {
    return Arrays.asList(imageDir.listFiles());
  }

  @Override
  public File getFile() {
    return imageDir;
  }

  /**
   * Sums the lengths of imageDir's direct children only; nested directories are not walked.
   */
  @Override
  public long getFileSize() throws MScopeException, IOException {
    long s = 0;
    for (File fx : listFiles()) {
      s += fx.length();
    }
    return s;
  }

  @Override
  public String getFileName() throws MScopeException {
    return FileInfoUtils.getFormatName(iniFile);
  }

  /**
   * Same as getFileSize, with IOException wrapped for callers that accept only MScopeException.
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
    return FileInfoUtils.getAcquisitionDate(iniFile);
  }

  @Override
  public String getDescription() {
    return FileInfoUtils.getDescription(iniFile);
  }

  @Override
  public String getFormatName() throws MScopeException {
    return VirtualImageUtils.ImageType.BACUS.getFormat();
  }

  @Override
  public String getImageId() throws MScopeException {
    return VirtualImageUtils.ImageType.BACUS.getManufacturer(); 
  }
  
  /**
   * Runs after addTileLayer. When the directory tile source reports tiles, each entry becomes a
   * further layer after layer 0. When isAvailable is true, entry 0 is skipped and the loop starts
   * at 1.
   */
  private void loadLayers() throws IOException,MScopeException {
    
    // try to open MScopeDirTileSource - may fail.
    layerIndex = MScopeDirTileSource.open(this.getFile());
    
    if (hasLayers()) {
      List<TileSource3.TileInfo> t = layerIndex.getTiles();
      int i = layerIndex.isAvailable() ? 1 : 0;

      for (;i < t.size(); i++) {
        FakeVirtualImage tsi = new FakeVirtualImage(i, t.get(i), "Bacus Layer");
        // Resolution doubles with the entry index: entry 2 gets four times the base getResolution
        // value.
        tsi.setResolution( (this.getResolution() * (1 << i)));
        this.layers.add(tsi);
        
        count++;
      }
    }
  }
  
  /**
   * False when the tile source did not open or reports no tiles; loadLayers then adds nothing.
   */
  private boolean hasLayers() {
    return layerIndex != null && layerIndex.getTiles().size() != 0;
  }
  
  /**
   * True once loadLayers has added at least one layer beyond the ini layer.
   */
  public boolean hasMultipleLayers() {
    return getLayerCount(0) > 1;
  }
  
  /**
   * Returns the ini tile layer; throws IndexOutOfBoundsException if called before open has filled
   * layers.
   */
  public FullVirtualImage firstLayer() {
    return layers.get(0);
  }

  /**
   * Serves only MACRO, and only when open found Macro.jpg; every other request throws
   * IllegalArgumentException.
   */
  @Override
  public VirtualImage getSubImage(SubImageType type) throws IllegalArgumentException, MScopeException {
    if (type == SubImageType.MACRO && macroImage != null) {
      return macroImage;
    }
    throw new IllegalArgumentException("Invalid subimage type: " + type);
  }

  @Override
  public Collection<SubImageType> getSubImageTypes() {
    return macroImage != null ? Arrays.asList(SubImageType.MACRO) :
      Collections.<SubImageType>emptyList();
  }

  /**
   * Public fileMatcher impl - scans a dir for FinalScan.ini
   */
  public static final FileMatcher fileMatcher = new FileMatcher() {
    // A path whose name matches filePattern is taken as it is. Otherwise a directory that contains
    // FinalScan.ini matches, with fileMatch pointing at the ini file. Both cases report directory
    // true; a non-match returns matched false with a null fileMatch.
    @Override
    public FileMatch findMatch(File pathFile, Pattern filePattern, String id) {

      boolean directory = Boolean.FALSE;
      boolean matched = Boolean.FALSE;
      File    fileMatch = null;

      if (filePattern.matcher(pathFile.getName()).find()) {
        fileMatch = pathFile;
        matched = directory = Boolean.TRUE;
      } else {
        File tmp = FileUtils2.findChild(pathFile, "FinalScan.ini");
        if (pathFile.isDirectory() && FileUtils2.findChild(pathFile, "FinalScan.ini") != null) {
          fileMatch = tmp;
          matched = Boolean.TRUE;
          directory = Boolean.TRUE;
        }
      }
      return new FileMatch(pathFile, matched, directory, fileMatch, id);
    }

    // Name-only matching always returns false for this format.
    @Override
    public boolean matches(String name, Pattern pattern) {
      return false;
    }
  };

  /**
   * The macro image is closed first, quietly, and then the superclass close runs.
   */
  @Override
  public void close() throws IOException {
    IoUtils.closeQuietly(macroImage);
    super.close();
  }
}
