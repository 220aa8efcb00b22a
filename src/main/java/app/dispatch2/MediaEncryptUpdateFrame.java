/*
 * Immutable result of one media encryption update step: the bytes taken from a buffer and a status
 * built from an integer code by StatusCode.fromCode. Two frames are equal only when the status
 * matches and the payload arrays hold the same bytes; toString prints only the status.
 */
package app.dispatch2;

import app.model.StatusCode;

import result.MediaEncryptUpdateResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

public class MediaEncryptUpdateFrame implements MediaEncryptUpdateResult {

	private final byte[] payload;
	private final StatusCode status;

	public MediaEncryptUpdateFrame(ByteArrayOutputStream buffer, int statusCode) {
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
		if (!(o instanceof MediaEncryptUpdateFrame)) {
			return false;
		}
		MediaEncryptUpdateFrame r = (MediaEncryptUpdateFrame) o;
		// Arrays.equals compares contents, so equal bytes in separate arrays still count as equal.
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
