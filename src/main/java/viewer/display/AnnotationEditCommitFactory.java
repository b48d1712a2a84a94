/*
 * Discards unsaved edits by restoring an annotation model from its saved copy: new models take the
 * saved state through copyAnnotationFrom, while existing ones have the saved fields copied into
 * their current annotation object, which is set back on the model, and are then deselected.
 */
package viewer.display;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class AnnotationEditCommitFactory implements ActionFactory<AnnotationModel>
{
    @Override
    public Action2 createAction(final AnnotationModel model, String viewContext)
    {
        return new Action2()
        {
            @Override
            public void run() throws Exception
            {
                if(model.isNew())
                {
                    model.copyAnnotationFrom(model.getSavedAnnotation());
                }
                else
                {
                    Annotation savedAnnotation = model.getSavedAnnotation();
                    Annotation annotation = model.getAnnotation();

                    annotation.copyFrom(savedAnnotation);
                    model.setAnnotation(annotation);
                    model.setSelected(false);
                }
            }
        };

    }
}
