package browser.listeners;

import app.info.InformationProvider;
import app.model.AsnType;
import app.model.DialogResult;
import app.model.OwnerType;
import app.model.ProductType;
import app.model.StatusCode;

/** What the app calls on the SDK; the results come back through its ErrorReporter. */
public interface SdkClient {
	StatusCode init(String configFilePath, byte[] configFileHash, String configDecryptionKey);

	void exit(int exitCode);

	void registerAppLogging(SdkLogListener appLoggingListener);

	InformationProvider getInformation();

	void doActivation(ProductType deviceName, char[] pin, String userId, char[] newPin);

	void doReactivation(char[] pin, String userId, char[] newPin);

	void doLogin(ProductType deviceName, char[] pin, String userId);

	void doDeactivate(String userId);

	void doGetPropertyRequest(ProductType deviceName);

	void doSetPropertyRequest(ProductType deviceName);

	void doGetProperty(ProductType deviceName, String key, OwnerType ownerType);

	void doSetProperty(ProductType deviceName, String key, byte[] value, AsnType asnType, OwnerType ownerType, int changes, int updPolicy);

	void doPinChangeRequest(ProductType deviceName);

	void doPinChange(ProductType deviceName, DialogResult reader, char[] oldPin, char[] newPin);

	void doTransaction(ProductType deviceName, DialogResult reader, String transactionData);

	DeviceSettings getSettings();

	void setMode(int mode);

	void setIdentity(String serial, byte[] fingerPrint, String certificate);

	/** The device's current settings. */
	interface DeviceSettings {
		DeviceIdentity getIdentity();
	}

	/** The identity the device presents. */
	interface DeviceIdentity {
		String getSerial();

		byte[] getFingerPrint();

		String getCertificate();
	}
}
