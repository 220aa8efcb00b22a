package api;

import app.model.StatusCode;

/** The app's listener for the key storage password functions. */
public interface PasswordListener {
	void onPasswordIsNotSet();

	void onOpenKeystorageEnd(StatusCode status, int retryCounter, int delay);

	void onSetPasswordEnd(StatusCode status);

	void onChangePasswordEnd(StatusCode status, int retryCounter, int delay);

	void onResetPasswordEnd(StatusCode status);
}
