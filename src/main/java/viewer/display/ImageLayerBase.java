package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a layer painted over an image display: it is identified by its name and tells its listeners when
 * it is to be painted again.
 */
public abstract class ImageLayerBase implements ImageOverlay, Destroyable
{
    private final List<Listener<ImageOverlay>> listeners = new CopyOnWriteArrayList<Listener<ImageOverlay>>();

    /** The name that identifies the layer. */
    public abstract String getName();

    @Override
    public String getId()
    {
        return getName();
    }

    @Override
    public void addListener(Listener<ImageOverlay> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener<ImageOverlay> listener)
    {
        listeners.remove(listener);
    }

    /** Asks for the layer to be painted again. */
    protected void repaint()
    {
        for (Listener<ImageOverlay> listener : listeners)
        {
            listener.onChange(this);
        }
    }

    @Override
    public void destroy()
    {
        listeners.clear();
    }
}
