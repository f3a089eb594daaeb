// Stand-in for the Flutter embedding's standard codec: a type byte, then the value. It encodes
// null, integers (as 64-bit, read back as Long), strings and lists; types from 128 on are left to
// subclasses.
package messaging;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private static final byte NULL = 0;
    private static final byte LONG = 4;
    private static final byte STRING = 7;
    private static final byte LIST = 12;

    /**
     * Flutter's codec returns null for a null message, but this stub always returns a buffer, one
     * type byte long for null.
     */
    public ByteBuffer encodeMessage(Object message) {
        BinaryWriter writer = new BinaryWriter();
        writeValue(writer, message);
        return ByteBuffer.wrap(writer.toByteArray());
    }

    public Object decodeMessage(ByteBuffer message) {
        return message == null ? null : readValue(message);
    }

    public void writeValue(BinaryWriter writer, Object value) {
        if (value == null) {
            writer.write(NULL);
        } else if (value instanceof Integer || value instanceof Long) {
            writer.write(LONG);
            writeLong(writer, ((Number) value).longValue());
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            writer.write(STRING);
            writeLong(writer, bytes.length);
            writer.write(bytes, 0, bytes.length);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            writer.write(LIST);
            writeLong(writer, list.size());
            for (Object item : list) {
                writeValue(writer, item);
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    /**
     * Integers and sizes go out as eight big-endian bytes, whereas Flutter writes in native byte
     * order with a compact size prefix.
     */
    private static void writeLong(BinaryWriter writer, long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writer.write((int) (value >>> shift));
        }
    }

    public Object readValue(ByteBuffer buffer) {
        return readValueOfType(buffer.get(), buffer);
    }

    public Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case NULL:
                return null;
            case LONG:
                return buffer.getLong();
            case STRING: {
                byte[] bytes = new byte[(int) buffer.getLong()];
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case LIST: {
                int size = (int) buffer.getLong();
                ArrayList<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            default:
                throw new IllegalArgumentException("Message corrupted, type " + type);
        }
    }
}
