// Stand-in for the coroutine runtime's continuation type.
package coroutines;

public interface Continuation<T> {
}
