// Stand-in for the Flutter embedding's two-result callback type.
package plugin;

import call.MethodCall;

public interface ResultCallback {
    void onFirstResult(MethodCall call);

    void onSecondResult(MethodCall call);
}
