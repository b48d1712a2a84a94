package viewer.display;

/**
 * A component of a volume or field, could be either a subordinate volume or a field.
 */
public interface TagNode {
}
