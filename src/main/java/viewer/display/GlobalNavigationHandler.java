/*
 * Action that pans the view with panByViewport in one fixed Direction, and that is enabled only
 * while canMoveInDirection allows that move. The constructor gives ActionBase a
 * DirectionalNavigation to do the panning. It also subscribes to both the navigation and global
 * parameter models, so that any change calls refresh. Both the pan and the enabled check flip the
 * direction when INVERT_DIRECTION is set, so they always test and move the same way.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.Direction;
import com.quatetix.mscope.viewer.component.navigation.GlobalNavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.canMoveInDirection;
import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.panByViewport;

class GlobalNavigationHandler extends ActionBase<NavigationAction>
{
  GlobalNavigationHandler(final ActionContext<NavigationAction> context,
                          final Direction direction,
                          final ParameterStore<NavigationParameter> parameters,
                          final ParameterModel<GlobalNavigationParameter> globalParameters,
                          final HistorySink historySink,
                          final ActionModifier... modifiers)
  {
    super(context, new DirectionalNavigation(direction, parameters, globalParameters, historySink), modifiers);
    this.direction = direction;
    this.parameters = parameters;
    this.globalParameters = globalParameters;
    // The listener fields are already non-null here, because Java runs field initializers after
    // the super call and before the rest of the constructor body.
    parameters.addListener(listener);
    globalParameters.addListener(globalListener);
  }

  @Override
  public void destroy()
  {
    try
    {
      // Removal sits in try so that super.destroy still runs if a removal throws. Nulling the
      // fields drops the anonymous listeners, which hold a reference to this handler.
      globalParameters.removeListener(globalListener);
      globalListener = null;
      parameters.removeListener(listener);
      listener = null;
    }
    finally
    {
      super.destroy();
    }
  }

  @Override
  public boolean isEnabled(final String category)
  {
    // For example, with INVERT_DIRECTION true, a handler built for direction d tests d.inverted().
    // The base class's enablement is consulted only when canMoveInDirection returns true.
    return canMoveInDirection(globalParameters.get(GlobalNavigationParameter.INVERT_DIRECTION) ? direction.inverted() : direction, parameters) && super.isEnabled(category);
  }

  /**
   * Pan step handed to ActionBase. It reads INVERT_DIRECTION on every call, so a change takes
   * effect on the next navigation without rebuilding the handler.
   */
  private static class DirectionalNavigation extends NavigationHandler
  {
    private final Direction direction;
    private final ParameterModel<GlobalNavigationParameter> globalParameters;

    private DirectionalNavigation(final Direction direction,
                          final ParameterStore<NavigationParameter> parameters,
                          final ParameterModel<GlobalNavigationParameter> globalParameters,
                          final HistorySink historySink)
    {
      super(parameters, historySink);
      this.direction = direction;
      this.globalParameters = globalParameters;
    }

    @Override
    protected void handleNavigation(final ParameterEditor<NavigationParameter> parameters)
    {
      panByViewport(globalParameters.get(GlobalNavigationParameter.INVERT_DIRECTION) ? direction.inverted() : direction, parameters);
    }
  }

  private final Direction direction;
  private final ParameterModel<NavigationParameter> parameters;
  private final ParameterModel<GlobalNavigationParameter> globalParameters;

  /**
   * Not final so that destroy can release it. A change to any global parameter triggers refresh,
   * not only a change to INVERT_DIRECTION.
   */
  private ParameterListener<GlobalNavigationParameter> globalListener = new ParameterListener<GlobalNavigationParameter>()
  {
    @Override
    public void parameterChanged(final ParameterModel<GlobalNavigationParameter> source, final ParameterChange<GlobalNavigationParameter> change)
    {
      refresh();
    }
  };
  private ParameterListener<NavigationParameter> listener = new ParameterListener<NavigationParameter>()
  {
    @Override
    public void parameterChanged(final ParameterModel<NavigationParameter> source,
                         final ParameterChange<NavigationParameter> change)
    {
      refresh();
    }
  };
}
