package result;

import app.model.StatusCode;

/** The verified data, the signer's certificate and the status of the verification. */
public interface VerifyResult {
	byte[] getFirstBytes();

	byte[] getSecondBytes();

	StatusCode getStatus();
}
