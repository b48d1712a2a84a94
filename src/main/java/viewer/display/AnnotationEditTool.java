package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.viewer.component.annotations.AnnotationFilter;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import javax.swing.JComponent;

/**
 * An {@code AnnotationTool} that behaves differently based on the state of the cached {@code AnnotationModel}.  Uses
 * a series of {@code MouseState} objects to provide appropriate behaviors as the user interacts with annotation shapes.
 */
abstract public class AnnotationEditTool<A extends AnnotationModel> extends AnnotationTool3 implements AnnotationTool {
  private final ValueSource2<PaintedImagePosition> slideSource;
  private final ValueSource2<Boolean> enabledSource;

  /**
   * Starts at STAY; every change goes through setState so each state's exit follows its enter.
   */
  private MouseState currentState = MouseState.STAY;
  private A model = null;

  public AnnotationEditTool(final ValueSource2<PaintedImagePosition> slideSource,
                            final ValueSource2<Boolean> enabledSource) {
    this.slideSource = slideSource;
    this.enabledSource = enabledSource;
  }

  /**
   * Resetting to STAY lets the active state run its exit; super.destroy still runs if that exit
   * throws.
   */
  @Override
  public void destroy() {
    try {
      setState(MouseState.STAY);
    } finally {
      super.destroy();
    }
  }

  /**
   * Passes a mouse-click to the current state.
   *
   * @param button the button that was clicked
   * @param nClicks the number of clicks (double-click, ect)
   * @param displayState the current state of the display this tool is on
   * @param modifiers the keys (ctrl, alt, shift) that are held down during the click
   * @param component the Swing component this interaction emanated from
   * @return if the click created some change in the model
   */
  @Override
  public boolean onMousePress(final ImageDisplayMouseListener.Button button,
                              final int nClicks,
                              final DisplayState displayState,
                              final ModifierSet modifiers,
                              final JComponent component) {
    if (!isEditable()) {
      return false;
    }
    // Asks the current state for its successor: NONE means the event is not handled, the same
    // state means it was handled in place.
    final MouseState nextState = currentState.onClick(button, nClicks, displayState, modifiers, component);
    if (nextState == MouseState.NONE) {
      return false;
    } else if (nextState == currentState) {
      return true;
    }
    // On a change, switch states and hand the same event to the new state; states must in the end
    // answer NONE or themselves, or this recursion does not end.
    setState(nextState);
    return onMousePress(button, nClicks, displayState, modifiers, component);
  }

  /**
   * Passes a mouse-drag to the current state, changing state if necessary.
   *
   * @param button the button being held down
   * @param displayState the current state of the display this tool is on
   * @param modifiers the keys (ctrl, alt, shift) that are held down
   * @param component the Swing component this interaction emanated from
   * @return if the drag created some change in the model
   */
  @Override
  public boolean onMouseDrag(final ImageDisplayMouseListener.Button button,
                               final DisplayState displayState,
                               final ModifierSet modifiers,
                               final JComponent component) {
    if (!isEditable()) {
      return false;
    }
    // Same successor and re-dispatch rule as onMousePress.
    final MouseState nextState = currentState.onPress(button, displayState, modifiers, component);
    if (nextState == MouseState.NONE) {
      return false;
    } else if (nextState == currentState) {
      return true;
    }
    setState(nextState);
    return onMouseDrag(button, displayState, modifiers, component);
  }

  /**
   * Passes a mouse-click-release to the current state, changing state if necessary.
   *
   * @param button the button that was released
   * @param displayState the current state of the display this tool is on
   * @param modifiers the keys (ctrl, alt, shift) that are held down
   * @param component the Swing component this interaction emanated from
   * @return true if no parent should receive this event
   */
  @Override
  public boolean onMouseRelease(final ImageDisplayMouseListener.Button button,
                                 final DisplayState displayState,
                                 final ModifierSet modifiers,
                                 final JComponent component) {
    if (!isEditable()) {
      return false;
    }
    // Same successor and re-dispatch rule as onMousePress.
    final MouseState nextState = currentState.onRelease(button, displayState, modifiers, component);
    if (nextState == MouseState.NONE) {
      return false;
    } else if (nextState == currentState) {
      return true;
    }
    setState(nextState);
    return onMouseRelease(button, displayState, modifiers, component);
  }

