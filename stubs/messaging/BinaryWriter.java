// Stand-in for the Flutter embedding's byte stream that a codec writes to.
package messaging;

import java.io.ByteArrayOutputStream;

public class BinaryWriter extends ByteArrayOutputStream {
}
