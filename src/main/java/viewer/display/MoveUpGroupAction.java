/*
 * Supplies the upward step for AbstractAnnotationReorder: a group swaps with the previous group,
 * and a single annotation with the previous one in its list, each returning false when nothing
 * moves.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.util.Collections;
import java.util.List;

class MoveUpGroupAction extends AbstractAnnotationReorder
{
    MoveUpGroupAction(AnnotationModelCollection annotations,
                      AnnotationApi api,
                      ActionExecutor executor,
                      EventBus eventBus)
    {
        super(annotations, api, executor, eventBus);
    }


    @Override
    protected boolean moveGroup(List<List<AnnotationModel>> target, int index)
    {
        // Requires an index above 1, so the group at index 0 is never displaced; with [g0, g1,
        // g2], index 2 gives [g0, g2, g1] while 0 and 1 return false.
        if (index > 1)
        {
            Collections.swap(target, index, index - 1);
            return true;
        }

        return false;
    }

    @Override
    protected boolean moveSingle(List<AnnotationModel> target, int index)
    {
        if (index > 0)
        {
            Collections.swap(target, index, index - 1);
            return true;
        }
        return false;
    }
}
