/*
 * Generic value navigation that writes each incoming value directly into one fixed parameter key.
 * The store and history sink are passed on to ValueNavigation.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

class KeyedNavigation<T> extends ValueNavigation<T>
{
  KeyedNavigation(final ParameterKey<T, NavigationParameter> key,
                  final ParameterStore<NavigationParameter> parameters,
                  final HistorySink historySink)
  {
    super(parameters, historySink);
    this.key = key;
  }

  @Override
  protected void apply(final T value, final ParameterEditor<NavigationParameter> editor)
  {
    editor.set(key, value);
  }

  private final ParameterKey<T, NavigationParameter> key;
}
