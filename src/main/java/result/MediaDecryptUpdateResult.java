package result;

import app.model.StatusCode;

/** The bytes one block of media decryption gave, and its status. */
public interface MediaDecryptUpdateResult {
	byte[] getPayload();

	StatusCode getStatus();
}
