// Stand-in for the Flutter embedding's method call handler type.
package messaging;

import call.MethodCall;
import results.MethodResult;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
