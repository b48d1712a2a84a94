package viewer.display;

import com.quatetix.mscope.common.execution.Job;
import com.quatetix.mscope.common.execution.JobRunner;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

/**
 * A move is applied to the local collection first. Only if that succeeds is the new order sent to
 * the server in a background job.
 */
abstract class AnnotationMoveFactory<T> implements ActionFactory<T> {

    private final AnnotationModelCollection annotations;
    private final AnnotationApi api;
    private final ActionExecutor executor;
    private final EventBus eventBus;

    protected AnnotationMoveFactory(AnnotationModelCollection annotations, AnnotationApi api,
        ActionExecutor executor, EventBus eventBus) {
        this.annotations = annotations;
        this.api = api;
        this.executor = executor;
        this.eventBus = eventBus;
    }

    /** {@inheritDoc} */
    @Override
    public final Action2 createAction(final T arg, final String s) {
        return new Action2() {
            @Override
            public void run() throws Exception {
                String text = describe(arg);
                eventBus.info("annotations",
                    Messages.get("view.annotation.move.moving", new Object[]{text}));

                // applyMove changes the local order now. The server call happens later on the
                // executor, so the local order stays changed even if persisting it fails.
                if (applyMove(arg)) {
                    // IDs are read after applyMove so that the job sends the new order.
                    MoveOrderTask subTask =
                        new MoveOrderTask(AnnotationModels.getIds(annotations), annotations.getViewContext(),
                            api, eventBus, Messages.get("view.annotation.move.success", new Object[]{text}));
                    JobRunner task = new JobRunner(subTask);
                    // If the job fails, the failure message is posted instead of the success
                    // message.
                    FailureCallback cb = new FailureCallback(
                        "annotations",
                        Messages.get("view.annotation.move.failure", new Object[]{text}),
                        eventBus);
                    task.setFailureHandler(cb);
                    executor.execute(task);
                } else {
                    // A move that could not be applied reuses the failure message, and nothing is
                    // sent to the server.
                    eventBus.info("annotations",
                        Messages.get("view.annotation.move.failure", new Object[]{text}));
                }
            }
        };
    }

    protected AnnotationModelCollection getAnnotations() {
        return annotations;
    }

    /**
     * Given the annotation object to move, alter the model order collection to represent
     * the desired move action. Returns a boolean flag indicating whether the
     * operation was successful or not.
     *
     * @param arg the annotation or group being moved.
     * @return {@code true} if a move is applied.
     */
    abstract protected boolean applyMove(T arg);

    /**
     * Give a user-friendly string representing the object being moved.
     * @param arg the annotation being moved
     * @return a display description of the object being moved
     */
    abstract protected String describe(T arg);

    /**
     * Sends the ID order to the server, then posts the success message.
     */
    private static class MoveOrderTask extends Job {

        /**
         * Holds the values from AnnotationModels.getIds, in the new order.
         */
        private final Iterable<Integer> indices;
        private final AnnotationLayer target;
        private final AnnotationApi api;
        private final EventBus eventBus;
        private final String message;

        private MoveOrderTask(Iterable<Integer> indices, AnnotationLayer target, AnnotationApi api,
            EventBus eventBus, String message) {
            this.indices = indices;
            this.target = target;
            this.api = api;
            this.eventBus = eventBus;
            this.message = message;
        }

        @Override
        protected void perform() throws Exception {
            // If order throws, the success message is skipped.
            api.order(target, indices);
            eventBus.info("annotations", message);
        }
    }
}
