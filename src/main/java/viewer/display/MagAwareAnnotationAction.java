/*
 * Builds an action group whose action stores the painted slide's layout scale as the current
 * model's relative magnification index, using SlideAnnotationSetter. When the model has an index,
 * the label adds that magnification. Two listeners call refresh: one when the slide's layout scale
 * changes, one when the tracked model's index changes. destroy removes the slide listener and
 * destroys the tracker before the base teardown.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.EtsLayer;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * An {@code AnnotationAction} that displays the current annotation's magnification next to its label, if applicable.
 */
class MagAwareAnnotationAction extends AnnotationActionGroup {
  private final ValueSource2<DisplayedSlideDescription> slideSource;
  private final ObservableValue<PaintedImagePosition> slideProperty;
  private final EtsLayer annotationTracker;
  /**
   * Last layout scale seen. It starts at 0, so the first slide update with a non-zero scale
   * triggers a refresh.
   */
  private double relMagIndex = 0;

  MagAwareAnnotationAction(final ActionContext<AnnotationAction> context,
                           final ObservableValue<PaintedImagePosition> slideProperty,
                           final ValueSource2<DisplayedSlideDescription> slideSource,
                           final ObservableValue<AnnotationModel> modelSource,
                           final ActionModifier... modifiers) {
    super(context, new SlideAnnotationSetter(slideProperty), modelSource, modifiers);
    this.slideSource = slideSource;
    this.slideProperty = slideProperty;
    // The tracker wraps the same model source the actions use, so the label follows the same model
    // the action writes to.
    this.annotationTracker = new EtsLayer(modelSource);

    // Field initializers run before this constructor body, so slideListener is already set when it
    // is registered here.
    slideProperty.addListener(slideListener);
    annotationTracker.addListener(new ChangeListener4<EtsLayer, AnnotationModel>() {
      // Starts at -1, the same value a null model maps to. The first change event with no model
      // therefore does not refresh.
      private volatile double lastMagIndex = -1;

      @Override
      public void changed(final EtsLayer tracker, final AnnotationModel annotationModel) {
        final double currentIndex = (annotationModel != null ? annotationModel.getAnnotation().getRelMagIdx() : -1);
        // Refresh only when the index actually changed, which avoids relabeling on unrelated model
        // events.
        if (lastMagIndex != currentIndex) {
          lastMagIndex = currentIndex;
          refresh();
        }
      }
    });
  }

  @Override
  public void destroy() {
    try {
      slideProperty.removeListener(slideListener);
      // Clearing the reference drops the listener once it is removed; this is why the field is not
      // final.
      slideListener = null;
      annotationTracker.destroy();
    } finally {
      super.destroy();
    }
  }

  /**
   * Returns a different label, based on if the current annotation model, if any, had a magnification index.
   *
   * @return a label for this action
   */
  @Override
  public String getLabel() {
    final AnnotationModel model = annotationTracker.getModel();
    // Without a stored index, or with no model, the plain base label is returned unchanged.
    if (model != null && model.hasRelMagIdx()) {
      return String.format("%s (%s)", super.getLabel(),
          SlideLevelUtils.formatMagnification(model.getAnnotation().getRelMagIdx(), slideSource.getValue().getFormat()));
    }
    return super.getLabel();
  }

  private ValueListener<PaintedImagePosition> slideListener = new ValueListener<PaintedImagePosition>() {
    @Override
    public void valueChanged(final ObservableValue<PaintedImagePosition> slide,
                               final PaintedImagePosition newSlide) {
      // Compared against the cached scale, so repeated slide events with the same scale cause no
      // refresh.
      if (relMagIndex != newSlide.getLayout().getScale()) {
        relMagIndex = newSlide.getLayout().getScale();
        MagAwareAnnotationAction.this.refresh();
      }
    }
  };
}
