/*
 * Reorders annotation models in the collection by moving a source model next to a target, given as
 * a pair whose first element is the source and second the target. A source with a GroupShape moves
 * together with the non-group models that follow it; any other source moves alone. Both paths
 * rebuild the order in a new list and pass it to the collection's addAll.
 */
package viewer.display;

import com.quatetix.mscope.common.media.annotation.GroupShape;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.util.LinkedList;
import java.util.List;

class AnnotationReorderAction extends AnnotationMoveFactory<Pair<AnnotationModel, AnnotationModel>>
{
    AnnotationReorderAction(AnnotationModelCollection annotations,
                            AnnotationApi api,
                            ActionExecutor executor,
                            EventBus eventBus)
    {
        super(annotations, api, executor, eventBus);
    }

    @Override
    protected boolean applyMove(Pair<AnnotationModel, AnnotationModel> target)
    {
        AnnotationModel source = target.first;

        if (source.getAnnotation().getShape() instanceof GroupShape)
        {
            moveGroupBeforeTarget(source, target.second);
        }
        else
        {
            moveBeforeTarget(source, target.second);
        }


        // Returns true whatever the outcome, including when the source was not found.
        return true;
    }

    @Override
    protected String describe(Pair<AnnotationModel, AnnotationModel> target)
    {
        return AnnotationModels.getLabel(target.first);
    }

    /**
     * Places the source immediately after the target. Example: [A, B, C] with source C and target
     * A gives [A, C, B]. If the target is absent the source goes to the front; if the source is
     * absent nothing is inserted.
     */
    private void moveBeforeTarget(AnnotationModel source, AnnotationModel target)
    {
        AnnotationModelCollection annotations = getAnnotations();
        AnnotationModel moved = null;
        int insertPosition  = 0;
        List<AnnotationModel> updated = new LinkedList<AnnotationModel>();
        int currentPosition = 0;

        for (AnnotationModel current : annotations)
        {
            if (current.equals(source))
            {
                moved = current;
                continue;
            }

            updated.add(current);
            currentPosition++;

            if (current.equals(target))
            {
                insertPosition = currentPosition;
            }
        }

        if (moved != null)
        {
            updated.add(insertPosition, moved);
        }

        annotations.addAll(updated);
    }

    /**
     * The moved block is the source plus the following models up to the next group shape; it lands
     * after the target and the non-group models that follow it. Example: [G1, a, G2, b, c, G3]
     * with source G1 and target G2 gives [G2, b, c, G1, a, G3]. A target inside the moved block
     * leaves insertPosition at 0.
     */
    private void moveGroupBeforeTarget(AnnotationModel source, AnnotationModel target)
    {
        AnnotationModelCollection annotations = getAnnotations();
        List<AnnotationModel> moved = new LinkedList<AnnotationModel>();
        int insertPosition  = 0;
        List<AnnotationModel> updated = new LinkedList<AnnotationModel>();
        int currentPosition = 0;
        boolean active = false;
        boolean external = false;

        for (AnnotationModel current : annotations)
        {
            if (current.equals(source))
            {
                active = true;
            }
            else if (current.getAnnotation().getShape() instanceof GroupShape)
            {
                active = false;
            }

            if (active)
            {
                moved.add(current);
                continue;
            }

            updated.add(current);
            currentPosition++;

            if (current.equals(target))
            {
                external = true;
            }
            else if (current.getAnnotation().getShape() instanceof GroupShape)
            {
                external = false;
            }

            if (external)
            {
                insertPosition = currentPosition;
            }
        }

        updated.addAll(insertPosition, moved);
        annotations.addAll(updated);
    }
}
