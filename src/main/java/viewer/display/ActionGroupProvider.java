package viewer.display;

/**
 * The actions that each view of a component holds: a view starts with the declared actions of the component
 * (which are disabled) until the component binds the actions of that view.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionGroupProvider<A> implements ValueProviderFactory<ActionSet<A>, ValueProvider<ActionSet<A>>> {

    private final ActionSet<A> declaration;

    /**
     * @param declaration the actions the component offers (an {@link ActionSet} of {@link ActionEntry}s)
     */
    public ActionGroupProvider(ActionSet<A> declaration) {
        this.declaration = declaration;
    }

    @Override
    public ValueProvider<ActionSet<A>> create() {
        return new ValueProvider<ActionSet<A>>(declaration);
    }
}
