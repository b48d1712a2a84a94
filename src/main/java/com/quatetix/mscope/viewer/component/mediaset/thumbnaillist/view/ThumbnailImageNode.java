package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.CacheEventHandler;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaSetTreeItem;
import viewer.display.ThumbnailCacheOperations;

import com.quatetix.mscope.common.cache.CacheEvent;
import com.quatetix.mscope.common.mediaset.MediaSetKeys;
import com.quatetix.mscope.common.mediaset.MediaSetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * View for one small image (thumbnail) combined with a text label in a tree.
 */
@SuppressWarnings("serial")
public class ThumbnailImageNode extends ThumbnailNode implements CacheEventHandler
{
   /**
    * Simple background placeholder for the small image view.
    */
   private static BufferedImage placeholder = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
   static {
      // A new TYPE_INT_RGB image starts black, so the placeholder is a black square with a light
      // grey outline. All nodes share this one image.
      Graphics g = placeholder.getGraphics();
      Color oldColor = g.getColor();
      g.setColor(Color.LIGHT_GRAY.brighter());
      g.drawRect(0, 0, 128, 128);
      // Restores the colour, although this graphics object is not used again.
      g.setColor(oldColor);
   }

   /** The container holding all the views. */
   private final ThumbnailContainer container;

   /** The corresponding node in the tree. */
   private final MediaSetTreeItem treeItem;

   /** The image source. */
   private final ThumbnailCacheOperations source;

   /** Swing view component showing the image. */
   private JLabel thumbnail;

   /** The text label under the view. */
   private JLabel label;

   /** Whether the view is shown and might show real image data. */
   private boolean isVisible;

   /** Whether the view is currently observing its data source for updates. */
   private boolean isObserving;

   /**
    * Create the view.
    * @param container The container holding all the views.
    * @param treeItem The corresponding node in the tree.
    * @param source The image source.
    */
   public ThumbnailImageNode(ThumbnailContainer container, MediaSetTreeItem treeItem, ThumbnailCacheOperations source)
   {
      this.container = container;
      this.treeItem = treeItem;
      this.source = source;
      // If the caller is off the EDT, the components are created later. Until then label and
      // thumbnail are null.
      buildUi();
   }

   @Override
   public void setShown(boolean shown)
   {
      // Acts only on a real change, so repeated calls with the same value do not reload or
      // re-register.
      if (isVisible != shown) {
         isVisible = shown;
         refreshView();
      }
   }

   /**
    * Update the components content and layout after the models content has changed
    * and let the container repaint.
    */
   private void refreshView()
   {
      updateContent();
      // The loaded image can change the node's size, so the layout must be validated again before
      // the container repaints.
      revalidate();
      container.refresh();
   }

   /**
    * Create the swing components within swings EDT.
    */
   private void buildUi()
   {
      if (!SwingUtilities.isEventDispatchThread())
      {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               buildUi();
            }
         });
         return;
      }

      // Transparent, so the selection band that the tree paints behind its rows shows through.
      setOpaque(false);
      label = new JLabel();
      label.setAlignmentX(Component.LEFT_ALIGNMENT);
      thumbnail = new JLabel();
      thumbnail.setAlignmentX(Component.LEFT_ALIGNMENT);
      thumbnail.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
      setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
      add(thumbnail);
      add(Box.createVerticalStrut(3));
      add(label);
      // Highlighting is read only once, at build. A later change to the property does not change
      // the border.
      if (isHighlighted())
      {
         setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
      }
      // isVisible starts false, so a new node always shows the placeholder first.
      updateContent();
   }

   /**
    * Update the views content according to the models content.
    * This method must be called within swings EDT.
    */
   private void updateContent()
   {
      if (isVisible)
      {
         updateImage();
      }
      else
      {
         showPlaceholder();
      }
   }

   /**
    * This method must be called within swings EDT.
    */
   private void updateImage()
   {
      // The image is shown only when the cache already holds it. Otherwise the node listens for
      // the cache to report it.
      if (treeItem.isCollection() && source.contains(treeItem.getMediaSet().getLayer().getMediaIdentifier()))
      {
         showCachedImage();
      }
      else
      {
         startObserving();
         showLoadingState();
      }
   }

   /**
    * This method must be called within swings EDT.
    */
   private void showPlaceholder()
   {
      // A hidden node stops listening, so it is not refreshed for images it will not show.
      stopObserving();
      showLoadingState();
   }

   /**
    * This method must be called within swings EDT.
    */
   private void showCachedImage()
   {
      if (treeItem.isCollection())
      {
         setThumbnailImage(source.get(treeItem.getMediaSet().getLayer().getMediaIdentifier()).getImage());
         setLabelText(treeItem.getName());
      }
   }

   /**
    * Whether the media set marks this item as highlighted.
    */
   private boolean isHighlighted()
   {
      MediaSetProperty property = treeItem.getMediaSet().getProperty(MediaSetKeys.HIGHLIGHTED);
      // The property value must be a Boolean, or the cast throws.
      return ((property != null) && ((Boolean)property.getValue()).booleanValue() == true);
   }

   /**
    * This method must be called within swings EDT.
    */
   private void showLoadingState()
   {
      setThumbnailImage(placeholder);
      setLabelText(treeItem.getName() + " (loading ...)");
   }

   /**
    * This method must be called within swings EDT.
    */
   private void setLabelText(String text)
   {
      label.setText(text);
   }

   /**
    * This method must be called within swings EDT.
    */
   private void setThumbnailImage(BufferedImage buffered)
   {
      // A null image clears the icon instead of failing.
      thumbnail.setIcon(buffered != null ? new ImageIcon(buffered) : null);
   }

   private void startObserving()
   {
      // The flag keeps the node from being registered twice with the source.
      if (!isObserving)
      {
         source.addListener(this);
         isObserving = true;
      }
   }

   private void stopObserving()
   {
      if (isObserving)
      {
         isObserving = false;
         source.removeListener(this);
      }
   }

   @Override
   public void onCacheEvent(CacheEvent<MediaIdentifier> event)
   {
      // Only an ADD that includes this node's own identifier counts. Removals and other keys are
      // ignored.
      boolean isAdd = (event.getType() == CacheEvent.EVENT_TYPE.ADD);
      boolean isContained = (treeItem.isCollection() && event.getKeys().contains(treeItem.getMediaSet().getLayer().getMediaIdentifier())); 
      if (isAdd && isContained)
      {
         // Once the image is there, listening is no longer needed. The refresh then takes the
         // cached path.
         stopObserving();
         refreshView();
      }
   }

   @Override
   public void destroy()
   {
      // super.destroy runs even if removing the listener throws.
      try
      {
         stopObserving();
      }
      finally
      {
         super.destroy();
      }
   }

   @Override
   public void setForeground(Color fg)
   {
      // The label is null until the deferred build has run on the EDT.
      if (label != null)
      {
         label.setForeground(fg);
      }
      super.setForeground(fg);
   }
}
