/*
 * Routes mouse input on an image display to one of three editing tools, chosen from the shape type
 * of the selected annotation. The constructor builds the tools, registers them with the page
 * filter and subscribes to both the annotation collection and the display state; either
 * notification runs syncSelection, which sets activeState and gives the chosen tool the selected
 * model while clearing the others. Mouse callbacks then forward to activeState, except clicks,
 * which first hit-test the annotations to select or edit one. destroy must be called to detach
 * both listeners and release everything tracked in subscriptions.
 */
package viewer.display;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.MotionOrigin;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.commonviewer.common.model.event.ElementEvent;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

/**
 * Mouse handler that selects annotations on an image and forwards mouse
 * input to the editing tool matching the shape of the selected annotation.
 */

public class AnnotationMouseHandler2 extends ShapeTool implements Destroyable, Observer
{

	/**
	 * Collects the tools and their filter registrations so destroy can release them together; the
	 * result of track is what the tool fields are assigned from.
	 */
	private final ButtonFactory subscriptions = new ButtonFactory();

	private final ObservableValue<com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext.State> imageState;

	private final AnnotationModelCollection annotations;
	private final AnnotationEditTool2 annotationTool;
	private final PolygonAnnotationTool shapeTool;
	private final CountingAnnotationTool groupTool;
	private final ActionGroup<AnnotationModel> selectAction;
	private final ActionGroup<AnnotationModel> editAction;
	private final Page filter;

	/**
	 * Receives the forwarded mouse events; it starts as the shared idle handler, so events go
	 * unhandled until syncSelection picks a tool.
	 */
	private AnnotationMouseHandler activeState = idleState;

	/**
	 * The selection last handed to a tool; syncSelection compares against it so repeated
	 * notifications for the same annotation do not reassign tools.
	 */
	private AnnotationModel currentModel;

	/**
	 * Create a new AnnotationMouseHandler that uses the ImageDisplayContext
	 * state as well as annotation selection events to choose the active
	 * editing tool.
	 * 
	 * @param state
	 *            - the state of the image display
	 * @param styleSource
	 *            - the current render style
	 * @param annotations
	 *            - The collection of annotations
	 * @param enabledSource
	 *            - A source value determining whether the editor is enabled
	 * @param selectAction
	 *            - The action for selecting an annotation
	 * @param editAction
	 *            - The action for editing an annotation
	 * @param filter
	 *            - the page filter used for selecting and editing annotations
	 */

	public AnnotationMouseHandler2(
			final ObservableValue<InteractiveImageDisplayContext.State> state,
			final ValueSource2<PaintedImagePosition> styleSource,
			final AnnotationModelCollection annotations,
			final ValueSource2<Boolean> enabledSource,
			final ActionGroup<AnnotationModel> selectAction,
			final ActionGroup<AnnotationModel> editAction,
			final Page filter)
	{
		super();
		this.imageState = state;
		this.annotations = annotations;
		this.selectAction = selectAction;
		this.editAction = editAction;
		this.filter = filter;

		// Each tool comes from an overridable factory method, so a subclass can supply its own
		// tool.
		annotationTool = subscriptions.track(createAnnotationTool(styleSource, enabledSource, filter));
		shapeTool = subscriptions.track(createShapeTool(styleSource, enabledSource, filter));
		groupTool = subscriptions.track(createGroupTool(styleSource, enabledSource, filter));

		// Each registration is tracked alongside the tools, so destroy releases it too.
		subscriptions.track(filter.addTool(annotationTool));
		subscriptions.track(filter.addTool(shapeTool));
		subscriptions.track(filter.addTool(groupTool));
		// Collection changes arrive through update and display state changes through
		// stateObserver; both end in syncSelection.
		annotations.addObserver(this);

		// stateObserver is declared further down, but instance field initializers run before this
		// constructor body, so it is already set here.
		state.addListener(stateObserver);
	}

	/**
	 * Tear down this set of observers
	 */
	@Override
	public void destroy()
	{
		// The listener is removed before the field is cleared, since removal needs the same
		// reference that was added.
		imageState.removeListener(stateObserver);
		stateObserver = null;

		annotations.deleteObserver(this);

		// Falling back to idle makes any later event return false.
		activeState = idleState;
		subscriptions.destroy();
	}

	@Override
	public boolean mousePressed(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		// Presses go to the active handler's onMouseDrag callback; with the idle handler this
		// returns false.
		return activeState.onMouseDrag(button, displayState, modifiers, component);
	}

	@Override
	public boolean mouseClicked(Button button, int count, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		// Hit-tests annotations in collection order and acts on the first one containing the
		// point; a hit that is hidden under the filter still ends the search.
		for (AnnotationModel model : annotations)
		{
			if (model.getAnnotation().contains(displayState.getLocation(),
					displayState.getSize()))
			{
				if (model.isVisible(filter))
				{
					// One click selects; a double click on an annotation that is not yet selected
					// triggers editing. Higher counts do neither.
					if (count == 1)
					{
						this.selectAction.perform(model, "user");
					}
					else if (count == 2 && !model.isSelected())
					{
						this.editAction.perform(model, "user");
					}
					// Checked after the actions run, so it sees selection and activeState as they
					// are once perform returns; the click is consumed here unless the annotation
					// is selected and a tool is active, in which case the tool also receives it.
					if (!model.isSelected()
							|| this.activeState == AnnotationMouseHandler2.idleState)
						return true;
				}
				break;
			}
		}
		// Reached when no annotation contains the point, the hit annotation is hidden, or the
		// selected annotation has an active tool.
		return activeState.onMousePress(button, count, displayState, modifiers, component);

	}

