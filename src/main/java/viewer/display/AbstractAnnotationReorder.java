package viewer.display;

import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;
import com.quatetix.mscope.viewer.component.annotations.model.ToggleAnnotationModel;

import java.util.LinkedList;
import java.util.List;

abstract class AbstractAnnotationReorder extends AnnotationMoveFactory<AnnotationModel> {

    protected AbstractAnnotationReorder(AnnotationModelCollection annotations, AnnotationApi api,
        ActionExecutor executor, EventBus eventBus) {
        super(annotations, api, executor, eventBus);
    }

    @Override
    protected final boolean applyMove(AnnotationModel arg) {
        AnnotationModelCollection annotations = getAnnotations();
        // A group moves as one block of models. The group is found by matching its first model to
        // arg by reference.
        if (AnnotationModels.isGroupModel(arg)) { // moving a group
            List<List<AnnotationModel>> groups = AnnotationModels.groupByGroupShape(annotations);
            int index = -1;
            int i = 0;
            for (List<AnnotationModel> models : groups) {
                if (!models.isEmpty() && (models.get(0) == arg)) {
                    index = i;
                    break;
                }
                ++i;
            }
            // An index of -1 means arg heads no group, so no move is made and false is returned.
            if (index >= 0 && moveGroup(groups, index)) {
                // Flattens the groups back, in their new order, into one list for the collection.
                List<AnnotationModel> list = new LinkedList<AnnotationModel>();
                for (List<AnnotationModel> models : groups) {
                    list.addAll(models);
                }
                annotations.addAll(list); // will update the collection with the new list order
                return true;
            }
            return false;
        } else { // moving a single annotation
            List<AnnotationModel> list = CollectionUtils.toList(annotations);
            int index = list.indexOf(arg);
            if (index >= 0 && moveSingle(list, index)) {
                annotations.addAll(list); // will update the collection with the new list order
                // After a single move, the model that now comes before arg is flagged if it is a
                // toggle model.
                AnnotationModel previous = annotations.getPreviousModel(arg);
                if (previous != null && previous instanceof ToggleAnnotationModel) {
                    ((ToggleAnnotationModel)previous).setFlagged(true);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Given a group index, apply the move action.  The abstract group list here
     * is for the full set of groups (@see AnnotationModels).
     * @param groups the full list of group lists
     * @param index the index of the group being moved
     * @return {@code true} if a move was actually applied
     */
    abstract protected boolean moveGroup(List<List<AnnotationModel>> groups, int index);

    /**
     * Given an index, apply the move action.
     * @param list the full list of models
     * @param index the index of the model being moved
     * @return {@code true} if a move was actually applied
     */
    abstract protected boolean moveSingle(List<AnnotationModel> list, int index);

    @Override
    protected String describe(AnnotationModel arg) {
        return AnnotationModels.getLabel(arg);
    }
}
