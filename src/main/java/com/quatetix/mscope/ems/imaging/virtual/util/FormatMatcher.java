/*
 * Ties one format name, a compiled name pattern, a FileMatcher that decides whether a file belongs
 * to the format, and an ImageLoader that builds the image. match, matches and isValidMatch all
 * pass the pattern and format name to the FileMatcher, and open hands the file to the loader. When
 * a class is given instead of a loader, ReflectiveLoader creates the image by reflection, gives it
 * its file and factory, and opens it only when asked.
 */
package com.quatetix.mscope.ems.imaging.virtual.util;

import viewer.display.FileMatcher;
import viewer.display.FileMatch;
import viewer.display.KeyedFactory;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.ImageSourceCollection;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

class FormatMatcher {

  private static final Logger logger = Logger.getLogger(FormatMatcher.class);

  private final String formatName;
  private final ImageLoader loader;
  private final Pattern namePattern;
  private final FileMatcher matcher;

  public FormatMatcher(String formatName, FileMatcher matcher, String namePattern,
      ImageLoader loader) {
    this.formatName = formatName;
    this.matcher = matcher;
    this.loader = loader;
    // The pattern is compiled once here, so a malformed regex fails at construction with
    // PatternSyntaxException rather than at the first match.
    this.namePattern = Pattern.compile(namePattern);
  }

  public FormatMatcher(
      String formatName, FileMatcher matcher, String namePattern, Class imageType) {
    this(formatName, matcher, namePattern, new ReflectiveLoader(imageType));
  }

  public String getFormatName() {
    return formatName;
  }

  /**
   * matches and isValidMatch each run a full findMatch, so asking for both flags does the work
   * twice.
   */
  public boolean matches(File file) {
    return match(file).isMatched();
  }

  public boolean isValidMatch(File file) {
    return match(file).isValid();
  }

  public boolean matchesName(String fileName) {
    return matcher.matches(fileName, namePattern);
  }

  /**
   * A runtime failure is logged at debug level with the file's path and rethrown unchanged, so
   * callers still see the original exception.
   */
  public FileMatch match(File file) {
    try {
      return matcher.findMatch(file, namePattern, formatName);
    } catch (RuntimeException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Error matching: \"" + file.getAbsolutePath() + "\"");
      }
      throw e;
    }
  }

  public VirtualImage open(
      File file, boolean checkPath, KeyedFactory<File, VirtualImage, VirtualImage> imageBuilder)
      throws MScopeException, IOException {
    return loader.load(file, checkPath, imageBuilder);
  }

  private static class ReflectiveLoader implements ImageLoader {
    private final Class imageClass;

    private ReflectiveLoader(Class imageClass) {
      this.imageClass = imageClass;
    }

    @Override
    public VirtualImage load(
        File file, boolean checkPath, KeyedFactory<File, VirtualImage, VirtualImage> imageBuilder)
        throws MScopeException, IOException {
      VirtualImage rv;
      try {
        // newInstance needs an accessible no-argument constructor; any failure, including a class
        // that is not a VirtualImage, becomes an MScopeException.
        rv = (VirtualImage)imageClass.newInstance();
      } catch (Exception e) {
        throw new MScopeException(e);
      }

      // The file and factory are set before open so that open can use them.
      if (rv instanceof ImageFileInfo) {
        ((ImageFileInfo) rv).setFile(file);
      }
      if (rv instanceof ImageSourceCollection) {
        ((ImageSourceCollection) rv).setImageFactory(imageBuilder);
      }

      // With checkPath false the image is returned unopened and the file need not exist.
      if (checkPath) {
        if (!file.exists()) {
          throw new FileNotFoundException("The file for this media does not exist: [Path=" +
              file.getAbsolutePath() + "]");
        }
        rv.open();
      }
      return rv;
    }
  }
}
