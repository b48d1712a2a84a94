package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.AnnotationModelSource;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class NullAnnotationFilter extends AbstractAnnotationFilter
{
    NullAnnotationFilter(AnnotationModelSource source)
    {
        super(source);
    }

    @Override
    protected boolean accepts(AnnotationModel annotation) {
        return annotation == null;
    }
}
