package viewer.display;

/**
 * An action condition that follows an observable flag: the actions may be performed while the flag is true.
 */
public class BooleanModifier extends ActionStateBase {

    private final ObservableValue<Boolean> flag;

    private final ValueListener<Boolean> flagListener = new ValueListener<Boolean>() {
        @Override
        public void valueChanged(ObservableValue<Boolean> source, Boolean newValue) {
            fireStateChanged();
        }
    };

    public BooleanModifier(ObservableValue<Boolean> flag) {
        this.flag = flag;
        flag.addListener(flagListener);
    }

    @Override
    public boolean isEnabled() {
        return Boolean.TRUE.equals(flag.getValue());
    }

    @Override
    public void destroy() {
        try {
            flag.removeListener(flagListener);
        } finally {
            super.destroy();
        }
    }
}
