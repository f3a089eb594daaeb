/*
 * An unchecked error with a fixed code and message; getMessage returns the stored field because
 * the superclass message is never set.
 */
package app.channel;

public final class NoActivityException extends RuntimeException {
    public final String code;
    public final String message;

    public NoActivityException() {
        this.code = "NO_ACTIVITY";
        this.message = "Launching a URL requires a foreground activity.";
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
