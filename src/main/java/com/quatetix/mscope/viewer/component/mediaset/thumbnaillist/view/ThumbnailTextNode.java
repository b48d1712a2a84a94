/*
 * Shows a non-collection tree item as its name in square brackets, with padding and a bold font
 * set on the panel. The build runs on the EDT and may be deferred, so setForeground checks for a
 * missing label before it passes the colour on.
 */
package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.MediaSetTreeItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * View for text display in the tree menu.
 */
@SuppressWarnings("serial")
public class ThumbnailTextNode extends ThumbnailNode
{
   private final ThumbnailContainer container;
   private final MediaSetTreeItem treeItem;
   private JLabel label;

   /**
    * Constructor
    */
   public ThumbnailTextNode(ThumbnailContainer container, MediaSetTreeItem treeItem)
   {
      this.container = container;
      this.treeItem = treeItem;
      buildUi();
   }

   /** 
    * Build the user interface on swing's EDT.
    */
   public void buildUi()
   {
      // When called from another thread, this re-posts itself with invokeLater and returns, so
      // right after the constructor the label can still be null.
      if (!SwingUtilities.isEventDispatchThread())
      {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               buildUi();
            }
         });
         return;
      }

      setOpaque(false);
      label = new JLabel("[" + treeItem.getName() + "]");
      setBorder(new EmptyBorder(5, 0, 3, 0));
      setFont(getFont().deriveFont(Font.BOLD));
      add(label);
      setAlignmentX(Component.LEFT_ALIGNMENT);
   }

   @Override
   public void setForeground(Color fg)
   {
      if (label != null)
      {
         label.setForeground(fg);
      }
      // The panel also keeps the colour, so it is not lost when the label does not exist yet.
      super.setForeground(fg);
   }
}
