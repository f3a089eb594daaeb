/*
 * Walks the map's entry list from head through next links and stays usable when entries are
 * removed during the walk. It starts in a before-first state, and supportRemove rewinds the cursor
 * when its current entry is removed.
 */
package app.safemap;

import java.util.Iterator;

public final class SupportRemoveIterator
extends IteratorBase
implements Iterator {
    public boolean beforeFirst;
    public final SafeIterableMap map;
    public Entry cursor;

    public SupportRemoveIterator(SafeIterableMap safeIterableMap) {
        this.map = safeIterableMap;
        this.beforeFirst = true;
    }

    @Override
    public final void supportRemove(Entry entry) {
        Entry entry2 = this.cursor;
        if (entry == entry2) {
            // Example: with the cursor on B in A-B-C and B removed, the cursor moves to A and the
            // next call continues from A's next link; removing the head leaves previous null,
            // which restores the before-first state.
            this.cursor = entry2 = entry2.previous;
            boolean bl = entry2 == null;
            this.beforeFirst = bl;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.beforeFirst) {
            return this.map.head != null;
        }
        Entry entry = this.cursor;
        if (entry == null) return false;
        if (entry.next != null) return true;
        return false;
    }

    @Override
    public final Object next() {
        if (this.beforeFirst) {
            this.beforeFirst = false;
            this.cursor = this.map.head;
        } else {
            Entry entry = this.cursor;
            // next does not throw at the end; past the last entry it returns null.
            this.cursor = entry = entry != null ? entry.next : null;
        }
        return this.cursor;
    }
}
