package browser.listeners;

import java.util.List;

import app.model.AsnType;
import app.model.ConfigKey;
import app.model.ConfirmationType;
import app.model.ConnectionEvent;
import app.model.DataSource;
import app.model.DeviceInfoKey;
import app.model.DeviceType;
import app.model.ErrorType;
import app.model.OwnerType;
import app.model.PinType;
import app.model.ProductType;
import app.model.Severity;
import app.model.SmartCardStatus;
import app.model.StatusCode;

/** The app's listener for every SDK event, and the source of its configuration values. */
public interface AstSdkListener {
	void onBusyEnd();
	void onBusyBegin();
	void onActivationBegin(ProductType productType);
	void onActivationEnd(ProductType productType, StatusCode status);
	void onGetPropertyEnd(ProductType product, StatusCode result, byte[] data, AsnType asnType, int valueLength, int flags);
	void onSetPropertyBegin(ProductType product, StatusCode result);
	void onSetPropertyEnd(ProductType product, StatusCode result, int changes, int flags);
	void onPinChangeBegin(ProductType product, StatusCode result);
	void onPinChangeEnd(ProductType product, StatusCode result, int retry);
	void onPinUnblockBegin();
	void onPinUnblockEnd(StatusCode result, int retry);
	void onTransactionBegin(ProductType product, String message, ConfirmationType type);
	void onTransactionEnd(ProductType product, StatusCode result);
	void onTransactionBlockEnd(ProductType product);
	void onTransactionBlockBegin(ProductType product, int numberTransactions);
	void onDeviceConnection(ProductType productType, ConnectionEvent event);
	void onServerConnection(ProductType productType, ConnectionEvent event);
	void onDisplayMessage(ProductType productType, String message, Severity severity);
	void onGetPropertyBegin(ProductType productType, StatusCode status);
	void onAlert(ProductType product, int alertCode, int alertValue);
	void onInfoHardwareDisplayMessageEnd();
	void onInfoHardwareDisplayMessageBegin();
	void onInfoHardwareTransactionBegin();
	void onInfoHardwareTransactionEnd();
	void onTransportPinBegin(SmartCardStatus smartCardStatus);
	void onTransportPinEnd(StatusCode status);
	Object getConfigValue(ConfigKey configKey);
	void onDisconnectHwDeviceEnd(StatusCode result);
	void onConnectHwDeviceEnd(StatusCode result);
	void onDeactivateEnd(StatusCode result, List<String> userIds);
	void finish(int exitCode);
	void onUrlBlocked(String peerHost, ErrorType errorType);
	void reportError(ProductType product, int reportCode);
	void onLoginEnd(ProductType product, StatusCode status, String major, String minor, int smartCardStatus, int hardwareStatus);
	void onPropertySynchronization(String propertyId, OwnerType ownerType, DataSource dataSource, StatusCode result);
	void onCertificateDataAvailable(ProductType product, byte[] value);
	void onRegisterMessagingEnd(StatusCode status);
	void onReActivationEnd(StatusCode status);
	void onSetUserIdEnd(StatusCode status);
	void onLoginBegin(ProductType product, List<String> userIds);
	void onPinRequiredBegin(ProductType product, PinType pin);
	void onPinRequiredEnd(ProductType product, StatusCode status, int pinUsageAttempts);
	void onInformationAvailable(DeviceType deviceType, DeviceInfoKey key, Object value);
	void onDetectHwDevicesEnd(StatusCode status, List<String> deviceNames);
	void onRegisterOfflineFunctionsEnd(StatusCode status);
}
