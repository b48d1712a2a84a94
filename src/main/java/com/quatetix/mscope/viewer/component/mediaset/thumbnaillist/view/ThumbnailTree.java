/*
 * Builds the thumbnail side panel: a JTree over the slide collection, drawn by a caching item
 * renderer, inside a scroll pane with a count label, and a filter and sort pane below. The
 * constructor only wires models, the selection and listeners. initView, which needs the panel to
 * already have a parent, builds the layout on the EDT, and destroy undoes both. A
 * VisibleThumbnailTracker listens to scrolling, expansion and parent property changes and reports
 * the visible ids through VisibilityAdapter to the visibility model, which the renderer observes
 * to choose real images or placeholders. The tree's enabled state follows the enabling action, and
 * the count label is refreshed on selection changes and on complete or reset events.
 */
package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.ActionLookup;
import viewer.display.BooleanState;
import viewer.display.ChangeListener2;
import viewer.display.ChangeListener3;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaSetHolder;
import viewer.display.MediaSetTreeItem;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;
import viewer.display.SlideCollection;
import viewer.display.ThumbnailCacheOperations;
import viewer.display.VisibilityModel;
import viewer.display.VisibilityState;
import viewer.display.VisibleThumbnailTracker;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.model.event.ModelChangeEvent;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeelColors;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterAction;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterParameter;
import com.quatetix.mscope.viewer.component.mediaset.filter.ThumbnailFilterSortPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A visual component presenting a list of slides as a JTree with their thumbnails.
 * It observes the given {@link SlideCollection} for changes and hands the given {@link ThumbnailCacheOperations}
 * to its item renderer to show the images.
 */
@SuppressWarnings("serial")
public class ThumbnailTree extends JPanel implements ChangeListener2, Destroyable, ThumbnailContainer
{
   /** Collected UI components which need a destroy call on disposal. */
   private final ButtonFactory disposables = new ButtonFactory();

   /** This models change events are delegated to refresh the view. */
   private final SlideCollection thumbnailsModel;

   /** Provides the media set to the filter and sort pane. */
   private final ObservableValue<MediaSetHolder> mediaSetProvider;

   /** The filter and sort pane allows the user to edit the parameters of this model. */
   private final ParameterModel<MediaSetFilterParameter> filterSortModel;

   /** 
    * This models data decides which thumbnails to update in the views cache and which to display as true thumbnails.
    */
   private final VisibilityState<MediaIdentifier> visibilityModel;
   private final ThumbnailCacheOperations source;
   private final ActionLookup<MediaSetFilterAction> actionSet;
   /**
    * Its enabled state for the "user" argument decides whether the tree is enabled; it is watched
    * through enablingActionObserver.
    */
   private final ActionState enablingAction;
   private final JThumbnailTree tree;
   /**
    * The one listener fed by scroll bar adjustments, tree expansion and parent property changes;
    * it reports visible items through VisibilityAdapter.
    */
   private final VisibleThumbnailTracker visibilityChangeController;
   /**
    * This field and the four below it are set by initView and are null before it; destroy and
    * updateDisplayCount check for that.
    */
   private ThumbnailFilterSortPane filterSortPane;
   private ThumbnailTreeItemRenderer itemRenderer;
   /**
    * The container found when initView ran, kept so destroy removes the property listener from
    * that same object.
    */
   private Container parent; 
   private JLabel displayCountLabel;
   private JScrollPane scrollPane;

