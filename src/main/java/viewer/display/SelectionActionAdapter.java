/*
 * Applies a selection action group to a selection context, using a fixed set of modifiers given at
 * construction.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.common.selection.SelectionModifier;

public class SelectionActionAdapter implements SelectionHandler {

    private final SelectionContext selection;
    private final SelectionModifier[] selectionTargets;

    public SelectionActionAdapter( final SelectionContext selection, final SelectionModifier... selectionTargets) {
        super();
        this.selection = selection;
        this.selectionTargets = selectionTargets;
    }

    public void applyTo(final ActionGroup<Bounds> group) {
        // trySelect receives the same targets array on every call; when no targets were given, it
        // is an empty array.
        selection.trySelect( group, selectionTargets);
    }
}
