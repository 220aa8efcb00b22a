package result;

import app.model.StatusCode;

/** The signed message and the status of the signing. */
public interface SignResult {
	byte[] getBytes();

	StatusCode getType();
}
