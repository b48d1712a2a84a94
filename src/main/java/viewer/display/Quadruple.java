package viewer.display;

/**
 * Four values kept together; quadruples with equal values are equal.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 * @param <C> the type of the third value
 * @param <D> the type of the fourth value
 */
public class Quadruple<A, B, C, D> {

    public final A first;
    public final B second;
    public final C third;
    public final D fourth;

    public Quadruple(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Quadruple)) {
            return false;
        }
        Quadruple<?, ?, ?, ?> that = (Quadruple<?, ?, ?, ?>) other;
        return equal(first, that.first) && equal(second, that.second) && equal(third, that.third)
            && equal(fourth, that.fourth);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = first == null ? 0 : first.hashCode();
        h = 31 * h + (second == null ? 0 : second.hashCode());
        h = 31 * h + (third == null ? 0 : third.hashCode());
        return 31 * h + (fourth == null ? 0 : fourth.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ", " + fourth + ")";
    }
}
