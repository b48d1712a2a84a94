package viewer.display;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/** This is an annotation tool for editing an annotation shape
 */

public class AnnotationEditTool2 extends AnnotationEditTool<AnnotationModel>
{
	private final ValueSource2<PaintedImagePosition> contextSource;
	private final Page filter;

	/**
	 * Create a new instance
	 * 
	 * @param contextSource
	 *            - the source for rendering context
	 * @param enabledSource
	 *            - A source for the enabled property for interaction
	 * @param filter
	 *            - the page filter for annotations
	 */
	public AnnotationEditTool2(ValueSource2<PaintedImagePosition> contextSource,
			ValueSource2<Boolean> enabledSource,
			Page filter)
	{
		super(contextSource, enabledSource);
		this.contextSource = contextSource;
		this.filter = filter;
	}

	/**
	 * The model is returned as is, so this tool edits the collection's own AnnotationModel
	 * instance.
	 */
	@Override
	protected AnnotationModel wrapModel(AnnotationModel model)
	{
		return model;
	}

	/**
	 * Get the default editing state (shape selected).
	 */

	@Override
	protected MouseState createEditState()
	{
		// Editing starts on the rotation handle. Leaving it falls back to a HoverState for this
		// same tool.
		return new RotationHandleState(new HoverState(this), this);
	}

	@Override
	protected MouseState createMoveState()
	{
		return new HoverState(this);
	}

	/**
	 * Copies the rotation of the current rendering transform onto the shape. Does nothing when no
	 * model is set.
	 */
	void applyRotation()
	{
		AnnotationModel selection = getModel();
		if (selection != null)
		{
			selection.getAnnotation().getShape()
					.setRotation(contextSource.getValue().getTransform().rotation);
		}
	}

	void moveTo(RelativeLocation targetLocation)
	{
		AnnotationModel selection = getModel();
		if (selection != null)
		{
			selection.placeAt(targetLocation, filter);
		}
	}

	/**
	 * The end point is set against the layer size from the context source, read when the call is
	 * made.
	 */
	void resizeTo(RelativeLocation corner)
	{
		AnnotationModel current = getModel();
		if (current != null)
		{
			current.setEndPoint(
					corner,
					contextSource.getValue().getLayerSize());
		}
	}

	@Override
	public String getName()
	{
		return "annotation";
	}
}
