package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of an image producer and tells them when a new image is in place.
 */
abstract class ImageProducerBase<T> implements ImageProducer<T>, Destroyable
{
    private final List<ImageProducerListener<T>> listeners = new CopyOnWriteArrayList<ImageProducerListener<T>>();

    /** Tells the listeners that the image of the given position is in place. */
    protected void fireImageChanged(T value)
    {
        for (ImageProducerListener<T> listener : listeners)
        {
            listener.imageChanged(this, value);
        }
    }

    @Override
    public void addListener(ImageProducerListener<T> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ImageProducerListener<T> listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void destroy()
    {
        listeners.clear();
    }
}
