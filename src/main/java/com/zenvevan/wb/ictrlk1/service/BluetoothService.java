/*
 * Runs the BLE side of the app for bound screens. Clients bind, take the service from
 * BluetoothBinder, register a ScanCallback or BluetoothCallback, then call startScan, connect,
 * sendCommand or write. BleManager does the radio work, and its scan and connect listeners pass
 * each event to whichever callbacks are set. A main-looper Handler ends each scan after SCAN_TIME.
 * The MAC and name of the last box whose services were discovered are kept for getMac and getName.
 */
package com.zenvevan.wb.ictrlk1.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

/**
 * Bound service that owns the BLE link to one box: scanning, connecting, writing frames and
 * receiving notifications. All callbacks arrive on the main thread; null callbacks are skipped.
 */
public class BluetoothService extends Service {
    private static final String TAG = "BluetoothService";

    /**
     * Service fff0 with write characteristic fff3 and notify characteristic fff6, in the Bluetooth
     * base UUID form; sendCommand always writes to fff3.
     */
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    /** How long one scan runs before onScanComplete. */
    public static final long SCAN_TIME = 10000;

    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;

    /** Scan and connection events for the device list screen. */
    public interface ScanCallback {
        void onStartScan();

        void onScanning(ScanResult result);

        void onScanComplete();

        void onConnecting();

        void onConnectFail();

        void onDisConnected();

        void onServicesDiscovered();
    }

    /** Connection events for the other screens. */
    public interface BluetoothCallback {
        void onDisConnected();

        void onConnectError();

        void onConnectSuccess();
    }

    /** Handed to bound clients; gives them the service itself. */
    public class BluetoothBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * One binder per service, so every bound client gets this same instance and shares its
     * callbacks and connection.
     */
    private final BluetoothBinder binder = new BluetoothBinder();
    /**
     * Main looper, so scanTimeout runs on the UI thread whichever thread started the scan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleManager bleManager;
    /**
     * One slot each: a later setter call replaces the previous screen's callback, and null
     * silences that side.
     */
    private ScanCallback scanCallback;
    private BluetoothCallback callback;
    /**
     * Written only in onServicesDiscovered and never cleared, so it outlives a disconnect.
     */
    private String mac;
    private String name;

