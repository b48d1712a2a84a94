package viewer.display;

/**
 * Creates the task of a value action that changes parameters: the task applies, in one transaction of the model,
 * the changes that the subclass derives from the value.
 *
 * @param <T> the type of the action value
 * @param <P> the parameter family
 */
public abstract class ValueParameterAction<T, P> implements ActionFactory<T> {

    private final ParameterModel<P> model;

    protected ValueParameterAction(ParameterModel<P> model) {
        this.model = model;
    }

    /**
     * @return the changes to make for the value
     */
    protected abstract ParameterTransaction<P> wrap(T value);

    @Override
    public Action2 createAction(final T value, String actionName) {
        return new Action2() {
            @Override
            public void run() {
                model.update(wrap(value));
            }
        };
    }
}
