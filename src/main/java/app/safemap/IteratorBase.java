/*
 * Declares the removal hook that lets an iterator keep walking after an entry goes.
 */
package app.safemap;

/**
 * An iterator over the map's entries that is told when an entry is removed, so it can go on.
 */
public abstract class IteratorBase {
    public abstract void supportRemove(Entry entry);
}
