package browser.listeners;

import app.info.InformationProvider;
import app.model.AsnType;
import app.model.DialogResult;
import app.model.OwnerType;
import app.model.ProductType;
import app.model.StatusCode;

/** What the app calls on the SDK; the results come back through its AstSdkListener. */
public interface SdkClient {
	StatusCode init(String configFilePath, byte[] configFileHash, String configDecryptionKey);

	void exit(int exitCode);

	void registerAppLogging(SdkLogListener appLoggingListener);

	InformationProvider getInformation();

	void doActivation(ProductType product, char[] pin, String userId, char[] activationCode);

	void doReactivation(char[] pin, String userId, char[] activationCode);

	void doLogin(ProductType product, char[] pin, String userId);

	void doDeactivate(String userId);

	void doGetPropertyRequest(ProductType product);

	void doSetPropertyRequest(ProductType product);

	void doGetProperty(ProductType product, String key, OwnerType ownerType);

	void doSetProperty(ProductType product, String key, byte[] value, AsnType asnType, OwnerType ownerType, int changes, int updPolicy);

	void doPinChangeRequest(ProductType product);

	void doPinChange(ProductType product, DialogResult confirmation, char[] oldPin, char[] newPin);

	void doTransaction(ProductType product, DialogResult confirmation, String transactionData);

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
