package viewer.display;

/**
 * Holds the plain parameter key of {@link ParameterKeys}, made of its parameter and its default value.
 */
public final class DefaultParameterKeys {

    private DefaultParameterKeys() {
    }

    /**
     * A parameter key with a default value.
     *
     * @param <V> the type of the value
     * @param <P> the parameter family
     */
    public static class Entry<V, P> extends ParameterKeyImpl<V, P> {
        public Entry(P parameter, V defaultValue) {
            super(parameter, defaultValue);
        }
    }
}
