// Stand-in for the coroutine runtime's two-argument function type.
package q1;

public interface p_2<P1, P2, R> {
    R f(P1 p1, P2 p2);
}
