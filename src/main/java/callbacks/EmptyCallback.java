/*
 * Implements ResultCallback with both result hooks doing nothing, so either result is ignored.
 */
package callbacks;

import call.MethodCall;
import plugin.ResultCallback;

public class EmptyCallback implements ResultCallback {

    @Override
    public final void onFirstResult(MethodCall call) {
    }

    @Override
    public final void onSecondResult(MethodCall call) {
    }
}
