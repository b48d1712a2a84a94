package viewer.display;

/**
 * Holds the key of a float parameter that takes values within a range.
 */
public final class FloatParameterSpec {

    private FloatParameterSpec() {
    }

    /**
     * The key of a float parameter with its default value and the range of its values.
     *
     * @param <P> the parameter family
     */
    public static class Entry<P> extends ParameterKeyImpl<Float, P> {

        private final float minimum;
        private final float maximum;

        /**
         * @throws IllegalArgumentException when the range is empty or does not hold the default value
         */
        public Entry(P parameter, Float defaultValue, Float minimum, Float maximum) {
            super(parameter, defaultValue);
            if (minimum > maximum || defaultValue < minimum || defaultValue > maximum) {
                throw new IllegalArgumentException("Default value " + defaultValue + " of " + parameter
                        + " is outside [" + minimum + ", " + maximum + "]");
            }
            this.minimum = minimum;
            this.maximum = maximum;
        }

        @Override
        public String toString() {
            return super.toString() + "[" + minimum + ", " + maximum + "]";
        }
    }
}
