// Stand-in for the coroutine runtime's suspend lambda base: h makes a fresh instance for a call,
// i runs its body with the last result.
package m1;

import k1.c_2;

public abstract class f_2 implements c_2<Object> {
    public final c_2<Object> completion;

    public f_2(c_2<Object> completion) {
        this.completion = completion;
    }

    public abstract c_2<Object> h(Object value, c_2<Object> completion);

    public abstract Object i(Object result);
}
