// Stand-in for the coroutine runtime's producer scope type.
package coroutines;

public interface ProducerScope<E> extends CoroutineScope {
}
