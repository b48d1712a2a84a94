package viewer.display;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple action of an action set: creates its task through an {@link ActionFactoryProvider} and runs it when
 * every attached {@link ActionModifier} allows it.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionBase<A> extends ConditionalAction<A> implements Action2 {

    private static final Logger LOG = Logger.getLogger(ActionBase.class);

    private final ActionFactoryProvider factory;

    public ActionBase(ActionContext<A> context, ActionFactoryProvider factory, ActionModifier... modifiers) {
        super(context, modifiers);
        this.factory = factory;
    }

    /**
     * @return the first modifier followed by the others, as one array of modifiers
     */
    protected static ActionModifier[] combine(ActionModifier first, ActionModifier... others) {
        List<ActionModifier> all = new ArrayList<ActionModifier>(others.length + 1);
        all.add(first);
        all.addAll(Arrays.asList(others));
        return all.toArray(new ActionModifier[all.size()]);
    }

    /**
     * Runs the task of the action, named after the action, whether enabled or not.
     */
    @Override
    public void run() throws Exception {
        factory.createAction(String.valueOf(getContext().getAction())).run();
    }

    @Override
    public void perform(String source) {
        if (!isEnabled(source)) {
            return;
        }
        try {
            factory.createAction(source).run();
        } catch (Exception e) {
            LOG.error("Action " + this + " failed", e);
        }
    }
}
