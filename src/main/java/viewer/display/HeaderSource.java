/*
 * Looks up a response header by name, which ConnectionHeaders reads from an HttpURLConnection.
 */
package viewer.display;

public interface HeaderSource {
  String getHeader(String key);
}
