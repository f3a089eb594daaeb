// Stand-in for the Flutter embedding's reply type.
package messaging;

public interface ReplyHandler {
    void onReply(Object reply);
}
