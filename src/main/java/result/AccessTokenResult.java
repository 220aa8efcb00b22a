package result;

import app.model.StatusCode;

/** The message for the authorisation server and the status of its generation. */
public interface AccessTokenResult {
	byte[] getPayload();

	StatusCode getStatus();
}
