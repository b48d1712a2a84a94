/*
 * Holds the render context handed to overlays: viewport, mode, origin, viewport scale and layout
 * transform, as passed by ImageRendererImpl. getScaledSize and getScale are worked out on first
 * call and then cached in transient fields.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;

class SlideContextImpl implements SlideContext2
{
	private final SlideViewport identity;
	private final MediaSource location;
	private final MediaOrigin offset;
	private final MediaScale size;
	private final ViewTransform alignment;
	private transient ImageSize scaledSize;
	private transient MediaScale cachedScale;

	SlideContextImpl(SlideViewport identity, MediaSource location, MediaOrigin offset, MediaScale size,
					 ViewTransform alignment)
	{
		this.identity = identity;
		this.location = location;
		this.offset = offset;
		this.size = size;
		this.alignment = alignment;
	}

	@Override
	public SlideViewport getImage()
	{
		return identity;
	}

	@Override
	public MediaSource getLocation()
	{
		return location;
	}

	@Override
	public ImageSize getSourceSize()
	{
		return size.getSize();
	}

	@Override
	public MediaScale getSize()
	{
		return size;
	}

	@Override
	public ImageSize getScaledSize()
	{
		if (scaledSize == null)
		{
			// The viewport size rotated by the location passed in as the mode.
			scaledSize = MediaMath.rotatedSize(identity.getSize(), location);
		}
		return scaledSize;
	}

	@Override
	public MediaScale getScale()
	{
		if (cachedScale == null)
		{
			// Rotates the viewport scale's size by the same location, then pairs it with the
			// offset; later calls return the cached value.
			ImageSize unrotatedSize = MediaMath.rotatedSize(size.getSize(), location);
			cachedScale = MediaScale.of(offset, unrotatedSize);
		}
		return cachedScale;
	}

	@Override
	public ViewTransform getAlignment()
	{
		return alignment;
	}
}
