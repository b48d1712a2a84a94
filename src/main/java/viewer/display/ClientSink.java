package viewer.display;

/**
 * The channel of a collaboration session that the clients (the synchronised features of a display) register with;
 * it sends their state under its channel name.
 */
public interface ClientSink extends ListenerState<SlideItem> {

    /**
     * @return the name of the channel the state of the clients is sent on
     */
    String getChannelName();

    /**
     * Attaches a listener that is told when the state of a client has changed.
     */
    void attachListener(Object listener);
}
