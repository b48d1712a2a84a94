package viewer.display;

/**
 * A cache of the parameter models bound to the presentations of the slides (the trace of each slide ...): the
 * first user of a presentation gets a new model with the default values, later users share it, and the model is
 * dropped when the last user gives it back. A subclass may preset the values of each new model in
 * {@link #createEntry}.
 *
 * @param <P> the parameter family
 */
public class ParameterBindingFactory<P>
    extends AbstractCache<AnnotationLayer, BindingModel<P>, ParameterModel<P>, StateSource<P>>
{
    private final ParameterSet<P> parameters;

    public ParameterBindingFactory(ParameterSet<P> parameters)
    {
        this.parameters = parameters;
    }

    @Override
    public CacheReference<AnnotationLayer, BindingModel<P>, ParameterModel<P>, StateSource<P>> createEntry(
        AnnotationLayer key)
    {
        return new Entry<P>(key, new Model<P>(parameters));
    }

    @Override
    protected boolean isSameModel(ParameterModel<P> model, BindingModel<P> value)
    {
        return model == value;
    }

    /**
     * The model shared by the users of one presentation.
     */
    private static final class Model<P> extends StateValue<P> implements BindingModel<P>
    {
        private Model(ParameterSet<P> parameters)
        {
            super(parameters);
        }
    }

    /**
     * The entry of one presentation: hands its model itself to the users.
     */
    private static final class Entry<P>
        implements CacheReference<AnnotationLayer, BindingModel<P>, ParameterModel<P>, StateSource<P>>
    {
        private final AnnotationLayer key;
        private final Model<P> model;

        private Entry(AnnotationLayer key, Model<P> model)
        {
            this.key = key;
            this.model = model;
        }

        @Override
        public AnnotationLayer getKey()
        {
            return key;
        }

        @Override
        public BindingModel<P> getModel()
        {
            return model;
        }

        @Override
        public StateSource<P> getState()
        {
            return model;
        }

        @Override
        public boolean isActive()
        {
            return false;
        }

        @Override
        public boolean hasTileMatching(ModelPredicate<? super StateSource<P>> predicate)
        {
            return predicate.accepts(model);
        }

        @Override
        public void destroy()
        {
            model.destroy();
        }
    }
}
