package viewer.display;

import org.apache.log4j.Logger;

/**
 * A value action of an action set: creates its task for the value through an {@link ActionFactory} and runs it
 * when every attached {@link ActionModifier} allows it.
 *
 * @param <T> the type of the action value
 * @param <A> the enum of the actions of a component
 */
public class GenericActionGroup<T, A> extends ActionEntry<A> {

    private static final Logger LOG = Logger.getLogger(GenericActionGroup.class);

    private final ActionFactory<T> factory;
    private final ActionModifier[] modifiers;

    public GenericActionGroup(GenericActionContext<T, A> context, ActionFactory<T> factory,
                              ActionModifier... modifiers) {
        super(context);
        this.factory = factory;
        this.modifiers = modifiers.clone();
    }

    /**
     * @param source who asks for the action
     * @return whether every modifier lets the action be performed for that source
     */
    public boolean isEnabled(String source) {
        for (ActionModifier modifier : modifiers) {
            if (!modifier.allows(getContext(), source)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Performs the action with a value if it is enabled for the source; a failure is logged.
     */
    public void perform(T value, String source) {
        if (!isEnabled(source)) {
            return;
        }
        try {
            factory.createAction(value, source).run();
        } catch (Exception e) {
            LOG.error("Action " + this + " failed for " + value, e);
        }
    }
}
