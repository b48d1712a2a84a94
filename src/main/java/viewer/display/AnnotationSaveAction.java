/*
 * Saves every modified annotation model in the collection in one API call. The action from
 * SaveTrigger raises the shared busy flag and gives a single reused SaveTask to the executor. The
 * task validates each modified annotation, deselects the batch, sends it with the ids of the whole
 * collection, then writes each returned annotation back to its model together with a separate
 * saved copy. Progress, success and error messages go to the event bus under "annotations", and
 * the busy flag is lowered in a finally block.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.BackgroundTask;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.validation.ValidationFailedException;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

class AnnotationSaveAction extends ActionBase<AnnotationAction>
{
    private static final Logger LOG = Logger.getLogger(AnnotationSaveAction.class);

    AnnotationSaveAction(ActionContext<AnnotationAction> context,
                         AnnotationModelCollection annotations,
                         AnnotationApi api,
                         BooleanState busyFlag,
                         ValueSource2<PaintedImagePosition> renderStyle,
                         EventBus eventBus,
                         ActionExecutor executor,
                         ActionModifier... actionModifiers)
    {
        // The save trigger builds its SaveTask here, once per AnnotationSaveAction, and every
        // action it creates reuses that task.
        super(context, new SaveTrigger(annotations, api, busyFlag, renderStyle, eventBus, executor), actionModifiers);
    }

    private static class SaveTrigger implements ActionFactoryProvider
    {
        private final SaveTask saveTask;
        private final BooleanState busyFlag;
        private final ActionExecutor executor;

        private SaveTrigger(AnnotationModelCollection annotations,
                            AnnotationApi api,
                            BooleanState busyFlag,
                            ValueSource2<PaintedImagePosition> renderStyle,
                            EventBus eventBus,
                            ActionExecutor executor)
        {
            this.busyFlag = busyFlag;
            this.executor = executor;
            saveTask = new SaveTask(annotations, api, busyFlag, renderStyle, eventBus);
        }

        @Override
        public Action2 createAction(final String viewContext)
        {
            return new Action2() {
                @Override
                public void run() throws Exception
                {
                    // Raised before the executor receives the task; the task's finally block
                    // lowers it again.
                    busyFlag.set(true);
                    executor.execute(saveTask);
                }
            };
        }
    }

    private static class SaveTask extends BackgroundTask
    {
        private final AnnotationModelCollection annotations;
        private final AnnotationApi api;
        private final BooleanState busyFlag;
        private final ValueSource2<PaintedImagePosition> renderStyle;
        private final EventBus eventBus;


        private SaveTask(AnnotationModelCollection annotations,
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
        protected void execute() throws Exception
        {

            try
            {
                busyFlag.set(true);

                // The batch's view context comes from the first model whose context is not NONE;
                // with an empty collection it stays NONE and nothing is saved.
                AnnotationLayer viewContext = AnnotationLayer.NONE;
                List<AnnotationModel> updated = new LinkedList<AnnotationModel>();
                List<Annotation> toSave = new LinkedList<Annotation>();

                for (AnnotationModel model : annotations)
                {
                    if (viewContext == AnnotationLayer.NONE)
                    {
                        viewContext = model.getViewContext();
                    }

                    // Unmodified models only contribute their view context; they are neither
                    // validated nor sent.
                    if (model.isModified())
                    {
                        Annotation annotation = model.getAnnotation();

                        // Fixed-line annotations without a magnification index take the current one.
                        if (AnnotationModels.isFixedLineModel(model) && !model.hasRelMagIdx())
                        {
                            annotation.setRelMagIdx(renderStyle.get().getLayout().getScale());
                        }

                        // Each modified annotation is validated before any is saved, so one
                        // invalid annotation aborts the batch before deselection and before the
                        // API call.
                        api.validateAnnotation(annotation);

                        updated.add(model);
                        toSave.add(annotation);
                    }
                }

                if (!toSave.isEmpty())
                {
                    for (AnnotationModel model : updated)
                    {
                        model.setSelected(false);
                    }

                    eventBus.info( "annotations",
                                   updated.size() == 1
                                       ? Messages.get("viewer.annotation.message.saving.single", AnnotationModels.getLabel(updated.get(0)))
                                       : Messages.get("viewer.annotation.message.saving.multiple", updated.size()));
                    // saved is matched to updated by position, so the API must return one
                    // annotation per input, in the same order.
                    List<Annotation> saved = api.save(viewContext, toSave, AnnotationModels.getIds(annotations));

                    if (updated.size() != saved.size())
                    {
                        // This plain Exception is caught by the generic handler below, which
                        // reports the generic save message and rethrows.
                        throw new Exception("Invalid response from server");
                    }

                    for (int i = 0; i < updated.size(); i++)
                    {
                        AnnotationModel model = updated.get(i);
                        Annotation annotation = saved.get(i);
                        model.setAnnotation(annotation);

                        // The saved snapshot is a separate Annotation, so later edits to the live
                        // annotation on the model leave it unchanged.
                        Annotation copy = new Annotation();
                        copy.copyFrom(annotation);

                        model.setSavedAnnotation(copy);
                    }

                    eventBus.success( "annotations",
                                      toSave.size() == 1
                                          ? Messages.get("viewer.annotation.message.saved.single")
                                          : Messages.get("viewer.annotation.message.saved.multiple", toSave.size()));
                }
                else
                {
                    LOG.debug("No annotation has been modified");
                }
            }
            catch (ValidationFailedException e)
            {
                // Validation errors are joined with ", " into one message; the exception is
                // rethrown after reporting.
                eventBus.error("annotations", CollectionUtils.join(e.getErrors(), ", "));
                throw e;
            }
            catch (Exception e)
            {
                eventBus.error("annotations", Messages.get("view.annotation.error.generic.save"));
                throw e;
            }
            finally
            {
                busyFlag.set(false);
            }
        }
    }
}
