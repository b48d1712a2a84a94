/*
 * Applies a selection on one page of the annotation collection and follows it up. applySelection
 * deselects the page's previous selection, selects the new model, hides every annotation on the
 * page when exclusive, then, for a model that has an annotation, moves the frame group to its
 * first frame if the current frame lies outside its range and performs the follow-up action.
 * AnnotationSelectFactory calls applySelection directly as well.
 */
package viewer.display;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

class AnnotationSelectApplier implements ActionFactory<AnnotationModel> 
{
    private final AnnotationModelCollection annotations;
    private final Action2 action;
    private final ActionGroup<Integer> group;
    private final ValueSource2<Integer> frame;
    private final boolean exclusive;
    private final Page page;

    AnnotationSelectApplier(AnnotationModelCollection annotations,
                            Action2 action,
                            ActionGroup<Integer> group,
                            ValueSource2<Integer> frame,
                            boolean exclusive, Page page)
    {
        this.annotations = annotations;
        this.action = action;
        this.group = group;
        this.frame = frame;
        this.exclusive = exclusive;
        this.page = page;
    }

    @Override
    public Action2 createAction(final AnnotationModel selected, final String viewContext)
    {
        return new Action2() {
            @Override
            public void run()
            {
                applySelection(selected, annotations, action, group, frame, exclusive, page, viewContext);
            }
        };
    }

    static void applySelection(AnnotationModel selected,
                               AnnotationModelCollection annotations,
                               Action2 action,
                               ActionGroup<Integer> group,
                               ValueSource2<Integer> frame,
                               boolean exclusive, Page page, String viewContext)
    {
        AnnotationModel current = annotations.getSelected(page);

        // Compared by identity, so reselecting the same model leaves its selected state untouched.
        if (current != null && current != selected)
        {
            current.setSelected(false);
        }

        // selected may be null and still reaches select; the frame move and follow-up action run
        // only for a non-null model with an annotation.
        annotations.select(selected, page);

        if( exclusive)
        {
            for( AnnotationModel a : annotations)
            {
                // Runs before selectModel, so every annotation on this page, the selected one
                // included, is hidden before that call.
                a.setVisible(false, page);
            }
        }

        if (selected != null && selected.getAnnotation() != null)
        {
            AnnotationModels.selectModel(selected, annotations, page);

            if (isOutsideFrame(frame.get(), selected))
            {
                group.perform(selected.getAnnotation().getFirstFrame(), viewContext);
            }

            action.perform(viewContext);
        }

    }

    /**
     * A negative first or last frame leaves that side open. Example: first 5 and last 10 give true
     * for frame 12 or frame 3 and false for frame 7; first 5 and last -1 give false for frame 20.
     */
    static boolean isOutsideFrame(int frame, AnnotationModel selected)
    {
        Annotation annotation = selected.getAnnotation();
        int firstFrame = annotation.getFirstFrame();
        int lastFrame = annotation.getLastFrame();

        return (lastFrame >= 0 && lastFrame < frame) || (firstFrame >= 0 && firstFrame > frame);
    }
}
