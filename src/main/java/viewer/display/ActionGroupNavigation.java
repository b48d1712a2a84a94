/*
 * Builds a history-stepping action. When run, it pops the newest entry from one History, restores
 * that entry's layer, center and rotation, and pushes an element built from the replaced edits
 * onto the other History. A guard keeps the action enabled only while the popped-from History can
 * go back, and it re-fires its state whenever that History changes. NavigationActions builds two
 * of these with the histories swapped, so each backward step feeds the forward history and each
 * forward step feeds the backward one.
 */
package viewer.display;

import viewer.display.ActionContext;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

class ActionGroupNavigation
    extends ActionBase<NavigationAction> {
  ActionGroupNavigation(
      ActionContext<NavigationAction> action,
      StateSource<NavigationParameter> source,
      History first,
      History second,
      ActionModifier... modifiers) {
    super(action,
        new SelectionNavigation(source, first, second),
        combine(
            new SelectionGuard(first),
            modifiers));
  }

  /**
   * Restores a popped entry; previous is the History it pops from and next is the one that
   * receives the reversal.
   */
  private static class SelectionNavigation
      extends ParameterAction<NavigationParameter> {
    private final History previous;
    private final History next;

    private SelectionNavigation(
        StateSource<NavigationParameter> source,
        History previous,
        History next) {
      super(source);
      this.previous = previous;
      this.next = next;
    }

    @Override
    public void navigate(
        ParameterEditor<NavigationParameter> edits) {
      // Popping EMPTY means there is nothing to restore, so the edits stay untouched and next
      // receives nothing.
      HistoryElement element = previous.pop();
      if (element != HistoryElement.EMPTY) {
        // Built from the edits before the three sets below overwrite them, so it describes the
        // position being left.
        HistoryElement reverse = new HistoryElement(edits);
        edits.set(
            NavigationParameter.VIRTUAL_LAYER_PARAMETER,
            element.getVirtualLayer());
        edits.set(
            NavigationParameter.CENTER_PARAMETER,
            element.getCenter());
        edits.set(
            NavigationParameter.ROTATION_PARAMETER,
            element.getRotation());

        next.push(reverse);
      }
    }
  }

  /**
   * Enables the action only while the watched History can go back, and reports every History
   * change as a state change.
   */
  private static class SelectionGuard
      extends ActionStateBase {
    private final History history;

    private SelectionGuard(
        History history) {
      this.history = history;
      // Field initializers run before this constructor body, so historyListener is already set
      // here even though it is declared further down.
      history.addListener(historyListener);
    }

    @Override
    public void destroy() {
      try {
        history.removeListener(historyListener);
        // Nulled after removal so the guard stops holding the anonymous listener once destroyed.
        historyListener = null;
      } finally {
        super.destroy();
      }
    }

    @Override
    protected boolean isEnabled(
          ActionContext ctx,
          String id) {
      // Both ctx and id are ignored, so every context sees the same answer.
      return history.canGoBack();
    }

    private ChangeListener3<History>
      historyListener =
        new ChangeListener3<History>() {
          @Override
          public void onChange(History changed) {
            // Notifies state listeners so that isEnabled is evaluated again after each History
            // change.
            fireStateChanged();
          }
        };
  }
}
