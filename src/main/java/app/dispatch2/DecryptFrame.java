/*
 * Immutable decrypt result that holds the bytes collected in a buffer and a status mapped from an
 * integer code by StatusCode.fromCode. Equality and the hash cover both the status and the payload
 * contents; toString shows only the status.
 */
package app.dispatch2;

import app.model.StatusCode;

import result.DecryptResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

public class DecryptFrame implements DecryptResult {

	private final byte[] payload;
	private final StatusCode status;

	public DecryptFrame(ByteArrayOutputStream buffer, int statusCode) {
		// toByteArray copies the buffer, so later writes to the buffer leave this frame unchanged.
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
		if (!(o instanceof DecryptFrame)) {
			return false;
		}
		DecryptFrame r = (DecryptFrame) o;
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
