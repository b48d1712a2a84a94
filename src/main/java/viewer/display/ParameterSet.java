package viewer.display;

/**
 * The keys of the parameters of a parameter family; a parameter store holds one value per key.
 *
 * @param <P> the parameter family
 */
public interface ParameterSet<P> extends Iterable<ParameterKey<?, P>>
{
}
