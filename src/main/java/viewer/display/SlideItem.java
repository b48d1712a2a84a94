package viewer.display;

/**
 * A participant of the collaboration that shares a piece of the slide state: it is known by its key, gives its
 * state as data, applies the data received from the others, and tells its listeners (passing itself) when its
 * state changed.
 */
public interface SlideItem {

    /**
     * @return the key under which the data is exchanged
     */
    String getKey();

    /**
     * @return the current state, encoded
     */
    byte[] getData();

    /**
     * Applies data received from another participant.
     *
     * @param data the encoded state
     * @param source who sent it
     */
    void apply(byte[] data, String source);

    void addChangeListener(ChangeListener3<? super SlideItem> listener);

    void removeChangeListener(ChangeListener3<? super SlideItem> listener);
}
