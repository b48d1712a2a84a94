/*
 * Picks an image reader for a file from an ordered, changeable list of format matchers and opens
 * the file with it, and adds helpers for little-endian reads, byte conversions and image size
 * checks. findFormat, getFormatName, inspect and isSupportedName walk formatRegistry front to back
 * and stop at the first matcher that accepts the file, so list order settles overlaps. open passes
 * the chosen matcher an ImageOpener, which the reflective loader gives to images that implement
 * ImageSourceCollection so they can open further files through this same registry. formatRegistry
 * is static state shared by every caller; registerFormat appends to it and its Runnable removes
 * the entry.
 */
package com.quatetix.mscope.ems.imaging.virtual.util;

import viewer.display.ZeissImage2;
import viewer.display.FileMatcher;
import viewer.display.FileMatch;
import viewer.display.FileNameMatcher;
import viewer.display.PathPatternMatcher;
import viewer.display.KeyedFactory;
import viewer.display.BacusCwsImage;
import viewer.display.BioViewImage;
import viewer.display.UnsupportedImage;
import viewer.display.ModelPredicate;
import viewer.display.BmpImage;
import viewer.display.GifImage;
import viewer.display.JpegImage;
import viewer.display.MpegVideoImage;
import viewer.display.PngImage;
import viewer.display.IdexxFecalSmearImage;
import viewer.display.IsyntaxImage;
import viewer.display.Jp2kImage;
import viewer.display.LeicaTiffImage;
import viewer.display.MScopeImage;
import viewer.display.WtpImage;
import viewer.display.PffImage;
import viewer.display.SlideImage2;

