/*
 * Exposes the Bluetooth device connector through static nested classes, each wrapping a single
 * connector call so that nothing it throws reaches the caller. Every wrapper catches any
 * Throwable, logs it under this class's tag, raises an alert through SdkInterface with its own
 * UncheckedExceptionCode, and then returns a fallback value. All wrappers share the static
 * connector set by the constructor, so a BtBridge must be built before they can reach a device.
 * getBridgeClasses describes the declared methods of the eleven wrapper classes through
 * NativeLoader, and initializeDevice calls the wrappers one after another.
 */
package com.selrira.midapp.ast.sdk.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.util.ArrayList;

import app.dispatch2.NativeLoader;
import app.dispatch2.SdkLogger;
import app.model.ProductType;

@SuppressWarnings("unused")
public class BtBridge {
    private static final String TAG = SdkLogger.classTag(BtBridge.class);
    private static final int NONE = -1;

    /**
     * Static and overwritten by each constructor call, so the most recently built bridge decides
     * which connector every wrapper uses. Before any bridge is built, this is null and each
     * wrapper call throws a NullPointerException, which its Throwable handler turns into a logged
     * alert.
     */
    static BluetoothDeviceConnector device;

    public BtBridge(BluetoothDeviceConnector btDevice){
        device = btDevice;
    }

    /**
     * Every alert uses the MIDENTITY product code and the JNI_BT_DEVICE source, so wrappers differ
     * only in the product-specific code they pass.
     */
    static void showAlert(int productSpecificCode) {
        ProductType productType = ProductType.MIDENTITY;
        ComponentId errorSource = ComponentId.JNI_BT_DEVICE;
        new SdkInterface().doAlert(productType.getCode(), errorSource.getValue(), productSpecificCode);
    }

    public static void initializeDevice() {
        SdkInterface si = new SdkInterface();
        // Runs the sequence only when nb_15() returns NONE (-1); any other value skips the whole
        // body. Each step stores its result in the first slot of the detected array, and later
        // steps read that slot. For example, step 2 reads the detected address, and step 7 sends
        // the serial-number bytes stored there by step 6.
        if (si.nb_15() == NONE) {
            // 0. init global error
            si.nb_12(0L);

            // 1. detect available BT devices
            Object[] hwDevices = HwDeviceDetector.detectHwDevices();

            // 2. open connection to the first detected hw device
            hwDevices[0] = HwDeviceConnector.connectHwDevice((String) hwDevices[0]);

            // 3. read devicename from HW device
            hwDevices[0] = DeviceNameReader.getDeviceName2();

            // 4. read FW version from HW device
            hwDevices[0] = FwVersionReader.getFwVersion2();

            // 5. read Bluetooth FW version from HW device
            hwDevices[0] = BtFwVersionReader.getBtFwVersion2();

            // 6. read serialNumber from HW device
            hwDevices[0] = SerialNumberReader.getSerialNumber2();

            // 7. send some ASM data
            hwDevices[0] = AsmSender.sendAsmData((byte[]) hwDevices[0]);

            // 8. disconnect from device
            ShutdownHandler.shutDown2();

            // 9. check whether a BT device is connected anyway
            hwDevices[0] = ConnectionChecker.isDeviceConnected();

            // 10. measure battery power
            BatteryMeasurer.measureBattery();

            // 11. set device name
            DeviceNameSetter.setDeviceName((String) hwDevices[0]);
        }
    }


