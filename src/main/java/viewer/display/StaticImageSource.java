/*
 * An image holder seeded with a fixed image and its initial state. Each renderInto call runs the
 * operation on a fresh opaque buffer of the requested size and publishes the buffer and the
 * returned position through setImage.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.image.BufferedImage;

class StaticImageSource extends ImageHolderBase<PaintedImagePosition> implements ImageSource2
{
	StaticImageSource(BufferedImage image)
	{
		super(image, createInitialState(image));
	}

	@Override
	public void renderInto(ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition> renderOperation, RequestedImagePosition request, ImageSize size)
	{
		BufferedImage image = ImageBuffers.createOpaqueImage(size.getWidth(), size.getHeight());
		// EMPTY is passed as the rendered position because the new buffer has nothing painted yet.
		PaintedImagePosition position = renderOperation.apply(image, request, PaintedImagePosition.EMPTY);
		setImage(image, position);
	}

	@Override
	public void release()
	{
	}

	static PaintedImagePosition createInitialState(BufferedImage image)
	{
		ImageSize size = new ImageSize(image.getWidth(), image.getHeight());
		// A level sized to the image, centred, with no mode; the last argument is the decoded flag
		// and is set to true.
		return new PaintedImagePositionImpl(VirtualSlideFactory.createLevel(size), RelativeLocation.CENTER, MediaSource.NONE,
				size, true);
	}
}
