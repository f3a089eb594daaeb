// Stand-in for the Flutter embedding's message handler type.
package messaging;

public interface BinaryMessageHandler {
    void onMessage(Object message, ReplyHandler reply);
}
