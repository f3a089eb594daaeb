// Stand-in for the coroutine runtime's continuation type.
package k1;

public interface c_2<T> {
}