  /**
   * Passes a mouse-move to the current state, changing state if necessary.
   *
   * @param button the button being held down
   * @param displayState the current state of the display this tool is on
   * @param modifiers the keys (ctrl, alt, shift) that are held down
   * @param component the Swing component this interaction emanated from
   * @return if the drag created some change in the model
   */
  @Override
  public boolean onMouseMove(final ImageDisplayMouseListener.Button button,
                               final DisplayState displayState,
                               final ModifierSet modifiers,
                               final JComponent component) {
    if (!isEditable()) {
      return false;
    }
    // Same successor and re-dispatch rule as onMousePress.
    final MouseState nextState = currentState.onDrag(button, displayState, modifiers, component);
    if (nextState == MouseState.NONE) {
      return false;
    } else if (nextState == currentState) {
      return true;
    }
    setState(nextState);
    return onMouseMove(button, displayState, modifiers, component);
  }

  /**
   * Pass a mouse-hover to the current state, changing state if necessary.
   *
   * @param displayState the current state of the display this tool is on
   * @param modifiers the keys (ctrl, alt, shift) that are held down
   * @param component the Swing component this interaction emanated from
   * @return if the hover created some change in the model
   */
  @Override
  public boolean onMouseHover(final DisplayState displayState,
                                final ModifierSet modifiers,
                                final JComponent component) {
    if (!isEditable()) {
      return false;
    }
    // Same successor and re-dispatch rule as onMousePress.
    final MouseState nextState = currentState.onHover(displayState, modifiers, component);
    if (nextState == MouseState.NONE) {
      return false;
    } else if (nextState == currentState) {
      return true;
    }
    setState(nextState);
    return onMouseHover(displayState, modifiers, component);
  }

  /**
   * Whether the cached {@code AnnotationModel} can handle mouse interactions at this moment.
   *
   * @return whether the interactions will have any effect
   */
  protected boolean isEditable() {
    final A current = getModel();
    // enabledSource must not yield null, since unboxing a null Boolean throws
    // NullPointerException. A missing or unselected model turns off all mouse handling.
    return (enabledSource.getValue() && current != null && current.isSelected());
  }

  /**
   * Set the model that this tool manipulates.  Passing {@code null} removes all state-based behavior.
   *
   * @param newModel the annotation model, possibly {@code null}
   */
  public void setModel(final AnnotationModel newModel) {
    // Any change of model first resets to STAY, so the old state exits while the previous model is
    // still stored.
    if (model != newModel) {
      setState(MouseState.STAY);
    }
    if (newModel == null) {
      model = null;
    } else {
      // The stored model is the subclass wrapper, not the raw argument.
      model = wrapModel(newModel);
      // Only a selected model arriving while in STAY gets a starting state: move when its shape is
      // already drawn, edit when it is not.
      if (newModel.isSelected() && currentState == MouseState.STAY) {
        if (newModel.isShapeDrawn()) {
          setState(createMoveState());
        } else {
          setState(createEditState());
        }
      }
    }
  }

  /**
   * For use in sub-class {@code MouseState} and {@code AnnotationTool} implementations.  Obtains the current model as
   * interpreted by a tool instance.
   *
   * @return the current model, possibly {@code null}
   */
  protected A getModel() {
    return model;
  }

  private void setState(final MouseState next) {
    // The old state exits before the field changes and the new one enters after, so enter already
    // sees itself as current.
    currentState.exit();
    currentState = next;
    next.enter();
  }

  @Override
  public void moveBy(final double dx, final double dy) {
    final AnnotationModel current = getModel();
    if (current != null) {
      current.translateShape(dx, dy);
    }
  }

  @Override
  public void setDirection(final AnnotationShape.Direction direction) {
    final AnnotationModel current = getModel();
    if (current != null) {
      current.setDirection(direction);
    }
  }

  @Override
  public void endDrag() {
    // A null direction clears the model's drag direction.
    setDirection(null);
  }

