package com.selrira.midapp.ast.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.dispatch2.DeviceErrorCode;
import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;
import com.selrira.midapp.ast.sdk.configuration.AstConfiguration;
import com.selrira.midapp.ast.sdk.util.ComponentId;

/**
 * Controls Bluetooth adapter. Including delayed disabling.
 */
public class BtAdapterController {

    /**
     * Eagerly created single instance. The constructor is private, and configure returns this
     * instance after updating the shared settings.
     */
    private static BtAdapterController instance = new BtAdapterController();

    private final String tag = "BtAdapterController";
    private final Object syncLock = new Object();
    /**
     * Static, so every TransportException from any caller reports this source. It stays
     * HARDWARE_DEVICE until configure replaces it.
     */
    private static ComponentId deviceType = ComponentId.HARDWARE_DEVICE;


    private BluetoothAdapter adapter;
    private Timer disableTimer;
    /**
     * Only set to true by enableBluetoothAdapter when it switched the adapter on itself.
     * disableBluetoothAdapter turns the adapter off only while this is true.
     */
    private boolean weActivatedBt = false;
    /**
     * True from an enable request until the next disable attempt, whether or not that attempt
     * actually turns the adapter off.
     */
    private boolean enabling = false;

    private int adapterOffTimeoutMillis = 5000;
    private int enableTimeoutSeconds = 20;
    private int disableTimeoutSeconds = 10;
    /**
     * Static and shared, and configure overwrites it. It is scheduled in milliseconds, so 30 gives
     * a 30000 ms delay.
     */
    private static int disableDelaySeconds = 30;// seconds

    private BtAdapterController() {
        super();
    }

    /**
     * Stores the disable delay and component id in static fields, so the latest call applies to
     * every user of the single instance.
     */
    public static BtAdapterController configure(
        AstConfiguration configuration,
        ComponentId componentId) throws TransportException {
        BtAdapterController.disableDelaySeconds = configuration
            .getBluetoothDisableTimeout();
        BtAdapterController.deviceType = componentId;

        return instance;
    }

    /**
     * Requests the adapter off, then waits up to disableTimeoutSeconds for offCondition. Returns
     * false when no adapter was obtained or the wait timed out. A success also cancels any pending
     * disable timer.
     */
    private boolean disableAndWait() {
        boolean success = false;
        if (adapter != null) {
            try {
                BluetoothDeviceConnector.offLock.lock();
                adapter.disable(); // under offLock, so the off signal cannot come before the await
                SdkLogger.LOG
                    .begin(this.tag)
                    .writeString(
                        "disableBluetoothAdapterLoop await on switching bluetooth off event for 10 seconds")
                    .end();
                success = BluetoothDeviceConnector.offCondition.await(
                    this.disableTimeoutSeconds, TimeUnit.SECONDS);
                if (!success) {
                    SdkLogger.LOG
                        .begin(this.tag)
                        .writeString(
                            "bluetoothAdapter could not be disabled after waiting 10 seconds")
                        .end();
                }
            } catch (InterruptedException e) {
                SdkLogger.LOG.begin(this.tag).writeString("interrupt exception ")
                    .writeThrowable(e).end();
                // an interrupted wait counts as disabled
                success = true;
            } finally {
                BluetoothDeviceConnector.offLock.unlock();
            }
            if (success) {
                this.cancelDisableTimer();
            }

        } else {
            SdkLogger.LOG.writeString("mAdapter was null").end();
        }

        return success;
    }

    private ComponentId getDeviceType() {
        return deviceType;
    }

    /**
     * Cancel a started timer that disables Bluetooth
     * after a specified timeout.
     */
    protected void cancelDisableTimer() {
        // Callers that already hold syncLock (enable, disable) can call this, because synchronized
        // is reentrant.
        synchronized (syncLock) {
            if (disableTimer != null) {
                SdkLogger.LOG.writeString("BtDisableTimer cancelled").end();
                disableTimer.cancel();
                // A cancelled Timer cannot schedule again. Nulling the field makes
                // startDisableTimer create a fresh Timer, and purge drops the cancelled task from
                // the old queue.
                disableTimer.purge();
                disableTimer = null;
            }
        }
    }

