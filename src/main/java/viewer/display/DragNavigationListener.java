/*
 * Turns mouse drags on an image display into location actions. createDragHandler registers a
 * NavigationMouseListener with the display context and returns the context's ActionResult to the
 * caller. Each accepted drag and each release performs the location under the pointer on
 * locationSink, tagged "user". destroy has nothing to release, since the only state is the final
 * sink reference.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

public class DragNavigationListener implements Destroyable
{
  public DragNavigationListener(final ActionGroup<RelativeLocation> locationSink)
  {
    this.locationSink = locationSink;
  }

  @Override
  public void destroy()
  {
  }

  public ActionResult createDragHandler(final NamedDisplayContext context)
  {
    return context.addImageMouseListener(new NavigationMouseListener());
  }

  private class NavigationMouseListener extends ShapeTool
  {
    @Override
    public boolean mousePressed(final ImageDisplayMouseListener.Button button,
                           final DisplayState positionState,
                           final ModifierSet modifiers,
                           final JComponent source)
    {
      // Returns true so the press counts as handled, but nothing is sent until the pointer moves
      // or is released.
      return true;
    }

    @Override
    public boolean mouseDragged(final ImageDisplayMouseListener.Button button,
                          final DisplayState positionState,
                          final ModifierSet modifiers,
                          final ImageDisplayMouseListener.MotionOrigin origin,
                          final JComponent source)
    {
      // Only motion whose origin is MOUSE over a non-empty display is sent on. Other motion, or
      // the EMPTY state, is declined with false.
      if(origin != ImageDisplayMouseListener.MotionOrigin.MOUSE || positionState == DisplayState.EMPTY)
        return false;
      locationSink.perform(positionState.getLocation(), "user");
      return true;
    }

    @Override
    public boolean mouseReleased(final ImageDisplayMouseListener.Button button,
                             final DisplayState positionState,
                             final ModifierSet modifiers,
                             final JComponent source)
    {
      // The release sends the final location once more, without the origin and EMPTY checks that
      // drags go through.
      locationSink.perform(positionState.getLocation(), "user");
      return true;
    }

    @Override
    public String getName()
    {
      return "navigation";
    }
  }

  /**
   * Receives every location this listener produces, always with the source tag "user".
   */
  private final ActionGroup<RelativeLocation> locationSink;
}
