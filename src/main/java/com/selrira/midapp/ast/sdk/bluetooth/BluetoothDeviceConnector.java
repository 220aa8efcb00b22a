/*
 * Drives a Bluetooth link to paired devices whose name starts with a fixed prefix. It covers
 * discovery, connection, encrypted command exchange, and reading or writing device properties.
 * While the state is UNINITIALIZED, detect and connect first build the transport, register the
 * adapterReceiver and deviceReceiver, and set up the adapter controller. Discovery progress
 * reaches waiting callers through those receivers and the lock/condition pairs, and found names
 * collect in detectedDevices. connectHwDevice opens the socket and builds the cipher session that
 * exchangeData uses to encrypt commands and decrypt framed responses. Failures come back as
 * SdkInterface alerts plus null or -1 returns, and disconnect returns to UNINITIALIZED so the next
 * call re-initializes.
 */
package com.selrira.midapp.ast.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrira.midapp.ast.sdk.configuration.AstConfiguration;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.ByteUtils;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.dispatch2.ConnectionState;
import app.dispatch2.DeviceErrorCode;
import app.dispatch2.HidMessageType;
import app.dispatch2.LogHelper;
import app.dispatch2.ReceiverRegistry;
import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;
import app.model.ProductType;

/**
 * Connects to paired mIDentity Bluetooth devices and exchanges data with them.
 */
public class BluetoothDeviceConnector {


    static final boolean DEBUG = false;
    private static final String TAG = SdkLogger.classTag(BluetoothDeviceConnector.class);

    /**
     * Static pair signalled by adapterReceiver when the adapter reports STATE_ON. Being static, it
     * is shared by every connector instance, and a thread must hold onLock to await it.
     */
    static ReentrantLock onLock = new ReentrantLock();
    static Condition onCondition = onLock.newCondition();

    /**
     * Static pair signalled by adapterReceiver on STATE_OFF, right after the adapter controller is
     * told it no longer owns the Bluetooth activation.
     */
    static ReentrantLock offLock = new ReentrantLock();
    static Condition offCondition = offLock.newCondition();

    /**
     * Assigned only by a successful connectHwDevice from the device challenge. exchangeData
     * encrypts every command and decrypts every response with it, so it has no usable value before
     * the first connect.
     */
    CipherSession secureChannel;

    BlockingQueue<byte[]> messageQueue = new LinkedBlockingQueue<>();

    /* bluetooth status monitoring */

    private BtAdapterController adapterController;

    /* bluetooth specific settings */

    private static BluetoothAdapter adapter;

    // Bluetooth devices
    private Set<String> detectedDevices = new HashSet<>();

    /* synchronization */

    private final static int DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * 10000 * 3 / 10 = 3000 ms. The multiplication runs before the integer division, so nothing is
     * truncated. Only checkBattery uses it.
     */
    private final static int SHORT_TIMEOUT = DEFAULT_TIMEOUT * 3 / 10;

    /**
     * Signalled when discovery starts and again by disconnect. The receiver also clears
     * detectedDevices while holding this lock.
     */
    final ReentrantLock discoveryStartLock = new ReentrantLock();
    final Condition discoveryStartCondition = discoveryStartLock.newCondition();

    /**
     * Awaited by detectHardwareDevices (up to 60 s) and cancelDiscoveryIfActive (up to 5 s). It is
     * signalled by the ACTION_DISCOVERY_FINISHED broadcast and by disconnect, so either can end
     * those waits early.
     */
    final ReentrantLock discoveryFinishedLock = new ReentrantLock();
    final Condition discoveryFinishedCondition = discoveryFinishedLock.newCondition();

    /**
     * Fairness grants the lock in arrival order, which lets connectHwDevice detect a caller queued
     * behind it via hasQueuedThreads. detectHardwareDevices keeps it for the whole discovery wait.
     */
    final ReentrantLock commandLock = new ReentrantLock(true);             // fair lock for transport commands

    private SdkInterface sdkInterface = new SdkInterface();

    /** state tracking */

    private ConnectionState state;

    /**
     * The state starts as UNINITIALIZED, so the first detectHardwareDevices or connectHwDevice
     * call runs initializeDevice. Nothing touches Bluetooth here.
     */
    public BluetoothDeviceConnector(AstConfiguration configuration) {
        this.configuration = configuration;
        // trigger re-initialization
        setState(ConnectionState.UNINITIALIZED);
    }

