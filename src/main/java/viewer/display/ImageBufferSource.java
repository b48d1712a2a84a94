package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.image.BufferedImage;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The image of a display: requests are rendered into it, and the display reads it between renderings. The
 * buffer is reused while the size stays the same.
 */
public class ImageBufferSource extends ImageSourceBase implements ImageSource2
{
    private final ReentrantLock lock = new ReentrantLock();
    private BufferedImage image;

    @Override
    public void renderInto(ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition> operation,
            RequestedImagePosition request, ImageSize size)
    {
        if (size.getWidth() <= 0 || size.getHeight() <= 0)
        {
            return;
        }
        PaintedImagePosition painted;
        lock.lock();
        try
        {
            PaintedImagePosition last = getValue();
            if (image == null || image.getWidth() != size.getWidth() || image.getHeight() != size.getHeight())
            {
                image = ImageBuffers.createOpaqueImage(size.getWidth(), size.getHeight());
                last = PaintedImagePosition.EMPTY;
            }
            painted = operation.apply(image, request, last);
        }
        finally
        {
            lock.unlock();
        }
        if (painted != null)
        {
            setValue(painted);
        }
    }

    @Override
    public boolean isComplete()
    {
        return image != null;
    }

    @Override
    public void requestImage(Sink<PaintedImagePosition> sink)
    {
        lock.lock();
        try
        {
            sink.accept(image, getValue());
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void requestImage(ImageListener listener)
    {
        lock.lock();
        try
        {
            listener.onImage(image);
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void release()
    {
        lock.lock();
        try
        {
            image = null;
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void destroy()
    {
        try
        {
            release();
        }
        finally
        {
            super.destroy();
        }
    }
}
