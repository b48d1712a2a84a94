package viewer.display;

/**
 * A condition that follows a flag: the actions it is attached to are enabled while the flag is true.
 */
public class EnabledModifier extends ActionStateBase {

    private final ObservableValue<Boolean> enabled;

    private final ChangeListener4<ObservableValue<Boolean>, Boolean> flagListener =
        new ChangeListener4<ObservableValue<Boolean>, Boolean>() {
            @Override
            public void changed(ObservableValue<Boolean> source, Boolean value) {
                fireStateChanged();
            }
        };

    public EnabledModifier(ObservableValue<Boolean> enabled) {
        this.enabled = enabled;
        enabled.addListener(flagListener);
    }

    @Override
    public boolean isEnabled() {
        return Boolean.TRUE.equals(enabled.getValue());
    }

    @Override
    public void destroy() {
        enabled.removeListener(flagListener);
        super.destroy();
    }
}
