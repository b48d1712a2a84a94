package viewer.display;

/**
 * A request sent to the image server for an image position.
 */
public interface Request {

    /**
     * @return the position the request was made for
     */
    RequestedImagePosition getSource();
}
