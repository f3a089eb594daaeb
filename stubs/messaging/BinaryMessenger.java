// Stand-in for the Flutter engine's messenger: routes the Dart side's calls and messages to the
// handler set for their channel, and hands the platform's calls to whoever plays the Dart side.
package messaging;

import call.MethodCall;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import results.MethodResult;

public class BinaryMessenger {
    /** Whoever plays the Dart side. */
    public interface DartSide {
        void onPlatformCall(String channel, MethodCall call, MethodResult result);
    }

    public final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, BinaryMessageHandler> messageHandlers = new HashMap<>();
    public DartSide dartSide;

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        messageHandlers.put(channel, handler);
    }

    /** A method call from the Dart side; a channel with no handler answers not implemented. */
    public void call(String channel, MethodCall call, MethodResult result) {
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** An encoded message from the Dart side; a channel with no handler replies null. */
    public void send(String channel, ByteBuffer message, ReplyHandler reply) {
        BinaryMessageHandler handler = messageHandlers.get(channel);
        if (handler == null) {
            reply.onReply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    /** A method call from the platform to the Dart side. */
    public void invokeMethod(String channel, MethodCall call, MethodResult result) {
        // With no Dart side set, the call is dropped and result is never answered, unlike Flutter,
        // where a channel without a Dart handler gets notImplemented.
        if (dartSide != null) {
            dartSide.onPlatformCall(channel, call, result);
        }
    }
}
