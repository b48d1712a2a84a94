package viewer.display;

/**
 * Shows the image of another producer, which can be exchanged ({@link #bindTo}); its listeners follow
 * whichever producer is bound.
 */
public class ImageHolder<T> extends ImageProducerBase<T>
{
    private final ImageProducerListener<T> forwarder = new ImageProducerListener<T>()
    {
        @Override
        public void imageChanged(ImageProducer<T> producer, T value)
        {
            if (producer == source)
            {
                fireImageChanged(value);
            }
        }
    };

    private volatile ImageProducer<T> source;

    public ImageHolder(ImageProducer<T> initialSource)
    {
        this.source = initialSource;
        initialSource.addListener(forwarder);
    }

    /** Shows the image of the given producer from now on. */
    public void bindTo(ImageProducer<T> newSource)
    {
        ImageProducer<T> old;
        synchronized (this)
        {
            old = source;
            if (old == newSource)
            {
                return;
            }
            old.removeListener(forwarder);
            source = newSource;
            newSource.addListener(forwarder);
        }
        fireImageChanged(newSource.getValue());
    }

    @Override
    public T getValue()
    {
        return source.getValue();
    }

    @Override
    public boolean isComplete()
    {
        return source.isComplete();
    }

    @Override
    public void withImage(ImageVisitor<T> visitor)
    {
        source.withImage(visitor);
    }

    @Override
    public void requestImage(Sink<T> sink)
    {
        source.requestImage(sink);
    }

    @Override
    public void requestImage(ImageListener listener)
    {
        source.requestImage(listener);
    }

    @Override
    public void release()
    {
        source.release();
    }

    @Override
    public synchronized void destroy()
    {
        source.removeListener(forwarder);
        super.destroy();
    }
}