    // Describes the declared methods of each bridge class
    public Object[][] getBridgeClasses() {
        // Entries follow the order of the eleven steps in initializeDevice, with one entry per
        // wrapper class.
        ArrayList<Object[]> refBridgeClasses = new ArrayList<>();

        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(HwDeviceDetector.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(HwDeviceConnector.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(DeviceNameReader.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(FwVersionReader.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(BtFwVersionReader.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(SerialNumberReader.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(BtBridge.AsmSender.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(ShutdownHandler.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(ConnectionChecker.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(BatteryMeasurer.class));
        refBridgeClasses.add(NativeLoader.describeDeclaredMethods(DeviceNameSetter.class));

        // Because the array is sized to the list, toArray fills it in place rather than allocating
        // a new one.
        Object[][] bridgeClasses = new Object[refBridgeClasses.size()][];
        refBridgeClasses.toArray(bridgeClasses);

        return bridgeClasses;
    }

    public static class HwDeviceDetector {
        public static Object[] detectHwDevices() {
            try {
                // The connector's array is returned as is; null is returned only after a caught
                // failure.
                Object[] returnValue = device.detectHardwareDevices();
                return returnValue;
            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("startDetectHwDevices() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_START_DETECT_HW_DEVICES.getCode());
            }

            return null;
        }
    }

    public static class HwDeviceConnector {
        public static int connectHwDevice(String deviceAddress) {
            // Starts at -1 so that a throwing connect call yields -1; otherwise the connector's
            // own result is passed through.
            int returnValue = -1;
            try {
                returnValue = device.connectHwDevice(deviceAddress);

            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("startConnectHwDevice() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_START_CONNECT_HW_DEVICE.getCode());
            }

            return returnValue;
        }
    }

    public static class DeviceNameReader {
        public static byte[] getDeviceName2() {
            // Stays null if the read throws, so a null return means the failure has already been
            // logged and alerted.
            byte[] xchData = null;
            try {
                xchData = device.readDeviceName();
            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("getDeviceName() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_GET_DEVICE_NAME.getCode());
            }

            return xchData;
        }
    }

    public static class FwVersionReader {
        public static byte[] getFwVersion2() {
            byte[] xchData = null;
            try {
                // Same fallback as the other readers: null after a failure, with its own
                // firmware-version alert code.
                xchData = device.readFirmwareVersion();
            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("getFwVersion() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_GET_FW_VERSION.getCode());
            }

            return xchData;
        }
    }

    public static class BtFwVersionReader {
        public static byte[] getBtFwVersion2() {
            byte[] xchData = null;
            try {
                // Reads the Bluetooth version through a separate connector method and uses a
                // distinct alert code, so a failure here is reported separately from the
                // firmware-version read.
                xchData = device.readBluetoothVersion();
            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("getBtFwVersion() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_GET_BT_FW_VERSION.getCode());
            }

            return xchData;
        }
    }

    public static class SerialNumberReader {
        public static byte[] getSerialNumber2() {
            byte[] xchData = null;
            try {
                // Returns null on failure, like the other readers; initializeDevice hands this
                // value straight to the ASM send step.
                xchData = device.readSerialNumber();
            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("getSerialNumber() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_GET_SERIAL_NUMBER.getCode());
            }

            return xchData;
        }
    }

    public static class AsmSender {
        public static byte[] sendAsmData(byte[] sendData) {
            byte[] xchData = null;
            try {
                // The bytes passed in go to exchangeData unchanged, and its reply is returned, or
                // null if the exchange throws.
                xchData = device.exchangeData(sendData);
            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("sendAsmDataToDevice() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_SEND_ASM_DATA_TO_DEVICE.getCode());
            }

            return xchData;
        }
    }


    public static class ShutdownHandler {
        public static void shutDown2() {
            try {
                // A failure during disconnect is only logged and alerted; the void return gives
                // the caller no sign of it.
                device.disconnect();
            } catch (Throwable e) {
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("shutDown() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_SHUTDOWN.getCode());
            }
        }
    }

    // Check if a device is already connected
    public static class ConnectionChecker {
        public static boolean isDeviceConnected() {
            // Defaults to false, so a check that throws reads as not connected.
            boolean connected = false;
            try{
                connected = device.isConnected();
            } catch (Throwable e){
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("isBtDeviceConnected() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_IS_BT_DEVICE_CONNECTED.getCode());
            }
            return connected;
        }
    }

    //Check battery
    public static class BatteryMeasurer {
        public static void measureBattery() {
            try {
                // Nothing from the battery check is passed back; a failure surfaces only as a log
                // entry and an alert.
                device.checkBattery();
            } catch (Throwable e) {
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("doBatteryMeasurement() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_DO_BATTERY_MEASUREMENT.getCode());
            }
        }
    }

    // Set device name
    public static class DeviceNameSetter {
        public static void setDeviceName(String deviceName){
            try {
                // The name is forwarded unchanged, and a failure is logged and alerted but not
                // rethrown.
                device.setDeviceName(deviceName);
            } catch (Throwable e) {
                SdkLogger.LOG.begin(BtBridge.TAG).writeString("doSetDeviceName() throws exception: ").writeThrowable(e).end();
                showAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_DO_SET_DEVICE_NAME.getCode());
            }
        }

    }
}
