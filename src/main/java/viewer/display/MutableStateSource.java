package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * State parameters owned by a model, which releases them when it is destroyed.
 *
 * @param <P> the parameter family
 */
public interface MutableStateSource<P> extends StateSource<P>, Destroyable {
}
