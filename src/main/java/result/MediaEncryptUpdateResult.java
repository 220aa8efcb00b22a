package result;

import app.model.StatusCode;

/** The bytes one block of media encryption gave, and its status. */
public interface MediaEncryptUpdateResult {
	byte[] getPayload();

	StatusCode getStatus();
}
