/*
 * Immutable pair of a Serializable first value and a Number second value, with value-based equals,
 * hashCode and toString. MapViewHandler uses pairs as key/value entries for Maps.mapOf.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {
    public final Object first;
    public final Number second;

    public Pair(Serializable value1, Number value2) {
        
        this.first = value1;
        this.second = value2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof Pair) {
            
            Pair other2 = (Pair)other;
            // first is compared null-safely, but second is dereferenced directly, so it must not
            // be null.
            return Intrinsics.areEqual(this.first, other2.first) && this.second.equals(other2.second);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object value = this.first;
        // For example, first "a" (hash 97) and second 1 give 97 * 31 + 1 = 3008.
        int value2 = ((value == null ? 0 : value.hashCode()) * 31);
        return value2 + this.second.hashCode();
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
