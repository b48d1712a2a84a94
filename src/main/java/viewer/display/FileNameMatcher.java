/*
 * Tests a regular expression against lower-cased file names. For a directory it checks the direct
 * children; otherwise it checks the file's own name. The result is wrapped in a FileMatch.
 */
package viewer.display;

import java.io.File;
import java.util.regex.Pattern;

public class FileNameMatcher implements FileMatcher {
  public static final FileMatcher INSTANCE = new FileNameMatcher();
  
  @Override
  public FileMatch findMatch(File file, Pattern pattern, String name) {
    File match = null;
    File[] files = file.listFiles();
    
    if ((file.isDirectory()) && (files != null)) {
      // There is no early exit, so when several children match, the last one in listFiles order
      // wins. Subdirectories are not searched.
      for (File f : files) {
        if (pattern.matcher(f.getName().toLowerCase()).find()) {
          match = f;
        }
      }
    } else if (pattern.matcher(file.getName().toLowerCase()).find()) {
      match = file;
    }
    return new FileMatch(file, match != null, match != null, match, name);
  }
  
  @Override
  public boolean matches(String path, Pattern pattern) {
    return false;
  }
}
