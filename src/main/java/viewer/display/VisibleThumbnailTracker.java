/*
 * Reports which media set items are visible in a tree, and recomputes the list after scrolling,
 * expanding, collapsing or an ancestor change. Each event schedules a refresh with invokeLater, so
 * the rows are read after Swing has finished its current update. Each refresh resets the consumer
 * before setting the new list.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetItem;

import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * Task work structure that tracks the visible MediaSet items in a tree.
 */
public class VisibleThumbnailTracker implements AdjustmentListener, PropertyChangeListener, TreeExpansionListener
{
    private JTree tree;
    private BooleanState<List<MediaIdentifier>> consumer;

    /**
     * Creates a tracker that reports the items visible in the given tree to the consumer.
     */
    public VisibleThumbnailTracker(JTree tree, BooleanState<List<MediaIdentifier>> consumer)
    {
        this.tree = tree;
        this.consumer = consumer;
    }

    private void refresh()
    {
        consumer.reset();
        consumer.set(getVisibleItems());
    }

    private List<MediaIdentifier> getVisibleItems()
    {
        Rectangle rect = tree.getVisibleRect();
        // Takes the rows nearest the top and bottom edges of the visible rectangle, inclusive;
        // e.g. a view at y 200 with height 100 and 20-pixel rows covers rows 10 to 15.
        int startingIndex = tree.getClosestRowForLocation(rect.x, rect.y);
        int endingIndex = tree.getClosestRowForLocation(rect.x, rect.y + rect.height);
        List<MediaIdentifier> result = new LinkedList<MediaIdentifier>();
        for (int i = startingIndex; i <= endingIndex; i++)
        {
            TreePath path = tree.getPathForRow(i);

            // In an empty tree both ends are -1, and that row has no path, so the result is empty.
            if(path == null)
            {
                continue;
            }

            Object lastItem = path.getLastPathComponent();

            // Other node types, and items that are not collections, add nothing; each collection
            // adds the identifier of its media set's layer.
            if(lastItem instanceof MediaSetTreeItem)
            {
                MediaSetTreeItem item = (MediaSetTreeItem) lastItem;

                if(!item.isCollection())
                {
                    continue;
                }

                MediaSetItem mediaSetItem = item.getMediaSet();
                result.add(mediaSetItem.getLayer().getMediaIdentifier());
            }
        }
        return result;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        // the model's update is deferred to the end of the task queue
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        });
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event)
    {
        // the model's update is deferred to the end of the task queue
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        });
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event)
    {
        // the model's update is deferred to the end of the task queue
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        });
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        // Of all property changes, only those named ancestor, in any letter case, trigger a
        // deferred refresh.
        if ("ancestor".equalsIgnoreCase(e.getPropertyName()))
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    refresh();
                }
            });
        }
    }
}
