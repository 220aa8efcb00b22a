package messaging;

import app.model.StorageLocation;

/** The identity commands; results go to the registered ResultCallback. */
public interface CommandHandler {
	void createIdentity();

	void deleteIdentity();

	void exportIdentity(StorageLocation location, char[] password);

	void getCertificates();

	void importIdentity(StorageLocation location, byte[] identity, char[] passwordAscii);
}
