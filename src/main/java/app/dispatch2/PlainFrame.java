package app.dispatch2;

import app.model.StatusCode;

import result.MediaDecryptUpdateResult;

import java.io.ByteArrayOutputStream;

/**
 * The payload is snapshotted from the stream on construction.
 */
public class PlainFrame implements MediaDecryptUpdateResult {

	private final byte[] payload;
	private final StatusCode status;

	public PlainFrame(ByteArrayOutputStream buffer, int statusCode) {
		payload = buffer.toByteArray();
		status = StatusCode.fromCode(statusCode);
	}

	public byte[] getPayload() {
		return payload;
	}

	public StatusCode getStatus() {
		return status;
	}

}
