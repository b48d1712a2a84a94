package viewer.display;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.execution.ResultConverter;

/**
 * Asks the members of a chain in turn for the result of an input and returns the first result given (not null).
 * A member that fails is logged and the next one is asked.
 *
 * @param <I> the type of the input
 * @param <T> the type of the result
 * @param <C> the type of the members of the chain
 */
public class SingleResultTask<I, T, C extends ResultConverter<I, T>> {

    private static final Logger LOG = Logger.getLogger(SingleResultTask.class);

    private final Iterable<? extends C> chain;
    private final T defaultResult;

    /**
     * @param chain         the members, asked in their order
     * @param defaultResult the result when no member gives one
     */
    public SingleResultTask(Iterable<? extends C> chain, T defaultResult) {
        this.chain = chain;
        this.defaultResult = defaultResult;
    }

    /**
     * @return the first result of the members for the input, or the default result
     */
    public T execute(I input) {
        for (C member : chain) {
            try {
                T result = member.convert(input);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                LOG.warn(member + " failed, asking the next one", e);
            }
        }
        return defaultResult;
    }
}
