/*
 * Keeps a background color in step with an observed slide description. The constructor registers a
 * listener and computes the color once, and each later change recomputes it and notifies
 * observers. destroy unregisters the listener before the base class tears down, even if removal
 * throws.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import java.awt.Color;

/**
 * A produce for the background color of the image display based on the selected
 * slide
 */
public class ColorDisplayItem extends BaseModel
{
	private final ObservableValue<DisplayedSlideDescription> slideSource;
	Color color = null;
	private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>()
	{
		@Override
		public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription image)
		{
			updateColor();
		}
	};

	public ColorDisplayItem(ObservableValue<DisplayedSlideDescription> source)
	{
		this.slideSource = source;
		source.addListener(slideListener);
		updateColor();
	}

	@Override
	public void destroy()
	{
		try
		{
			slideSource.removeListener(slideListener);
			slideListener = null;
		}
		finally
		{
			super.destroy();
		}
	}

	public Color getColor()
	{
		return color;
	}

	private void updateColor()
	{
		// A slide whose render mode is MediaInfo.empty keeps the previous color and sends no
		// notification. Otherwise a DICOM description, with case ignored, gives black, and any
		// other gives null.
		MediaInfo source = slideSource.getValue().getRenderMode();
		if(source != MediaInfo.empty)
		{
			color = "DICOM".equalsIgnoreCase(source.getDescription()) ? Color.BLACK : null;
			notifyChanged();
		}
	}

	@Override
	public Object getValue()
	{
		return getColor();
	}
}
