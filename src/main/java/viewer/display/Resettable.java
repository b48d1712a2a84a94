package viewer.display;

/**
 * Something that can be put back to its initial state (such as the draft of a new annotation).
 */
public interface Resettable {

    void reset();
}
