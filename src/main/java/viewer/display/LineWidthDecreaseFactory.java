/*
 * Narrows an annotation's line width by one, reading the width from the annotation and writing it
 * through the model; a width of 1 or less is left as it is.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class LineWidthDecreaseFactory implements ActionFactory<AnnotationModel> {
    @Override
    public Action2 createAction( final AnnotationModel model, String viewContext)
    {
        return new Action2() {
            @Override
            public void run() throws Exception {
                int lineWidth = model.getAnnotation().getLineWidth();
                if( lineWidth > 1) model.setLineWidth(lineWidth - 1);
            }
        };
    }
}
