/*
 * Walks the map's linked entries between a start and an end by following next links. supportRemove
 * adjusts those two bounds when an entry goes, so the walk skips the removed entry instead of
 * reaching it.
 */
package app.safemap;

import java.util.Iterator;

/**
 * Walks from start to end over next links, the bounds fixed when it is made. Removing the entry it
 * would return next, or the end, moves it on instead of breaking the walk.
 */
public final class BoundedIterator extends IteratorBase implements Iterator {
    public Entry nextEntry;
    public Entry end;

    public BoundedIterator(Entry start, Entry end, int kind) {
        this.nextEntry = start;
        this.end = end;
    }

    @Override
    public final void supportRemove(Entry entry) {
        // Removing the one entry still to be returned ends the walk at once.
        if (entry == end && entry == nextEntry) {
            nextEntry = null;
            end = null;
        }
        // The end steps back to the previous entry, so the walk stops one entry sooner.
        if (entry == end) {
            end = entry.previous;
        }
        if (entry == nextEntry) {
            nextEntry = following(entry);
        }
    }

    private Entry following(Entry entry) {
        // Null here is what turns hasNext false after the end has been returned.
        return entry == end || end == null ? null : entry.next;
    }

    @Override
    public final boolean hasNext() {
        return nextEntry != null;
    }

    @Override
    public final Object next() {
        Entry entry = nextEntry;
        nextEntry = following(entry);
        return entry;
    }
}
