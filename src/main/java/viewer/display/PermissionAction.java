package viewer.display;

/**
 * A condition read from a permission parameter of a model (the permissions granted on a slide ...): a subclass
 * decides from {@link #stateSource} whether an action is allowed, and the listeners are told whenever the
 * permission parameter changes.
 *
 * @param <P> the parameters of the model
 */
public abstract class PermissionAction<P> extends ActionStateBase {

    /** The model holding the permissions. */
    protected final StateSource<P> stateSource;

    private final ParameterKey<?, P> permissions;

    private final ParameterListener<P> permissionListener = new ParameterListener<P>() {
        @Override
        @SuppressWarnings("unchecked")
        public void parameterChanged(ParameterModel<P> model, ParameterChange<P> change) {
            if (change.contains(permissions)) {
                fireStateChanged();
            }
        }
    };

    public PermissionAction(StateSource<P> stateSource, ParameterKey<?, P> permissions) {
        this.stateSource = stateSource;
        this.permissions = permissions;
        stateSource.addListener(permissionListener);
    }

    /**
     * @return whether the permissions in {@link #stateSource} allow the action for that source
     */
    @Override
    protected abstract boolean isEnabled(ActionContext<?> context, String source);

    @Override
    public void destroy() {
        stateSource.removeListener(permissionListener);
        super.destroy();
    }
}
