/*
 * Lists five keys for string-valued device information.
 */
package app.dispatch2;

/**
 * String device info.
 *
 */
public enum DeviceProperty {

	BluetoothVersion,
	DeviceName,
	FirmwareVersion,
	ProductId,
	SerialNumber;

}
