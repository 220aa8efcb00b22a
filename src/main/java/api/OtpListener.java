package api;

import app.model.StatusCode;

/** The app's listener for the offline OTP functions. */
public interface OtpListener {
	void onProvidePinBegin();

	void onProvidePinEnd(StatusCode status, int retryCounter, int delay);

	void onGenerateOtpEnd(StatusCode status, String otp);

	void onGenerateSecureSequenceEnd(StatusCode status, byte[] clearTextOtp);

	void onGetReSynchronizationDataEnd(StatusCode status, String initialOtp, int aoc);
}
