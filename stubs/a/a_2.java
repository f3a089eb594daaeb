// Stand-in for the coroutine runtime's result check: a failed result throws its exception.
package a;

import app.util.Failure;

public final class a_2 {
    public static void O(Object result) {
        if (result instanceof Failure) {
            a_2.<RuntimeException>rethrow(((Failure) result).exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
