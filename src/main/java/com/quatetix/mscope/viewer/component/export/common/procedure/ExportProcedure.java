package com.quatetix.mscope.viewer.component.export.common.procedure;

import viewer.display.Messages;

import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * How the export procedures of a viewer show their progress: it opens the {@link ExportProgress} of each run.
 */
public interface ExportProcedure {

    /**
     * Posts the progress to the event bus (the status bar); a run that asks for it also gets a progress dialog
     * with a cancel button.
     */
    ExportProcedure DEFAULT = new ExportProcedure() {
        @Override
        public ExportProgress open(EventBus events, JComponent parent, boolean withDialog) {
            return new StatusProgress(events, withDialog ? parent : null);
        }
    };

    /**
     * @param events where the messages of the run go
     * @param parent the component over which a dialog opens
     * @param withDialog whether the run shows a progress dialog that lets the user cancel it
     * @return the progress of a new run; {@link #close(ExportProgress)} ends it
     */
    ExportProgress open(EventBus events, JComponent parent, boolean withDialog);

    /**
     * Ends the display of a run's progress (closes its dialog).
     *
     * @param progress a progress from {@link #open}
     */
    default void close(ExportProgress progress) {
        if (progress instanceof StatusProgress) {
            ((StatusProgress) progress).close();
        }
    }

    /**
     * A progress shown in the status bar and, optionally, in a dialog with a progress bar and a cancel button.
     */
    class StatusProgress implements ExportProgress {

        private static final Logger LOG = Logger.getLogger(StatusProgress.class);

        /** The source name of the messages. */
        static final String SOURCE = "export";

        private final EventBus events;
        private final JComponent parent;
        private volatile boolean cancelled;
        private volatile boolean done;
        private JDialog dialog;
        private JLabel label;
        private JProgressBar bar;

        /**
         * @param events where the messages go
         * @param parent the component over which the progress dialog opens, null for no dialog
         */
        StatusProgress(EventBus events, JComponent parent) {
            this.events = events;
            this.parent = parent;
        }

        @Override
        public void prompt(String message) {
            events.postStickyInformation(SOURCE, message);
            show(message, -1);
        }

        @Override
        public void working(String message) {
            events.postStickyInformation(SOURCE, message);
            show(message, -1);
        }

        @Override
        public void progress(String message, int percent) {
            int bounded = Math.max(0, Math.min(100, percent));
            events.postStickyInformation(SOURCE, message + " (" + bounded + "%)");
            show(message, bounded);
        }

        @Override
        public void finished(String message) {
            done = true;
            events.postInformation(SOURCE, DONE.equals(message) ? Messages.get(DONE) : message);
            close();
        }

        @Override
        public void cancelled(String message) {
            cancelled = true;
            done = true;
            events.postInformation(SOURCE, message);
            close();
        }

        @Override
        public void fail(String message, Throwable error) {
            done = true;
            LOG.error("Export failed: " + message, error);
            events.postError(SOURCE, message);
            close();
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        /**
         * Closes the dialog, if any.
         */
        void close() {
            if (parent == null) {
                return;
            }
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dispose();
                        dialog = null;
                    }
                }
            });
        }

        private void show(final String message, final int percent) {
            if (parent == null || done) {
                return;
            }
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    if (dialog == null) {
                        createDialog();
                    }
                    label.setText(message);
                    bar.setIndeterminate(percent < 0);
                    if (percent >= 0) {
                        bar.setValue(percent);
                    }
                    dialog.setVisible(true);
                }
            });
        }

        private void createDialog() {
            Window owner = SwingUtilities.getWindowAncestor(parent);
            dialog = new JDialog(owner, Messages.get("viewer.export.progress.title"));
            label = new JLabel(" ");
            bar = new JProgressBar(0, 100);
            JButton cancel = new JButton(Messages.get("viewer.export.progress.cancel"));
            cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelled = true;
                    label.setText(Messages.get("viewer.export.default.cancelling"));
                }
            });
            JPanel panel = new JPanel(new BorderLayout(0, 8));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            panel.add(label, BorderLayout.NORTH);
            panel.add(bar, BorderLayout.CENTER);
            JPanel buttons = new JPanel();
            buttons.add(cancel);
            panel.add(buttons, BorderLayout.SOUTH);
            dialog.setContentPane(panel);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.pack();
            dialog.setSize(Math.max(dialog.getWidth(), 360), dialog.getHeight());
            dialog.setLocationRelativeTo(parent);
        }
    }
}
