/*
 * Implemented by sources that can re-request their current output on demand.
 */
package viewer.display;

public interface Refreshable {

  void refresh();
}
