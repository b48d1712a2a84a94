/*
 * Widens an annotation's line width by one, reading the current width from the annotation and
 * writing the new one through the model; no upper bound is applied.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class LineWidthIncreaseFactory implements ActionFactory<AnnotationModel> {
    @Override
    public Action2 createAction( final AnnotationModel model, String viewContext)
    {
        return new Action2()
        {
            @Override
            public void run() throws Exception
            {
                model.setLineWidth(model.getAnnotation().getLineWidth() + 1);
            }
        };

    }
}
