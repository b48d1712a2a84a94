package viewer.display;

import com.quatetix.mscope.emapiclient.jpip.JpipRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

/**
 * Runs the requests of a JPIP session one after the other on a thread of its own, under the protocol settings of
 * the session. Only the newest request waiting is sent: a view that moved on makes the older ones useless.
 */
public class JpipSessionManager implements JpipDispatcher {

    private static final Logger LOG = Logger.getLogger(JpipSessionManager.class);

    private final ProtocolSettings settings;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "jpip-session");
            thread.setDaemon(true);
            return thread;
        }
    });

    private JpipSession session;
    private JpipRequest waiting;

    public JpipSessionManager(ProtocolSettings settings) {
        this.settings = settings;
    }

    /**
     * @param session the session whose requests are run
     */
    public synchronized void setSession(JpipSession session) {
        this.session = session;
    }

    ProtocolSettings getSettings() {
        return settings;
    }

    @Override
    public void dispatch(JpipRequest request) {
        synchronized (this) {
            if (worker.isShutdown()) {
                return;
            }
            boolean queued = waiting != null;
            waiting = request;
            if (queued) {
                return;
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JpipRequest next;
                JpipSession target;
                synchronized (JpipSessionManager.this) {
                    next = waiting;
                    waiting = null;
                    target = session;
                }
                if (next != null && target != null) {
                    try {
                        target.execute(next);
                    } catch (RuntimeException e) {
                        LOG.error("JPIP request failed: " + next, e);
                    }
                }
            }
        });
    }

    /**
     * Drops the waiting request and stops the thread; requests dispatched later are ignored.
     */
    public synchronized void shutdown() {
        waiting = null;
        worker.shutdownNow();
    }
}