    /**
     * Internal flag which indicates whether it was us calling the Bluetooth
     * adapter enable method (true) or whether it was already enabled before (false).
     *
     * @param weActivated state
     */
    public void setWeActivatedBt(boolean weActivated) {
        SdkLogger.LOG.begin(this.tag)
            .writeString("set mWeHaveActivatedBT to " + weActivated).end();
        weActivatedBt = weActivated;
    }

    /**
     * Disable Bluetooth, if we have activated it ourselves.
     */
    protected void disableBluetoothAdapter() {
        // Runs under syncLock, so it cannot interleave with an enable. The enabling flag is
        // cleared even when the adapter is left on.
        synchronized (syncLock) {
            enabling = false;
            SdkLogger.LOG.writeString("-> disableBluetoothAdapter()").end();
            String disableMessage = "<- disableBluetoothAdapter() mAdapter = null or we have not activated BT";
            if (weActivatedBt) {
                SdkLogger.LOG.writeString("we have activated bluetooth, disable ... ").end();
                if (disableAndWait()) {
                    disableMessage = "<- disableBluetoothAdapter() successfully disabled bluetooth";
                } else {
                    disableMessage = "<- disableBluetoothAdapter() not successful!";
                }
            }
            SdkLogger.LOG.writeString(disableMessage).end();
        }
    }

    /**
     * Enable Bluetooth adapter if not enabled already.
     *
     * @throws TransportException if something went wrong.
     */
    protected void enableBluetoothAdapter() throws TransportException {

        synchronized (syncLock) {
            // Cancel any pending delayed disable first, so it cannot switch off the adapter this
            // call is about to use.
            enabling = true;
            cancelDisableTimer();

            SdkLogger.LOG.begin(this.tag)
                .writeString("-> enableBluetoothAdapter()").end();

            // adapter must already have been set by obtainDefaultAdapter. A null field fails here.
            if (!adapter.isEnabled()) {
                try {
                    SdkLogger.LOG.begin(tag)
                        .writeString("now enabling bluetooth").end();
                    // A false return from enable() is retried once after adapterOffTimeoutMillis
                    // (5000 ms). The retry in finally runs even if the sleep was interrupted, and
                    // a second false throws BT_ENABLE_ADAPTER_FAILED.
                    if (!adapter.enable()) {
                        try {
                            SdkLogger.LOG
                                .begin(this.tag)
                                .writeString(
                                    "enable Bluetooth adapter failed, trying again after timeout")
                                .end();
                            Thread.sleep(adapterOffTimeoutMillis);
                        } catch (InterruptedException ignored) {
                        } finally {
                            if (!adapter.enable()) {
                                SdkLogger.LOG.begin(this.tag)
                                    .writeString(
                                        "<- enableBluetoothAdapter() enable bluetooth failed")
                                    .end();
                                SdkLogger.LOG.begin(this.tag)
                                    .writeText(DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.toString())
                                    .end();
                                throw new TransportException(
                                    getDeviceType(),
                                    DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.getCode());
                            }
                        }
                    }

                    // A timeout or interrupt here is only logged, and the isEnabled() check below
                    // decides success. syncLock stays held throughout, which can take up to the 5
                    // s sleep plus enableTimeoutSeconds.
                    try {
                        BluetoothDeviceConnector.onLock.lock();
                        SdkLogger.LOG
                            .begin(this.tag)
                            .writeString(
                                "enableBluetoothAdapter await on bluetooth on event for 10 seconds")
                            .end();
                        boolean success = BluetoothDeviceConnector.onCondition
                            .await(enableTimeoutSeconds, TimeUnit.SECONDS);
                        if (!success) {
                            SdkLogger.LOG
                                .begin(this.tag)
                                .writeString(
                                    "bluetoothAdapter could not be enabled after waiting 10 seconds")
                                .end();
                        }
                    } catch (InterruptedException e) {
                        SdkLogger.LOG.begin(this.tag)
                            .writeString("interrupt exception ")
                            .writeThrowable(e).end();
                    } finally {
                        BluetoothDeviceConnector.onLock.unlock();
                    }

                } catch (SecurityException e) {
                    // A SecurityException from enable() is reported as BT_DEVICE_PERMISSIONS.
                    SdkLogger.LOG.begin(this.tag)
                        .writeText(DeviceErrorCode.BT_DEVICE_PERMISSIONS.toString())
                        .writeThrowable(e).end();
                    throw new TransportException(getDeviceType(),
                        DeviceErrorCode.BT_DEVICE_PERMISSIONS.getCode());
                }

                // Only an adapter this call switched on is marked weActivatedBt. An adapter that
                // was already on leaves the flag as it was.
                if (adapter.isEnabled()) {
                    setWeActivatedBt(true);
                    SdkLogger.LOG.begin(this.tag)
                        .writeString("<- enableBluetoothAdapter() was successful ... ")
                        .end();
                } else {
                    SdkLogger.LOG.begin(this.tag)
                        .writeString("<- enableBluetoothAdapter() was not successful ... ")
                        .end();
                    SdkLogger.LOG.begin(this.tag)
                        .writeText(DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.toString())
                        .end();
                    throw new TransportException(getDeviceType(),
                        DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.getCode());
                }
            } else {
                SdkLogger.LOG.begin(this.tag)
                    .writeString("<- enableBluetoothAdapter() bluetooth is already enabled")
                    .end();
            }
        }
    }

