package viewer.display;

/**
 * A floating point value of a VSI field (stored as float or double).
 */
class DoubleValue implements TagValue {

    private final double value;

    DoubleValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleValue && Double.compare(((DoubleValue) o).value, value) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ (bits >>> 32));
    }
}
