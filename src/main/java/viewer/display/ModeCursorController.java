/*
 * Tracks a current MediaOrigin mode and performs the offset between the old and new mode on an
 * ImageSize action group. setModeWithCursor starts a mode with a move cursor and focus. setMode
 * reports each move relative to the previous mode. resetMode clears the cursor and ends the mode.
 * Both setters ignore ORIGIN.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.awt.Cursor;

import javax.swing.JComponent;

public class ModeCursorController
{
  public ModeCursorController(final ActionGroup<ImageSize> actionSink)
  {
    this.actionSink = actionSink;
  }

  public void setModeWithCursor(final MediaOrigin mode, final JComponent component)
  {
    if(mode == MediaOrigin.ORIGIN)
    {
      return;
    }
    if(component != null)
    {
      component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      component.requestFocus();
    }
    this.mode = mode;
  }

  public void resetMode(final JComponent component)
  {
    if(component != null)
    {
      component.setCursor(null);
      component.requestFocus();
    }
    mode = null;
  }

  public void setMode(final MediaOrigin mode)
  {
    if(mode == MediaOrigin.ORIGIN)
    {
      return;
    }
    // No offset is sent for the first mode after a reset, because there is no previous mode.
    if(this.mode != null)
      actionSink.perform(this.mode.offsetFrom(mode), "user");
    this.mode = mode;
  }

  private MediaOrigin mode;
  private final ActionGroup<ImageSize> actionSink;
}
