package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The action handler of the viewer application: follows which slide (view) is the active one of each view (the
 * viewer's active viewport, a viewport's page), and routes the requests made for a view to the actions of its
 * active slide, down to the slide that has none; the first of them, from there up to the view, that has the
 * action serves the request.
 *
 * @param <V> the type of the views
 */
public class SlideHolder<V> extends ActionHandler<V> implements SlideSubscription<V, V>, Destroyable {

    private final V owner;
    private final Map<V, V> activeSlides = new IdentityHashMap<V, V>();

    /**
     * @param owner the view (the viewer) whose requests go to its active slide
     */
    public SlideHolder(V owner) {
        this.owner = owner;
    }

    @Override
    protected synchronized List<V> targets(V view) {
        List<V> chain = new ArrayList<V>();
        for (V current = view; current != null && !chain.contains(current); current = activeSlides.get(current)) {
            chain.add(current);
        }
        Collections.reverse(chain);
        return chain;
    }

    @Override
    public void onTransition(V slide, V parent) {
        // a new slide serves nothing until it becomes the active one
    }

    @Override
    public void onReplaced(V slide, V parent) {
        if (slide != null) {
            synchronized (this) {
                activeSlides.values().removeAll(Collections.singleton(slide));
                activeSlides.remove(slide);
            }
            targetChanged();
        }
    }

    @Override
    public void onClosed(V closedOwner) {
        synchronized (this) {
            if (activeSlides.remove(closedOwner) == null) {
                return;
            }
        }
        targetChanged();
    }

    @Override
    public void onSwapped(V slide, V swappedOwner) {
        if (slide != swappedOwner) {
            synchronized (this) {
                if (activeSlides.put(swappedOwner, slide) == slide) {
                    return;
                }
            }
            targetChanged();
        }
    }

    @Override
    public void destroy() {
        synchronized (this) {
            activeSlides.clear();
        }
        targetChanged();
    }
}
