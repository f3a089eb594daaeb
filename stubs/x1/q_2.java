// Stand-in for the coroutine runtime's producer scope type.
package x1;

public interface q_2<E> extends v1.a_2 {
}
