package api;

/** The key storage password commands; results go to the registered PasswordListener. */
public interface PasswordRegistration {
	void changePassword(byte[] oldPassword, byte[] newPassword);

	void openKeystorage(byte[] keyStoragePassword);

	void resetPassword(byte[] oldPassword);

	void setPassword(byte[] newPassword);
}
