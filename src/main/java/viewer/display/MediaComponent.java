package viewer.display;

/**
 * The media list of the directory scanner: the media shown and the selection among them.
 */
public interface MediaComponent {

    /**
     * @return the media shown
     */
    MediaModel getModel();

    /**
     * @return the selection of media
     */
    AppContext getSelection();
}
