package messaging;

import app.model.StatusCode;

/** The app's listener for the identity commands. */
public interface ResultCallback {
	void onCreateIdentityResult(StatusCode status, byte[] mbsRequest, byte[] protectedUserData);

	void onExportIdentityResult(StatusCode status, byte[] protectedIdentity);

	void onGetCertificatesResult(StatusCode status, byte[] clientCert, byte[] clientChain, byte[] clientRootCert);

	void onImportResult(StatusCode status);

	void onDeleteIdentityResult(StatusCode status);
}
