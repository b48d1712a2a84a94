package com.quatetix.mscope.viewer.common.selection;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * A rectangle selection that the selection actions span: started at one corner, extended to the other, finished.
 */
public interface EditableSelection extends ObservableSelection, Destroyable {

    /**
     * Starts a new selection at the point.
     */
    void start(RelativeLocation startingPoint);

    /**
     * Moves the free corner of the selection to the point.
     */
    void extend(RelativeLocation updatedPoint);

    /**
     * Ends the selection.
     */
    void finish();

    /**
     * Forgets the selection.
     */
    void reset();
}
