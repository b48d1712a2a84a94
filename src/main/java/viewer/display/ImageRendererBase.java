package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of an object that tells its change listeners when it has changed.
 *
 * @param <T> the type that the listeners receive as the changed element
 */
public abstract class ImageRendererBase<T> implements Destroyable
{
	private final List<ChangeListener3<T>> listeners = new CopyOnWriteArrayList<ChangeListener3<T>>();

	public void addListener(ChangeListener3<T> listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ChangeListener3<T> listener)
	{
		listeners.remove(listener);
	}

	/** Tells every listener that {@code element} has changed. */
	protected void notifyListeners(T element)
	{
		for (ChangeListener3<T> listener : listeners)
		{
			listener.onChange(element);
		}
	}

	/** Drops all listeners. */
	@Override
	public void destroy()
	{
		listeners.clear();
	}
}
