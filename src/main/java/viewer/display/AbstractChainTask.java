package viewer.display;

import com.quatetix.mscope.common.execution.ResultConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A callback run over the plugins of a chain: one step per plugin, in the order of the chain, each giving the
 * result of the callback for its plugin. The steps are taken by a {@link SingleResultTask} or a
 * {@link ReducingTask}.
 *
 * @param <T> the type of the results
 * @param <P> the type of the plugins
 */
public abstract class AbstractChainTask<T, P> implements Iterable<ResultConverter<Object, T>> {

    private final Callback<T, P> callback;
    private final Iterable<? extends P> plugins;

    protected AbstractChainTask(Callback<T, P> callback, Iterable<? extends P> plugins) {
        this.callback = callback;
        this.plugins = plugins;
    }

    /**
     * @return the steps, one per plugin of the chain as it is now
     */
    @Override
    public Iterator<ResultConverter<Object, T>> iterator() {
        List<ResultConverter<Object, T>> steps = new ArrayList<ResultConverter<Object, T>>();
        synchronized (plugins) {
            for (final P plugin : plugins) {
                steps.add(new ResultConverter<Object, T>() {
                    @Override
                    public T convert(Object input) throws Exception {
                        return callback.apply(plugin);
                    }

                    @Override
                    public String toString() {
                        return String.valueOf(plugin);
                    }
                });
            }
        }
        return steps.iterator();
    }
}
