package viewer.display;

/**
 * Decides for each item (an annotation, for example) a value such as whether it is shown, and tells its listeners
 * when its decisions change.
 *
 * @param <T> the type of the items
 * @param <R> the type of the decision
 */
public interface Filter<T, R> {

    /**
     * @return the decision for the item
     */
    R isVisible(T source);

    void addListener(ChangeListener3<Filter<T, R>> listener);

    void removeListener(ChangeListener3<Filter<T, R>> listener);

    /**
     * Provides the same filter to every display.
     *
     * @param <T> the type of the items
     */
    class Constant<T> implements ValueProviderFactory<Filter<T, Boolean>, ValueProvider<Filter<T, Boolean>>> {

        private final Filter<T, Boolean> filter;

        public Constant(Filter<T, Boolean> filter) {
            this.filter = filter;
        }

        @Override
        public ValueProvider<Filter<T, Boolean>> create() {
            return new ValueProvider<Filter<T, Boolean>>(filter);
        }
    }
}
