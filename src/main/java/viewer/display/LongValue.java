package viewer.display;

/**
 * An integer value of a VSI field (stored as char, short, int or long, signed or not).
 */
class LongValue implements TagValue {

    private final long value;

    LongValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongValue && ((LongValue) o).value == value;
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }
}
