package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A property with a value per slide, made by the property's definition when a slide first asks for it, or bound
 * to it. A slide with an active slide (the viewer, a viewport) shows the value of its active slide.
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
    private final Map<K, K> activeSlides = new IdentityHashMap<K, K>();
    /** the observable values handed out by a constant-valued property: each follows its slide's current value */
    private final Map<K, ValueHolder<Object>> followers = new IdentityHashMap<K, ValueHolder<Object>>();
    /** the actions handed out by an action property: each performs its slide's current actions */
    private final Map<K, ActiveActionSet<Object>> activeActions = new IdentityHashMap<K, ActiveActionSet<Object>>();
    /** the parameter models handed out by a parameter-model property: each follows its slide's current model */
    private final Map<K, StateParameterSource<Object>> parameterFollowers = new IdentityHashMap<K, StateParameterSource<Object>>();

    public SlideValueProperty(K owner, PropertyDefinition<V, P> definition) {
        this.owner = owner;
        this.definition = definition;
    }

    /**
     * @return the value of the given slide: a slide with an active slide (the viewer its active viewport, a
     * viewport its page) shows the value of the active one, down to the slide that has none; from there up, the
     * first value bound to a slide, else the value made for the last slide
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized V get(final K slide) {
        if (definition instanceof ActionGroupProvider) {
            ActiveActionSet<Object> actions = activeActions.get(slide);
            if (actions == null) {
                actions = new ActiveActionSet<Object>(new Holder<ActionSet<Object>>() {
                    @Override
                    public ActionSet<Object> get() {
                        synchronized (SlideValueProperty.this) {
                            return (ActionSet<Object>) current(slide);
                        }
                    }
                });
                activeActions.put(slide, actions);
            }
            return (V) actions;
        }
        if (definition instanceof ObservableMapProvider) {
            StateParameterSource<Object> follower = parameterFollowers.get(slide);
            if (follower == null) {
                follower = new StateParameterSource<Object>(((ObservableMapProvider<Object>) definition).getParameters());
                parameterFollowers.put(slide, follower);
                follower.setState((StateSource<Object>) current(slide));
            }
            return (V) follower;
        }
        if (!(definition instanceof ConstantFactory || definition instanceof NullableValueSource)) {
            return current(slide);
        }
        ValueHolder<Object> follower = followers.get(slide);
        if (follower == null) {
            follower = new ValueHolder<Object>(null);
            followers.put(slide, follower);
            follower.bindTo((ObservableValue<Object>) current(slide));
        }
        return (V) follower;
    }

    /** Points each follower at its slide's current value (after a binding or the active slides changed). */
    @SuppressWarnings("unchecked")
    private void refollow() {
        for (Map.Entry<K, ValueHolder<Object>> entry : new ArrayList<Map.Entry<K, ValueHolder<Object>>>(followers.entrySet())) {
            ObservableValue<Object> value = (ObservableValue<Object>) current(entry.getKey());
            if (entry.getValue().getSource() != value) {
                entry.getValue().bindTo(value);
            }
        }
        for (ActiveActionSet<Object> actions : new ArrayList<ActiveActionSet<Object>>(activeActions.values())) {
            actions.retarget();
        }
        for (Map.Entry<K, StateParameterSource<Object>> entry : new ArrayList<Map.Entry<K, StateParameterSource<Object>>>(parameterFollowers.entrySet())) {
            entry.getValue().setState((StateSource<Object>) current(entry.getKey()));
        }
        if (definition instanceof SwitchableProvider) {
            for (Map.Entry<K, P> entry : new ArrayList<Map.Entry<K, P>>(suppliers.entrySet())) {
                Switchable<Object> own = (Switchable<Object>) entry.getValue().get();
                Object value = current(entry.getKey());
                own.set(value == own ? null : value);
            }
        }
    }

    private V current(K slide) {
        List<K> chain = new ArrayList<K>();
        for (K current = slide; current != null && !chain.contains(current); current = activeSlides.get(current)) {
            chain.add(current);
        }
        for (int i = chain.size() - 1; i >= 0; i--) {
            if (bound.containsKey(chain.get(i))) {
                return bound.get(chain.get(i));
            }
        }
        return supplierOf(chain.get(chain.size() - 1)).get();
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
        refollow();
        return new ActionResult() {
            @Override
            public void deactivate() {
                synchronized (SlideValueProperty.this) {
                    if (bound.get(slide) == value) {
                        bound.remove(slide);
                        refollow();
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
        activeSlides.values().removeAll(Collections.singleton(slide));
        activeSlides.remove(slide);
        if (slide != owner) {
            dispose(suppliers.remove(slide));
            dispose(followers.remove(slide));
            dispose(parameterFollowers.remove(slide));
            activeActions.remove(slide);
        }
        refollow();
    }

    @Override
    public synchronized void onClosed(K closedOwner) {
        activeSlides.remove(closedOwner);
        refollow();
    }

    @Override
    public synchronized void onSwapped(K slide, K swappedOwner) {
        if (slide != swappedOwner) {
            activeSlides.put(swappedOwner, slide);
        }
        refollow();
    }

    @Override
    public synchronized void destroy() {
        for (P supplier : suppliers.values()) {
            dispose(supplier);
        }
        suppliers.clear();
        for (ValueHolder<Object> follower : followers.values()) {
            follower.destroy();
        }
        followers.clear();
        for (StateParameterSource<Object> follower : parameterFollowers.values()) {
            follower.destroy();
        }
        parameterFollowers.clear();
        activeActions.clear();
        bound.clear();
        activeSlides.clear();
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
