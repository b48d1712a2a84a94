/*
 * Base for navigation steps driven by a value. wrap turns each value into a ParameterTransaction
 * whose apply builds a HistoryElement from the edits first. It then lets the subclass's apply
 * change them, and pushes the element to the HistorySink last. The element is therefore created
 * before the subclass changes anything, and one entry is pushed per transaction.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

abstract class ValueNavigation<T>
  extends ValueParameterAction<T, NavigationParameter> {
  private final HistorySink handler;

  protected ValueNavigation(
      ParameterStore<NavigationParameter> source,
      HistorySink handler) {
    super(source);
    this.handler = handler;
  }

  @Override
  protected final ParameterTransaction<NavigationParameter> wrap(T value) {
    return new ParameterTransaction<NavigationParameter>() {
      @Override
      public void apply(ParameterEditor<NavigationParameter> edits) {
        // Must come before the subclass call so that the element is built from the edits as they
        // were before this step.
        HistoryElement element = new HistoryElement(edits);
        ValueNavigation.this.apply(value, edits);
        handler.push(element);
      }
    };
  }

  protected abstract void apply(
      T value,
      ParameterEditor<NavigationParameter> edits);
}
