package viewer.display;

/**
 * A point of the view plane, in view pixels.
 */
public interface ViewPointBase {

    double getX();

    double getY();
}