  @Override
  public void setDragging(final boolean dragging) {
    updateDragging(dragging);
  }

  @Override
  public ResizeHandle findHandle(final MediaOrigin selectionPoint) {
    final AnnotationModel current = getModel();
    if (current != null) {
      // slideSource must hold a value whenever a model is set, because its layer size is needed
      // for hit testing.
      final ImageSize imageSize = slideSource.getValue().getLayerSize();
      final AnnotationShape.Direction direction =
          AnnotationFilter.findDirection(current.getAnnotation().getShape(), selectionPoint, imageSize);
      // A point on no edge or corner gives NONE rather than a handle.
      if (direction != AnnotationShape.Direction.NONE) {
        return new ModelResizeHandle(direction, current);
      }
    }
    return ResizeHandle.NONE;
  }

  @Override
  public boolean startDrag(final Object handle, final MediaOrigin selectionPoint) {
    final AnnotationModel current = getModel();
    if (current == null) {
      return false;
    }
    // A non-null subclass override decides the result before any geometry checks.
    final Boolean override = hitOverride(handle, selectionPoint);
    if (override != null) {
      return override;
    }
    final PaintedImagePosition slideStyle = slideSource.getValue();
    final ImageSize imageSize = slideStyle.getLayerSize();
    // The shape's bounds must overlap the painted slide, so a shape lying wholly outside it cannot
    // be dragged.
    if (!slideStyle.overlaps(new MediaScale(current.getAnnotation().getShape().getBounds(imageSize), imageSize))) {
      return false;
    }
    // Succeeds only when the handle under the point equals the one passed in. Handle equality
    // compares model identity and direction, so a newly built handle matches an earlier one.
    final ResizeHandle selectionHandle = findHandle(selectionPoint);
    return selectionHandle != ResizeHandle.NONE && selectionHandle.equals(handle);
  }

  /**
   * Allows a sub-class to override the result of {@link #startDrag}.
   *
   * @param handle the resize handle, if any
   * @param selectionPoint the point on the image the user selects
   * @return the override, or {@code null} no override is desired
   */
  protected Boolean hitOverride(final Object handle, final MediaOrigin selectionPoint) {
    return null;
  }

  @Override
  public boolean contains(final RelativeLocation location) {
    final AnnotationModel current = getModel();
    // With no model, no location is contained.
    return current != null
        && AnnotationFilter.contains(location, current.getAnnotation(), slideSource.getValue().getLayerSize());
  }

  /**
   * Wrap the raw model in a specialized wrapper.
   *
   * @param newModel the raw annotation model
   * @return the wrapped model
   */
  abstract protected A wrapModel(AnnotationModel newModel);

  /**
   * Create the default state for the model.
   *
   * @return the default mouse state
   */
  abstract protected MouseState createEditState();

  /**
   * Create the state that represents a model that has finished drawing its shape but has not been deselected
   *
   * @return the rest state for the model
   */
  abstract protected MouseState createMoveState();

  /**
   * Resizes one edge or corner of a given model; equals and hashCode let a handle found again at
   * the same point match the original.
   */
  private static class ModelResizeHandle implements ResizeHandle {
    private final AnnotationShape.Direction direction;
    private final AnnotationModel model;

    private ModelResizeHandle(final AnnotationShape.Direction direction, final AnnotationModel model) {
      this.direction = direction;
      this.model = model;
    }

    @Override
    public void drag(final RelativeLocation drag, final ImageSize anchor) {
      model.resizeShape(drag, direction, anchor);
    }

    @Override
    public AnnotationShape.Direction getDirection() {
      return direction;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (!(o instanceof ModelResizeHandle)) return false;

      final ModelResizeHandle that = (ModelResizeHandle) o;

      // Models are compared by reference and directions by equals, with two nulls counting as
      // equal.
      return this.model == that.model
          && !(this.direction != null ? !this.direction.equals(that.direction) : that.direction != null);
    }

    @Override
    public int hashCode() {
      int result = (direction != null ? direction.hashCode() : 0);
      result = 31 * result + (model != null ? model.hashCode() : 0);
      return result;
    }
  }
}
