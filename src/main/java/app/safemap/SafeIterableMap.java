/*
 * A map whose entries form a doubly linked list from head to tail, with a hash map for lookup and
 * a registry of the iterators it hands out. equals, hashCode and toString all walk the list
 * through iterator(), so each call registers a new iterator.
 */
package app.safemap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class SafeIterableMap implements Iterable {
    /**
     * Weakly keyed, so an iterator the caller drops can still be garbage collected even though it
     * is registered here.
     */
    public final WeakHashMap iterators = new WeakHashMap();
    public final HashMap lookup;
    public Entry head;
    public Entry tail;
    public int size = 0;

    public SafeIterableMap() {
        this.lookup = new HashMap();
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap other = (SafeIterableMap)object;
        // A size mismatch returns at once; otherwise entries are compared pairwise in list order,
        // so the same entries in a different order make the maps unequal.
        if (this.size != other.size) {
            return false;
        }
        Iterator iterator = this.iterator();
        Iterator iterator2 = other.iterator();
        while (iterator.hasNext() && iterator2.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object object2 = iterator2.next();
            if (entry == null && object2 != null || entry != null && !entry.equals(object2)) {
                return false;
            }
        }
        return !iterator.hasNext() && !iterator2.hasNext();
    }

    @Override
    public final int hashCode() {
        Iterator iterator = this.iterator();
        int n2 = 0;
        while (iterator.hasNext()) {
            Object object = iterator.next();
            // The hash is the order-independent sum of entry hashes, so maps that are equal get
            // equal hashes; an empty map hashes to 0.
            n2 += ((Map.Entry)object).hashCode();
        }
        return n2;
    }

    @Override
    public final Iterator iterator() {
        BoundedIterator boundedIterator = new BoundedIterator(this.head, this.tail, 0);
        this.iterators.put(boundedIterator, Boolean.FALSE);
        return boundedIterator;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder().append("[");
        Iterator iterator = this.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            stringBuilder.append(((Map.Entry)object).toString());
            // The separator goes only between entries, so an empty map prints [].
            if (!iterator.hasNext()) continue;
            stringBuilder.append(", ");
        }
        return stringBuilder.append("]").toString();
    }
}
