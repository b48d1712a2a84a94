/*
 * An image producer whose image can be redrawn on demand by running an operation for a request at
 * a given size.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

public interface ImageSource2 extends ImageProducer<PaintedImagePosition>
{
	void renderInto(ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition> Operation, RequestedImagePosition request, ImageSize size);

	void release();
}
