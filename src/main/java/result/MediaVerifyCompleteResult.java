package result;

import app.model.StatusCode;

/** The outcome of a media verification, and its status. */
public interface MediaVerifyCompleteResult {
	byte[] getPayload();

	StatusCode getStatus();
}
