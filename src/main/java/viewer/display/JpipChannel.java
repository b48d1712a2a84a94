package viewer.display;

import com.quatetix.mscope.emapiclient.jpip.JpipClient;
import com.quatetix.mscope.emapiclient.jpip.bin.DataBin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channel between a JPIP session and its client: the data-bins of the answers go to the client, and every
 * event of the session is passed on to the listeners of the channel.
 */
public class JpipChannel implements RequestListener {

    private final JpipClient client;
    private final List<RequestListener> listeners = new CopyOnWriteArrayList<RequestListener>();

    public JpipChannel(JpipClient client) {
        this.client = client;
    }

    public void addListener(RequestListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RequestListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onStart(Request request) {
        for (RequestListener listener : listeners) {
            listener.onStart(request);
        }
    }

    @Override
    public void onBin(DataBin bin, Request request) {
        client.addBin(bin);
        for (RequestListener listener : listeners) {
            listener.onBin(bin, request);
        }
    }

    @Override
    public void onStatus(int statusCode, String reason, Request request) {
        for (RequestListener listener : listeners) {
            listener.onStatus(statusCode, reason, request);
        }
    }

    @Override
    public void onFinish(Request request) {
        for (RequestListener listener : listeners) {
            listener.onFinish(request);
        }
    }

    @Override
    public void onCancel(Request request) {
        for (RequestListener listener : listeners) {
            listener.onCancel(request);
        }
    }
}
