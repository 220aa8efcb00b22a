package result;

import app.model.StatusCode;

/** The encrypted message and the status of the encryption. */
public interface EncryptResult {
	byte[] getBytes();

	StatusCode getType();
}