    /**
     * Gets the default Bluetooth adapter.
     *
     * @return The default Bluetooth adapter.
     */
    BluetoothAdapter obtainDefaultAdapter() throws TransportException {
        // Must run before enableBluetoothAdapter, which uses the stored field. A null default
        // adapter means the device has no Bluetooth, reported as
        // ERROR_BT_NO_BLUETOOTH_ADAPTER_DETECTED.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            SdkLogger.LOG.begin(this.tag)
                .writeString("ERROR, Could not obtain default-adapter!").end();
            throw new TransportException(getDeviceType(),
                DeviceErrorCode.ERROR_BT_NO_BLUETOOTH_ADAPTER_DETECTED.getCode());
        }

        return adapter;
    }

    /**
     * Tells whether enabling the bluetooth adapter was requested and it has not been disabled since.
     *
     * @return true, if enabling the bluetooth adapter was requested
     */
    public boolean getEnabling() {
        return enabling;
    }

    /**
     * Start a timer that disables
     * Bluetooth after the configured timeout.
     */
    protected void startDisableTimer() {
        synchronized (syncLock) {
            // No timer shall run multiple times at once
            cancelDisableTimer();
			/* TimerTask object */
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread and takes syncLock, so this waits for any enable in
                    // progress. A timer cancelled or replaced meanwhile disables nothing. The timer
                    // is cancelled from inside its own task, which lets the current run finish.
                    synchronized (syncLock) {
                        if (disableTimer != timer) {
                            return;
                        }
                        SdkLogger.LOG.writeString("BtDisable timeout reached. Disabling bluetooth").end();
                        disableBluetoothAdapter();
                        cancelDisableTimer();
                    }
                }
            };
			/* Create a new timer */
            disableTimer = timer;
            SdkLogger.LOG.writeString("BtDisableTimer startet with ").writeInt(disableDelaySeconds).writeString(" seconds time out").end();
			/* Schedule the timertask to run with a timeout */
            disableTimer.schedule(task, disableDelaySeconds * 1000);
        }
    }

}
