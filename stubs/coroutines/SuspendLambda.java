// Stand-in for the coroutine runtime's suspend lambda base: create makes a fresh instance for a
// call, invokeSuspend runs its body with the last result.
package coroutines;

public abstract class SuspendLambda implements Continuation<Object> {
    public final Continuation<Object> completion;

    public SuspendLambda(Continuation<Object> completion) {
        this.completion = completion;
    }

    public abstract Continuation<Object> create(Object value, Continuation<Object> completion);

    public abstract Object invokeSuspend(Object result);
}
