package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.emapiclient.jpip.JpipClient;
import com.quatetix.mscope.emapiclient.jpip.JpipRequest;
import com.quatetix.mscope.emapiclient.jpip.bin.DataBin;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * A JPIP session with the image server (ISO/IEC 15444-9 over HTTP): each request asks for a region of a resolution
 * ({@code fsiz}, {@code roff}, {@code rsiz}) as a JPP-stream of at most the bytes of the protocol settings
 * ({@code len}); the first one opens a channel ({@code cnew=http}) that the later ones name ({@code cid}). The
 * messages of the answers are read into data-bins and told, with the start, the status and the end of each request,
 * to the listeners of the session.
 */
public class JpipSession {

    private static final Logger LOG = Logger.getLogger(JpipSession.class);

    /** The JPP-stream message that ends the answer to a request. */
    private static final int END_OF_RESPONSE = 0;

    private final JpipSessionManager manager;
    private final ServerUrl server;
    private final List<RequestListener> listeners = new CopyOnWriteArrayList<RequestListener>();

    private volatile String channelId;
    private volatile boolean running;

    /**
     * @param client the client whose data the session fetches (its channel keeps the data-bins)
     */
    public JpipSession(JpipSessionManager manager, ServerUrl server, JpipClient client) {
        this.manager = manager;
        this.server = server;
    }

    public void addListener(RequestListener listener) {
        listeners.add(listener);
    }

    public JpipDispatcher getDispatcher() {
        return manager;
    }

    /**
     * Lets the requests through from now on.
     */
    public void start() {
        running = true;
    }

    /**
     * Ends the session: requests waiting are dropped, later ones are not sent.
     */
    public void stop() {
        running = false;
        manager.shutdown();
    }

    /**
     * Sends a request and reads its answer (on the thread of the session manager).
     */
    void execute(JpipRequest request) {
        if (!running) {
            return;
        }
        Request exchange = new Exchange(request);
        for (RequestListener listener : listeners) {
            listener.onStart(exchange);
        }
        ProtocolSettings settings = manager.getSettings();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) requestUrl(request, settings).openConnection();
            connection.setConnectTimeout(settings.getTimeoutMillis());
            connection.setReadTimeout(settings.getTimeoutMillis());
            int status = connection.getResponseCode();
            for (RequestListener listener : listeners) {
                listener.onStatus(status, connection.getResponseMessage(), exchange);
            }
            if (status == HttpURLConnection.HTTP_OK) {
                readChannel(connection.getHeaderField("JPIP-cnew"));
                InputStream in = new BufferedInputStream(connection.getInputStream());
                try {
                    readMessages(in, exchange);
                } finally {
                    in.close();
                }
            }
            for (RequestListener listener : listeners) {
                listener.onFinish(exchange);
            }
        } catch (IOException e) {
            LOG.warn("JPIP request failed: " + request, e);
            for (RequestListener listener : listeners) {
                listener.onCancel(exchange);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private URL requestUrl(JpipRequest request, ProtocolSettings settings) throws IOException {
        ImageSize full = request.getLayer().getLayerSize();
        MediaScale region = request.getMediaSource();
        String base = server.getUrl().toExternalForm();
        StringBuilder url = new StringBuilder(base).append(base.indexOf('?') < 0 ? '?' : '&');
        url.append("fsiz=").append(full.getWidth()).append(',').append(full.getHeight());
        url.append("&roff=").append(region.getX()).append(',').append(region.getY());
        url.append("&rsiz=").append(region.getWidth()).append(',').append(region.getHeight());
        url.append("&len=").append(settings.getMaxResponseBytes());
        url.append("&type=jpp-stream");
        String channel = channelId;
        if (channel == null) {
            url.append("&cnew=http");
        } else {
            url.append("&cid=").append(channel);
        }
        return new URL(url.toString());
    }

    /**
     * Takes the channel id of a {@code JPIP-cnew} header ({@code cid=...,path=...,transport=http}).
     */
    private void readChannel(String header) {
        if (header == null) {
            return;
        }
        for (String part : header.split(",")) {
            String field = part.trim();
            if (field.startsWith("cid=")) {
                channelId = field.substring(4);
            }
        }
    }

    /**
     * Reads the JPP-stream messages up to the end of the response (or of the stream) and tells each data-bin.
     */
    private void readMessages(InputStream in, Request exchange) throws IOException {
        int binClass = 0;
        long codestream = 0;
        while (running) {
            int first = in.read();
            if (first < 0) {
                return;
            }
            if (first == END_OF_RESPONSE) {
                int reason = readByte(in);
                skip(in, readVbas(in, 0));
                LOG.debug("JPIP response ended, reason " + reason);
                return;
            }
            int indicator = (first >> 5) & 0x3;
            boolean last = (first & 0x10) != 0;
            long binId = first & 0x0F;
            if ((first & 0x80) != 0) {
                binId = readVbas(in, binId);
            }
            if (indicator == 0) {
                throw new IOException("Invalid JPP-stream message header " + first);
            }
            if (indicator >= 2) {
                binClass = (int) readVbas(in, 0);
            }
            if (indicator == 3) {
                codestream = readVbas(in, 0);
            }
            long offset = readVbas(in, 0);
            int length = (int) readVbas(in, 0);
            if ((binClass & 1) != 0) {
                readVbas(in, 0);
            }
            byte[] data = new byte[length];
            readFully(in, data);
            DataBin bin = new DataBin(binClass, codestream, binId, offset, data, last);
            for (RequestListener listener : listeners) {
                listener.onBin(bin, exchange);
            }
        }
    }

    /**
     * Reads a variable-length number (7 bits a byte, high bit: more bytes follow), going on from the bits already
     * read.
     */
    private static long readVbas(InputStream in, long value) throws IOException {
        long result = value;
        int b;
        do {
            b = readByte(in);
            result = (result << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return result;
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("JPP-stream ended within a message");
        }
        return b;
    }

    private static void readFully(InputStream in, byte[] data) throws IOException {
        int done = 0;
        while (done < data.length) {
            int n = in.read(data, done, data.length - done);
            if (n < 0) {
                throw new EOFException("JPP-stream ended within a message body");
            }
            done += n;
        }
    }

    private static void skip(InputStream in, long count) throws IOException {
        for (long i = 0; i < count; i++) {
            readByte(in);
        }
    }

    /**
     * One request sent in the session.
     */
    private static final class Exchange implements Request {

        private final JpipRequest source;

        private Exchange(JpipRequest source) {
            this.source = source;
        }

        @Override
        public RequestedImagePosition getSource() {
            return source;
        }

        @Override
        public String toString() {
            return String.valueOf(source);
        }
    }
}
