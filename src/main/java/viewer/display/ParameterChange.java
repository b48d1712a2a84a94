package viewer.display;

/**
 * The parameters changed by one committed transaction.
 *
 * @param <P> the parameter family
 */
public interface ParameterChange<P>
{
    /**
     * @return whether any of the given parameters changed
     */
    boolean contains(ParameterKey<?, P>... keys);
}
