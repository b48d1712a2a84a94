package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import org.apache.log4j.Logger;

/**
 * A value action of an action set: creates its task for the value through an {@link ActionFactory} and runs it
 * when every attached {@link ActionModifier} allows it.
 *
 * @param <T> the type of the action value
 * @param <A> the enum of the actions of a component
 */
public class GenericActionGroup<T, A> extends ConditionalAction<A> implements ActionGroup<T> {

    private static final Logger LOG = Logger.getLogger(GenericActionGroup.class);

    private final ActionFactory<T> factory;

    public GenericActionGroup(GenericActionContext<T, A> context, ActionFactory<T> factory,
                              ActionModifier... modifiers) {
        super(context, modifiers);
        this.factory = factory;
    }

    /**
     * Performs the action with a value if it is enabled for the source; a failure is logged.
     */
    @Override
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
