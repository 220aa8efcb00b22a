/*
 * Keeps the bytes written to a ByteArrayOutputStream together with a StatusCode built from an
 * integer code, as an EncryptResult. Equality and hashing use the code and the array contents.
 */
package app.dispatch2;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

import app.model.StatusCode;
import result.EncryptResult;

/**
 * Message that carries a byte array together with its data type.
 */
public class ByteArrayMessage implements EncryptResult {
    private final byte[] bytes;
    private final StatusCode type;

    public ByteArrayMessage(ByteArrayOutputStream stream,
                            int dataType) {
        // toByteArray copies the bytes written so far, so later writes to the stream do not change
        // this message.
        this.bytes = stream.toByteArray();
        this.type = StatusCode.fromCode(dataType);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public StatusCode getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ByteArrayMessage)) {
            return false;
        }
        ByteArrayMessage instance = (ByteArrayMessage) obj;
        // Arrays.equals compares contents, not references, so messages built from equal bytes and
        // codes are equal.
        return instance.type == type && Arrays.equals(instance.bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, Arrays.hashCode(bytes));
    }

    @Override
    public String toString() {
        // Only the type is printed; the bytes are left out.
        return type.toString();
    }
}
