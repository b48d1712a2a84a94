package viewer.display;

/**
 * A field that was read as a rectangular structure
 */
public interface RectangleTag extends TagValue {
}
