package result;

import app.model.StatusCode;

/** The signature of a media stream, and its status. */
public interface MediaSignCompleteResult {
	byte[] getPayload();

	StatusCode getStatus();
}