   /**
    * No layout is built here, so initView must be called once the panel has been added to a
    * container.
    */
   protected ThumbnailTree(
      SlideCollection thumbnailsModel,
      ObservableValue<MediaSetHolder> mediaSetProvider,
      ParameterModel<MediaSetFilterParameter> filterSortModel,
      VisibilityModel<MediaIdentifier> visibilityModel,
      ThumbnailCacheOperations source,
      ObservableValue<MediaSetItem> selectedModel,
      ActionGroup<MediaSetItem> enablingAction,
      ActionLookup<MediaSetFilterAction> actionSet)
   {
      this.thumbnailsModel = thumbnailsModel;
      this.mediaSetProvider = mediaSetProvider;
      this.filterSortModel = filterSortModel;
      this.visibilityModel = visibilityModel;
      this.source = source;
      this.actionSet = actionSet;
      this.enablingAction = enablingAction;

      // The tree model, the selection model and the tree all pass through disposables, so the
      // disposables.destroy call at the end of destroy reaches each of them.
      ThumbnailTreeModel treeModel = disposables.track(new ThumbnailTreeModel(thumbnailsModel));
      this.tree = disposables.track(
         new JThumbnailTree(
            treeModel,
            disposables.track(
               new ThumbnailSelectionModel(
                  selectedModel,
                  treeModel,
                  enablingAction))));
      // The adapter turns the tracker's set and reset calls into setVisible and clear on the
      // visibility model.
      this.visibilityChangeController = new VisibleThumbnailTracker(this.tree, new VisibilityAdapter(visibilityModel));
      // Collection changes arrive in onChange; destroy removes this registration.
      thumbnailsModel.addChangeListener(this);
      // enablingActionObserver has a field initializer, and field initializers run before the
      // constructor body, so it is already set at this point.
      enablingAction.addListener(enablingActionObserver);
      // the count names the entry shown: told again when the display shows another
      tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent e) {
            updateDisplayCount();
         }
      });
   }

   /**
    * Tears down the layout content, the filter pane, the listeners on the parent and the scroll
    * bar, the renderer's cached nodes, then the tree's container, the model and action listeners,
    * and finally every tracked disposable. The null checks skip the fields that initView never
    * set.
    */
   @Override
   public void destroy()
   {
      setLayout(null);
      removeAll();
      if (filterSortPane != null)
      {
         filterSortPane.destroy();
         filterSortPane = null;
      }
      if (parent != null)
      {
         parent.removePropertyChangeListener(visibilityChangeController);
         parent = null;
      }
      if (itemRenderer != null)
      {
         itemRenderer.dispose();
         itemRenderer = null;
      }
      if (scrollPane != null)
      {
         scrollPane.getVerticalScrollBar().removeAdjustmentListener(visibilityChangeController);
         scrollPane = null;
      }
      // After initView the tree's parent is the scroll pane's viewport; emptying it detaches the
      // tree before the tree itself is destroyed.
      tree.getParent().setLayout(null);
      tree.getParent().removeAll();
      thumbnailsModel.removeChangeListener(this);
      enablingAction.removeListener(enablingActionObserver);
      enablingActionObserver = null;
      disposables.destroy();
   }

   /**
    * Builds the visible layout on the EDT and re-posts itself when called from another thread.
    * getParent() must be non-null here, because the parent is watched for property changes.
    */
   public void initView()
   {
      if ((!SwingUtilities.isEventDispatchThread()))
      {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               initView();
            }
         });
         return;
      }

      // The renderer subscribes to the visibility model in its own constructor; destroy calls
      // dispose on it to undo that.
      itemRenderer = new ThumbnailTreeItemRenderer(this, visibilityModel, thumbnailsModel, source);
      tree.setCellRenderer(itemRenderer);
      tree.setBorder(new EmptyBorder(3, 3, 3, 3));
      // Expanding or collapsing a node changes which rows are visible, so the tracker is told
      // about it, just as it is about scrolling and parent changes.
      tree.addTreeExpansionListener(visibilityChangeController);

      scrollPane = new JScrollPane(tree);
      scrollPane.getVerticalScrollBar().addAdjustmentListener(visibilityChangeController);
      parent = getParent();
      parent.addPropertyChangeListener(visibilityChangeController);

      setLayout(new BorderLayout());
      // Drops whatever the panel held before, so only the BorderLayout content built below
      // remains.
      removeAll();

      filterSortPane = new ThumbnailFilterSortPane(mediaSetProvider, filterSortModel, actionSet);

      // The tree and its count label sit together in the centre area, with the filter and sort
      // pane added below them.
      JPanel westPanel = new JPanel(new BorderLayout());
      displayCountLabel = new JLabel();
      westPanel.add(displayCountLabel, BorderLayout.SOUTH);
      westPanel.add(scrollPane, BorderLayout.CENTER);

      add(filterSortPane, BorderLayout.SOUTH);
      add(westPanel, BorderLayout.CENTER);

      // The tree starts with the action's current state instead of waiting for the action to
      // change.
      updateEnabledState();

      // The label has just been created, so the first count can now be shown.
      updateDisplayCount(); 
   }

   @Override
   public void onChange(ModelChangeEvent e)
   {
      // Only COMPLETE and RESET events are handled; any other change type leaves the count and the
      // visibility as they are.
      if (e.matches(
         NewModelChangeEventType.COMPLETE, 
         NewModelChangeEventType.RESET))
      {
         updateDisplayCount();
         // the rebuilt list has new nodes: its visible items are reported again, as on a scroll
         visibilityChangeController.adjustmentValueChanged(null);
      }
   }

   /**
    * This is always posted with invokeLater, even on the EDT, so it runs after events already
    * queued. It scrolls to the selection first, then fills the label with the item count and the
    * provider's current index. Before initView the label is null and only the scroll happens.
    */
   private void updateDisplayCount()
   {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() 
         {
            tree.scrollToSelection();
            if (displayCountLabel != null)
            {
               displayCountLabel.setText(
                  Messages.get(
                     "viewer.views.tools.thumbnails.displaycount", 
                     thumbnailsModel.getItemCount(),
                     mediaSetProvider.getValue().getCurrentIndex()));
            }
         }
      });
   }

   /**
    * Nodes call this through ThumbnailContainer after their content changes; the repaint makes the
    * tree draw the cached node components again.
    */
   @Override
   public void refresh()
   {
      tree.repaint();
   }

   /**
    * Makes the tree follow the enabling action, running on the EDT and re-posting itself from
    * other threads. setEnabled is only called when the state actually differs.
    */
   private void updateEnabledState()
   {
      if (!SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
               updateEnabledState();
            }
         });
         return;
      }

      boolean targetState = enablingAction.isEnabled("user");
      if (tree.isEnabled() != targetState) {
         tree.setEnabled(targetState);
      }
   }

   /**
    * Created by a field initializer, registered in the constructor, and removed and set to null in
    * destroy.
    */
   private ChangeListener3<ActionState> enablingActionObserver = new ChangeListener3<ActionState>()
   {
      @Override
      public void onChange(ActionState observed) {
         updateEnabledState();
      }
   };

   /**
    * A JTree with no connecting lines, a hidden root and rows sized by the renderer. It shows
    * tooltips taken from item labels, paints the selection band across the full width and keeps
    * the selected row scrolled into view.
    */
   private static class JThumbnailTree extends JTree implements Destroyable
   {
      private JThumbnailTree(TreeModel model, TreeSelectionModel selModel)
      {
         setModel(model);
         setSelectionModel(selModel);
         // The UI and display settings are applied through EdtExecutor.runLater rather than
         // directly in the constructor.
         EdtExecutor.runLater(new Runnable() {
            public void run()
            {
               setUI(new TreeUI());
               setOpaque(false);
               setRootVisible(false);
               // A row height of zero lets each row take its renderer component's preferred
               // height, so image rows and text rows can differ in height.
               setRowHeight(0);
               setDragEnabled(false);
               setEditable(false);
               setScrollsOnExpand(true);
               setExpandsSelectedPaths(true);
               // A non-null tooltip text registers the tree with the tooltip manager, so
               // getToolTipText(MouseEvent) is asked for each position.
               setToolTipText("");
               scrollToSelection();
            }
         });
      }

      /**
       * Clears the tree through EdtExecutor.runAndWait: the selection, model, UI, toggled paths,
       * renderer, children, and the expansion and selection listeners registered on the tree.
       */
      @Override
      public void destroy()
      {
         EdtExecutor.runAndWait(new Runnable() {
            public void run()
            {
               clearSelection();
               setModel(null);
               setUI(null);
               accessibleContext = null;
               treeModelListener = null;
               clearSelection();
               clearToggledPaths();
               setCellRenderer(new DefaultTreeCellRenderer());
               removeAll();
               for (TreeExpansionListener l : getTreeExpansionListeners())
               {
                  removeTreeExpansionListener(l);
               }
               for (TreeSelectionListener l : getTreeSelectionListeners())
               {
                  removeTreeSelectionListener(l);
               }
            }
         });
      }

      /**
       * Every selection model installed gets an extra listener, so any selection change scrolls
       * the tree to the new selection.
       */
      @Override
      public void setSelectionModel(TreeSelectionModel selectionModel)
      {
         super.setSelectionModel(selectionModel);
         selectionModel.addTreeSelectionListener(
            new TreeSelectionListener() {
               public void valueChanged(TreeSelectionEvent e) {
                  scrollToSelection();
               }
            });
      }

      /**
       * Reads the path now, but expands and scrolls in a later EDT event. The parent is expanded
       * first so the row exists and getPathBounds can return its bounds.
       */
      private void scrollToSelection()
      {
         final TreePath selPath = selectionModel.getSelectionPath();
         SwingUtilities.invokeLater(
            new Runnable() {
               public void run() {
                  if (selPath != null) {
                     expandPath(selPath.getParentPath());
                     Rectangle bounds = getPathBounds(selPath);
                     if (bounds != null)
                     {
                        // A row whose y is not greater than its own height lies near the top, so
                        // the view scrolls to the very top instead. For example, y=30 with height
                        // 40 becomes y=0, while y=200 with height 40 stays 200. x is set to 0 so
                        // the view also scrolls to the left edge.
                        bounds.setBounds(0, bounds.y > bounds.height ? bounds.y : 0, bounds.width, bounds.height);
                        scrollRectToVisible(bounds);
                     }
                  } else {
                     // With nothing selected, the first row is expanded.
                     expandRow(0); // When selection is cleared, the top level is shown
                  }
               }
            });
      }

      @Override
      public String getToolTipText(MouseEvent evt)
      {
         // -1 means the pointer is not over any row, so no tooltip is shown.
         if (getRowForLocation(evt.getX(), evt.getY()) == -1)
         {
            return null;
         }
         MediaSetTreeItem item = getTreeItemAt(evt.getX(), evt.getY());
         if (item != null) {
            String label = item.getLabel();
            if (!TextUtils.isEmpty(label)) {
               // The label is wrapped in html tags so Swing renders it as HTML; an empty label
               // gives no tooltip.
               return "<html>" + label + "</html>";
            }
         }
         return null;
      }

      /**
       * Returns the item under the point, or null when no row is there; the last path component is
       * cast to MediaSetTreeItem.
       */
      public MediaSetTreeItem getTreeItemAt(final int x, final int y)
      {
         if (getRowForLocation(x, y) == -1)
         {
            return null;
         }

         TreePath path = getPathForLocation(x, y);
         return path != null ? (MediaSetTreeItem)path.getLastPathComponent() : null;
      }

      /**
       * Paints the background itself, since the tree is set non-opaque, then the selection band,
       * and last the rows on top of both through super.
       */
      @Override
      protected void paintComponent(Graphics g)
      {
         g.setColor(getBackground());
         g.fillRect(0, 0, getWidth(), getHeight());

         // Paint the selection background across the full width of the tree
         int firstSelRow = getRowForPath(getSelectionPath());
         if (firstSelRow != -1)
         {
            // lastSelRow - 1 equals firstSelRow, so the band covers exactly the selected path's
            // row. For example, row 4 at y=120 with height 90 fills y 120 to 210 across the whole
            // width.
            int lastSelRow = firstSelRow + 1;
            Rectangle firstSelRowBounds = getRowBounds(firstSelRow);
            Rectangle lastSelRowBounds = getRowBounds(lastSelRow - 1);
            if (firstSelRowBounds != null && lastSelRowBounds != null)
            {
               g.setColor(LookAndFeelColors.SELECTION_BACKGROUND);
               g.fillRect(0, firstSelRowBounds.y, getWidth(), lastSelRowBounds.y - firstSelRowBounds.y + lastSelRowBounds.height);
            }
         }

         super.paintComponent(g);
      }
   }

   /**
    * The empty overrides stop BasicTreeUI from drawing the lines between nodes, while the rows
    * themselves are still painted.
    */
   private static class TreeUI extends BasicTreeUI
   {
      @Override
      protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
         TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded,
         boolean isLeaf)
      {
      }

      @Override
      protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path)
      {
      }

      @Override
      protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom)
      {
      }

      @Override
      protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right)
      {
      }
   }

   /**
    * Lets the visibility tracker, which works with BooleanState, write the list of visible ids
    * into the visibility model or clear it.
    */
   private static class VisibilityAdapter implements BooleanState<List<MediaIdentifier>>
   {
      private final VisibilityModel<MediaIdentifier> model;

      private VisibilityAdapter(VisibilityModel<MediaIdentifier> model)
      {
         this.model = model;
      }

      @Override
      public void set(List<MediaIdentifier> value)
      {
         model.setVisible(value);
      }

      @Override
      public void reset()
      {
         model.clear();
      }
   }
}
