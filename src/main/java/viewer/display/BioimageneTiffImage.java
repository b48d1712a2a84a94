/*
 * Reads a Bioimagene iScan TIFF by classifying each TIFF directory from its description tag, so
 * that pyramid levels become layers and a label directory becomes a macro sub-image. During
 * classification, XMP metadata is read from each directory until a resolution has been set; it
 * supplies the magnification and the resolution. After the superclass builds the layers,
 * finishLayers gives each successive layer half the previous size and a matching resolution. The
 * static formatDetector picks this class when the first directory's XMP names an iScan
 * magnification.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Bioimagene (iScan) TIFF image; a label image, if present, is offered as
 * its macro sub-image.
 */
public class BioimageneTiffImage extends TiffVirtualImage implements SubImageProvider {

  private static final Pattern magnificationPattern;
  private static final Pattern scanResPattern;
  /**
   * A description beginning with LabelImage or Label_Image, in any case, marks the label
   * directory.
   */
  private static final Pattern labelImagePattern = Pattern.compile("^Label_?Image", Pattern.CASE_INSENSITIVE);

  private VirtualImage macroImage;

  static {

    String realNum  = "[\\d\\.]+";
    // Attribute values may be quoted with double or single quotes, and the opening and closing
    // quotes need not match.
    String escapedDoubleQuote = "[\"']";

    // Captures the integer after Magnification= inside iScan metadata, e.g. Magnification="20"
    // gives 20.
    magnificationPattern = Pattern.compile("iScan.*Magnification=" + escapedDoubleQuote + "(\\d+)"
        + escapedDoubleQuote);

    // Captures the digits and dots after ScanRes=, e.g. ScanRes='0.25' gives 0.25.
    scanResPattern =
    Pattern.compile("iScan.*ScanRes="+escapedDoubleQuote+"("+realNum+")"
        + escapedDoubleQuote);
  }

  @Override
  public void close() throws IOException {
    if ( macroImage != null) {
      macroImage.close();
      macroImage = null;
    }
    super.close();
  }
  
  /**
   * Only directories scored 1 become layers; the label directory (-2) is kept as macroImage, and
   * directories scored 0 are dropped.
   */
  @Override
  protected void registerLayer(TiffLayer tiff,
      TIFFDirectory2GB dir, int dirNum, int dirScale, ParameterBlock params) {
    if ( dirScale == 1 ) {
      super.registerLayer(tiff, dir, dirNum, dirScale, params);
    } else if ( dirScale == -2 ){
      macroImage = new LabelImage(tiff);
    }
  }

  /**
   * Returns 1 for a pyramid level whose description starts with level=, -2 for the label image,
   * and 0 for anything else, including a missing description.
   */
  @Override
  protected int getDirectoryScale(TIFFDirectory2GB dir, int dirNum) {
    // XMP is parsed only while the resolution is still 0.0, so once one directory supplies
    // ScanRes, later ones are not read; a magnification alone does not stop the search.
    if (getResolution() == 0.0) {
      // tag 700: XMP metadata
      TIFFField field = dir.getField(700);
      if ( field != null ) {
        // Decoded with the platform default charset.
        String metaXml =  new String(field.getAsBytes());
        Matcher mag = magnificationPattern.matcher(metaXml);
        if ( mag.find() ) {
          setMagnification(Integer.valueOf(mag.group(1)));
        }
        Matcher res = scanResPattern.matcher(metaXml);
        if ( res.find() ) {
          setResolution(Double.valueOf(res.group(1)));
        }
      }
    }
    // tag 270: image description
    TIFFField field = dir.getField(270);
    if ( field == null ) {
      return 0;
    }
    
    String desc = field.getAsString(0);
    if ( desc != null ) {
      if ( labelImagePattern.matcher(desc).find() ) {
        return -2;
      } else if ( desc.startsWith("level=")) {
        return 1;
      }
    }
    return 0;
  }

  /**
   * Layer i gets the full size divided by 2^i using integer division, and its resolution is the
   * base resolution times the average of the width and height ratios. Example: 40000x30000 at i=2
   * gives 10000x7500 and four times the base resolution. Here i counts layers in layers.values()
   * order.
   */
  @Override
  protected void finishLayers() throws MScopeException, IOException {
    super.finishLayers();
    double resolution = getResolution();
    int thisWidth = getWidth();
    int thisHeight = getHeight();
    
    int i = 0;
    for ( AbstractLayerImage img : layers.values() ) {
      img.setDimensions(thisWidth / (1 << i), thisHeight / (1 << i));
      img.setResolution(resolution * (
          ((double) thisWidth / img.getWidth() + (double) thisHeight / img.getHeight())
        / 2));
      i++;
    }
  }

  /**
   * Serves only MACRO, and only when a label is present; otherwise it throws
   * IllegalArgumentException with no message.
   */
  @Override
  public VirtualImage getSubImage(SubImageType type)
      throws IllegalArgumentException {
    if ( type == SubImageType.MACRO && macroImage != null ) {
      return macroImage;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public Collection<SubImageType> getSubImageTypes() {
    return macroImage != null ? Arrays.asList(SubImageType.MACRO) :
      Collections.<SubImageType>emptyList();
  }

  @Override
  public String getFormatName() throws MScopeException {
    return VirtualImageUtils.ImageType.BIOIMAGENE_TIFF.getFormat();
  }

  @Override
  public String getImageId() throws MScopeException {
    return VirtualImageUtils.ImageType.BIOIMAGENE_TIFF.getManufacturer();
  }

  /**
   * Exposes the label TIFF layer as a one-layer image; if reading its size throws, setDimensions
   * is skipped.
   */
  public static class LabelImage extends AbstractLayeredImage {

    private FullVirtualImage sourceLayer;

    public LabelImage(FullVirtualImage sourceLayer) {
      this.sourceLayer = sourceLayer;
      try {
        setDimensions(sourceLayer.getWidth(), sourceLayer.getHeight());
      } catch (Exception e) {
        // ignored
      }
    }

    @Override
    public String getFormatName() throws MScopeException {
      return VirtualImageUtils.ImageType.BIOIMAGENE_TIFF.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
      return VirtualImageUtils.ImageType.BIOIMAGENE_TIFF.getManufacturer();
    }

    @Override
    public String getName(boolean extended) throws MScopeException, IOException {
      return "Bioimagene Label Image";
    }

    @Override
    public int getLayerCount(int n) {
      return 1;
    }

    /**
     * Only image index 0, layer 0 is valid.
     */
    @Override
    public FullVirtualImage resolveLayer(LevelIndex idx) throws IOException,
        LevelIndexException {
      if ( idx.getImageIndex() != 0 || idx.getLayer() != 0 ) {
        throw new LevelIndexException("Invalid layer number: " + idx);
      }
      return sourceLayer;
    }
  }

  /**
   * Accepts a TIFF when the XMP of its first directory matches magnificationPattern; without XMP
   * there is no match.
   */
  public static final TiffMultiplexer.TiffFormat formatDetector = new TiffMultiplexer.TiffOpener() {
    @Override
    public boolean accepts(Iterable<TIFFDirectory2GB> dirs) {
      TIFFField field = dirs.iterator().next().getField(700);
      if ( field != null ) {
        return magnificationPattern.matcher(new String(field.getAsBytes()))
            .find();
      }
      return false;
    }

    @Override
    protected TiffVirtualImage createImage() {
      return new BioimageneTiffImage();
    }
  };
}
