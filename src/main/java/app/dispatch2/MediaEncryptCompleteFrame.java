/*
 * Immutable result of a completed media encryption: a copy of the buffer's bytes and a status
 * mapped from an integer code. Equality and the hash use both the status and the payload contents,
 * compared element by element; toString shows only the status.
 */
package app.dispatch2;

import app.model.StatusCode;

import result.MediaEncryptCompleteResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

public class MediaEncryptCompleteFrame implements MediaEncryptCompleteResult {

	private final byte[] payload;
	private final StatusCode status;

	public MediaEncryptCompleteFrame(ByteArrayOutputStream buffer, int statusCode) {
		// toByteArray takes a copy, so the caller can keep reusing the buffer.
		payload = buffer.toByteArray();
		status = StatusCode.fromCode(statusCode);
	}

	public byte[] getPayload() {
		return payload;
	}

	public StatusCode getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaEncryptCompleteFrame)) {
			return false;
		}
		MediaEncryptCompleteFrame r = (MediaEncryptCompleteFrame) o;
		return r.status == status && Arrays.equals(r.payload, payload);
	}

	@Override
	public int hashCode() {
		return Objects.hash(status, Arrays.hashCode(payload));
	}

	@Override
	public String toString() {
		return status.toString();
	}
}
