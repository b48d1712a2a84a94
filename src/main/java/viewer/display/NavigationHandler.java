/*
 * Base for navigation steps that take no value. navigate is final and wraps the subclass's
 * handleNavigation. A HistoryElement is built from the edits before the change and pushed to the
 * sink afterwards, so each call records one entry, even when nothing changed.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

abstract class NavigationHandler
    extends ParameterAction<NavigationParameter> {
  private final HistorySink handler;

  protected NavigationHandler(
      ParameterStore<NavigationParameter> source,
      HistorySink handler) {
    super(source);
    this.handler = handler;
  }

  @Override
  public final void navigate(
      ParameterEditor<NavigationParameter> edits) {
    HistoryElement element = new HistoryElement(edits);
    handleNavigation(edits);
    handler.push(element);
  }

  protected abstract void handleNavigation(
      ParameterEditor<NavigationParameter> edits);
}
