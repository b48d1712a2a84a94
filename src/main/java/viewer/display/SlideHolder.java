package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * The action handler of the viewer application: follows which slide (view) is the owner's active one, and routes
 * the requests made for the owner to the actions of that slide; a request for a slide goes to the slide itself.
 *
 * @param <V> the type of the views
 */
public class SlideHolder<V> extends ActionHandler<V> implements SlideSubscription<V, V>, Destroyable {

    private final V owner;
    private V active;

    /**
     * @param owner the view (the viewer) whose requests go to its active slide
     */
    public SlideHolder(V owner) {
        this.owner = owner;
    }

    @Override
    protected synchronized V target(V view) {
        return view == owner && active != null ? active : view;
    }

    @Override
    public void onTransition(V slide, V parent) {
        // a new slide serves nothing until it becomes the active one
    }

    @Override
    public void onReplaced(V slide, V parent) {
        if (slide != null) {
            setActive(slide, null);
        }
    }

    @Override
    public void onClosed(V closedOwner) {
        if (closedOwner == owner) {
            setActive(null, null);
        }
    }

    @Override
    public void onSwapped(V slide, V swappedOwner) {
        if (swappedOwner == owner && slide != owner) {
            setActive(null, slide);
        }
    }

    @Override
    public void destroy() {
        setActive(null, null);
    }

    /**
     * Makes the slide the active one when the active one is {@code expected} (any when null).
     */
    private void setActive(V expected, V slide) {
        synchronized (this) {
            if ((expected != null && active != expected) || active == slide) {
                return;
            }
            active = slide;
        }
        targetChanged();
    }
}
