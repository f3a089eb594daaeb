// Stand-in for the lifecycle registry's per-observer state, the value of a safe map entry.
package androidx.lifecycle;

public class ObserverWithState {
}
