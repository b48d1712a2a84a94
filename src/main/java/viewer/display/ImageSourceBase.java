package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the image sources of a display: keeps the position of the current image and tells the listeners
 * when it changes. Subclasses hand out the image itself.
 */
public abstract class ImageSourceBase implements ImageProducer<PaintedImagePosition>, Destroyable
{
    private final List<ImageProducerListener<PaintedImagePosition>> listeners =
            new CopyOnWriteArrayList<ImageProducerListener<PaintedImagePosition>>();

    private volatile PaintedImagePosition value = PaintedImagePosition.EMPTY;

    @Override
    public PaintedImagePosition getValue()
    {
        return value;
    }

    /** Puts a new position in place and tells the listeners. */
    protected void setValue(PaintedImagePosition newValue)
    {
        value = newValue;
        for (ImageProducerListener<PaintedImagePosition> listener : listeners)
        {
            listener.imageChanged(this, newValue);
        }
    }

    @Override
    public void addListener(ImageProducerListener<PaintedImagePosition> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ImageProducerListener<PaintedImagePosition> listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void withImage(final ImageVisitor<PaintedImagePosition> visitor)
    {
        requestImage(new Sink<PaintedImagePosition>()
        {
            @Override
            public void accept(BufferedImage image, PaintedImagePosition position)
            {
                visitor.visit(image, position);
            }
        });
    }

    @Override
    public void destroy()
    {
        listeners.clear();
    }
}
