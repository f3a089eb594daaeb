// Stand-in for the coroutine runtime's flow: collect hands its values to a collector.
package coroutines;

public interface Flow<T> {
    Object collect(FlowCollector collector, Continuation<Object> completion);
}
