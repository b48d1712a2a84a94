package viewer.display;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.ArrayFactory;
import com.quatetix.mscope.common.Destroyable;

/**
 * The listeners (overlays, filters, mouse listeners, view policies ...) attached to a source, iterated in a fixed
 * order. A list made with an order of names keeps the members named there in that order (a member's name is what
 * its {@code getName()} or, lacking that, its {@code getId()} returns); the other members follow in the order they
 * were added. Iteration works on a snapshot, so members may be added or removed while iterating.
 *
 * @param <T> the type of the members
 */
public class ListenerList<T> implements Iterable<T>, Destroyable {

    private static final Logger LOG = Logger.getLogger(ListenerList.class);

    private final List<String> order;
    private final ArrayFactory<T[], Integer> arrayFactory;
    private final List<T> members = new CopyOnWriteArrayList<T>();

    /**
     * @param order the names of the members that come first, in the order they come
     */
    public ListenerList(String... order) {
        this.order = Arrays.asList(order.clone());
        this.arrayFactory = null;
    }

    /**
     * @param initialCapacity the number of members expected
     * @param arrayFactory    creates the arrays that {@link #getListeners()} returns
     */
    public ListenerList(int initialCapacity, ArrayFactory<T[], Integer> arrayFactory) {
        this.order = new ArrayList<String>(initialCapacity);
        this.arrayFactory = arrayFactory;
    }

    /**
     * Adds a member at its place in the order.
     */
    public synchronized void add(T member) {
        int rank = rankOf(member);
        int index = members.size();
        for (int i = 0; i < members.size(); i++) {
            if (rankOf(members.get(i)) > rank) {
                index = i;
                break;
            }
        }
        members.add(index, member);
    }

    public synchronized void remove(T member) {
        members.remove(member);
    }

    public boolean isEmpty() {
        return members.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return members.iterator();
    }

    /**
     * @return the members in their order, in an array from the array factory
     * @throws IllegalStateException if the list was made without an array factory
     */
    public T[] getListeners() {
        if (arrayFactory == null) {
            throw new IllegalStateException("This listener list has no array factory");
        }
        List<T> snapshot = new ArrayList<T>(members);
        return snapshot.toArray(arrayFactory.create(snapshot.size()));
    }

    /**
     * Drops all members.
     */
    @Override
    public synchronized void destroy() {
        members.clear();
    }

    /**
     * @return the place of the member's name in the order, or the size of the order for unnamed or unlisted ones
     */
    private int rankOf(T member) {
        int rank = order.indexOf(nameOf(member));
        return rank < 0 ? order.size() : rank;
    }

    private String nameOf(T member) {
        if (order.isEmpty() || member == null) {
            return null;
        }
        for (String accessor : new String[] {"getName", "getId"}) {
            try {
                Method method = member.getClass().getMethod(accessor);
                if (method.getReturnType() == String.class && !Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    return (String) method.invoke(member);
                }
            } catch (NoSuchMethodException e) {
                // the member has no name under this accessor; try the next one
            } catch (Exception e) {
                LOG.debug("Cannot read the name of " + member, e);
                return null;
            }
        }
        return null;
    }
}
