/*
 * A single shared instance marks a Lazy whose value is not computed yet.
 */
package app.util;

/**
 * The value a Lazy holds until it is first computed.
 */
public final class Uninitialized {
    public static final Uninitialized INSTANCE = new Uninitialized();
}
