package com.quatetix.mscope.viewer.component.magnifier;

import viewer.display.DisposableImageSlideController;
import viewer.display.ImageBufferSource;
import viewer.display.ImageSource2;
import viewer.display.ObservableValue;
import viewer.display.RequestedImagePosition;
import viewer.display.SlideRenderProducer;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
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

   MagnifierDisplay(ObservableValue<DisplayedSlideDescription> slideDescription,
                    ObservableValue<RequestedImagePosition> overlay,
                    ObservableValue<ImageSelection> imageSelection,
                    ObservableValue<Color> backgroundColor,
                    DataProvider dataProvider,
                    EmapiServiceProvider type0ProviderSource)
   {
      super(new ImageBufferSource(),backgroundColor);
      renderSource = new SlideRenderProducer(slideDescription, overlay, imageSelection, type0ProviderSource);
      slideController = new DisposableImageSlideController(renderSource, (ImageSource2) getImageBox(), dataProvider, overlay, backgroundColor, new String[0], new String[0]);
   }

   @Override
   public void destroy()
   {
      try
      {
         this.slideController.dispose();
         this.renderSource.destroy();
      }
      finally
      {
         super.destroy();
      }
   }
}
