package viewer.display;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.execution.ResultConverter;

/**
 * Asks every member of a chain for the result of an input and combines the results given (not null) with a
 * {@link Reducer}, starting from an identity value. A member that fails is logged and left out.
 *
 * @param <I> the type of the input
 * @param <T> the type of the result
 * @param <C> the type of the members of the chain
 */
public class ReducingTask<I, T, C extends ResultConverter<I, T>> {

    private static final Logger LOG = Logger.getLogger(ReducingTask.class);

    private final Iterable<? extends C> chain;
    private final Reducer<T> reducer;
    private final T identity;

    /**
     * @param chain    the members
     * @param reducer  combines the result so far with the next one
     * @param identity the result when no member gives one
     */
    public ReducingTask(Iterable<? extends C> chain, Reducer<T> reducer, T identity) {
        this.chain = chain;
        this.reducer = reducer;
        this.identity = identity;
    }

    /**
     * @return the combination of all results of the members for the input
     */
    public T execute(I input) {
        T result = identity;
        for (C member : chain) {
            try {
                T next = member.convert(input);
                if (next != null) {
                    result = reducer.reduce(result, next);
                }
            } catch (Exception e) {
                LOG.warn(member + " failed, its result is left out", e);
            }
        }
        return result;
    }
}
