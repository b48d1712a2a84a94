package viewer.display;

/**
 * A {@link ParameterListener} that hands on only the changes it finds relevant (all, unless
 * {@link #isRelevant} says otherwise).
 *
 * @param <P> the parameter family
 */
public abstract class ParameterListenerAdapter<P> implements ParameterListener<P>
{
    @Override
    public final void parameterChanged(ParameterModel<P> model, ParameterChange<P> change)
    {
        if (isRelevant(change))
        {
            onParameterChanged(model, change);
        }
    }

    /**
     * @return whether {@link #onParameterChanged} is to be called for this change
     */
    protected boolean isRelevant(ParameterChange<P> change)
    {
        return true;
    }

    protected abstract void onParameterChanged(ParameterModel<P> model, ParameterChange<P> change);
}
