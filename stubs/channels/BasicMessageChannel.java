// Stand-in for the Flutter embedding's message channel: messages and replies cross it as bytes,
// through the channel's codec.
package channels;

import java.nio.ByteBuffer;

import messaging.BinaryMessageHandler;
import messaging.BinaryMessenger;
import messaging.StandardMessageCodec;

public class BasicMessageChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMessageCodec codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StandardMessageCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMessageHandler(BinaryMessageHandler handler) {
        // A null handler is wrapped rather than removed; Flutter clears the channel's handler on
        // null.
        messenger.setMessageHandler(name, (message, reply) -> handler.onMessage(
                codec.decodeMessage((ByteBuffer) message), answer -> reply.onReply(codec.encodeMessage(answer))));
    }
}
