/*
 * Keeps the position of the magnifier clip in step with five observables: the display state, the
 * magnifier parameters, the slide description, the view transform and the enabled flag. Each has a
 * listener that calls update, which reads all five current values. update computes either the
 * no-position sentinel or a new requested position. It notifies its own listeners only when the
 * result differs from the stored one. The constructor registers the listeners and runs update
 * once, and destroy unregisters all five.
 */
package com.quatetix.mscope.viewer.component.magnifier;

import viewer.display.BaseModel;
import viewer.display.DisplayRequest;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;
import viewer.display.RequestedImagePositionImpl;
import viewer.display.Resolution;
import viewer.display.ImageLayer;
import viewer.display.SlideViewport;
import viewer.display.ValueListener;
import viewer.display.ZoomLevel;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * A clip of a region on the displayed image.
 */
class MagnifierOverlay extends BaseModel
{
   /**
    * Fixed requested size of the clip, 300 by 300, passed with every computed position.
    */
   public static final ImageSize magnifierSize = new ImageSize(300, 300);
   private final ParameterModel<MagnifierParameter> parameters;
   private final ObservableValue<DisplayState> imageState;
   private final ObservableValue<DisplayedSlideDescription> slideDescription;
   private final ObservableValue<PaintedImagePosition> viewTransform;
   private final ObservableValue<Boolean> enabled;
   /**
    * Latest computed position; it starts as the no-position sentinel and is replaced only inside
    * update.
    */
   private RequestedImagePosition overlay = RequestedImagePosition.NO_POSITION;

   /**
    * All five listeners ignore the value they receive and call update, which rereads every input
    * itself.
    */
   private ValueListener<DisplayState> imageListener = new ValueListener<DisplayState>()
   {
      @Override
      public void valueChanged(ObservableValue<DisplayState> source,
                                         DisplayState state)
      {
         update();
      }
   };
   private ParameterListener<MagnifierParameter> parameterListener = new ParameterListener<MagnifierParameter>()
   {
      @Override
      public void parameterChanged(ParameterModel<MagnifierParameter> model,
                                    ParameterChange<MagnifierParameter> change)
      {
         update();

      }
   };

   private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>()
   {

      @Override
      public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
                                         DisplayedSlideDescription description)
      {
         update();
      }
   };

   private ValueListener<PaintedImagePosition> viewTransformListener = new ValueListener<PaintedImagePosition>()
   {
      @Override
      public void valueChanged(ObservableValue<PaintedImagePosition> source,
                                         PaintedImagePosition style)
      {
         update();
      }
   };

   private ValueListener<Boolean> enabledListener = new ValueListener<Boolean>()
   {
      @Override
      public void valueChanged(ObservableValue<Boolean> source, Boolean aBoolean)
      {
         update();
      }
   };

   /**
    * Creates a new magnifier model
    */
   public MagnifierOverlay(ObservableValue<DisplayState> imageSource,
                           ParameterModel<MagnifierParameter> parameters,
                           ObservableValue<DisplayedSlideDescription> slide,
                           ObservableValue<PaintedImagePosition> viewModel,
                           ObservableValue<Boolean> enabled)
   {
      super();
      this.imageState = imageSource;
      this.parameters = parameters;
      this.slideDescription = slide;
      this.viewTransform = viewModel;
      this.enabled = enabled;
      imageSource.addListener(imageListener);
      parameters.addListener(parameterListener);
      slide.addListener(slideListener);
      viewModel.addListener(viewTransformListener);
      enabled.addListener(enabledListener);
      // Runs after every listener is registered, so the stored position reflects the inputs as
      // they are now, and any change from the initial sentinel is announced at once.
      this.update();
   }

   @Override
   public void destroy()
   {
      try
      {
         this.imageState.removeListener(imageListener);
         // Each listener field is cleared once it has been unregistered, dropping this object's
         // reference to it.
         imageListener = null;
         this.parameters.removeListener(parameterListener);
         parameterListener = null;
         this.slideDescription.removeListener(slideListener);
         slideListener = null;
         this.viewTransform.removeListener(viewTransformListener);
         viewTransformListener = null;
         this.enabled.removeListener(enabledListener);
         enabledListener = null;
      }
      finally
      {
         // Base teardown runs even if removing a listener throws.
         super.destroy();
      }
   }

   /**
    * @return the current position of this overlay
    */
   public RequestedImagePosition getOverlay()
   {
      return overlay;
   }

   /**
    * Recomputes the clip position from the current value of every input, whichever listener fired.
    */
   private void update()
   {
      final DisplayState state     = this.imageState.getValue();
      final DisplayedSlideDescription slide  = this.slideDescription.getValue();
      final PaintedImagePosition         viewModel = this.viewTransform.getValue();
      final Boolean               e         = this.enabled.getValue();

      RequestedImagePosition newValue;
      // Checks run left to right and stop at the first true one, so getPresentation is only called
      // on a slide that is not the empty description. A null enabled value would throw when
      // unboxed by the last check.
      if (state == DisplayState.EMPTY
            || RequestedImagePosition.NO_POSITION == viewModel
            || DisplayedSlideDescription.EMPTY == slide
            || DisplayRequest.NONE == slide.getPresentation()
            || !e)
      {
         newValue = RequestedImagePosition.NO_POSITION;
      }
      else
      {
         // Zoom comes from the magnifier parameters applied to the main view's zoom and the slide
         // format, while the resolution is kept from the main view; the format turns both into the
         // viewport cut from the slide.
         final ImageLayer original = viewModel.getLayout();
         final ZoomLevel zoom = MagnifierUtils.resolveSlide(this.parameters, original.getZoom(), slide.getFormat());
         final Resolution resolution = original.getResolution();
         final SlideViewport cutoutPosition =
               slide.getFormat().viewportFor(zoom, resolution);
         // The position combines that viewport with the location from the display state, the main
         // view's mode and the fixed 300 by 300 size.
         newValue = new RequestedImagePositionImpl(cutoutPosition,
               state.getLocation(),
               viewModel.getMode(),
               magnifierSize);
      }
      // Comparison uses equals, so a repeated update with unchanged inputs sends no notification.
      if (!newValue.equals(overlay))
      {
         this.overlay = newValue;
         this.notifyChanged();
      }
   }

   @Override
   public Object getValue()
   {
      // The value this model publishes is the current clip position.
      return this.getOverlay();
   }

}
