/*
 * Holds a value computed by a Supplier on the first getValue and served from the cache afterwards.
 * Uninitialized.INSTANCE marks the not-yet-computed state. cachedValue is volatile, so the
 * unsynchronized fast path sees a value published by another thread.
 */
package app.util;

import java.io.Serializable;

import java.util.function.Supplier;

public final class Lazy implements Serializable {
    public volatile Object cachedValue;
    public Supplier initializer;
    public final Object lock;

    public Lazy(Supplier initializer) {
        
        super();
        this.initializer = initializer;
        this.cachedValue = Uninitialized.INSTANCE;
        // The instance locks on itself.
        this.lock = this;
    }

    public final Object getValue() {
        Object value2;
        Object value = this.cachedValue;
        if(value != Uninitialized.INSTANCE) {
            return value;
        }

        // Double-checked locking: the initializer runs at most once and is released afterwards.
        Object lock = this.lock;
        synchronized(lock) {
            value2 = this.cachedValue;
            if(value2 == Uninitialized.INSTANCE) {
                // If the initializer throws, cachedValue stays uninitialized and the initializer
                // is kept, so the next getValue retries.
                this.cachedValue = this.initializer.get();
                this.initializer = null;
                value2 = this.cachedValue;
            }
        }

        return value2;
    }

    @Override
    public final String toString() {
        // toString does not force the computation; before the first getValue it returns the fixed
        // text.
        return this.cachedValue == Uninitialized.INSTANCE ? "Lazy value not initialized yet." : String.valueOf(this.getValue());
    }
}
