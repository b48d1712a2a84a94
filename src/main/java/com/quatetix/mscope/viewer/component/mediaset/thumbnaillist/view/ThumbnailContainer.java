package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

/**
 * The view that holds the thumbnail nodes: a node asks it to lay out and repaint after its content changed.
 */
public interface ThumbnailContainer {

    /**
     * Lays out and repaints the nodes.
     */
    void refresh();
}
