package viewer.display;

/**
 * Value of a given VSI field in the binary file (scalar or list).
 */
public interface TagValue extends TagNode {
}
