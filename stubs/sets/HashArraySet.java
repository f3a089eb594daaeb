// Stand-in for the collection library's small array set: values kept in insertion order beside
// their hashes, each value once.
package sets;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/**
 * Values are kept in two parallel arrays that grow by copying, and each lookup scans them
 * linearly, comparing hashes before calling equals.
 */
public class HashArraySet extends AbstractSet<Object> {
    public int[] hashes = new int[0];
    public Object[] values = new Object[0];
    public int size;

    @Override
    public boolean add(Object value) {
        if (contains(value)) {
            return false;
        }
        if (size == values.length) {
            hashes = Arrays.copyOf(hashes, size * 2 + 4);
            values = Arrays.copyOf(values, size * 2 + 4);
        }
        hashes[size] = Objects.hashCode(value);
        values[size++] = value;
        return true;
    }

    @Override
    public boolean contains(Object value) {
        int hash = Objects.hashCode(value);
        for (int i = 0; i < size; i++) {
            if (hashes[i] == hash && Objects.equals(values[i], value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<Object> iterator() {
        return Arrays.asList(values).subList(0, size).iterator();
    }

    @Override
    public int size() {
        return size;
    }
}
