// Stand-in for the Flutter embedding's method channel.
package channels;

import call.MethodCall;
import messaging.BinaryMessenger;
import messaging.MethodCallHandler;
import results.MethodResult;

public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, MethodResult result) {
        // Passed on unencoded; Flutter encodes calls with the channel's codec.
        messenger.invokeMethod(name, new MethodCall(method, arguments), result);
    }
}
