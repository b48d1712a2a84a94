/*
 * Lists the zoom levels, each paired with an output image size, at which a painted image region
 * can be exported. Each level of the current slide viewport is scaled from the screen size and
 * kept if the filter accepts it. The current viewport itself is appended only when no kept level
 * has the same scale.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;

import java.util.LinkedList;
import java.util.List;

public class DefaultItemResolver implements ItemResolver
{
	private final ImageExportFilter filter;

	public DefaultItemResolver(ImageExportFilter filter)
	{
		this.filter = filter;
	}

	@Override
	public Iterable<Pair<ZoomLevel, ImageSize>> resolve(Bounds bounds, PaintedImagePosition image)
	{
		ImageSize screenSize = new ImageSize(bounds, image.getLayerSize());
		List<Pair<ZoomLevel, ImageSize>> values = new LinkedList<>();
		SlideViewport view = ((SlideViewport) image.getLayout());
		for(SlideZoomLevel level : view.getLevel().getLevels())
		{
			addIfAccepted(view.selectZoom(level), screenSize, image, values);
		}

		// the current viewport is only added when no level above has the same scale
		if(!containsSameId(((SlideViewport) image.getLayout()).getZoom(), values))
		{
			addIfAccepted(view, screenSize, image, values);
		}
		return values;
	}

	private void addIfAccepted(SlideViewport level, ImageSize screenSize, PaintedImagePosition image, List<Pair<ZoomLevel, ImageSize>> values)
	{
		// The factor is the level width over the current viewport width; e.g. a level 2000 wide
		// against a viewport 1000 wide gives factor 2.0, doubling the screen-sized bounds.
		ImageSize imageSize = screenSize.scale((double) level.getSize().getWidth() / ((SlideViewport) image.getLayout()).getSize().getWidth());
		// ACCEPT_ALL skips the filter call entirely.
		if(filter == ImageExportFilter.ACCEPT_ALL || filter.accepts(level, imageSize))
		{
			values.add(new Pair<ZoomLevel, ImageSize>(level.getZoom(), imageSize));
		}
	}

	static private boolean containsSameId(ZoomLevel level, Iterable<Pair<ZoomLevel, ImageSize>> values)
	{
		for(Pair<ZoomLevel, ImageSize> value : values)
		{
			// Pairs match on scale alone, so two different zoom objects with equal scale count as
			// duplicates.
			if(value.first.getScale() == level.getScale())
			{
				return true;
			}
		}

		return false;
	}
}