    /**
     * Helper method to read multiple chunks from socket
     *
     * @return the complete response message
     * @throws TransportException
     */
    private byte[] readResponse() throws TransportException {
        // Reads chunks until the framer reports no pending data. If the finished package is a
        // waiting-time-extension, it starts over with a longer timeout; for example, a status of 3
        // sets the next timeout to 3 * 10000 = 30000 ms. The loop ends on the first complete
        // package without that marker. Callers hold commandLock so chunks of different commands
        // cannot interleave.
        int timeout = DEFAULT_TIMEOUT;

        HidPacketFramer packageFramer;
        int byteCount;
        do {
            // A fresh framer per round keeps the extension package's bytes out of the real
            // response. byteCount is reset only for the log.
            packageFramer = new HidPacketFramer(getHardwareDevice());
            byteCount = 0;
            while (packageFramer.hasPendingRx()) {
                // A TransportException from the socket, such as a timeout, leaves the loop and
                // propagates to the caller.
                byte[] chunk = socketHandler.readResponse(timeout);
                packageFramer.parseReceived(chunk);
                byteCount += chunk.length;
                SdkLogger.LOG.begin(TAG).writeString("read ").writeInt(chunk.length).writeString(" / ").writeInt(byteCount).end();
            }
            SdkLogger.LOG.begin(TAG).writeString("package complete: isWTE==").writeBoolean(packageFramer.isWteFound()).end();

            if (packageFramer.isWteFound()) {
                SdkLogger.LOG.begin(TAG).writeString("set timeout to ").writeInt(packageFramer.getWteStatus()).writeString(" seconds").end();
                timeout = (packageFramer.getWteStatus()) * DEFAULT_TIMEOUT;
            }
        } while (packageFramer.isWteFound());
        // Only the last, non-extension package is returned.
        return packageFramer.takeResponse();
    }



/* lifecycle and Bluetooth receiver ================================================================================================*/


    private void registerAdapterReceiver() {
        SdkLogger.LOG.begin(TAG).writeString("register BluetoothAdapterReceiver").end();
        // The filter is built from the same action set that onReceive checks again, so
        // registration and handling cannot drift apart.
        IntentFilter intentFilter = new IntentFilter();
        for (String action : adapterActions()) {
            intentFilter.addAction(action);
        }
        ReceiverRegistry.INSTANCE.register(adapterReceiver, intentFilter);
    }

    private void registerDeviceReceiver() {
        SdkLogger.LOG.begin(TAG).writeString("register BluetoothDeviceReceiver").end();
        IntentFilter intentFilter = new IntentFilter();
        for (String action : deviceActions()) {
            intentFilter.addAction(action);
        }
        ReceiverRegistry.INSTANCE.register(deviceReceiver, intentFilter);
    }

    /**
     * Called only from initializeDevice and paired with unregisterReceivers in disconnect, so each
     * initialize/disconnect cycle registers both receivers once.
     */
    private void registerReceivers() {
        registerAdapterReceiver();
        registerDeviceReceiver();
    }

    private void unregisterAdapterReceiver() {
        LogHelper.logMessage(SdkLogger.LOG, TAG, "unregister BluetoothAdapterReceiver");
        ReceiverRegistry.INSTANCE.unregister(adapterReceiver);
    }

    private void unregisterDeviceReceiver() {
        LogHelper.logMessage(SdkLogger.LOG, TAG, "unregister BluetoothDeviceReceiver");
        ReceiverRegistry.INSTANCE.unregister(deviceReceiver);
    }

    private void unregisterReceivers() {
        unregisterAdapterReceiver();
        unregisterDeviceReceiver();
    }

    /**
     * FINAL_STATE makes exchangeData reject commands. connectHwDevice does not test the state, so
     * a later connect can leave it. The alert carries the product code, the component id value and
     * the subcode.
     */
    private void failWithAlert(int subcode) {
        setState(ConnectionState.FINAL_STATE);
        sdkInterface.doAlert(ProductType.MIDENTITY.getCode(), getHardwareDevice().getValue(), subcode);
    }

    /**
     * Writes one packet at a time and waits for its acknowledgement before polling the next. An
     * empty framer sends nothing, and an ack timeout aborts the remaining packets.
     */
    private void sendPackage(HidPacketFramer packageFramer) throws TransportException {
        byte[] chunk;
        chunk = packageFramer.pollPacket();
        while (chunk != null) {
            socketHandler.write(chunk);
            socketHandler.waitForAck(DEFAULT_TIMEOUT);
            chunk = packageFramer.pollPacket();
        }
    }