import com.quatetix.mscope.common.EntryVisitor;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.aperio.AperioVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.DicomFileFilter;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.DicomMetadataScanner;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.DicomNullFilter;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.DicomNopImage;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.DicomImage3;
import com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif.HamamatsuNdpisImage;
import com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif.HamamatsuVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.mikroscan.MikroScanImage;
import com.quatetix.mscope.ems.imaging.virtual.type.motic.MoticImage;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.MScopeJarImage;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.MScopeJarSupport;
import com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets.EtsImage;
import com.quatetix.mscope.ems.imaging.virtual.type.svs.SVSImage;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VSIVirtualImage;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class VirtualImageUtils {

  private static final Logger logger = Logger.getLogger(VirtualImageUtils.class);

  /**
   * Each constant pairs a format string with a manufacturer string; neither is unique, so several
   * constants share a format such as "TIFF" or "PFF", and the format alone cannot tell them apart.
   */
  public enum ImageType {
    AURORA_BOGUS("AURORA BOGUS", "AURORA"),
    AURORA_MSCOPE("AURORA MSCOPE", "AURORA"),
    MSCOPE_JAR("MSCOPE JAR", "AURORA"),
    MSCOPE_DIR("MSCOPE DIR", "AURORA"),
    APERIO_SVS("SVS", "APERIO"),
    APERIO_ACI("ACI", "APERIO"),
    APERIO_TIFF("TIFF", "APERIO"),
    BACUS("BACUS", "BACUS"),
    BIOVIEW("BIOVIEW", "BIOVIEW"),
    BIOIMAGENE_TIFF("TIFF", "ROCHE-VENTANA"),
    OLYMPUS_WTP("WTP", "OLYMPUS"),
    OLYMPUS_PFF("PFF", "OLYMPUS"),
    OLYMPUS_VSI("VSI", "OLYMPUS"),
    OLYMPUS_ETS("ETS", "OLYMPUS"),
    DICOM("DICOM", "DICOM"),
    DICOM_PDP("PDP", "DICOM"),
    LEICA("LEICA", "LEICA"),
    LAYER("LAYER", "UNKNOWN"),
    MOTIC("MOTIC", "MOTIC"),
    ZEISS("ZEISS", "ZEISS"),
    HAMAMATSU("TIFF", "HAMAMATSU"),
    FLAT("FLAT", "UNKNOWN"),
    MPEG("MPEG", "UNKNOWN"),
    JPEG("JPEG", "UNKNOWN"),
    GIF("GIF", "UNKNOWN"),
    BMP("BMP", "UNKNOWN"),
    PNG("PNG", "UNKNOWN"),
    TIFF("TIFF", "UNKNOWN"),
    JPEG2K("JPEG2K", "UNKNOWN"),
    FAKE("FAKE", "UNKNOWN"),
    SLIDEV1("SLIDEV1", "UNKNOWN"),
    PFF("PFF", "MICROBRIGHTFIELD"),
    METASYSTEMS("TIFF", "METASYSTEMS"),
    MIKROSCAN("MIKROSCAN", "MIKROSCAN"),
    IDEXX_FS("IDEXX-FS", "IDEXX-FS"),
    CCITI("CCITI", "CCITI"),
    VIEWSIQ("VIEWSIQ", "VIEWSIQ"),
    PHILIPS("TIFF", "PHILIPS"),
    PHILIPS_ISYNTAX("ISYNTAX", "PHILIPS"),
    HURON_TIFF("TIFF", "HURON"),
    UNSUPPORTED("Unsupported", "UNKNOWN");

    private String manufacturer;
    private String format;

    /**
     * Arguments come as format then manufacturer, the reverse of the field order above.
     */
    private ImageType(String format, String manufacturer) {
      this.format = format;
      this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
      return manufacturer;
    }

    public String getFormat() {
      return format;
    }
  }

  /**
   * Built from format strings, so a format shared by several constants, such as "TIFF", appears
   * more than once; Arrays.asList gives a fixed-size list, so add or remove throws
   * UnsupportedOperationException.
   */
  public static final List<String> supportedFormats = Arrays.asList(
      ImageType.APERIO_ACI.getFormat(),
      ImageType.APERIO_SVS.getFormat(),
      ImageType.APERIO_TIFF.getFormat(),
      ImageType.AURORA_BOGUS.getFormat(),
      ImageType.AURORA_MSCOPE.getFormat(),
      ImageType.BIOIMAGENE_TIFF.getFormat(),
      ImageType.BIOVIEW.getFormat(),
      ImageType.BMP.getFormat(),
      ImageType.DICOM.getFormat(),
      ImageType.DICOM_PDP.getFormat(),
      ImageType.FLAT.getFormat(),
      ImageType.GIF.getFormat(),
      ImageType.HAMAMATSU.getFormat(),
      ImageType.JPEG.getFormat(),
      ImageType.JPEG2K.getFormat(),
      ImageType.LAYER.getFormat(),
      ImageType.LEICA.getFormat(),
      ImageType.MOTIC.getFormat(),
      ImageType.MPEG.getFormat(),
      ImageType.MSCOPE_DIR.getFormat(),
      ImageType.MSCOPE_JAR.getFormat(),
      ImageType.OLYMPUS_ETS.getFormat(),
      ImageType.OLYMPUS_PFF.getFormat(),
      ImageType.OLYMPUS_VSI.getFormat(),
      ImageType.OLYMPUS_WTP.getFormat(),
      ImageType.PHILIPS_ISYNTAX.getFormat(),
      ImageType.PFF.getFormat(),
      ImageType.PNG.getFormat(),
      ImageType.SLIDEV1.getFormat(),
      ImageType.TIFF.getFormat(),
      ImageType.ZEISS.getFormat(),
      ImageType.MIKROSCAN.getFormat(),
      ImageType.IDEXX_FS.getFormat(),
      ImageType.CCITI.getFormat(),
      ImageType.VIEWSIQ.getFormat(),
      ImageType.UNSUPPORTED.getFormat());


  /**
   * Order matters: every lookup takes the first entry that accepts the file, and registerFormat
   * appends, so added formats are tried after all of these. One format may have several entries,
   * e.g. three TIFF entries for .tif, .tiff and .ptif. The ArrayList copy is needed because the
   * Arrays.asList view cannot grow.
   */
  private static final List<FormatMatcher> formatRegistry = new ArrayList<>(
      Arrays.asList(
          new FormatMatcher(ImageType.AURORA_MSCOPE.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.mscope$", MScopeImage.class),
          new FormatMatcher(ImageType.SLIDEV1.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.slide$", SlideImage2.class),
          new FormatMatcher(ImageType.JPEG2K.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.jp2$", Jp2kImage.class),
          new FormatMatcher(ImageType.TIFF.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.tif$", TiffMultiplexer.class),
          new FormatMatcher(ImageType.TIFF.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.tiff$", TiffMultiplexer.class),
          new FormatMatcher(ImageType.TIFF.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.ptif$", TiffMultiplexer.class),
          new FormatMatcher(ImageType.APERIO_SVS.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.svs$", SVSImage.class),
          new FormatMatcher(ImageType.APERIO_ACI.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.aci$", AperioVirtualImage.class),
          new FormatMatcher(ImageType.OLYMPUS_WTP.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.wtp$", WtpImage.class),
          new FormatMatcher(ImageType.OLYMPUS_VSI.getFormat(), VSIVirtualImage.FACTORY,
              ".*\\.vsi$", VSIVirtualImage.class),
          new FormatMatcher(ImageType.OLYMPUS_ETS.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.ets$", EtsImage.class),
          new FormatMatcher(ImageType.PHILIPS_ISYNTAX.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.isyntax$", IsyntaxImage.class),
          new FormatMatcher(ImageType.DICOM.getFormat(), DicomFileFilter.INSTANCE,
              ".*\\.dcmindex$", DicomImage3.class),
          new FormatMatcher(ImageType.DICOM.getFormat(), DicomMetadataScanner.INSTANCE,
              ".*\\.dcm$", DicomImage3.class),
          new FormatMatcher(ImageType.DICOM.getFormat(), DicomNullFilter.INSTANCE,
              ".*\\.dicom$", DicomNopImage.class),
          new FormatMatcher(ImageType.DICOM.getFormat(), DicomNullFilter.INSTANCE,
              ".*\\.dcmmetadata$", DicomNopImage.class),
          new FormatMatcher(ImageType.ZEISS.getFormat(), FileNameMatcher.INSTANCE,
              "^slidedat\\.ini$", ZeissImage2.class),
          new FormatMatcher(ImageType.BACUS.getFormat(), BacusCwsImage.fileMatcher,
              "^FinalScan\\.ini$", BacusCwsImage.class),
          new FormatMatcher(ImageType.MPEG.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.mpeg$", MpegVideoImage.class),
          new FormatMatcher(ImageType.MPEG.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.mpg$", MpegVideoImage.class),
          new FormatMatcher(ImageType.HAMAMATSU.getFormat(),
              HamamatsuNdpisImage.INCLUSION_CHECKER,
              ".*\\.ndpis$", HamamatsuNdpisImage.class),
          new FormatMatcher(ImageType.HAMAMATSU.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.ndpi$", HamamatsuVirtualImage.class),
          new FormatMatcher(ImageType.MOTIC.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.mds$", MoticImage.class),
          new FormatMatcher(ImageType.PFF.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.pff$", PffImage.class),
          new FormatMatcher(ImageType.BIOVIEW.getFormat(), BioViewImage.FILE_MATCHER,
              ".*\\.tsk$", BioViewImage.class),
          new FormatMatcher(ImageType.LEICA.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.scn$", LeicaTiffImage.class),
          new FormatMatcher(ImageType.MIKROSCAN.getFormat(), FileNameMatcher.INSTANCE,
              ".*\\.sws$", MikroScanImage.class),
          new FormatMatcher(ImageType.IDEXX_FS.getFormat(), FileNameMatcher.INSTANCE,
              "^tiles\\.dat$", IdexxFecalSmearImage.class),
          new FormatMatcher(ImageType.CCITI.getFormat(), FileNameMatcher.INSTANCE,
              "^cciti\\.xml$", UnsupportedImage.class),
          new FormatMatcher(ImageType.JPEG.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.jpeg$", JpegImage.class),
          new FormatMatcher(ImageType.JPEG.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.jpg$", JpegImage.class),
          new FormatMatcher(ImageType.GIF.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.gif$", GifImage.class),
          new FormatMatcher(ImageType.BMP.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.bmp$", BmpImage.class),
          new FormatMatcher(ImageType.PNG.getFormat(), PathPatternMatcher.INSTANCE,
              ".*\\.png$", PngImage.class)
      ));

  /**
   * The class goes to the reflective loader, so it needs a no-argument constructor and must
   * produce a VirtualImage.
   */
  public static Runnable registerFormat(String formatName, FileMatcher matcher,
      String namePattern, Class loaderClass) {
    return registerFormat(new FormatMatcher(formatName, matcher, namePattern, loaderClass));
  }

  /**
   * List.remove compares with equals, which FormatMatcher does not override, so the Runnable
   * removes this exact instance, and only its first occurrence if it was added twice.
   */
  public static Runnable registerFormat(final FormatMatcher matcher) {
    formatRegistry.add(matcher);
    return new Runnable() {
      @Override
      public void run() {
        //Unregister the format
        formatRegistry.remove(matcher);
      }
    };
  }

  /**
   * The name match and the validity check both run for each matcher tried, whatever strict is. A
   * result that is matched but invalid is taken when strict is false and skipped when strict is
   * true, so a later matcher may then get the file. Never returns null; no hit throws
   * FormatNotSupportedException.
   */
  private static FormatMatcher findFormat(File file, boolean strict) throws FormatNotSupportedException {
    FormatMatcher match = null;
    for (FormatMatcher matcher : formatRegistry) {
      boolean pathMatch = matcher.matches(file);
      boolean actualMatch = matcher.isValidMatch(file);
      if ((pathMatch && !strict) || (actualMatch && strict)) {
        match = matcher;
        break;
      }
    }
    if (match == null) {
      throw new FormatNotSupportedException("File: " + file.getAbsolutePath() + " not supported");
    }
    return match;
  }

  /**
   * Same non-strict rule as findFormat, but gives null instead of throwing when nothing matches.
   */
  public static String getFormatName(File file) {
    for (FormatMatcher matcher : formatRegistry) {
      if (matcher.matches(file)) {
        return matcher.getFormatName();
      }
    }
    return null;
  }

  public static boolean isSupported(File file) {
    try {
      // findFormat never returns null, so this is true exactly when some matcher reports a match.
      return findFormat(file, false) != null;
    }
    catch (FormatNotSupportedException e) {
      return false;
    }
  }

  /**
   * Checks a file name against the name patterns of the registered formats.
   * @param name the file name
   * @return whether any registered format accepts this file name
   */
  public static boolean isSupportedName(String name) {
    for (FormatMatcher matcher : formatRegistry) {
      if (matcher.matchesName(name)) {
        return true;
      }
    }
    return false;
  }

  public static VirtualImage open(File file, boolean checkPath) throws MScopeException, IOException, FormatNotSupportedException {
    // Non-strict: the first matched format is used, whether or not its match is valid.
    return open(file, checkPath, false);
  }

  public static VirtualImage open(File file, boolean checkPath, boolean strict) throws
      MScopeException,
      IOException, FormatNotSupportedException {
    // The opener keeps the caller's checkPath for nested files and always opens them in strict
    // mode.
    return open(file, checkPath, strict, checkPath ? checkedOpener : uncheckedOpener);
  }

  public static VirtualImage open(File file, boolean checkPath, boolean strict,
      KeyedFactory<File, VirtualImage, VirtualImage> imageBuilder) throws MScopeException,
      IOException, FormatNotSupportedException {
    // The format is looked up first, so an unsupported file throws before the loader is called.
    return findFormat(file, strict).open(file, checkPath, imageBuilder);
  }

  /**
   * Reads four bytes, lowest first; Java evaluates the + operands left to right, so bytes are
   * consumed in file order. The sum is an int, so a top byte of 0x80 or more gives a negative
   * value: bytes 01 00 00 80 give 0x80000001, which is -2147483647.
   */
  public static int readLittleEndianInt(RandomAccessFile file) throws IOException {
    return file.readUnsignedByte() +
        (file.readUnsignedByte() << 8) +
        (file.readUnsignedByte() << 16) +
        (file.readUnsignedByte() << 24);
  }

  /**
   * Uses the buffer's current byte order (big-endian unless changed) and advances its position by
   * four.
   */
  public static int readNativeInt(ByteBuffer buffer) {
    return buffer.getInt();
  }

  /**
   * Same byte order and sign behaviour as the RandomAccessFile version, reading through readByte.
   */
  public static int readLittleEndianInt(BufferedInputStream input) throws IOException {
    return readByte(input) +
        (readByte(input) << 8) +
        (readByte(input) << 16) +
        (readByte(input) << 24);
  }

  /**
   * read returns -1 at end of stream; throwing EOFException keeps a short read from adding -1 into
   * a caller's sum.
   */
  public static int readByte(BufferedInputStream input) throws IOException {
    int readByte = input.read();
    if (readByte < 0) {
      throw new EOFException();
    }
    return readByte;
  }

  /**
   * Each byte is widened to long before shifting, so bit 31 is not a sign bit and the result stays
   * in 0 to 4294967295: bytes 01 00 00 80 give 2147483649.
   */
  public static long readLittleEndianUnsignedInt(RandomAccessFile file) throws IOException {
    return file.readUnsignedByte() +
        ((long) file.readUnsignedByte() << 8) +
        ((long) file.readUnsignedByte() << 16) +
        ((long) file.readUnsignedByte() << 24);
  }

  public static long readUnsignedInt(ByteBuffer buffer) {
    // The mask drops getInt's sign extension: an int of -1 becomes 4294967295.
    return buffer.getInt() & 0xFFFFFFFFL;
  }

  /**
   * The long casts must come before the shifts: an int shift uses only the low five bits of its
   * count, so an int shifted by 32 would not move at all. The top byte still sets the sign of the
   * result.
   */
  public static long readLittleEndianLong(RandomAccessFile file) throws IOException {
    return file.readUnsignedByte() +
        ((long) file.readUnsignedByte() << 8) +
        ((long) file.readUnsignedByte() << 16) +
        ((long) file.readUnsignedByte() << 24) +
        ((long) file.readUnsignedByte() << 32) +
        ((long) file.readUnsignedByte() << 40) +
        ((long) file.readUnsignedByte() << 48) +
        ((long) file.readUnsignedByte() << 56);
  }

  /**
   * The first byte needs no cast because adding it to the long terms widens it.
   */
  public static long readLittleEndianLong(BufferedInputStream input) throws IOException {
    return readByte(input) +
        ((long) readByte(input) << 8) +
        ((long) readByte(input) << 16) +
        ((long) readByte(input) << 24) +
        ((long) readByte(input) << 32) +
        ((long) readByte(input) << 40) +
        ((long) readByte(input) << 48) +
        ((long) readByte(input) << 56);
  }

  public static InspectionResult inspect(File file) {
    // Uses the live static registry, so formats registered later take part.
    return inspect(file, formatRegistry);
  }

  /**
   * Keeps the first result that reports isMatched. If none does, result is the last matcher's
   * unmatched result, and its matched file is still passed on. An empty list leaves result null,
   * giving an unmatched, invalid result with no file and an empty name. valid requires match, so a
   * matched but invalid result gives true and false.
   */
  protected static InspectionResult inspect(File file, List<FormatMatcher> formatRegistry) {
    FileMatch result = null;
    for (FormatMatcher matcher : formatRegistry) {
      result = matcher.match(file);
      if (result.isMatched()) {
        break;
      }
    }
    boolean match = (result != null && result.isMatched());
    boolean valid = (match && result.isValid());
    File matchedFile = result == null ? null : result.getMatchedFile();
    return new InspectionResult(
        file, match, valid, matchedFile, result == null ? "" : result.getName());
  }

  /**
   * The ImageFileInfo test comes first so that && short-circuits before isMScopeJarDirectory
   * casts.
   */
  public static boolean isMScopeJarImage(VirtualImage image) {
    return image instanceof ImageFileInfo && (
        (image instanceof MScopeJarImage) || isMScopeJarDirectory(image));
  }

  /**
   * Casts without checking, so any VirtualImage that is not an ImageFileInfo throws
   * ClassCastException.
   */
  public static boolean isMScopeJarDirectory(VirtualImage image) {
    return MScopeJarSupport.isJarDirectory(((ImageFileInfo)image).getFile());
  }

  /**
   * Same cast precondition; builds a new MScopeJarImage for the converted file instead of changing
   * the image passed in.
   */
  public static VirtualImage toMScopeJarImage(VirtualImage image) {
    File mScopeFile = MScopeJarSupport.toJarFile(((ImageFileInfo)image).getFile());
    return new MScopeJarImage(mScopeFile);
  }

  public static boolean isLargerThan(VirtualImage image, long maxSize)
      throws MScopeException, IOException {
    ImageSize size = image.getPhysicalSlide().getSlideSize();
    // The area is a long because width times height can leave the int range: 50000 by 50000 is
    // 2,500,000,000.
    long area = ((long)size.getWidth()) * size.getHeight();
    // Any format that isBasicFormat rejects gives false however large it is; for TIFF that check
    // may open and close the image.
    return VirtualImageUtils.isBasicFormat(image) && (area > maxSize);
  }

  public static boolean isBasicFormat(VirtualImage image)
      throws MScopeException {
    // Format names are compared ignoring case against the single-raster formats; for TIFF the name
    // alone does not decide, so the image's isFlat answer replaces the flag.
    boolean flag = image.getFormatName().equalsIgnoreCase(ImageType.BMP.getFormat()) ||
        image.getFormatName().equalsIgnoreCase(ImageType.FLAT.getFormat()) ||
        image.getFormatName().equalsIgnoreCase(ImageType.GIF.getFormat()) ||
        image.getFormatName().equalsIgnoreCase(ImageType.JPEG.getFormat()) ||
        image.getFormatName().equalsIgnoreCase(ImageType.PNG.getFormat());
    if (image.getFormatName().equalsIgnoreCase(ImageType.TIFF.getFormat())) {
      // TIFF images must be opened to tell; an image opened here is closed again
      try {
        if (!image.isOpen())
        {
          image.open();
          flag = image.isFlat();
          image.close();
        } else {
          flag = image.isFlat();
        }
      } catch (Exception e) {
        // Any failure, including an MScopeException from open, is wrapped in a new
        // MScopeException.
        throw new MScopeException(e);
      }
    }
    return flag;
  }

  /**
   * Most significant byte first: 0x12345678 gives 0x12, 0x34, 0x56, 0x78. Each byte is masked to
   * 0xFF, so >>> and >> give the same bytes here.
   */
  public static byte[] toBigEndianBytes(int x) {
    byte[] data = new byte[4];
    data[0] = (byte)((x >>> 24) & 0xFF);
    data[1] = (byte)((x >> 16) & 0xFF);
    data[2] = (byte)((x >> 8) & 0xFF);
    data[3] = (byte)(x & 0xFF);
    return data;
  }

  /**
   * Maps an unsigned byte value in 0 to 255 onto -128 to 127: 200 gives -56 and 127 stays 127;
   * other inputs are not range-checked.
   */
  public static int toSignedByte(int x) {
    return (x < 128 ? x : x - 256);
  }

  /**
   * Two shared immutable openers, one for each checkPath setting, so open never builds one per
   * call.
   */
  private static final KeyedFactory<File, VirtualImage, VirtualImage> uncheckedOpener =
      new ImageOpener(false);

  private static final KeyedFactory<File, VirtualImage, VirtualImage> checkedOpener = new ImageOpener(true);

  /**
   * Implements the raw KeyedFactory type, so the Object-typed overrides at the end cast and
   * forward to the typed create and release.
   */
  private static class ImageOpener implements KeyedFactory {

    private final boolean checked;

    private ImageOpener(boolean checked) {this.checked = checked;}

    /**
     * Any failure is logged and null is returned, so callers get null instead of an exception.
     */
    public VirtualImage create(File imageFile) {
      try {
        return VirtualImageUtils.open(imageFile, checked, true);
      } catch (Exception e) {
        logger.error("Could not open image " + imageFile, e);
        return null;
      }
    }

    /**
     * A close failure is logged at info level and swallowed, so release does not pass on an
     * Exception.
     */
    public void release(VirtualImage image) {
      try {
        image.close();
      } catch (Exception e) {
        logger.info("Could not close image " + image, e);
      }
    }

    /**
     * Visiting and predicate tests are rejected with UnsupportedOperationException.
     */
    @Override
    public void visit(EntryVisitor entryVisitor) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean test(ModelPredicate modelPredicate) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void release(Object imageFile) {
      this.release((VirtualImage) imageFile);
    }

    /**
     * A non-File argument throws ClassCastException from the cast.
     */
    @Override
    public Object create(Object inputFile) {
      return this.create((File)inputFile);
    }
  }
}
