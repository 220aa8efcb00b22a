/*
 * Immutable result of a completed media verification, which holds the buffer's bytes and a status
 * mapped from an integer code. Equality and the hash depend on the status and on the payload
 * contents; toString returns only the status.
 */
package app.dispatch2;

import app.model.StatusCode;

import result.MediaVerifyCompleteResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

public class MediaVerifyFrame implements MediaVerifyCompleteResult {

	private final byte[] payload;
	private final StatusCode status;

	public MediaVerifyFrame(ByteArrayOutputStream buffer, int statusCode) {
		payload = buffer.toByteArray();
		// The integer code is translated once here, so getStatus always returns the same
		// StatusCode object.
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
		if (!(o instanceof MediaVerifyFrame)) {
			return false;
		}
		MediaVerifyFrame r = (MediaVerifyFrame) o;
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