    /**
     * sets the state and logs the transition
     */
    private synchronized void setState(ConnectionState newState) {
        // Synchronized so each logged "old -> new" pair matches the assignment that follows it.
        SdkLogger.LOG.begin(TAG).writeString("setState() ").writeEnum(state).writeString(" -> ").writeEnum(newState).end();
        state = newState;
    }

    /* helpers for bond management =================================================================================================================*/

    /**
     * identifies a bluetooth device as mIDentity device
     */
    public static boolean isIdentityDevice(BluetoothDevice bluetoothDevice) {

        // A device whose name is not yet known has a null name and is rejected. The prefix test is
        // case-sensitive.
        String deviceName = bluetoothDevice.getName();

        if (deviceName == null) {
            return false; // unknown device has no name
        } else {
            return deviceName.startsWith("mIDentity");
        }
    }

/* ================================================================================================================================ */

    private BluetoothDevice findBondedDevice(String deviceName) {
        // Compares names exactly and returns the first match in the bonded set's iteration order,
        // or null when no paired device has that name. It needs adapter, which is set by
        // initializeDevice.
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        // look for a paired device with the given name
        Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();
            if (deviceName.equals(device.getName())) {
                return device;
            }
        }
        return null;
    }


    /**
     * Stops a running discovery and waits up to five seconds for it to finish.
     */
    private void cancelDiscoveryIfActive() {
        // Waits for the finished broadcast to signal the condition, but gives up after 5 seconds
        // even if no broadcast arrives. An interrupt is logged and swallowed, so the caller
        // continues either way.
        if (adapter.isDiscovering()) {
            LogHelper.logMessage(SdkLogger.LOG, TAG, "cancel active DeviceDiscovery");
            adapter.cancelDiscovery();
            try {
                discoveryFinishedLock.lock();
                discoveryFinishedCondition.await(5, TimeUnit.SECONDS);
                SdkLogger.LOG.begin(TAG).writeString("DeviceDiscovery cancelled").end();
            } catch (InterruptedException ex) {
                SdkLogger.LOG.begin(TAG).writeString("mAdapter.cancelDiscovery() interrupt exception ").writeThrowable(ex).end();
            } finally {
                discoveryFinishedLock.unlock();
            }
        }
    }

    private void initializeDevice() throws TransportException {
        // The transport and receivers come first, then the controller, which supplies the adapter.
        // The state moves to UNCONNECTED only after all four steps succeed; a TransportException
        // leaves it UNINITIALIZED so the next call retries.
        socketHandler = new BluetoothTransport(getHardwareDevice(), this);
        registerReceivers();
        adapterController = BtAdapterController.configure(configuration, getHardwareDevice());
        // adapter is static, so each initialization replaces the adapter seen by every instance.
        adapter = adapterController.obtainDefaultAdapter();
        setState(ConnectionState.UNCONNECTED);
    }


