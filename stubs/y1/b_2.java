// Stand-in for the coroutine runtime's producer block: b runs it in a producer scope.
package y1;

import k1.c_2;
import x1.q_2;

public interface b_2<T> {
    Object b(q_2<T> scope, c_2<Object> completion);
}
