package viewer.display;

/**
 * Thrown by a builder when a part that the object needs has not been set (for example a value missing from the
 * XML document being parsed).
 */
public class IncompleteDataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IncompleteDataException(String message) {
        super(message);
    }
}