/* helpers around secure channel ================================================================================================================*/

    /**
     * requests the initial challenge from the device and sets up the secure channel with it
     */
    private CipherSession requestChallenge() throws TransportException {
        // Sends a vendor request asking for the challenge, then reads two raw responses in a fixed
        // order: the challenge, then the status wrapper.
        HidPacketFramer packageFramer = new HidPacketFramer(getHardwareDevice());
        byte[] cbw = CipherSession.createChallengeRequest();
        packageFramer.buildPacket(HidMessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, cbw);
        sendPackage(packageFramer);

        // Read straight from the socket, not through readResponse, so no extension handling
        // applies here.
        byte[] initialChallenge = socketHandler.readResponse(DEFAULT_TIMEOUT);
        SdkLogger.LOG.begin(TAG).writeString("counter is ").writeText(ByteUtils.bytesToHex(initialChallenge, 16)).end();

        byte[] csw = socketHandler.readResponse(DEFAULT_TIMEOUT);
        // A wrapper with an invalid header aborts the connect with BT_GETCHALLENGE_COMMAND_FAILED
        // before any cipher session exists.
        if (!HidPacketFramer.isValidHeader(csw)) {
            throw new TransportException(getHardwareDevice(), DeviceErrorCode.BT_GETCHALLENGE_COMMAND_FAILED.code);
        }
        SdkLogger.LOG.begin(TAG).writeString("read: csw OK").end();

        // Only the first 16 challenge bytes seed the session. If fewer arrive, Arrays.copyOf pads
        // them with zeros to 16.
        return new CipherSession(getHardwareDevice(), Arrays.copyOf(initialChallenge, 16));
    }

    /**
     * Builds a new set on every call. It serves both as the registration filter and as the guard
     * in onReceive.
     */
    private Set<String> adapterActions() {
        Set<String> actions = new HashSet<>();
        actions.add(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        actions.add(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        actions.add(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        actions.add(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        actions.add(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        actions.add(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        actions.add(BluetoothAdapter.ACTION_STATE_CHANGED);
        return actions;
    }

    private Set<String> deviceActions() {
        Set<String> actions = new HashSet<>();
        actions.add(BluetoothDevice.ACTION_ACL_CONNECTED);
        actions.add(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        actions.add(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        actions.add(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        actions.add(BluetoothDevice.ACTION_CLASS_CHANGED);
        actions.add(BluetoothDevice.ACTION_FOUND);
        actions.add(BluetoothDevice.ACTION_NAME_CHANGED);
        return actions;
    }

    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            SdkLogger.LOG.begin(TAG).writeString("BtAdapterReceiver action: ").writeText(action).end();
            // Ignores any action outside the registered set.
            if (!adapterActions().contains(action)) {
                return; // exit if irrelevant action
            }

            // Wakes a thread waiting in detectHardwareDevices or cancelDiscoveryIfActive. signal
            // wakes only one waiter.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                try {
                    discoveryFinishedLock.lock();
                    discoveryFinishedCondition.signal();
                } finally {
                    discoveryFinishedLock.unlock();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                try {
                    discoveryStartLock.lock();
                    discoveryStartCondition.signal();
                    // Clearing on every start means detectHardwareDevices reports only the devices
                    // found during its own run.
                    detectedDevices.clear();
                } finally {
                    discoveryStartLock.unlock();
                }
            } else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
                // we don't care for local name change
            } else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
                // nothing to do here
            } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
                // nothing to do here
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                // we don't care for Bluetooth scan mode
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                // A missing extra yields ERROR, which matches no case and is ignored.
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF: {
                        LogHelper.logMessage(SdkLogger.LOG, TAG, "BluetoothAdapterState: Bluetooth off");

                        // The controller forgets that it turned Bluetooth on, so it will not try
                        // to switch it off again.
                        adapterController.setWeActivatedBt(false);
                        try {
                            offLock.lock();
                            offCondition.signal();
                        } finally {
                            offLock.unlock();
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        LogHelper.logMessage(SdkLogger.LOG, TAG, "BluetoothAdapterState: Bluetooth on");
                        try {
                            onLock.lock();
                            onCondition.signal();
                        } finally {
                            onLock.unlock();
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        LogHelper.logMessage(SdkLogger.LOG, TAG, "BluetoothAdapterState: Turning Bluetooth on...");
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        LogHelper.logMessage(SdkLogger.LOG, TAG, "BluetoothAdapterState: Turning Bluetooth off...");
                        break;
                    }
                }
            }
        }
    };

    /**
     * Broadcast receiver to receive status updates
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String addr;
            String name;

            // Every device broadcast is logged before the action filter is applied.
            LogHelper.logMessage(SdkLogger.LOG, TAG, String.format("BtDeviceReceiver action: %s", action));
            if (!deviceActions().contains(action)) {
                return; // exit if irrelevant action
            }

            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

            // Skips devices without the name prefix, including those whose name is still unknown.
            if (!isIdentityDevice(device)) {
                return; // skip regular bluetooth devices
            }

            // If reading the address or name throws, the connector goes to FINAL_STATE with a
            // general-exception alert.
            try {
                addr = device.getAddress();
                name = device.getName();
            } catch (Exception ex) {
                failWithAlert(DeviceErrorCode.DEVICE_ERROR_GENERAL_EXCEPTION.getCode());
                return;
            }

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                LogHelper.logMessage(SdkLogger.LOG, TAG, "ACTION_ACL_CONNECTED received, doing nothing.");

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                // nothing to do here

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LogHelper.logMessage(SdkLogger.LOG, TAG, "ACTION_ACL_DISCONNECTED received");
                // After the link drops, exchangeData rejects commands until connectHwDevice
                // succeeds again.
                setState(ConnectionState.UNCONNECTED);

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // do nothing here...

            } else if (BluetoothDevice.ACTION_CLASS_CHANGED.equals(action)) {
                // nothing to do here
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // remember the found device if it is paired
                Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                // Records only devices that are also paired, matched by address. detectedDevices
                // stores names in a set, so repeated finds of one device count once.
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    if (bluetoothDevice.getAddress().equals(addr)) {
                        detectedDevices.add(name);
                        SdkLogger.LOG.begin(TAG).writeString("Paired mIDentity device detected: ").writeText(name).end();
                    }
                }

                //
                // Optimization, leave discovery mode as soon as all bonded identities are found.
                //

                Set<BluetoothDevice> availableIdentityDevices = new HashSet<>();
                // Counts the paired devices that carry the prefix, which is the most a discovery
                // can add to detectedDevices.
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    if (isIdentityDevice(bluetoothDevice)) {
                        availableIdentityDevices.add(bluetoothDevice);
                    }
                }

                // Example: with two paired prefixed devices, the second distinct find makes both
                // sizes 2. Discovery is then cancelled, and the finished broadcast wakes
                // detectHardwareDevices before its 60 seconds run out.
                if (availableIdentityDevices.size() == detectedDevices.size()) {
                    adapter.cancelDiscovery();
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                // nothing to do here
            }
        }
    };

    public byte[] readSerialNumber() {
        // When the controller reports Bluetooth not enabled, the method returns null without
        // raising an alert.
        if (!adapterController.getEnabling()) {
            return null; // BT not enabled: return without invoking a callback method
        }

        byte[] deviceSerialNumber;
        // Runs without commandLock and uses the 10-second timeout for the property transaction.
        BtDevicePropertyReader transactionExecutor = new BtDevicePropertyReader(getHardwareDevice(), socketHandler, DEFAULT_TIMEOUT);
        try {
            deviceSerialNumber = transactionExecutor.getProperty(BtDevicePropertyReader.DeviceProperty.SerialNumber);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeString("doVendorRequestIN: ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
            sdkInterface.setBtDeviceAlert(ex.subcode);
            return null;
        }
        SdkLogger.LOG.begin(TAG).writeString("read serial no. -> ").writeText(ByteUtils.bytesToHexString(deviceSerialNumber)).end();
        // The serial bytes get a terminator appended before they are returned.
        return ByteUtils.appendNullTerminator(deviceSerialNumber);
    }

    /**
     * @return true, if the device is in state connected.
     */
    public boolean isConnected() {
        // Reads state without synchronization, so a transition happening concurrently may not be
        // seen yet.
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Disconnect the device and return to state uninitialized.
     */
    public void disconnect() {
        // Does nothing when already UNINITIALIZED, so repeated calls are harmless.
        if (state != ConnectionState.UNINITIALIZED) {
            // release any blocking calls in detectHardwareDevices
            try {
                // Both conditions are signalled before commandLock is taken. detectHardwareDevices
                // holds commandLock during its wait, so the reverse order would block here for up
                // to 60 seconds.
                discoveryStartLock.lock();
                discoveryStartCondition.signal();
            } finally {
                discoveryStartLock.unlock();
            }
            try {
                discoveryFinishedLock.lock();
                discoveryFinishedCondition.signal();
            } finally {
                discoveryFinishedLock.unlock();
            }

            // shutdown transport
            try {
                commandLock.lock();
                // Runs under commandLock so it cannot cut into an exchange or connect that is
                // already in progress.
                socketHandler.disconnect();
                adapterController.disableBluetoothAdapter();
            } finally {
                commandLock.unlock();
            }

            // Going back to UNINITIALIZED makes the next detect or connect build a fresh transport
            // and register the receivers again.
            setState(ConnectionState.UNINITIALIZED);
            unregisterReceivers();
        } else {
            LogHelper.logMessage(SdkLogger.LOG, TAG, "BtDevice was already disconnected and shutdown!");
        }
    }

/* ===========================================================================================================================================
 * SDK interface methods ======================================================================================================================================*/


    /**
     * Performs a device discovery and waits up to 60 seconds for it to finish.
     *
     * @return the names of the detected paired mIDentity devices, or <code>null</code> on error.
     */
    public Object[] detectHardwareDevices() {
        // Runs entirely under commandLock. It returns null only when initialization or enabling
        // the adapter fails; otherwise it returns the names found, possibly none.
        SdkLogger.LOG.begin(TAG).writeString("startDetectHwDevices() ->").writeEnum(state).end();
        try {
            commandLock.lock();

            if (state == ConnectionState.UNINITIALIZED) {
                try {
                    initializeDevice();
                } catch (TransportException ex) {
                    SdkLogger.LOG.begin(TAG).writeString("error while doInitializeDevice(): ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
                    sdkInterface.setBtDeviceAlert(ex.subcode);
                    return null;
                }
            }

            try {
                adapterController.enableBluetoothAdapter();
            } catch (TransportException ex) {
                SdkLogger.LOG.begin(TAG).writeString("error while enableBluetoothAdapter(): ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
                sdkInterface.setBtDeviceAlert(ex.subcode);
                return null;
            }

            // Discovery starts the controller's disable timer, while connectHwDevice cancels it.
            adapterController.startDisableTimer();

            // Finishing any running discovery first keeps its finished broadcast from waking the
            // wait below early.
            cancelDiscoveryIfActive();

            adapter.startDiscovery();
            // allow at most 60 seconds for detection
            try {
                discoveryFinishedLock.lock();
                // The wait ends on the finished broadcast, on an early cancel from deviceReceiver,
                // on disconnect, or after 60 seconds. A timeout is not treated as an error.
                discoveryFinishedCondition.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                SdkLogger.LOG.begin(TAG).writeString("mAdapter.startDiscovery() interrupt exception ").writeThrowable(ex).end();
            } finally {
                discoveryFinishedLock.unlock();
            }
        } finally {
            commandLock.unlock();
        }

        SdkLogger.LOG.begin(TAG).writeString("startDetectHwDevices() finished, mIDentity devices detected: ").writeInt(detectedDevices.size()).end();
        // The array holds String names in HashSet order, which is unspecified.
        return detectedDevices.toArray();
    }


    /**
     * Sets a new device name on the mIDentity device. The name is transferred UTF-8 encoded.
     *
     * @param deviceName new device name
     * @return <code>0</code> on success, <code>-1</code> on error
     */

    public int setDeviceName(String deviceName) {

        SdkLogger.LOG.begin(TAG).writeString("handleDoSetDeviceName deviceName: ").writeText(deviceName).end();

        // When Bluetooth is not enabled, the method returns -1 without raising an alert.
        if (!adapterController.getEnabling()) {
            return FAILURE; // BT not enabled: return without invoking a callback method
        }

        byte[] deviceNameBytes = new byte[0];
        byte length;

        // A null name is sent as an empty name with length 0.
        if (deviceName != null) {
            try {
                deviceNameBytes = deviceName.getBytes("UTF-8");
                length = (byte) deviceNameBytes.length;
            } catch (UnsupportedEncodingException ex) {
                SdkLogger.LOG.begin(TAG).writeString("cannot convert deviceName to UTF-8").writeThrowable(ex).end();
                sdkInterface.setBtDeviceAlert(DeviceErrorCode.DEVICE_ERROR_SET_DEVICE_ENCODING.getCode());
                return FAILURE;
            }
        } else {
            length = 0;
        }

        /* build payload: 0xDF, 0x31, name length, name bytes */
        byte[] payloadDeviceName = new byte[length + 3];
        // Example: "Ab" becomes DF 31 02 41 62, and a null name becomes DF 31 00.
        payloadDeviceName[0] = (byte) 0xdf;
        payloadDeviceName[1] = (byte) 0x31;
        payloadDeviceName[2] = length; // length

        System.arraycopy(deviceNameBytes, 0, payloadDeviceName, 3, length);

        SdkLogger.LOG.begin(TAG).writeString("deviceNameBytes: ").writeText(new String(deviceNameBytes)).writeString("payloadDeviceName: ").writeText(new String(payloadDeviceName)).end();

        BtDevicePropertyReader transactionExecutor = new BtDevicePropertyReader(getHardwareDevice(), socketHandler, DEFAULT_TIMEOUT);
        try {
            // Sent without commandLock, with the 10-second timeout.
            transactionExecutor.setParameter(payloadDeviceName);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeString("doVendorRequestSetParameter: ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
            sdkInterface.setBtDeviceAlert(ex.subcode);
            return FAILURE;
        }

        return 0; // 0 if setDeviceName was successful

    }


    /**
     * Sends an ASM command to the mIDentity device over the secure channel and returns the response.
     *
     * @param command to be sent to mIDentity
     * @return the response data, or <code>null</code> on error
     */
    public byte[] exchangeData(byte[] command) {
        // Rejects calls when the link is down or a failure left FINAL_STATE, and raises an alert
        // explaining why.
        if ((state == ConnectionState.UNCONNECTED) || (state == ConnectionState.FINAL_STATE)) {
            SdkLogger.LOG.begin(TAG).writeEnum(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED).end();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED.getCode());
            return null;
        }

        if (state == ConnectionState.UNINITIALIZED) {
            SdkLogger.LOG.begin(TAG).writeEnum(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED).end();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            return null;
        }

        /* send channel */
        if (command == null) {
            SdkLogger.LOG.begin(TAG).writeEnum(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).end();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_TRANSFER_DATA.getCode());
            return null;

        }

        byte[] encryptedCommand;
        // Encryption and framing happen before taking the lock, so a failure there never blocks
        // other commands.
        HidPacketFramer packageFramer = new HidPacketFramer(getHardwareDevice());
        try {
            encryptedCommand = secureChannel.encrypt(command);
            packageFramer.buildPacket(HidMessageType.HID_MESSAGE_TYPE_ASM, encryptedCommand);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeEnum(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).end();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_TRANSFER_DATA.getCode());
            return null;
        }

		/* receive channel */
        try {
            // Sending the request and reading its response share one lock hold, so another
            // caller's command cannot slip in between.
            commandLock.lock();
            sendPackage(packageFramer);

            byte[] response = readResponse();
            // Only the reassembled payload from readResponse is decrypted; extension packages
            // never reach the cipher.
            return secureChannel.decrypt(response);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeEnum(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).end();
            sdkInterface.setBtDeviceAlert(ex.subcode);
            return null;
        } finally {
            commandLock.unlock();
        }
    }

    /**
     * Connects to the paired mIDentity device with the given name and sets up the secure channel.
     *
     * @param deviceName The name of a paired Bluetooth device.
     * @return <code>0</code> on success, <code>-1</code> on error
     */
    public int connectHwDevice(String deviceName) {
        // Holds commandLock throughout. On success the state is CONNECTED and a fresh
        // secureChannel exists.
        SdkLogger.LOG.begin(TAG).writeString("startConnectHwDevice() with deviceName ").writeText(deviceName).end();

        try {
            commandLock.lock();

            // if this is the first call, initialize device
            if (state == ConnectionState.UNINITIALIZED) {
                try {
                    initializeDevice();
                } catch (TransportException ex) {
                    SdkLogger.LOG.begin(TAG).writeString("error while doInitializeDevice(): ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
                    sdkInterface.setBtDeviceAlert(ex.subcode);
                    return FAILURE;
                }
            }

            try {
                adapterController.enableBluetoothAdapter();
            } catch (TransportException ex) {
                SdkLogger.LOG.begin(TAG).writeString("error while enableBluetoothAdapter(): ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
                sdkInterface.setBtDeviceAlert(ex.subcode);
                return FAILURE;
            }

            // A connection must not be torn down by the timer that detectHardwareDevices started.
            adapterController.cancelDisableTimer();

            BluetoothDevice bluetoothDevice = findBondedDevice(deviceName);
            if (bluetoothDevice == null) {
                SdkLogger.LOG.begin(TAG).writeString("BtDevice error: ").writeEnum(getHardwareDevice()).writeString("-").writeEnum(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED).end();
                sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
                return FAILURE;
            }

            // If another thread is already queued on commandLock, for instance a disconnect, the
            // connect gives up before touching the socket.
            if (commandLock.hasQueuedThreads()) {
                SdkLogger.LOG.begin(TAG).writeString("BtDevice shutdown: ").writeEnum(getHardwareDevice()).writeString("-").writeEnum(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED).end();
                sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
                return FAILURE;
            }

            // The state stays CONNECTING if the socket connect returns false, because that path
            // returns without changing it.
            setState(ConnectionState.CONNECTING);
            SdkLogger.LOG.begin(TAG).writeString("mIDentity Air found, connect with device ").writeText(bluetoothDevice.getName()).end();

            // stop discovery if running
            cancelDiscoveryIfActive();

            // establish socket connection
            if (!socketHandler.connect(bluetoothDevice)) {
                SdkLogger.LOG.begin(TAG).writeString("BtDevice error during connect: ").writeEnum(getHardwareDevice()).writeString("-").writeEnum(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED).end();
                sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
                return FAILURE;
            }

            // A TransportException from the challenge exchange jumps to the catch below.
            secureChannel = requestChallenge();

            setState(ConnectionState.CONNECTED);
            return 0;
        } catch (TransportException ex) {
            // failWithAlert then overrides UNCONNECTED with FINAL_STATE, so FINAL_STATE is what
            // remains after any transport error.
            setState(ConnectionState.UNCONNECTED);
            SdkLogger.LOG.begin(TAG).writeString("BtDevice error during connect: ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
            failWithAlert(ex.subcode);
            return FAILURE;
        } finally {
            commandLock.unlock();
        }
    }

    /**
     * Sends the battery check request to the device.
     */

    public void checkBattery() {
        // Uses the 3-second timeout and does not check whether Bluetooth is enabled. Unlike the
        // property reads, a failure here moves the connector to FINAL_STATE.
        BtDevicePropertyReader transactionExecutor = new BtDevicePropertyReader(getHardwareDevice(), socketHandler, SHORT_TIMEOUT);
        try {
            transactionExecutor.getProperty(BtDevicePropertyReader.DeviceProperty.CheckBattery);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeString("doVendorRequestIN: ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
            failWithAlert(ex.subcode);
        }
    }


    /**
     * Reads the Bluetooth version from the mIDentity device.
     *
     * @return the version with a null terminator, or <code>null</code> on error.
     */
    public byte[] readBluetoothVersion() {
        // Follows the same pattern as readSerialNumber: null without an alert when Bluetooth is
        // off, and an alert plus null on a transport error.
        if (!adapterController.getEnabling()) {
            return null; // BT not enabled: return without invoking a callback method
        }

        byte[] deviceVersion;
        BtDevicePropertyReader transactionExecutor = new BtDevicePropertyReader(getHardwareDevice(), socketHandler, DEFAULT_TIMEOUT);
        try {
            deviceVersion = transactionExecutor.getProperty(BtDevicePropertyReader.DeviceProperty.BluetoothVersion);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeString("doVendorRequestIN: ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
            sdkInterface.setBtDeviceAlert(ex.subcode);
            return null;
        }
        return ByteUtils.appendNullTerminator(deviceVersion);

    }

    /**
     * Reads the device name from the mIDentity device.
     *
     * @return the device name, or <code>null</code> on error.
     */
    public byte[] readDeviceName() {
        // Follows the same pattern as the other reads, but hands back the raw bytes; the log shows
        // them in hex.
        if (!adapterController.getEnabling()) {
            return null; // BT not enabled: return without invoking a callback method
        }

        byte[] deviceName;
        BtDevicePropertyReader transactionExecutor = new BtDevicePropertyReader(getHardwareDevice(), socketHandler, DEFAULT_TIMEOUT);
        try {
            deviceName = transactionExecutor.getProperty(BtDevicePropertyReader.DeviceProperty.DeviceName);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeString("doVendorRequestIN: ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
            sdkInterface.setBtDeviceAlert(ex.subcode);
            return null;
        }
        SdkLogger.LOG.begin(TAG).writeString("read Device Name -> ").writeText(ByteUtils.bytesToHexString(deviceName)).end();
        // returned without null terminator
        return deviceName;
    }

    /**
     * Reads the firmware version from the mIDentity device.
     *
     * @return the version with a null terminator, or <code>null</code> on error.
     */
    public byte[] readFirmwareVersion() {
        // Follows the same pattern as readBluetoothVersion, including the appended terminator.
        if (!adapterController.getEnabling()) {
            return null;// BT not enabled: return without invoking a callback method
        }

        byte[] deviceVersion;
        BtDevicePropertyReader transactionExecutor = new BtDevicePropertyReader(getHardwareDevice(), socketHandler, DEFAULT_TIMEOUT);
        try {
            deviceVersion = transactionExecutor.getProperty(BtDevicePropertyReader.DeviceProperty.FirmwareVersion);
        } catch (TransportException ex) {
            SdkLogger.LOG.begin(TAG).writeString("doVendorRequestIN: ").writeInt(ex.code).writeString("-").writeInt(ex.subcode).end();
            sdkInterface.setBtDeviceAlert(ex.subcode);
            return null;
        }

        return ByteUtils.appendNullTerminator(deviceVersion);
    }


    /**
     * This id tags every framer, exception and alert this class creates. A subclass can override
     * it to report as a different component.
     */
    protected ComponentId getHardwareDevice() {
        return ComponentId.HARDWARE_DEVICE;
    }

    private static final int NONE = 0;

    private static final int FAILURE = -1;

    private static final int ALREADY_CONNECTED = 15;

    /**
     * Created by initializeDevice and replaced on each re-initialization. It is null before the
     * first detect or connect.
     */
    private BluetoothTransport socketHandler;

    /**
     * Set by the constructor and passed to the adapter controller on each initialization.
     */
    private AstConfiguration configuration;

}
