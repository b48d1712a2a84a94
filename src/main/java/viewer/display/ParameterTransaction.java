package viewer.display;

/**
 * A set of parameter changes applied at once: the store runs {@link #apply} with an editor, then commits the
 * changes and tells its listeners of them in one {@link ParameterChange}. An exception thrown by {@link #apply}
 * discards all the changes.
 *
 * @param <P> the parameter family
 */
public interface ParameterTransaction<P>
{
    void apply(ParameterEditor<P> editor);
}
