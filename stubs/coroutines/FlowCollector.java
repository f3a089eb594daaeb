// Stand-in for the coroutine runtime's collector built on a payload, with a kind code.
package coroutines;

import payload.Payload;

public class FlowCollector {
    public final int kind;
    public final Payload payload;

    public FlowCollector(int kind, Payload payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
