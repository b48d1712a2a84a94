/*
 * Installs a process-wide uncaught-exception handler at the BIGBANG stage and quiets it once
 * shutdown begins. The handler wraps whatever default handler existed before it. It logs each
 * uncaught exception, shows one warning dialog at a time over the viewer window, and then passes
 * the exception on to the wrapped handler. A second step sets the shuttingDown flag when it is
 * stopped; after that, exceptions are only debug-logged and are not passed on. ThreadDeath skips
 * all of this and goes straight to the wrapped handler.
 */
package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.DelegatingExceptionHandler;

import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.viewer.ViewerWindow;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExceptionHandlerPlugin extends ViewerLifecyclePlugin {
    private static final Logger logger = Logger.getLogger(ExceptionHandlerPlugin.class);

    /**
     * Static, so within this class loader the handler is installed at most once, and later start
     * calls return immediately.
     */
    private static boolean installed = false;
    /**
     * Set while a dialog is being shown. Exceptions arriving while it is set, including ones
     * raised while the dialog is open, are logged and delegated without opening another dialog.
     */
    private boolean handlingError;
    /**
     * Volatile because the stop step writes it while the handler reads it on whichever thread
     * reports an exception.
     */
    private volatile boolean shuttingDown = false;

    public ExceptionHandlerPlugin(LifecycleContext context) {
        super(context);
        addStep(new HandlerInstaller());
        addStep(new ShutdownPlugin());
    }

    private class HandlerInstaller extends ViewerLifecycleStep {
        HandlerInstaller() {
            super(ExceptionHandlerPlugin.this);
        }

        @Override
        public void start() {
            installHandler();
        }

        private void installHandler() {
            if (installed) {
                return;
            }
            installed = true;

            // Built around the default handler that is current at install time, which is where the
            // super calls forward exceptions.
            final DelegatingExceptionHandler handler = new DelegatingExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()) {
                @Override
                public void uncaughtException(Thread thread, final Throwable exception) {
                    if (exception instanceof ThreadDeath) {
                        // Thread death is not treated as an error, it is only passed on to the next
                        // exception handler.
                        logger.info("Caught thread death.");

                        // Delegate to the original un caught exception handler
                        super.uncaughtException(thread, exception);
                        return;
                    }
                    // During shutdown the exception is swallowed after optional debug logging and
                    // never reaches the wrapped handler.
                    if (shuttingDown) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Caught exception during shutdown sequence", exception);
                        }
                        return;
                    }
                    // Every exception outside shutdown is logged at warn; the first one arriving
                    // while no dialog is up is also logged at error together with its thread.
                    logger.warn("Uncaught exception: " + exception.getMessage(), exception);
                    if (!handlingError) {
                        logger.error("Uncaught exception: " + thread, exception);
                        handlingError = true;
                        try {
                            Runnable showMessage = new Runnable() {
                                @Override
                                public void run() {
                                    // may cause further exceptions so protect from any unhandled exceptions
                                    try {
                                        JOptionPane.showMessageDialog(ViewerWindow.getInstance().getRootContainer(),
                                                "Exception! Please contact your administrator!\n" + exception.getLocalizedMessage(),
                                                exception.getClass() != null ? exception.getClass().getName() : "unknown class",
                                                JOptionPane.WARNING_MESSAGE);
                                    } catch (Throwable throwable) {
                                        if (logger.isDebugEnabled()) {
                                            logger.debug("Error while displaying error message", exception);
                                        }
                                    }
                                }
                            };
                            // SwingUtilities.invokeAndWait throws an Error when called on the
                            // event dispatch thread, so on that thread the dialog is shown
                            // directly. On any other thread, the reporting thread blocks until the
                            // dialog is closed.
                            if (SwingUtilities.isEventDispatchThread()) {
                                showMessage.run();
                            } else {
                                SwingUtilities.invokeAndWait(showMessage);
                            }
                        } catch (Throwable throwable) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Error while displaying error message", throwable);
                            }
                        } finally {
                            handlingError = false;
                        }
                    }

                    // Delegate to the original un caught exception handler
                    super.uncaughtException(thread, exception);
                }
            };
            logger.info("Install default exception handler on " + Thread.currentThread());
            // Sets the JVM-wide default, which applies to every thread that has no handler of its
            // own.
            Thread.setDefaultUncaughtExceptionHandler(handler);

            // The event dispatch thread also gets the handler as its per-thread handler, which
            // takes precedence over the default. When this runs off that thread, the assignment is
            // queued with invokeLater and so happens later.
            Runnable handlerInstallRunnable = new Runnable() {
                @Override
                public void run() {
                    logger.info("Install default exception handler on " + Thread.currentThread());
                    Thread.currentThread().setUncaughtExceptionHandler(handler);
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                handlerInstallRunnable.run();
            } else {
                SwingUtilities.invokeLater(handlerInstallRunnable);
            }
        }

        /**
         * Nothing is undone on stop: the handler stays installed and installed stays true.
         */
        @Override
        public void stop() {
        }

        public ViewerLifecycleStage getViewerStage() {
            return ViewerLifecycleStage.BIGBANG;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return getViewerStage();
        }
    }

    /**
     * Its start does nothing; only stop matters, and it flips shuttingDown so the handler goes
     * quiet during teardown.
     */
    private class ShutdownPlugin extends ViewerLifecycleStep {
        private ShutdownPlugin() {
            super(ExceptionHandlerPlugin.this);
        }

        @Override
        protected void start() {
            // Nothing to do on start
        }

        @Override
        protected void stop() {
            shuttingDown = true;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        public ViewerLifecycleStage getViewerStage() {
            return ViewerLifecycleStage.INFRASTRUCTURE_SETUP;
        }

        @Override
        public LifecycleStage getStage() {
            return getViewerStage();
        }
    }
}
