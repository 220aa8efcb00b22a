package result;

import app.model.StatusCode;

/** The decrypted message and the status of the decryption. */
public interface DecryptResult {
	byte[] getPayload();

	StatusCode getStatus();
}
