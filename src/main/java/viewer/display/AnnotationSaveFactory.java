/*
 * Builds save actions for annotation models. createAction returns a no-op for unmodified models;
 * otherwise it returns an action that raises the shared busy flag and hands the model to the
 * executor, together with one reusable SaveOneTask. The task validates the annotation and posts
 * progress to the event bus under the "annotations" topic. It fills in a missing magnification
 * index for fixed-line models, saves through the API, and stores the result as both the saved
 * snapshot and the current annotation. The busy flag is lowered on every exit path of the task.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.ExecutionTask;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.common.validation.ValidationFailedException;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

class AnnotationSaveFactory implements ActionFactory<AnnotationModel>
{
    /**
     * One task instance serves every action built here, so it keeps no per-save state; the model
     * is passed to it as the execution argument.
     */
    private final SaveOneTask saveTask;
    private final BooleanState busyFlag;
    private final ActionExecutor executor;


    AnnotationSaveFactory(AnnotationModelCollection annotations,
                          AnnotationApi api,
                          BooleanState busyFlag,
                          ValueSource2<PaintedImagePosition> renderStyle,
                          EventBus eventBus,
                          ActionExecutor executor)
    {
        this.busyFlag = busyFlag;
        this.executor = executor;
        this.saveTask = new SaveOneTask(annotations, api, busyFlag, renderStyle, eventBus);
    }

    @Override
    public Action2 createAction(final AnnotationModel model, String viewContext)
    {
        // Unmodified models get Action2.NONE, so nothing is queued and the busy flag is left
        // untouched.
        if (!model.isModified()) return Action2.NONE;

        return new Action2()
        {
            @Override
            public void run() throws Exception {
                // The flag is raised before the task is handed over, so it is up from the moment
                // the action runs, whatever the executor's timing.
                busyFlag.set(true);
                executor.execute(new ExecutionTask<AnnotationModel>(saveTask, model));
            }
        };
    }

    private static class SaveOneTask implements Executable<AnnotationModel>
    {

        private final AnnotationModelCollection annotations;
        private final AnnotationApi api;
        private final BooleanState busyFlag;
        private final ValueSource2<PaintedImagePosition> renderStyle;
        private final EventBus eventBus;

        private SaveOneTask(AnnotationModelCollection annotations,
                            AnnotationApi api,
                            BooleanState busyFlag,
                            ValueSource2<PaintedImagePosition> renderStyle,
                            EventBus eventBus)
        {
            this.annotations = annotations;
            this.api = api;
            this.busyFlag = busyFlag;
            this.renderStyle = renderStyle;
            this.eventBus = eventBus;
        }

        @Override
        public Object execute(AnnotationModel model) throws Exception
        {
            // The model is checked again when the task executes; if nothing is modified by then,
            // the flag raised by the action is lowered and nothing is saved.
            if (!model.isModified())
            {
                busyFlag.set(false);
                return null;
            }

            try
            {
                busyFlag.set(true);

                Annotation annotation = model.getAnnotation();

                try
                {
                    api.validateAnnotation(annotation);
                    eventBus.info( "annotations", Messages.get("viewer.annotation.message.saving.single", ObjectUtils.firstNonNull(annotation.getTitle(), "?")));
                    // Fixed-line annotations without a magnification index take the current one.
                    if (AnnotationModels.isFixedLineModel(model) && !model.hasRelMagIdx())
                    {
                        annotation.setRelMagIdx(renderStyle.get().getLayout().getScale());
                    }

                    model.setSelected(false);
                    // The save call carries the IDs of every annotation in the collection along
                    // with the annotation being saved.
                    Annotation savedAnnotation = api.save( model.getViewContext(),
                                                           annotation,
                                                           AnnotationModels.getIds(annotations));
                    // A copy of the returned annotation becomes the saved snapshot, while the
                    // returned object itself becomes the current annotation, so the two are
                    // distinct objects.
                    Annotation saved = new Annotation();
                    saved.copyFrom(savedAnnotation);
                    model.setSavedAnnotation(saved);
                    model.setAnnotation(savedAnnotation);
                    eventBus.success( "annotations", Messages.get("viewer.annotation.message.saved.single"));
                }
                catch (ValidationFailedException e)
                {
                    // All validation errors are joined with ", " into one message, then rethrown
                    // so the executor still sees the failure.
                    eventBus.error("annotations", CollectionUtils.join(e.getErrors(), ", "));

                    throw e;
                }
                catch (Exception e)
                {
                    // Any other failure gets a generic message, and the original exception
                    // propagates unchanged.
                    eventBus.error("annotations", Messages.get("view.annotation.error.generic.save"));
                    throw e;
                }
            }
            finally
            {
                // This runs after success and after failure alike, so a failed save never leaves
                // the flag set.
                busyFlag.set(false);
            }

            return null;
        }
    }
}
