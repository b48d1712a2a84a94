package viewer.display;

import com.quatetix.mscope.common.ActionResult;

/**
 * Keeps derived state parameters up to date with the conditions added to it.
 *
 * @param <P> the parameter family
 */
public interface RelatedParameterListeners<P> {

    /**
     * Adds a condition on the derived parameters; deactivating the result removes it again.
     */
    ActionResult add(ConditionBase<P> condition);
}
