package viewer.display;

/**
 * Creates the task of a toggle action: the task flips a boolean state parameter (shows or hides an overlay, a
 * grid, a map ...).
 *
 * @param <P> the parameter family
 */
public class StateCondition<P> implements ActionFactoryProvider {

    private final ParameterKey<Boolean, P> key;
    private final ParameterModel<P> model;

    public StateCondition(ParameterKey<Boolean, P> key, ParameterModel<P> model) {
        this.key = key;
        this.model = model;
    }

    @Override
    public Action2 createAction(String actionName) {
        return new Action2() {
            @Override
            public void run() {
                model.update(new ParameterTransaction<P>() {
                    @Override
                    public void apply(ParameterEditor<P> editor) {
                        editor.set(key, !Boolean.TRUE.equals(editor.get(key)));
                    }
                });
            }
        };
    }
}
