/*
 * Accepts a group of actions on bounds and applies it to a selection.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

public interface SelectionHandler {

    public void applyTo( final ActionGroup<Bounds> group);
}
