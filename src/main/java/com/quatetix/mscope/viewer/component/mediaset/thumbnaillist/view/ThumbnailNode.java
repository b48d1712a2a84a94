package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import com.quatetix.mscope.common.Destroyable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The view of one item of the thumbnail tree (a media with its thumbnail, a category, an attribute). It is shown
 * while its item passes the filter of the tree.
 */
@SuppressWarnings("serial")
public abstract class ThumbnailNode extends JPanel implements Destroyable {

    private volatile boolean shown = true;

    /**
     * Shows or hides the node.
     */
    public void setShown(final boolean shown) {
        this.shown = shown;
        if (SwingUtilities.isEventDispatchThread()) {
            setVisible(shown);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setVisible(ThumbnailNode.this.shown);
                }
            });
        }
    }

    /**
     * Drops the components of the node.
     */
    @Override
    public void destroy() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                removeAll();
            }
        });
    }
}
