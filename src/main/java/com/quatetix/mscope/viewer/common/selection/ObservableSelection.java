package com.quatetix.mscope.viewer.common.selection;

import viewer.display.ChangeListener4;

import com.quatetix.mscope.common.media.Bounds;

/**
 * A rectangle selection in the making, whose listeners are told the selected bounds after each change.
 */
public interface ObservableSelection {

    void addListener(ChangeListener4<ObservableSelection, Bounds> listener);

    void removeListener(ChangeListener4<ObservableSelection, Bounds> listener);

    /**
     * @return whether the user is spanning the selection right now
     */
    boolean isOngoing();

    /**
     * @return whether the user finished the selection
     */
    boolean isFinished();

    /**
     * @return whether the selection spans an area
     */
    boolean hasArea();

    /**
     * @return the selected rectangle, {@link Bounds#EMPTY} without area
     */
    Bounds currentSelection();
}
