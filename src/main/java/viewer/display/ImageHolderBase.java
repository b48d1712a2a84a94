package viewer.display;

import java.awt.image.BufferedImage;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds an image and the position it shows; a new image replaces it and the listeners are told. The initial
 * image and position are kept for {@link #reset()}.
 */
public class ImageHolderBase<T> extends ImageProducerBase<T>
{
    private final ReentrantLock lock = new ReentrantLock();
    private final BufferedImage initialImage;
    private final T initialValue;

    private BufferedImage image;
    private T value;

    public ImageHolderBase(BufferedImage initialImage, T initialValue)
    {
        this.initialImage = initialImage;
        this.initialValue = initialValue;
        this.image = initialImage;
        this.value = initialValue;
    }

    /** Puts a new image and its position in place. */
    public void setImage(BufferedImage newImage, T newValue)
    {
        lock.lock();
        try
        {
            image = newImage;
            value = newValue;
        }
        finally
        {
            lock.unlock();
        }
        fireImageChanged(newValue);
    }

    /** Goes back to the initial image and position. */
    public void reset()
    {
        setImage(initialImage, initialValue);
    }

    @Override
    public T getValue()
    {
        return value;
    }

    @Override
    public boolean isComplete()
    {
        return image != null;
    }

    @Override
    public void withImage(ImageVisitor<T> visitor)
    {
        lock.lock();
        try
        {
            visitor.visit(image, value);
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void requestImage(Sink<T> sink)
    {
        lock.lock();
        try
        {
            sink.accept(image, value);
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
        super.destroy();
        release();
    }
}
