package api;

import app.model.DialogResult;

/** The offline OTP commands; results go to the registered OtpListener. */
public interface OtpRegistration {
	void generateOtp(byte[] activationCode);

	void generateSecureSequence(byte[] secureActionData);

	void getReSynchronizationData();

	void providePin(DialogResult result, byte[] pin);
}
