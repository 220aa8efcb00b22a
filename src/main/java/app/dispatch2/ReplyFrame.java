/*
 * Immutable result of a completed media signing, which holds the buffer's bytes and a status
 * mapped from an integer code by StatusCode.fromCode. Equality and the hash cover the status and
 * the payload contents; toString shows only the status.
 */
package app.dispatch2;

import app.model.StatusCode;

import result.MediaSignCompleteResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

public class ReplyFrame implements MediaSignCompleteResult {

	private final byte[] payload;
	private final StatusCode status;

	public ReplyFrame(ByteArrayOutputStream buffer, int statusCode) {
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
		if (!(o instanceof ReplyFrame)) {
			return false;
		}
		ReplyFrame r = (ReplyFrame) o;
		return r.status == status && Arrays.equals(r.payload, payload);
	}

	@Override
	public int hashCode() {
		// The payload contents are hashed, consistent with the content-based equals.
		return Objects.hash(status, Arrays.hashCode(payload));
	}

	@Override
	public String toString() {
		return status.toString();
	}

}
