// Stand-in for the coroutine runtime's collector built on a payload, with a kind code.
package values;

import payload.Payload;

public class NamedValue {
    public final int kind;
    public final Payload payload;

    public NamedValue(int kind, Payload payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
