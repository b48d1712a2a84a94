package viewer.display;

/**
 * A pair of double values of a VSI field (for example a 2D position or a pixel size).
 */
class DoublePairValue implements TagValue {

    private final double first;
    private final double second;

    DoublePairValue(double first, double second) {
        this.first = first;
        this.second = second;
    }

    public double getFirst() {
        return first;
    }

    public double getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DoublePairValue)) {
            return false;
        }
        DoublePairValue that = (DoublePairValue) o;
        return Double.compare(that.first, first) == 0 && Double.compare(that.second, second) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(first) * 31 + Double.doubleToLongBits(second);
        return (int) (bits ^ (bits >>> 32));
    }
}
