// Stand-in for the coroutine runtime's result check: a failed result throws its exception.
package coroutines;

import app.util.Failure;

public final class ResultKt {
    public static void throwOnFailure(Object result) {
        if (result instanceof Failure) {
            ResultKt.<RuntimeException>rethrow(((Failure) result).exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
