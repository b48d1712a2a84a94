/*
 * Filter that accepts only null annotation models and rejects every non-null one.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.EtsLayer;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class NullAnnotationFilter extends AbstractAnnotationFilter
{
    NullAnnotationFilter(EtsLayer source)
    {
        super(source);
    }

    @Override
    protected boolean accepts(AnnotationModel annotation) {
        return annotation == null;
    }
}
