// Stand-in for the coroutine runtime's scope type.
package coroutines;

public interface CoroutineScope {
}
