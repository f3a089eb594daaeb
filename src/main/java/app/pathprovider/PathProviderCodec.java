/*
 * Extends the standard message codec with one custom type tag for PathType values, writing the tag
 * and then the enum's value. Decoding indexes PathType.values() by that number, so each constant's
 * value has to equal its ordinal position.
 */
package app.pathprovider;

import java.nio.ByteBuffer;

import messaging.BinaryWriter;
import messaging.StandardMessageCodec;

public final class PathProviderCodec extends StandardMessageCodec {
    public static final PathProviderCodec INSTANCE = new PathProviderCodec();

    @Override
    public final Object readValueOfType(byte type, ByteBuffer buf) {
        // (byte)-127 has the same bit pattern as the 129 written below, because Java bytes are
        // signed.
        if (type != (byte)-127) {
            return super.readValueOfType(type, buf);
        }
        Object object = this.readValue(buf);
        if (object == null) {
            return null;
        }
        return PathType.values()[((Long)object).intValue()];
    }

    @Override
    public final void writeValue(BinaryWriter binaryWriter, Object object) {
        if (object instanceof PathType) {
            binaryWriter.write(129);
            this.writeValue(binaryWriter, ((PathType)object).value);
            return;
        }
        super.writeValue(binaryWriter, object);
    }
}
