/*
 * Wraps a Serializable that is either a success value or a Failure. toString tells the two apart,
 * and exceptionOrNull extracts the Throwable from a Failure.
 */
package app.util;

import java.io.Serializable;

public final class Result implements Serializable {
    public final Serializable value;

    public Result(Serializable value) {
        
        this.value = value;
    }

    public static final Throwable exceptionOrNull(Object value) {
        // Takes any object, not a Result. Passing a Failure returns its exception, while any other
        // value, including a Result that wraps a Failure, gives null.
        return value instanceof Failure ? ((Failure)value).exception : null;
    }

    @Override
    public final boolean equals(Object other) {
        // value is dereferenced in equals and hashCode, so it must not be null.
        return other instanceof Result && this.value.equals(((Result)other).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value instanceof Failure ? this.value.toString() : "Success(" + this.value + ")";
    }
}
