package com.quatetix.mscope.viewer;

import com.quatetix.mscope.commonviewer.log.SlideViewerLogConfig;
import com.quatetix.mscope.viewer.lifecycle.LifecycleFactory;
import com.quatetix.mscope.viewer.lifecycle.Translator;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycle;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Starts the viewer without a browser, doing the part of the applet's host and no more.
 * <ul>
 * <li>{@code ViewerLauncher name=value ...}: puts {@link Viewer2Applet} in a frame, with an {@link AppletStub} whose
 * parameters are the {@code name=value} pairs of the command line (names without regard to case, as in an applet
 * tag), and calls {@code init()} and {@code start()}; closing the frame calls {@code stop()} and
 * {@code destroy()}.</li>
 * <li>{@code ViewerLauncher --local name=value ...}: hosts the local viewer ({@link LifecycleFactory#create(boolean)}
 * with {@code true}: welcome page, directory scanner) in a frame the same way, the pairs being its parameters.</li>
 * </ul>
 */
public final class ViewerLauncher {

    private static final Logger LOG = Logger.getLogger(ViewerLauncher.class);

    private static final String TITLE = "mScope Viewer";
    private static final Dimension SIZE = new Dimension(1280, 900);

    private ViewerLauncher() {
    }

    public static void main(String[] args) throws Exception {
        SlideViewerLogConfig.getInstance().logToFile();
        boolean local = args.length > 0 && "--local".equals(args[0]);
        Map<String, String> parameters = parseParameters(local ? Arrays.copyOfRange(args, 1, args.length) : args);
        if (local) {
            startLocal(parameters);
        } else {
            startApplet(parameters);
        }
    }

    /**
     * @param args {@code name=value} pairs
     * @return the values by name, names compared without regard to case
     */
    static Map<String, String> parseParameters(String[] args) {
        Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String arg : args) {
            int separator = arg.indexOf('=');
            if (separator <= 0) {
                throw new IllegalArgumentException("Not a name=value parameter: " + arg);
            }
            parameters.put(arg.substring(0, separator), arg.substring(separator + 1));
        }
        return parameters;
    }

    /**
     * The host of the applet: a frame and the stub; init() and start() run outside the event thread, as a
     * browser's Java plug-in runs them.
     */
    private static void startApplet(final Map<String, String> parameters) throws Exception {
        final Viewer2Applet applet = new Viewer2Applet();
        final AppletHost stub = new AppletHost(applet, parameters);
        applet.setStub(stub);

        final JFrame frame = new JFrame(TITLE);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        stub.active = false;
                        applet.stop();
                        applet.destroy();
                        closeFrame(frame);
                    }
                }, "viewer-shutdown").start();
            }
        });
        showFrame(frame, applet);

        applet.init();
        applet.start();
        stub.active = true;
    }

    /**
     * The host of the local viewer: a frame that is the viewer's window, and the lifecycle of the local mode with
     * the parameters as its translator, run as the applet runs its own.
     */
    private static void startLocal(final Map<String, String> parameters) throws Exception {
        final JFrame frame = new JFrame(TITLE);
        final LocalHost host = new LocalHost(frame);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        host.shutdown();
                    }
                }, "viewer-shutdown").start();
            }
        });
        showFrame(frame, null);

        ViewerWindow.install(host);
        try {
            host.lifecycle = LifecycleFactory.create(true);
            host.lifecycle.getContext().setTranslator(new Translator() {
                @Override
                public String getParameter(String name) {
                    return parameters.get(name);
                }
            });
            host.lifecycle.start();
        } catch (Exception e) {
            LOG.error("Error while initializing viewer", e);
            JOptionPane.showMessageDialog(frame, "An error occurred while starting the viewer:\n" + e.getMessage(),
                    "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static void showFrame(final JFrame frame, final Container content) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    frame.getContentPane().add(content);
                }
                frame.setSize(SIZE);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    private static void closeFrame(final JFrame frame) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.dispose();
            }
        });
    }

    /** What a browser gives the applet: its parameters and the base of its page. */
    private static final class AppletHost implements AppletStub {
        private final Viewer2Applet applet;
        private final Map<String, String> parameters;
        private final URL base;
        private volatile boolean active;

        private AppletHost(Viewer2Applet applet, Map<String, String> parameters) throws MalformedURLException {
            this.applet = applet;
            this.parameters = parameters;
            this.base = new File(".").getAbsoluteFile().toURI().toURL();
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public URL getDocumentBase() {
            return base;
        }

        @Override
        public URL getCodeBase() {
            return base;
        }

        @Override
        public String getParameter(String name) {
            return parameters.get(name);
        }

        @Override
        public AppletContext getAppletContext() {
            // no browser: there are no other applets or documents to reach
            return null;
        }

        @Override
        public void appletResize(int width, int height) {
            applet.setSize(width, height);
        }
    }

    /** The frame of the local viewer, as the viewer's window. */
    private static final class LocalHost implements ViewerHost {
        private final JFrame frame;
        private volatile ViewerLifecycle lifecycle;

        private LocalHost(JFrame frame) {
            this.frame = frame;
        }

        @Override
        public synchronized void shutdown() {
            ViewerLifecycle current = lifecycle;
            lifecycle = null;
            try {
                if (current != null) {
                    current.stop();
                    current.dispose();
                    current.getContext().setTranslator(null);
                }
            } catch (Throwable t) {
                LOG.error("Error while shutting down lifecycle manager", t);
            } finally {
                ViewerWindow.getInstance().dispose();
                closeFrame(frame);
            }
        }

        @Override
        public Container getComponentInstance() {
            return frame;
        }

        @Override
        public JComponent getViewerRootPane() {
            return frame.getRootPane();
        }
    }
}
