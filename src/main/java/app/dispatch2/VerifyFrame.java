/*
 * Copies the contents of two byte streams and converts an int status code at construction.
 * Equality and hash compare the arrays by content and the status by identity, and toString shows
 * only the status.
 */
package app.dispatch2;

import app.model.StatusCode;
import result.VerifyResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

/**
 * Result bean holding two byte buffers and a status.
 *
 */
public class VerifyFrame implements VerifyResult {

	private final StatusCode status;

	private final byte[] firstBytes;

	private final byte[] secondBytes;

	public VerifyFrame(ByteArrayOutputStream firstBytes, ByteArrayOutputStream secondBytes, int status) {
		// toByteArray copies the stream contents, so later writes to the streams do not change
		// this frame.
		this.firstBytes = firstBytes.toByteArray();
		this.secondBytes = secondBytes.toByteArray();
		this.status = StatusCode.fromCode(status);
	}

	public byte[] getSecondBytes() {
		// Returns the stored array itself, so changes made by a caller alter this frame and its
		// hash.
		return secondBytes;
	}

	public StatusCode getStatus() {
		return status;
	}

	public byte[] getFirstBytes() {
		// Returns the stored array itself, as getSecondBytes does.
		return firstBytes;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof VerifyFrame) {
			VerifyFrame bean = (VerifyFrame) obj;
			return bean.status == status && Arrays.equals(bean.firstBytes, firstBytes)
					&& Arrays.equals(bean.secondBytes, secondBytes);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the array contents, which keeps it consistent with equals.
		return Objects.hash(status, Arrays.hashCode(firstBytes), Arrays.hashCode(secondBytes));
	}

	@Override
	public String toString() {
		return status.toString();
	}

}
