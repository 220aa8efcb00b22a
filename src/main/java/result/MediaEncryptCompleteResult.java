package result;

import app.model.StatusCode;

/** The last bytes of a media encryption, and its status. */
public interface MediaEncryptCompleteResult {
	byte[] getPayload();

	StatusCode getStatus();
}
