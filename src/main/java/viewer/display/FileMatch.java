/*
 * Holds the result of one file match: the file examined, the file found in it or as it, a name
 * passed through from the caller, and separate matched and valid flags.
 */
package viewer.display;

import java.io.File;

public class FileMatch {
  private final String name;
  private File file = null;
  private boolean matched = false;
  private boolean valid = false;
  private File matchedFile = null;
  
  /**
   * Both matchers in this package pass the same value for isMatch and isValid, and pass a null
   * match when nothing was found.
   */
  public FileMatch(File file, boolean isMatch, boolean isValid, File match, String name) {
    this.file = file;
    this.matched = isMatch;
    this.valid = isValid;
    this.matchedFile = match;
    this.name = name;
  }
  
  public boolean isMatched() {
    return this.matched;
  }
  
  public boolean isValid() {
    return this.valid;
  }
  
  public File getMatchedFile() {
    return this.matchedFile;
  }
  
  public File getFile() {
    return this.file;
  }
  
  public String getName() {
    return this.name;
  }
}
