/*
 * Wraps a non-null Throwable as a failure value. Two Failures are equal when their exceptions are
 * equal, they hash by the exception, and toString prints Failure(<exception>).
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        
        super();
        // A null exception throws NullPointerException here, so exception is never null and
        // hashCode can dereference it safely.
        exception.getClass();
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)other).exception);
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.exception + ")";
    }
}
