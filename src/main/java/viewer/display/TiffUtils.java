/*
 * Helpers over JAI TIFF structures. One method walks the chain of image file directories in a
 * stream, and another finds the first directory that lacks a given tag. The typed getters read the
 * first value of a field as an Integer or a Double. They return null, or a caller-supplied
 * default, when the field is absent, empty or of a type they do not handle.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiSource;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class TiffUtils {
  private static final Logger log = Logger.getLogger(TiffUtils.class);
  
  /**
   * Reads every directory by following the next-IFD offsets until one is 0. The first directory is
   * read by index 0 and later ones by absolute offset. Each is wrapped in a VsiSource, in file
   * order.
   */
  public static VsiSource[] readDirectories(SeekableStream stream) throws IOException {
    List<VsiSource> directories = new LinkedList<VsiSource>();
    long offset = 0L;
    TIFFDirectory directory;
    do {
      if (offset == 0L) {
        directory = new TIFFDirectory(stream, 0);
      } else {
        directory = new TIFFDirectory(stream, offset, 0);
      }
      offset = directory.getNextIFDOffset();
      directories.add(new VsiSource(directory));
    } while (offset != 0L);
    VsiSource[] result = new VsiSource[directories.size()];
    directories.toArray(result);
    return result;
  }
  
  /**
   * Returns the position of the first directory with no field for tag 33560. It also returns 0
   * when every directory has that tag, so 0 means either "the first one lacks it" or "none lacks
   * it".
   */
  public static int findFirstWithoutTag(SeekableStream stream) throws IOException {
    VsiSource[] sources = readDirectories(stream);
    int i = 0;
    for (VsiSource source : sources) {
      if (source.getDirectory().getField(33560) == null) {
        return i;
      }
      i++;
    }
    return 0;
  }
  
  /**
   * Only the field's first value is read. The case labels are TIFF field type codes.
   */
  public static Integer getIntField(TIFFDirectory2GB dir, int tag) {
    TIFFField field = dir.getField(tag);
    
    if ((field == null) || (field.getCount() == 0)) {
      if (log.isDebugEnabled()) {
        log.debug("Empty field for tag " + tag + ", cannot convert to int");
      }
      return null;
    }
    try {
      switch (field.getType()) {
        // BYTE is unsigned, so a stored 0xFF gives 255.
        case 1:
          return field.getAsBytes()[0] & 0xFF;
        case 2:
          return (int) field.getAsChars()[0];
        case 3:
          return (int) field.getAsChars()[0];
        case 8:
          return (int) field.getAsShorts()[0];
        case 9:
          return field.getAsInt(0);
        case 4:
          return (int) field.getAsLong(0);
        // SBYTE keeps its sign, so the same stored 0xFF gives -1.
        case 6:
          return (int) field.getAsBytes()[0];
      }
      if (log.isDebugEnabled()) {
        log.debug("Unknown field type " + field.getType() + ", cannot convert to int");
      }
      return null;
    } catch (ClassCastException e) {
      if (log.isDebugEnabled()) {
        log.debug("Class cast exception while trying to convert field of type " + field.getType() + " to int", e);
      }
    }
    return null;
  }
  
  /**
   * Same lookup as the nullable form, but defaultValue is used whenever that form gives null.
   */
  public static int getIntField(TIFFDirectory2GB dir, int tag, int defaultValue) {
    Integer value = getIntField(dir, tag);
    
    return value != null ? value.intValue() : defaultValue;
  }
  
  /**
   * Only rational and floating-point types are handled here. Integer-typed fields give null, even
   * though getIntField could read them.
   */
  public static Double getDoubleField(TIFFDirectory2GB dir, int tag) {
    TIFFField field = dir.getField(tag);
    
    if ((field == null) || (field.getCount() == 0)) {
      if (log.isDebugEnabled()) {
        log.debug("Empty field for tag " + tag + ", cannot convert to double");
      }
      return null;
    }
    switch (field.getType()) {
      // SRATIONAL is numerator over denominator, so -3/4 gives -0.75. A zero denominator yields
      // null instead of infinity or NaN.
      case 10:
        int[] encodedValue = field.getAsSRational(0);
        if (encodedValue[1] != 0) {
          return Double.valueOf((double) encodedValue[0] / encodedValue[1]);
        }
        return null;
      case 11:
        return (double) field.getAsFloat(0);
      case 12:
        return field.getAsDouble(0);
      // RATIONAL parts are unsigned and held as longs, so 72/1 gives 72.0. A zero denominator
      // again yields null.
      case 5:
        long[] encodedValue2 = field.getAsRational(0);
        if (encodedValue2[1] != 0) {
          return Double.valueOf((double) encodedValue2[0] / encodedValue2[1]);
        }
        return null;
    }
    if (log.isDebugEnabled()) {
      log.debug("Unknown field type " + field.getType() + ", cannot convert to double");
    }
    return null;
  }
  
  /**
   * Same lookup as the nullable form, but defaultValue is used whenever that form gives null.
   */
  public static double getDoubleField(TIFFDirectory2GB dir, int tag, double defaultValue) {
    Double value = getDoubleField(dir, tag);
    
    return value != null ? value.doubleValue() : defaultValue;
  }
}