    /**
     * Posted by startScan and removed by startScan, stopScan and onDestroy, so at most one timeout
     * is pending and onScanComplete fires once per scan.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            bleManager.stopScan();
            if (scanCallback != null) {
                scanCallback.onScanComplete();
            }
        }
    };

    private final BleManager.ScanListener scanListener = new BleManager.ScanListener() {
        @Override
        public void onScanResult(ScanResult result) {
            if (scanCallback != null) {
                scanCallback.onScanning(result);
            }
        }
    };

    /**
     * Each event is passed to both callback slots, the scan side first.
     */
    private final BleManager.ConnectListener connectListener = new BleManager.ConnectListener() {
        @Override
        public void onConnectFail(BleException exception) {
            Log.d(TAG, "onConnectFail: " + exception);
            if (scanCallback != null) {
                scanCallback.onConnectFail();
            }
            if (callback != null) {
                callback.onConnectError();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt) {
            BluetoothDevice device = gatt.getDevice();
            // Stored before the callbacks run, so getMac and getName already return this box
            // inside onServicesDiscovered and onConnectSuccess.
            mac = device.getAddress();
            name = device.getName();
            if (scanCallback != null) {
                scanCallback.onServicesDiscovered();
            }
            if (callback != null) {
                callback.onConnectSuccess();
            }
        }

        @Override
        public void onDisConnected() {
            if (scanCallback != null) {
                scanCallback.onDisConnected();
            }
            if (callback != null) {
                callback.onDisConnected();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bleManager = new BleManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The timeout is removed first so it cannot run after the manager stops; the scan and link
        // end before the service goes away.
        handler.removeCallbacks(scanTimeout);
        bleManager.stopScan();
        bleManager.disconnect();
        super.onDestroy();
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void setCallback(BluetoothCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts (or restarts) a scan: onStartScan now, onScanning per advertisement, and after
     * SCAN_TIME the scan stops with onScanComplete. With Bluetooth off it completes at once.
     */
    public void startScan() {
        // Cancelling the pending timeout and the running scan first gives a restart a full
        // SCAN_TIME, so the old timeout cannot end the new scan early.
        handler.removeCallbacks(scanTimeout);
        bleManager.stopScan();
        if (scanCallback != null) {
            scanCallback.onStartScan();
        }
        boolean started = bleManager.startScan(scanListener);
        // When startScan returns false the timeout is posted with no delay, so onScanComplete
        // still follows onStartScan on the next loop pass.
        handler.postDelayed(scanTimeout, started ? SCAN_TIME : 0);
    }

    /** Stops the scan without onScanComplete. */
    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        bleManager.stopScan();
    }

    public void connect(ScanResult result) {
        // A null result takes the same path as a missing device and ends in onConnectFail.
        connect(result != null ? result.getDevice() : null);
    }

    /** Connects to the box with this MAC, as remembered from an earlier scan. */
    public void connect(String mac) {
        connect(bleManager.getRemoteDevice(mac));
    }

    private void connect(BluetoothDevice device) {
        // onConnecting comes before the null check, so a failed lookup looks like connecting, then
        // failing.
        if (scanCallback != null) {
            scanCallback.onConnecting();
        }
        if (device == null) {
            // Routed through connectListener so both callback slots hear this failure as they
            // would a real connect error.
            connectListener.onConnectFail(new BleException(BleException.ERROR_NOT_FOUND, "no device"));
            return;
        }
        bleManager.connect(device, connectListener);
    }

    /** Writes the bytes of hex (e.g. "ff0381cc4d") to the characteristic. */
    public void write(String serviceUuid, String characteristicUuid, String hex, BleCharacterCallback callback) {
        // The text is sent as raw bytes: unlike sendCommand, no frame header is added and the
        // connection is not checked here.
        bleManager.write(serviceUuid, characteristicUuid, HexUtil.hexStringToBytes(hex), callback);
    }

    /** Makes callback the one receiver of the characteristic's notifications. */
    public void enableNotify(String serviceUuid, String characteristicUuid, BleCharacterCallback callback) {
        bleManager.notify(serviceUuid, characteristicUuid, callback);
    }

    public void stopNotify(String serviceUuid, String characteristicUuid) {
        bleManager.stopNotify(serviceUuid, characteristicUuid);
    }

    /** Ends the connection; the screens are not told, since they asked for it. */
    public void disconnect() {
        bleManager.disconnect();
    }

    /** MAC of the connected box (or of the last one), null before any connection. */
    public String getMac() {
        return mac;
    }

    /** Name of the connected box (or of the last one), null before any connection. */
    public String getName() {
        return name;
    }

    /** 1 while a box is connected, 2 otherwise. */
    public int getConnectState() {
        return bleManager.isConnected() ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    /**
     * Writes one command frame to fff3 of service fff0. Frame layout, in whole bytes:
     * ff, then the count of the bytes after it, then the payload. The payload is the code
     * left-padded with "0" to an even number of hex digits ("02" -> 02, "011" -> 00 11), followed
     * by the location (12 hex digits = 6 bytes for "011", "" for the other codes; an odd-length
     * location is left-padded with "0" too). Examples: "00" -> ff 01 00, "02" -> ff 01 02,
     * "011" + "0000FF00FF00" -> ff 08 00 11 00 00 ff 00 ff 00. Nothing is sent when no box is
     * connected or the text is not hex.
     */
    public void sendCommand(String code, String location) {
        // Each part is padded on its own: code "3" with a null location gives "03" + "", so the
        // payload is 03 and the frame is ff 01 03.
        String payload = evenHex(code) + evenHex(location);
        byte[] bytes = HexUtil.hexStringToBytes(payload);
        // The count travels in one byte: 255 payload bytes casts to 0xff, but 256 would wrap to
        // 0x00, so longer payloads are refused.
        if (bytes == null || bytes.length > 255 || !bleManager.isConnected()) {
            Log.d(TAG, "sendCommand: not sent " + code + " " + location);
            return;
        }
        // Two header bytes plus the payload: 8 payload bytes make a 10-byte frame.
        byte[] frame = new byte[bytes.length + 2];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        // With a null callback the write result is not observed, so sendCommand reports no failed
        // writes.
        bleManager.write(SERVICE_UUID, WRITE_UUID, frame, null);
    }

    /**
     * Spaces are removed before the parity check, so "ff 03" becomes "ff03"; null becomes empty
     * text and adds no bytes.
     */
    private static String evenHex(String hex) {
        if (hex == null) {
            return "";
        }
        String s = hex.replace(" ", "");
        return s.length() % 2 == 0 ? s : "0" + s;
    }
}
