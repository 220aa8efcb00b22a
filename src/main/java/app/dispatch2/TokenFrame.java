package app.dispatch2;

import app.model.StatusCode;

import result.AccessTokenResult;

import java.io.ByteArrayOutputStream;

/**
 * The payload is snapshotted from the stream on construction; toString reports the status only.
 */
public class TokenFrame implements AccessTokenResult {

	private final byte[] payload;
	private final StatusCode status;

	public TokenFrame(ByteArrayOutputStream buffer, int statusCode) {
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
	public String toString() {
		return status.toString();
	}

}
