/*
 * Deletes an annotation through the annotation API and removes it from the local collection; for a
 * group model, every member found in the collection is deleted as well. createAction returns an
 * action that raises the shared busy flag and hands one reused DeleteTask, paired with the chosen
 * model, to the executor. The task posts progress, success or error messages on the event bus
 * under "annotations" and lowers the busy flag in its finally block.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.ExecutionTask;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApiException;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

class AnnotationDeleteFactory implements ActionFactory<AnnotationModel> {
    /**
     * One task instance serves every action this factory creates; the model arrives as the execute
     * argument, so the task keeps no per-call state.
     */
    private final DeleteTask deleteTask;
    private final BooleanState busyFlag;
    private final ActionExecutor executor;

    AnnotationDeleteFactory( AnnotationModelCollection annotations,
                             AnnotationApi api,
                             BooleanState busyFlag,
                             EventBus eventBus,
                             ActionExecutor executor)
    {
        this.busyFlag = busyFlag;
        this.executor = executor;
        this.deleteTask = new DeleteTask(annotations,
                                         api,
                                         busyFlag,
                                         eventBus);
    }

    @Override
    public Action2 createAction(final AnnotationModel model, String viewContext)
    {
        return new Action2()
        {
            @Override
            public void run() throws AnnotationApiException
            {
                // Raised before the executor receives the task; DeleteTask raises it again and
                // clears it in its finally block.
                busyFlag.set(true);
                executor.execute(new ExecutionTask<AnnotationModel>(deleteTask, model));
            }
        };
    }

    private static class DeleteTask implements Executable<AnnotationModel> {
        private final AnnotationModelCollection annotations;
        private final AnnotationApi api;
        private final BooleanState busyFlag;
        private final EventBus eventBus;

        private DeleteTask( AnnotationModelCollection annotations,
                            AnnotationApi api,
                            BooleanState busyFlag,
                            EventBus eventBus)
        {
            this.annotations = annotations;
            this.api = api;
            this.busyFlag = busyFlag;
            this.eventBus = eventBus;
        }

        @Override
        public Object execute(AnnotationModel model) throws Exception {
            try {
                busyFlag.set(true);
                eventBus.info("annotations", Messages.get("viewer.annotation.message.deleting",
                        ObjectUtils.firstNonNull(model.getAnnotation().getTitle(), "?")));
                // Stays false for a group with no members, so deleting an empty group reports the
                // single-deletion message.
                boolean multiple = false;
                if (AnnotationModels.isGroupModel(model))
                {
                    // Members are deleted before the group model itself; if one API call fails,
                    // earlier members are already gone from the server and the collection while
                    // the group remains.
                    for (AnnotationModel ann : AnnotationModels.getGroupMembers(model, this.annotations)) {
                        deleteOne(ann);
                        multiple = true;
                    }
                }
                deleteOne(model);
                eventBus.success("annotations", multiple
                        ? Messages.get("viewer.annotation.message.deleted.multiple")
                        : Messages.get("viewer.annotation.message.deleted.single"));
            } catch (AnnotationApiException e) {
                // Only AnnotationApiException gets this message, and it is rethrown so the
                // executor still sees the failure.
                eventBus.error("annotations", Messages.get("view.annotation.error.generic.delete"));

                throw e;
            } finally {
                busyFlag.set(false);
            }

            return null;
        }

        private void deleteOne(AnnotationModel model) throws AnnotationApiException {
            // The server call comes first, so a failed delete leaves the model in the collection.
            api.delete(model.getViewContext(), model.getAnnotation());
            annotations.remove(model);
        }
    }
}
