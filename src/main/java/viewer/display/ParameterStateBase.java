package viewer.display;

import java.util.Collections;
import java.util.Map;

/**
 * State parameters whose changes pass through a {@link ParameterStateView} that the subclass supplies (to hold
 * back, fold or clamp values) before they are committed. Each transaction, whether given to {@link #update} or
 * to the view, goes that way; {@link #applyChanges} commits values as they are, and tells the listeners once.
 *
 * @param <P> the parameter family
 */
public abstract class ParameterStateBase<P> extends ParameterSource<P> implements ParameterTarget<P>
{
    protected ParameterStateBase(ParameterSet<P> parameters)
    {
        super(parameters);
    }

    /**
     * @return the view that takes the changes of this state
     */
    protected abstract ParameterStateView<P> getStateView();

    /**
     * Runs the transaction through the view of this state.
     */
    @Override
    public void update(ParameterTransaction<P> transaction)
    {
        getStateView().edit(transaction);
    }

    /**
     * Commits the given values as they are, in one change.
     */
    protected void applyChanges(final Map<ParameterKey<?, P>, Object> changes)
    {
        super.update(new ParameterTransaction<P>()
        {
            @Override
            @SuppressWarnings("unchecked")
            public void apply(ParameterEditor<P> editor)
            {
                for (Map.Entry<ParameterKey<?, P>, Object> change : changes.entrySet())
                {
                    editor.set((ParameterKey<Object, P>) change.getKey(), change.getValue());
                }
            }
        });
    }

    /**
     * @return a reader of the committed value of the parameter
     */
    protected <V> ParameterAccessor<V, P> accessor(ParameterKey<? extends V, P> key)
    {
        return new Accessor<V>(key);
    }

    /**
     * @return a reader of the committed value of the parameter that also sets it at once, bypassing the view
     */
    protected <T> WritableParameterAccessor<T, T, P> writable(ParameterKey<T, P> key)
    {
        return new Accessor<T>(key);
    }

    private class Accessor<T> implements WritableParameterAccessor<T, T, P>
    {
        private final ParameterKey<? extends T, P> key;

        private Accessor(ParameterKey<? extends T, P> key)
        {
            this.key = key;
        }

        @Override
        public T getValue()
        {
            return get(key);
        }

        @Override
        public boolean isSet()
        {
            return ParameterStateBase.this.isSet(key);
        }

        @Override
        public void setValue(T value)
        {
            applyChanges(Collections.<ParameterKey<?, P>, Object>singletonMap(key, value));
        }
    }
}
