package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The slots of the handles that use one resource store: a resource (tile) that a slot holds is in use and is not
 * evicted from the store.
 *
 * @param <K> the type of the keys of the resources
 */
public class ResourcePool<K> implements Destroyable {

    private final List<TileSlot> slots = new CopyOnWriteArrayList<TileSlot>();

    public void add(TileSlot slot) {
        if (slot != null) {
            slots.add(slot);
        }
    }

    public void remove(TileSlot slot) {
        slots.remove(slot);
    }

    /**
     * @return whether a slot of the pool holds the key
     */
    boolean isInUse(K key) {
        for (TileSlot slot : slots) {
            if (slot.holds(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        slots.clear();
    }
}
