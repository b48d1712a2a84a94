/*
 * Renders the current slide by delegating to a producer obtained from the service provider. The
 * producer is re-opened whenever the requested position or the image selection changes. The buffer
 * and state holder are rebound to each new producer's stream and output, so consumers keep one
 * stable pair of observables across slide changes. A slide change replaces the producer unless its
 * presentation equals the current producer's session. An empty render mode leaves no producer at
 * all. Every event from the current producer is re-fired as this object's own, and
 * READY_FOR_PRODUCTION first triggers a fresh open request.
 */
package viewer.display;

import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.emapiclient.provider.ImageProducerSession;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageSource;
import com.quatetix.mscope.emapiclient.provider.ProductionMode;
import com.quatetix.mscope.imaging.util.ImageSelection;

public class SlideRenderProducer extends EventSourceBase<ImageSource, ImageProductionEvent> implements
    Refreshable, ImageSource
{

  private final ObservableValue<DisplayedSlideDescription> slideSource;
  private final ObservableValue<RequestedImagePosition> renderSource;
  private final ObservableValue<ImageSelection> scaleSource;
  private final EmapiServiceProvider productionFactory;
  /**
   * Starts by showing an empty holder with a null image and EMPTY position. startProduction
   * rebinds it to each new producer's stream.
   */
  private final ImageHolder<PaintedImagePosition> buffer = new ImageHolder<PaintedImagePosition>(new ImageHolderBase<PaintedImagePosition>(null, PaintedImagePosition.EMPTY));
  private final ValueHolder<SlideSetSnapshot> stateHolder =
      new ValueHolder<SlideSetSnapshot>(SlideSetSnapshot.EMPTY);
  /**
   * Fully qualified because this package's own ImageProducer is the generic stream type returned
   * by getStream. It stays null while the slide has an empty render mode.
   */
  private com.quatetix.mscope.emapiclient.provider.ImageProducer currentProducer;

  public SlideRenderProducer(ObservableValue<DisplayedSlideDescription> slideSource,
                             ObservableValue<RequestedImagePosition> renderSource,
                             ObservableValue<ImageSelection> scaleSource,
                             EmapiServiceProvider productionFactory)
  {
    super();
    this.slideSource = slideSource;
    this.renderSource = renderSource;
    this.scaleSource = scaleSource;
    this.productionFactory = productionFactory;
    // All three listeners are registered before the initial slide is handled, so changes from then
    // on are not lost.
    renderSource.addListener(renderListener);
    scaleSource.addListener(scaleListener);
    slideSource.addListener(slideListener);
    onSlideChanged();
  }

  @Override
  public void destroy() {
    // Stops listening for slide changes before destroying the producer, so a late slide event
    // cannot start a new one during teardown.
    slideSource.removeListener(slideListener);
    slideListener = null;
    com.quatetix.mscope.emapiclient.provider.ImageProducer lp = currentProducer;
    if (lp != null) {
      lp.destroy();
    }
    renderSource.removeListener(renderListener);
    renderListener = null;
    scaleSource.removeListener(scaleListener);
    scaleListener = null;
    buffer.destroy();
    stateHolder.destroy();
  }

  @Override
  public ImageProducer<PaintedImagePosition> getStream() {
    return buffer;
  }

  @Override
  public ObservableValue<SlideSetSnapshot> getOutput() {
    return stateHolder;
  }

  @Override
  public void activate() {
    // The null check covers slides with an empty render mode, where no producer exists.
    ImageProducerSession ls = currentProducer;
    if (ls != null) {
      ls.activate();
    }
  }

  @Override
  public void deactivate() {
    ImageProducerSession ls = currentProducer;
    if (ls != null) {
      ls.deactivate();
    }
  }

  private void startProduction(DisplayedSlideDescription descr) {
    final com.quatetix.mscope.emapiclient.provider.ImageProducer producer =
        productionFactory.createProducer(descr.getRenderMode(),
                            ProductionMode.DEFAULT);
    // Rebinding the holders switches consumers to the new producer without them having to
    // re-subscribe.
    buffer.bindTo(producer.getStream());
    stateHolder.bindTo(producer.getOutput());
    producer.addListener(new ChangeListener4<ImageSource, ImageProductionEvent>()
    {

      @Override
      public void changed(ImageSource source, ImageProductionEvent value) {
        // Only READY_FOR_PRODUCTION needs handling here: it re-sends the current request to the
        // producer that has just become ready.
        switch (value.getType()) {
          case READY_FOR_PRODUCTION:
            onProducerChanged(producer);
            break;
          default:
            break;
        }

        // Every event type is forwarded, after any re-request above.
        SlideRenderProducer.this.fire(SlideRenderProducer.this, value);
      }

    });
    // Set before updateRender, so the initial open request goes to this new producer.
    currentProducer = producer;
    updateRender();
  }

  /**
   * Overridable hook for a producer becoming ready. By default it re-sends the current request.
   */
  protected void onProducerChanged(com.quatetix.mscope.emapiclient.provider.ImageProducer producer) {
    updateRender();
  }

  @Override
  public void refresh() {
    updateRender();
  }

  public void updateRender() {
    com.quatetix.mscope.emapiclient.provider.ImageProducer lp = currentProducer;
    RequestedImagePosition position = renderSource.getValue();
    // Requests nothing when there is no producer or the requested extent is empty. An open happens
    // only once a real position arrives.
    if (lp != null && !position.getExtent()
        .isEmpty()) {
      lp.open(position, scaleSource.getValue());
    }
  }

  private void onSlideChanged() {
    DisplayedSlideDescription slide = slideSource.getValue();
    // Keeps the running producer when the new slide's presentation equals its session, so repeated
    // descriptions of the same slide do not restart production.
    if (currentProducer != null
        && ObjectUtils.equalsSafe(slide.getPresentation(),
                                                                    currentProducer.getSession()))
      return;
    if (currentProducer != null) {
      currentProducer.destroy();
      currentProducer = null;
    }
    // An empty render mode leaves currentProducer null, so activate, deactivate and updateRender
    // do nothing until a renderable slide arrives.
    if (slide.getRenderMode() != MediaInfo.empty) {
      startProduction(slide);
    }

  }

  private ValueListener<DisplayedSlideDescription> slideListener =
      new ValueListener<DisplayedSlideDescription>()
      {

        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription oldValue) {

          onSlideChanged();
        }
      };
  private ValueListener<RequestedImagePosition> renderListener =
      new ValueListener<RequestedImagePosition>()
      {

        @Override
        public void valueChanged(ObservableValue<RequestedImagePosition> source, RequestedImagePosition oldValue) {

          updateRender();
        }
      };
  private ValueListener<ImageSelection> scaleListener =
      new ValueListener<ImageSelection>()
      {

        @Override
        public void valueChanged(ObservableValue<ImageSelection> source, ImageSelection oldValue) {
          updateRender();
        }
      };

}
