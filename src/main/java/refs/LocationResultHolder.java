/*
 * Holds one flag, false until some listener sets it.
 */
package refs;

/**
 * Shared by the listeners of one currentLocation call, so that only the first fix is delivered.
 */
public final class LocationResultHolder {
    public boolean delivered;
}
