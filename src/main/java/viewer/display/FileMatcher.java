/*
 * Contract for finding a matching file under a path and for testing a path string against a
 * regular expression.
 */
package viewer.display;

import java.io.File;
import java.util.regex.Pattern;

public abstract interface FileMatcher {
  public abstract FileMatch findMatch(File paramFile, Pattern paramPattern, String paramString);
  
  public abstract boolean matches(String paramString, Pattern paramPattern);
}
