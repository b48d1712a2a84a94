package viewer.display;

import com.quatetix.mscope.common.ActionResult;

/**
 * The value of a property in each context (a display, a frame, ...): a context binds its value, and the value
 * of a context is resolved from the bindings.
 *
 * @param <K> the type of the contexts
 * @param <V> the type of the values
 */
public interface ObservableMap<K, V> {

    /**
     * Binds the value to the context; deactivating the result undoes the binding.
     */
    ActionResult bind(K context, V value);

    /**
     * @return the value of the context
     */
    V resolve(K context);
}
