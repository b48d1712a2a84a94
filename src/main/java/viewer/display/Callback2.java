/*
 * An action that takes no arguments, with NO_OP as a do-nothing instance.
 */
package viewer.display;

public interface Callback2 {
  void run();

  Callback2 NO_OP = new Callback2() {
    @Override
    public void run() {
    }
  };
}
