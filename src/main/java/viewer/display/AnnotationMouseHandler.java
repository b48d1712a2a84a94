/*
 * Declares the five mouse callbacks that a display with annotations passes on: press, drag,
 * release, move and hover. Each gets the display state, the held modifier keys and the Swing
 * source component, and returns a boolean result.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * Handler of mouse events on a display that contains annotations.
 */
public interface AnnotationMouseHandler {
  /**
   * Only press carries a click count, so double-clicks can be told apart here.
   */
  boolean onMousePress(ImageDisplayMouseListener.Button button, int clickCount, DisplayState displayState, ModifierSet modifiers, JComponent component);
  boolean onMouseDrag(ImageDisplayMouseListener.Button button, DisplayState displayState, ModifierSet modifiers, JComponent component);
  boolean onMouseRelease(ImageDisplayMouseListener.Button button, DisplayState displayState, ModifierSet modifiers, JComponent component);
  boolean onMouseMove(ImageDisplayMouseListener.Button button, DisplayState displayState, ModifierSet modifiers, JComponent component);
  /**
   * Hover has no button parameter, unlike the four other callbacks.
   */
  boolean onMouseHover(DisplayState displayState, ModifierSet modifiers, JComponent component);
}