	@Override
	public boolean mouseReleased(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return activeState.onMouseRelease(button, displayState, modifiers, component);
	}

	@Override
	public boolean mouseDragged(Button button, DisplayState displayState,
			ModifierSet modifiers, MotionOrigin motionOrigin, JComponent component)
	{
		// An empty display state short-circuits to false without reaching the handler; mouseMoved
		// applies the same guard.
		return (displayState != DisplayState.EMPTY && activeState.onMouseMove(button,
				displayState, modifiers, component));
	}

	@Override
	public boolean mouseMoved(DisplayState displayState, ModifierSet modifiers,
			MotionOrigin motionOrigin, JComponent component)
	{
		return (displayState != DisplayState.EMPTY && activeState.onMouseHover(displayState,
				modifiers, component));
	}

	@Override
	public String getName()
	{
		return "annotations";
	}

	private void syncSelection()
	{
		// With no selection, or with no image loaded, the else branch clears every tool and
		// returns to idle.
		AnnotationModel selected = annotations.getSelected(filter);
		if (selected != null
				&& imageState.getValue() != InteractiveImageDisplayContext.State.NO_IMAGE)
		{
			// Only a change of selected model reassigns tools; the model already held, or one not
			// flagged selected, leaves everything as it is.
			if (currentModel != selected && selected.isSelected())
			{
				currentModel = selected;
				// Each branch clears the other tools' models before setting one, so at most one
				// tool holds the selection: type 13 goes to the counting tool, 6 and 9 to the
				// polygon tool, 11 to none, any other type to the edit-box tool.
				switch (selected.getAnnotation().getShape().getShapeType())
				{
				case 13:
					annotationTool.setModel((AnnotationModel)null);
					shapeTool.setModel((AnnotationModel)null);
					groupTool.setModel(selected);
					activeState = groupTool;
					break;
				case 6:
				case 9:
					annotationTool.setModel((AnnotationModel)null);
					groupTool.setModel((AnnotationModel)null);
					shapeTool.setModel(selected);
					activeState = shapeTool;
					break;
				// currentModel is still updated for this type, so the annotation stays unhandled
				// until a different selection arrives.
				case 11:
					annotationTool.setModel((AnnotationModel)null);
					groupTool.setModel((AnnotationModel)null);
					shapeTool.setModel((AnnotationModel)null);
					activeState = idleState;
					break;
				default:
					groupTool.setModel((AnnotationModel)null);
					shapeTool.setModel((AnnotationModel)null);
					annotationTool.setModel(selected);
					activeState = annotationTool;
					break;
				}
			}
		}
		else
		{
			annotationTool.setModel((AnnotationModel)null);
			shapeTool.setModel((AnnotationModel)null);
			groupTool.setModel((AnnotationModel)null);
			currentModel = null;
			activeState = idleState;
		}
	}

	/**
	 * Create the tool handling the edit box, by default an instance
	 * of {@link AnnotationEditTool2}.
	 * 
	 * @param styleSource
	 *            - the current style for visible annotations
	 * @param enabledSource
	 *            - the supplier of the editor enabled value
	 * @param filter
	 *            - the annotation filter for editing annotations
	 * @return an annotation tool
	 */
	protected AnnotationEditTool2 createAnnotationTool(
			ValueSource2<PaintedImagePosition> styleSource,
			ValueSource2<Boolean> enabledSource,
			Page filter)
	{
		return new AnnotationEditTool2(styleSource, enabledSource, filter);
	}

	protected PolygonAnnotationTool createShapeTool(
			ValueSource2<PaintedImagePosition> styleSource,
			ValueSource2<Boolean> enabledSource,
			Page filter)
	{
		return new PolygonAnnotationTool(styleSource, enabledSource, filter);
	}

	protected CountingAnnotationTool createGroupTool(
			ValueSource2<PaintedImagePosition> styleSource,
			ValueSource2<Boolean> enabledSource,
			Page filter)
	{
		return new CountingAnnotationTool(styleSource, enabledSource, filter);
	}

	/**
	 * Delegates every display state change to syncSelection, so a change to NO_IMAGE clears the
	 * active tool.
	 */
	private ValueListener<InteractiveImageDisplayContext.State> stateObserver = new ValueListener<InteractiveImageDisplayContext.State>()
	{

		@Override
		public void valueChanged(ObservableValue<InteractiveImageDisplayContext.State> source,
				InteractiveImageDisplayContext.State state)
		{
			syncSelection();
		}

	};

	@Override
	public void update(Observable observable, Object event)
	{
		// Other notifications from the collection are ignored.
		if (!(event instanceof ElementEvent))
			return;
		syncSelection();
	}

	/**
	 * Static and shared by every handler; each callback returns false so the event counts as
	 * unhandled. mouseClicked compares activeState against it by identity.
	 */
	private final static AnnotationMouseHandler idleState = new AnnotationMouseHandler()
	{
		@Override
		public boolean onMousePress(
				Button button,
				int tapCount,
				DisplayState displayState,
				ModifierSet modifiers,
				JComponent component)
		{
			return false;
		}

		@Override
		public boolean onMouseDrag(
				Button button,
				DisplayState displayState,
				ModifierSet modifiers,
				JComponent component)
		{
			return false;
		}

		@Override
		public boolean onMouseRelease(
				Button button,
				DisplayState displayState,
				ModifierSet modifiers,
				JComponent component)
		{
			return false;
		}

		@Override
		public boolean onMouseMove(
				Button button,
				DisplayState displayState,
				ModifierSet modifiers,
				JComponent component)
		{
			return false;
		}

		@Override
		public boolean onMouseHover(DisplayState displayState,
				ModifierSet modifiers,
				JComponent component)
		{
			return false;
		}
	};
}
