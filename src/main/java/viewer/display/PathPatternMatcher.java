/*
 * Tests a regular expression against a file's lower-cased absolute path. Directories are rejected,
 * and on a match the file itself is reported as the matched file.
 */
package viewer.display;

import java.io.File;
import java.util.regex.Pattern;

public class PathPatternMatcher implements FileMatcher {
  public static final FileMatcher INSTANCE = new PathPatternMatcher();
  
  @Override
  public FileMatch findMatch(File file, Pattern pattern, String name) {
    boolean matched = (!file.isDirectory()) && (matches(file.getAbsolutePath().toLowerCase(), pattern));
    
    return new FileMatch(file, matched, matched, matched ? file : null, name);
  }
  
  @Override
  public boolean matches(String path, Pattern pattern) {
    // A leading dot is added when missing, so "/data/x.ini" is tested as "./data/x.ini". A path
    // that already starts with a dot is tested unchanged.
    if (!path.startsWith(".")) {
      path = "." + path;
    }
    return pattern.matcher(path).find();
  }
}
