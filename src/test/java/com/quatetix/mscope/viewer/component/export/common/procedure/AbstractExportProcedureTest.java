package com.quatetix.mscope.viewer.component.export.common.procedure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.execution.BackgroundTask;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.Message;

import viewer.display.ActionExecutor;

class AbstractExportProcedureTest {

    /** Records the messages posted by the runs. */
    private static final class RecordingBus implements EventBus {
        final List<String> posted = new ArrayList<String>();

        @Override
        public long post(Message message) {
            posted.add(message.getType() + ":" + message.getText());
            return posted.size();
        }

        @Override
        public long postInformation(String title, String detail) {
            posted.add("INFO:" + detail);
            return posted.size();
        }

        @Override
        public long postStickyInformation(String title, String detail) {
            posted.add("STICKY:" + detail);
            return posted.size();
        }

        @Override
        public long postError(String title, String detail) {
            posted.add("ERROR:" + detail);
            return posted.size();
        }
    }

    /** Runs its work in the background, then ends the run twice. */
    private static final class BackgroundProcedure extends AbstractExportProcedure {
        int cleanups;

        BackgroundProcedure(ExportProcedureContext context) {
            super(false, context);
        }

        @Override
        protected void perform(final ExportProgress progress) {
            progress.working("saving");
            runTask(new BackgroundTask() {
                @Override
                protected void execute() {
                    progress.progress("saving", 150);
                    progress.finished("saved");
                    release(progress);
                    release(progress);
                }
            }, progress);
        }

        @Override
        protected void cleanup() {
            cleanups++;
            super.cleanup();
        }
    }

    @Test
    void runReportsToTheEventBusAndEndsOnce() {
        final RecordingBus bus = new RecordingBus();
        final List<Runnable> queued = new ArrayList<Runnable>();
        AbstractExportProcedure.ExportProcedureContext context = new AbstractExportProcedure.ExportProcedureContext() {
            @Override
            public ActionExecutor getExecutor() {
                return new ActionExecutor() {
                    @Override
                    public void execute(Runnable task) {
                        queued.add(task);
                    }
                };
            }

            @Override
            public EventBus getEventBus() {
                return bus;
            }

            @Override
            public JComponent getComponent() {
                return null;
            }

            @Override
            public ExportProcedure getProcedure() {
                return ExportProcedure.DEFAULT;
            }
        };

        BackgroundProcedure procedure = new BackgroundProcedure(context);
        procedure.execute();
        assertEquals(0, procedure.cleanups, "the run goes on in the background");
        assertEquals(1, queued.size());
        queued.get(0).run();

        assertEquals(1, procedure.cleanups);
        assertEquals("STICKY:saving", bus.posted.get(0));
        assertEquals("STICKY:saving (100%)", bus.posted.get(1));
        assertEquals("INFO:saved", bus.posted.get(2));

        ExportProgress progress = ExportProcedure.DEFAULT.open(bus, null, false);
        progress.cancelled("stopped");
        assertTrue(progress.isCancelled() && progress.isDone());
    }
}
