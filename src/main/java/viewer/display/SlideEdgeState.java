/*
 * Tracks two flags from the displayed slide and the current zoom size, recomputing both whenever
 * either source changes. The general enabled flag is true when the slide layout is not the default
 * image and the zoom size is non-zero. The per-action check returns whether the slide reaches or
 * exceeds the zoom size on at least one axis. State listeners are notified only when one of the
 * flags actually changes.
 */
package viewer.display;

import viewer.display.ActionContext;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.common.media.ImageSize;

class SlideEdgeState extends ActionStateBase {
  private final ObservableValue<DisplayedSlideDescription> slideSource;
  private final ObservableValue<ImageSize> zoomSource;
  /**
   * Result of canMove; returned by the no-argument isEnabled.
   */
  private boolean enabled;
  /**
   * Result of isAtEdge; returned by the per-action isEnabled for any context and id.
   */
  private boolean atEdge;

  SlideEdgeState(
      final ObservableValue<DisplayedSlideDescription> slideSource,
      final ObservableValue<ImageSize> zoomSource) {
    this.slideSource = slideSource;
    this.zoomSource = zoomSource;

    // Both listener fields are set by their initializers before this body runs. The first update
    // fires a state change only if a computed flag differs from the initial false.
    slideSource.addListener(slideListener);
    zoomSource.addListener(sizeListener);
    update();
  }

  @Override
  public void destroy() {
    try {
      slideSource.removeListener(slideListener);
      slideListener = null;

      zoomSource.removeListener(sizeListener);
      sizeListener = null;
    } finally {
      super.destroy();
    }
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  protected boolean isEnabled(
      ActionContext ctx,
      String id) {
    return atEdge;
  }

  private boolean canMove(
      ImageLayout layout,
      ImageSize size) {
    // The comparison is by identity with the DEFAULT_IMAGE constant.
    return layout != VirtualSlideFactory.DEFAULT_IMAGE &&
        !size.isZero();
  }

  private boolean isAtEdge(
      ImageLayout layout, ImageSize size) {
    ImageSize slideSize = layout.getSlideSize();
    // Either axis is enough. For example, a 1000x500 slide with an 800x800 zoom size gives true
    // because 1000 >= 800, while a 500x500 slide gives false.
    return slideSize.getWidth() >= size.getWidth() ||
        slideSize.getHeight() >= size.getHeight();
  }

  private void update() {
    ImageLayout layout =
        slideSource.getValue().getFormat();
    ImageSize zoom = zoomSource.getValue();

    boolean nextAtEdge = isAtEdge(layout, zoom);
    boolean nextEnabled = canMove(layout, zoom);

    // Both flags are updated together, and only one notification is sent even if both change.
    if (atEdge != nextAtEdge ||
        enabled != nextEnabled) {
      atEdge = nextAtEdge;

      enabled = nextEnabled;
      fireStateChanged();
    }
  }

  private ValueListener<DisplayedSlideDescription>
      slideListener =
      new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(
            ObservableValue<DisplayedSlideDescription> value,
            DisplayedSlideDescription slide) {
          update();
        }
      };

  private ValueListener<ImageSize> sizeListener =
      new ValueListener<ImageSize>() {
        @Override
        public void valueChanged(
            ObservableValue<ImageSize> value,
            ImageSize zoom) {
          update();
        }
      };
}
