/*
 * A map entry pairing a lifecycle observer with its state wrapper, with next and previous links
 * that chain entries into a doubly linked list. Equality and hashing follow the Map.Entry
 * contract: key and value must both be equal, and the hash is the key hash XOR the value hash.
 */
package app.safemap;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ObserverWithState;

import java.util.Map;

public final class Entry implements Map.Entry {
    public final Object key;
    public final ObserverWithState value;
    /**
     * A null next marks the last entry and a null previous marks the first, which is what the
     * iterators test.
     */
    public Entry next;
    public Entry previous;

    public Entry(LifecycleObserver key, ObserverWithState value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Entry)) return false;
        Entry entry = (Entry)object;
        if (!this.key.equals(entry.key)) return false;
        if (!this.value.equals(entry.value)) return false;
        return true;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode() ^ this.value.hashCode();
    }

    @Override
    public final Object setValue(Object object) {
        // Always throws, so a value can change only by building a new entry.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
