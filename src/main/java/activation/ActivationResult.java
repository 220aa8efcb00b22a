package activation;

import app.model.StatusCode;

/** What the app's listener receives when an anonymous activation ends. */
public interface ActivationResult {
	boolean isOk();

	ActivationErrorType getState();

	ActivationOutcome getResult();

	StatusCode getResultCode();

	String getActivationCode();
}
