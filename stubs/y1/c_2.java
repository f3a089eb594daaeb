// Stand-in for the coroutine runtime's flow: a collects it into a collector.
package y1;

import values.NamedValue;

public interface c_2<T> {
    Object a(NamedValue collector, k1.c_2<Object> completion);
}
