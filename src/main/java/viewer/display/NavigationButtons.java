/*
 * Builds a page's navigation controls from one ActionLookup of NavigationAction. createButtons
 * adds four repeating toolbar actions, named north, west, south and east. createInputBindings
 * binds the arrow keys and creates the side-button, anchor and hot-edge layers. Each method
 * collects what it registers, either in a CompositeSubscription or in a DummyContainer, and
 * returns the collection as a single ActionResult to the caller.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.DummyContainer;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.buttons.ButtonProvider;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBarListener;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.planar.anchor.AnchorNavigation;
import com.quatetix.mscope.viewer.component.navigation.planar.hotedges.HotEdgesLayer;
import com.quatetix.mscope.viewer.component.navigation.planar.sidebuttons.SideButtonFactory;

import java.util.Timer;

import static com.quatetix.mscope.viewer.component.navigation.NavigationAction.DOWN_ACTION;
import static com.quatetix.mscope.viewer.component.navigation.NavigationAction.LEFT_ACTION;
import static com.quatetix.mscope.viewer.component.navigation.NavigationAction.RIGHT_ACTION;
import static com.quatetix.mscope.viewer.component.navigation.NavigationAction.CANVAS_CENTER_BY_ACTION;
import static com.quatetix.mscope.viewer.component.navigation.NavigationAction.UP_ACTION;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static javax.swing.KeyStroke.getKeyStroke;

public class NavigationButtons implements ButtonProvider
{
  public NavigationButtons(final ActionLookup<NavigationAction> lookup)
  {
    actions = lookup;
  }

  @Override
  public ActionResult createButtons(final ToolBarListener listener)
  {
    // All four directions use the same two timing values of 500. The names line up so that north
    // is UP, west is LEFT, south is DOWN and east is RIGHT.
    return new ActionResult.CompositeSubscription(
      listener.addRepeatingAction("north", actions.lookup(UP_ACTION), 500, 500),
      listener.addRepeatingAction("west", actions.lookup(LEFT_ACTION), 500, 500),
      listener.addRepeatingAction("south", actions.lookup(DOWN_ACTION), 500, 500),
      listener.addRepeatingAction("east", actions.lookup(RIGHT_ACTION), 500, 500)
    );
  }

  public ActionResult createInputBindings(final Page page,
                                          final ActionModifier navigationMode,
                                          final Timer animationTimer)
  {
    final DummyContainer buttonHolder = new DummyContainer();

    // A raw ActionGroup that the anchor navigation and the hot-edge layer share, instead of the
    // four direction actions.
    final ActionGroup rotateGroup = actions.lookup(CANVAS_CENTER_BY_ACTION);
    final SideButtonFactory sideButtonFactory = new SideButtonFactory(actions);
    // The animation timer is shared by the anchor navigation and the hot edges. navigationMode
    // reaches only the anchor navigation.
    final AnchorNavigation anchorNavigation =
      buttonHolder.register(new AnchorNavigation(rotateGroup, navigationMode, animationTimer));
    final HotEdgesLayer hotEdgesBorders =
      new HotEdgesLayer(rotateGroup, animationTimer);

    /* navigation bindings for keys */
    buttonHolder.register(page.bindKey(getKeyStroke(VK_LEFT, 0), actions.lookup(LEFT_ACTION)));
    // Each arrow key is bound twice, once plain and once with Shift held, and both bindings go to
    // the same action, so Shift does not change the result.
    buttonHolder.register(page.bindKey(getKeyStroke(VK_LEFT, SHIFT_DOWN_MASK), actions.lookup(LEFT_ACTION)));
    buttonHolder.register(page.bindKey(getKeyStroke(VK_RIGHT, 0), actions.lookup(RIGHT_ACTION)));
    buttonHolder.register(page.bindKey(getKeyStroke(VK_RIGHT, SHIFT_DOWN_MASK), actions.lookup(RIGHT_ACTION)));
    buttonHolder.register(page.bindKey(getKeyStroke(VK_UP, 0), actions.lookup(UP_ACTION)));
    buttonHolder.register(page.bindKey(getKeyStroke(VK_UP, SHIFT_DOWN_MASK), actions.lookup(UP_ACTION)));
    buttonHolder.register(page.bindKey(getKeyStroke(VK_DOWN, 0), actions.lookup(DOWN_ACTION)));
    buttonHolder.register(page.bindKey(getKeyStroke(VK_DOWN, SHIFT_DOWN_MASK), actions.lookup(DOWN_ACTION)));

    /* create layer for side buttons */
    buttonHolder.register(sideButtonFactory.createSideButtons(page));

    /* create layer for anchor buttons */
    buttonHolder.register(anchorNavigation.createLayer(page));

    /* create layer for hot edges borders */
    buttonHolder.register(hotEdgesBorders.createLayer(page));

    // The container holds every key binding and layer registered above, so the caller gets them
    // back as a single result.
    return buttonHolder;
  }

  /**
   * The single source of actions for both the toolbar buttons and the page input bindings.
   */
  private final ActionLookup<NavigationAction> actions;
}
