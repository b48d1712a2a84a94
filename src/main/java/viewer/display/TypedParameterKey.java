package viewer.display;

/**
 * A parameter key that names the type its values are set with ({@code TM}) beside the type they are read as
 * ({@code T}). A {@link ParameterChangeSet} hands each value set under such a key to its typed
 * {@link ParameterChangeSet#set(TypedParameterKey, Object)}, where a subclass may filter it.
 *
 * @param <T> the type the value is read as
 * @param <TM> the type the value is set with
 * @param <P> the parameter family
 */
public interface TypedParameterKey<T, TM, P> extends ParameterKey<T, P>
{
}
