/*
 * Shows the magnified clip of a slide in its own image display, sized to follow the requested clip
 * position. The constructor builds a render producer from the slide description, clip position,
 * image selection and service provider. It then builds a slide controller that feeds rendered
 * images into this display's image box. A listener on the clip position resizes the root component
 * on every change, and destroy undoes these steps before the base teardown.
 */
package com.quatetix.mscope.viewer.component.magnifier;

import viewer.display.DisposableImageSlideController;
import viewer.display.ImageBufferSource;
import viewer.display.ImageSource2;
import viewer.display.ObservableValue;
import viewer.display.RequestedImagePosition;
import viewer.display.SlideRenderProducer;
import viewer.display.ValueListener;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.common.imaging.display.ImageDisplayView;

import java.awt.Color;

/**
 * Rendering display for the magnifier
 */
class MagnifierDisplay extends ImageDisplayView
{
   private final SlideRenderProducer renderSource;
   private final DisposableImageSlideController slideController;
   private final ObservableValue<RequestedImagePosition> overlay;
   /** the display takes the size of the clip shown, none while no clip is shown */
   private final ValueListener<RequestedImagePosition> sizeListener = new ValueListener<RequestedImagePosition>()
   {
      @Override
      public void valueChanged(ObservableValue<RequestedImagePosition> source, RequestedImagePosition position)
      {
         // Width and height come from the new position's extent, so the display matches the clip
         // just requested.
         EdtExecutor.resize(getRootComponent(), position.getExtent().getWidth(), position.getExtent().getHeight());
      }
   };

   MagnifierDisplay(ObservableValue<DisplayedSlideDescription> slideDescription,
                    ObservableValue<RequestedImagePosition> overlay,
                    ObservableValue<ImageSelection> imageSelection,
                    ObservableValue<Color> backgroundColor,
                    DataProvider dataProvider,
                    EmapiServiceProvider type0ProviderSource)
   {
      super(new ImageBufferSource(),backgroundColor);
      // The producer reads the same clip position observable that drives the resize listener.
      renderSource = new SlideRenderProducer(slideDescription, overlay, imageSelection, type0ProviderSource);
      // getImageBox must return an ImageSource2 here or the cast throws ClassCastException; both
      // string arrays are passed empty.
      slideController = new DisposableImageSlideController(renderSource, (ImageSource2) getImageBox(), dataProvider, overlay, backgroundColor, new String[0], new String[0]);
      this.overlay = overlay;
      // From here on, each change of the clip position also resizes the display.
      overlay.addListener(sizeListener);
   }

   @Override
   public void destroy()
   {
      try
      {
         // The resizing stops first, then the controller is disposed before the render producer it
         // was built on.
         this.overlay.removeListener(sizeListener);
         this.slideController.dispose();
         this.renderSource.destroy();
      }
      finally
      {
         // Runs even when a step above throws, so the base view is always torn down.
         super.destroy();
      }
   }
}
