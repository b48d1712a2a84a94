/*
 * Selects one annotation model within the collection. For a read-only annotation it returns
 * Action2.NONE; otherwise the action clears the selected state of every other model, marks the
 * chosen one selected and passes it to AnnotationSelectApplier.applySelection with this factory's
 * page, frame source, frame group, follow-up action and exclusive setting.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

class AnnotationSelectFactory implements ActionFactory<AnnotationModel>
{
    private final AnnotationModelCollection annotations;
    private final Action2 action;
    private final ActionGroup<Integer> group;
    private final ValueSource2<Integer> frame;
    private final boolean exclusive;
    private final Page page;

    AnnotationSelectFactory(AnnotationModelCollection annotations,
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
    public Action2 createAction(final AnnotationModel model, final String viewContext)
    {
        if( model.getAnnotation().isReadonly()) return Action2.NONE;
        return new Action2() {
            @Override
            public void run() 
            {
                for (AnnotationModel a : annotations)
                {
                    // Identity comparison, so only the exact instance passed in keeps its state;
                    // an equal but separate model is deselected.
                    if (a != model)
                    {
                        a.setSelected(false);
                    }
                }

                model.setSelected(true);
                AnnotationSelectApplier.applySelection(model, annotations, action, group, frame, exclusive, page, viewContext);
            }
        };
        
    }
}
