/*
 * Supplies the downward step for AbstractAnnotationReorder: a group swaps with the next group, and
 * a single annotation with the next one in its list. Each method returns false when nothing moves.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.util.Collections;
import java.util.List;

class MoveDownGroupAction extends AbstractAnnotationReorder
{
    MoveDownGroupAction(AnnotationModelCollection annotations,
                        AnnotationApi api,
                        ActionExecutor executor,
                        EventBus eventBus)
    {
        super(annotations, api, executor, eventBus);
    }

    @Override
    protected boolean moveGroup(List<List<AnnotationModel>> groups, int index)
    {
        // Index 0 never moves and the last group cannot go further; with groups [g0, g1, g2],
        // index 1 gives [g0, g2, g1] while 0 and 2 return false.
        if (index > 0 && index < groups.size()-1)
        {
            Collections.swap(groups, index,  index+1);
            return true;
        }

        return false;
    }

    @Override
    protected boolean moveSingle(List<AnnotationModel> group, int index)
    {
        if (index < group.size()-1)
        {
            Collections.swap(group, index, index+1);
            return true;
        }

        return false;
    }
}
