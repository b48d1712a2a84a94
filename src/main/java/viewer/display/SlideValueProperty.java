package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A property with a value per slide, made by the property's definition when a slide first asks for it. The owner
 * (the viewer) has no value of its own: it shows the value of its active slide.
 *
 * @param <K> the type of the slides
 * @param <V> the type of the value
 * @param <P> the type of the supplier of the value of one slide
 */
public class SlideValueProperty<K, V, P extends ValueSupplier<V>>
        implements SlideSubscription<K, V>, SlideProperties<K, V>, Destroyable {

    private final K owner;
    private final PropertyDefinition<V, P> definition;
    private final Map<K, P> suppliers = new IdentityHashMap<K, P>();
    private final Map<K, V> bound = new IdentityHashMap<K, V>();
    private K active;

    public SlideValueProperty(K owner, PropertyDefinition<V, P> definition) {
        this.owner = owner;
        this.definition = definition;
    }

    /**
     * @return the value of the given slide; for the owner, the value of its active slide (or the owner's own value
     * while none is active)
     */
    @Override
    public synchronized V get(K slide) {
        K target = (slide == owner && active != null) ? active : slide;
        if (bound.containsKey(target)) {
            return bound.get(target);
        }
        return supplierOf(target).get();
    }

    /**
     * @return the value of the given slide, as {@link #get}
     */
    @Override
    public V resolve(K slide) {
        return get(slide);
    }

    /**
     * Gives the slide the given value (instead of one made by the definition) until the result is deactivated.
     */
    @Override
    public synchronized ActionResult bind(final K slide, final V value) {
        bound.put(slide, value);
        return new ActionResult() {
            @Override
            public void deactivate() {
                synchronized (SlideValueProperty.this) {
                    if (bound.get(slide) == value) {
                        bound.remove(slide);
                    }
                }
            }
        };
    }

    @Override
    public synchronized void onTransition(K slide, K parent) {
        supplierOf(slide);
    }

    @Override
    public synchronized void onReplaced(K slide, K parent) {
        if (slide == active) {
            active = null;
        }
        if (slide != owner) {
            dispose(suppliers.remove(slide));
        }
    }

    @Override
    public synchronized void onClosed(K closedOwner) {
        if (closedOwner == owner) {
            active = null;
        }
    }

    @Override
    public synchronized void onSwapped(K slide, K swappedOwner) {
        if (swappedOwner == owner && slide != owner) {
            active = slide;
        }
    }

    @Override
    public synchronized void destroy() {
        for (P supplier : suppliers.values()) {
            dispose(supplier);
        }
        suppliers.clear();
        bound.clear();
        active = null;
    }

    private P supplierOf(K slide) {
        P supplier = suppliers.get(slide);
        if (supplier == null) {
            supplier = definition.create();
            suppliers.put(slide, supplier);
        }
        return supplier;
    }

    private static void dispose(Object supplier) {
        if (supplier instanceof Destroyable) {
            ((Destroyable) supplier).destroy();
        }
    }
}
