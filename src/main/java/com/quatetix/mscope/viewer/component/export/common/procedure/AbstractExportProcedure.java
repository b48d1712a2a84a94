package com.quatetix.mscope.viewer.component.export.common.procedure;

import viewer.display.ActionExecutor;
import viewer.display.Messages;

import com.quatetix.mscope.common.execution.BackgroundTask;
import com.quatetix.mscope.commonviewer.common.event.EventBus;

import java.util.concurrent.RejectedExecutionException;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Base of the export procedures (snapshots, printing, native export, extraction ...): {@link #execute()} opens
 * the progress of a run through the context's {@link ExportProcedure} and calls {@link #perform(ExportProgress)}.
 * A procedure that goes on in the background ({@link #runTask}) ends its run with {@link #release}, which closes
 * the progress display and calls {@link #cleanup()}.
 */
public abstract class AbstractExportProcedure {

    private static final Logger LOG = Logger.getLogger(AbstractExportProcedure.class);

    /**
     * The services that an export procedure uses.
     */
    public interface ExportProcedureContext {

        /**
         * @return where the background work of the procedures runs
         */
        ActionExecutor getExecutor();

        /**
         * @return where the progress messages go
         */
        EventBus getEventBus();

        /**
         * @return the component over which the dialogs of the procedures open
         */
        JComponent getComponent();

        /**
         * @return how the progress of the procedures is shown
         */
        ExportProcedure getProcedure();
    }

    private final boolean withDialog;
    private final ExportProcedureContext context;

    /**
     * @param withDialog whether a run shows a progress dialog that lets the user cancel it
     * @param context the services used
     */
    protected AbstractExportProcedure(boolean withDialog, ExportProcedureContext context) {
        this.withDialog = withDialog;
        this.context = context;
    }

    /**
     * Runs the procedure: opens the progress of a new run and performs the export.
     */
    public void execute() {
        ExportProgress shown = context.getProcedure().open(context.getEventBus(), context.getComponent(), withDialog);
        Run run = new Run(shown);
        try {
            perform(run);
        } catch (RuntimeException e) {
            run.fail(Messages.get("viewer.export.imageproducer.error"), e);
            release(run);
        }
    }

    /**
     * Does the export, reporting to the progress. A procedure that hands work over to the background ends its run
     * with {@link #release(ExportProgress)}.
     */
    protected abstract void perform(ExportProgress progress);

    /**
     * Runs work in the background (on the context's executor); when it cannot be started the run fails and ends.
     */
    protected void runTask(BackgroundTask task, ExportProgress progress) {
        try {
            context.getExecutor().execute(task);
        } catch (RejectedExecutionException e) {
            progress.fail(Messages.get("viewer.export.imageproducer.error"), e);
            release(progress);
        }
    }

    /**
     * @return the component over which the dialogs of the procedure open
     */
    protected JComponent getComponent() {
        return context.getComponent();
    }

    /**
     * Releases what the procedure holds for a run; called once when the run ends.
     */
    protected void cleanup() {
        LOG.debug("Export procedure " + getClass().getSimpleName() + " released");
    }

    /**
     * Ends a run: closes its progress display and releases what its procedure holds. Ending a run twice does
     * nothing.
     *
     * @param progress the progress of the run
     */
    protected static void release(ExportProgress progress) {
        if (progress instanceof Run) {
            ((Run) progress).release();
        }
    }

    /**
     * The progress of one run: passes the reports on to the progress display and ends the run once.
     */
    private final class Run implements ExportProgress {

        private final ExportProgress shown;
        private boolean released;

        private Run(ExportProgress shown) {
            this.shown = shown;
        }

        private void release() {
            synchronized (this) {
                if (released) {
                    return;
                }
                released = true;
            }
            try {
                context.getProcedure().close(shown);
            } finally {
                cleanup();
            }
        }

        @Override
        public void prompt(String message) {
            shown.prompt(message);
        }

        @Override
        public void working(String message) {
            shown.working(message);
        }

        @Override
        public void progress(String message, int percent) {
            shown.progress(message, percent);
        }

        @Override
        public void finished(String message) {
            shown.finished(message);
        }

        @Override
        public void cancelled(String message) {
            shown.cancelled(message);
        }

        @Override
        public void fail(String message, Throwable error) {
            shown.fail(message, error);
        }

        @Override
        public boolean isCancelled() {
            return shown.isCancelled();
        }

        @Override
        public boolean isDone() {
            return shown.isDone();
        }
    }
}
