/*
 * Small stand-in for the fastble library (not served on Maven), written from the app's callers
 * (MainActivity and the app's BluetoothService). It drives the platform BLE API: LE scan,
 * connectGatt, service discovery, characteristic writes and notifications.
 *
 * Everything is called and reported on the main thread: GATT and scan events are posted to a
 * main-thread Handler, and writes (characteristic and 0x2902 descriptor) go through one queue,
 * because the stack runs one GATT request at a time.
 */
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "BleManager";
    /** The client characteristic configuration descriptor that switches notifications on. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** A queued write that gets no answer in this time fails with ERROR_TIMEOUT. */
    private static final long OPERATION_TIMEOUT = 5000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_DISCOVERING = 2;
    private static final int STATE_CONNECTED = 3;

    /** Scan results, on the main thread. */
    public interface ScanListener {
        void onScanResult(ScanResult result);
    }

    /** Connection events of connect(), on the main thread. */
    public interface ConnectListener {
        /** The link could not be made or services could not be discovered. */
        void onConnectFail(BleException exception);

        /** Connected and services discovered: the box is ready for write/notify. */
        void onServicesDiscovered(BluetoothGatt gatt);

        /** A ready connection ended (the link dropped). */
        void onDisConnected();
    }

    /** One queued GATT write: a characteristic write, or a 0x2902 write when descriptor is set. */
    private static final class Operation {
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        byte[] data;
        BleCharacterCallback callback;
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UUID, BleCharacterCallback> notifyCallbacks = new HashMap<>();
    private final LinkedList<Operation> queue = new LinkedList<>();
    private Operation current;
    private BluetoothLeScanner scanner;
    private ScanCallback leScanCallback;
    private BluetoothGatt gatt;
    private ConnectListener connectListener;
    private int state = STATE_IDLE;

    private final Runnable operationTimeout = new Runnable() {
        @Override
        public void run() {
            Operation op = current;
            current = null;
            if (op != null) {
                fail(op, new BleException(BleException.ERROR_TIMEOUT, "no answer from the device"));
            }
            next();
        }
    };

    public BleManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null ? adapter : BluetoothAdapter.getDefaultAdapter();
    }

    /** Switches Bluetooth on when it is off (newer systems may refuse; nothing is reported). */
    public void enableBluetooth() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            try {
                adapter.enable();
            } catch (SecurityException e) {
                Log.w(TAG, "enableBluetooth: " + e);
            }
        }
    }

    /** The device with this MAC (either case), or null without Bluetooth or for a bad MAC. */
    public BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || mac == null) {
            return null;
        }
        String address = mac.toUpperCase(Locale.US);
        return BluetoothAdapter.checkBluetoothAddress(address) ? adapter.getRemoteDevice(address) : null;
    }

    // ---------------------------------------------------------------- scan

    /**
     * Starts an LE scan (stopping a running one); every advertisement goes to listener until
     * stopScan(). Returns false when Bluetooth is off or the scan could not start.
     */
    public boolean startScan(final ScanListener listener) {
        stopScan();
        BluetoothAdapter adapter = getAdapter();
        BluetoothLeScanner leScanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            return false;
        }
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                deliver(this, listener, result);
            }

            @Override
            public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                for (android.bluetooth.le.ScanResult result : results) {
                    deliver(this, listener, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.w(TAG, "onScanFailed: " + errorCode);
            }
        };
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            leScanner.startScan(null, settings, callback);
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, "startScan: " + e);
            return false;
        }
        scanner = leScanner;
        leScanCallback = callback;
        return true;
    }

    private void deliver(final ScanCallback from, final ScanListener listener,
                         final android.bluetooth.le.ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return;
        }
        final byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Results still queued when the scan was stopped are dropped.
                if (from == leScanCallback && listener != null) {
                    listener.onScanResult(new ScanResult(result.getDevice(), result.getRssi(), record));
                }
            }
        });
    }

    public void stopScan() {
        if (leScanCallback != null) {
            try {
                scanner.stopScan(leScanCallback);
            } catch (IllegalStateException | SecurityException e) {
                Log.w(TAG, "stopScan: " + e);
            }
        }
        leScanCallback = null;
        scanner = null;
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects to device (closing any earlier connection), then discovers
     * its services. The outcome goes to listener.
     */
    public void connect(BluetoothDevice device, final ConnectListener listener) {
        disconnect();
        connectListener = listener;
        state = STATE_CONNECTING;
        BluetoothGatt g = null;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                g = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                g = device.connectGatt(context, false, gattCallback);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "connect: " + e);
        }
        gatt = g;
        if (g == null) {
            failConnect("connectGatt refused");
        }
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /** Ends the connection without reporting anything, as closing the link does; pending writes fail. */
    public void disconnect() {
        BluetoothGatt g = gatt;
        gatt = null;
        state = STATE_IDLE;
        connectListener = null;
        notifyCallbacks.clear();
        failQueue();
        if (g != null) {
            try {
                g.disconnect();
                g.close();
            } catch (SecurityException e) {
                Log.w(TAG, "close: " + e);
            }
        }
    }

    private void failConnect(String reason) {
        ConnectListener listener = connectListener;
        disconnect();
        if (listener != null) {
            listener.onConnectFail(new BleException(BleException.ERROR_GATT, reason));
        }
    }

    private void onConnectionState(BluetoothGatt g, int status, int newState) {
        if (g != gatt) {
            return; // an earlier, closed connection
        }
        boolean ok = status == BluetoothGatt.GATT_SUCCESS;
        if (newState == BluetoothProfile.STATE_CONNECTED && ok) {
            if (state != STATE_CONNECTING) {
                return;
            }
            state = STATE_DISCOVERING;
            boolean started;
            try {
                started = g.discoverServices();
            } catch (SecurityException e) {
                started = false;
            }
            if (!started) {
                failConnect("service discovery could not start");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || newState == BluetoothProfile.STATE_CONNECTED) {
            if (state == STATE_CONNECTED) {
                ConnectListener listener = connectListener;
                disconnect();
                if (listener != null) {
                    listener.onDisConnected();
                }
            } else {
                failConnect("connection ended, status " + status);
            }
        }
    }

    private void onDiscovered(BluetoothGatt g, int status) {
        if (g != gatt || state != STATE_DISCOVERING) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failConnect("service discovery failed, status " + status);
            return;
        }
        state = STATE_CONNECTED;
        if (connectListener != null) {
            connectListener.onServicesDiscovered(g);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDiscovered(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            postDone(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            postDone(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(g, c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(g, c, value);
        }
    };

    private void postDone(final BluetoothGatt g, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                operationDone(g, status);
            }
        });
    }

    /** A notification: handed to the one callback registered for the characteristic. */
    private void changed(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value) {
        final byte[] frame = value != null ? value.clone() : new byte[0];
        handler.post(new Runnable() {
            @Override
            public void run() {
                BleCharacterCallback callback = g == gatt ? notifyCallbacks.get(c.getUuid()) : null;
                if (callback != null) {
                    // The value is set right before delivery, so a later frame cannot replace it first.
                    c.setValue(frame);
                    callback.onSuccess(c);
                }
            }
        });
    }

    // ---------------------------------------------------------------- write / notify

    private BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid,
                                             BleCharacterCallback callback) {
        if (!isConnected()) {
            report(callback, new BleException(BleException.ERROR_NOT_CONNECTED, "not connected"));
            return null;
        }
        BluetoothGattCharacteristic c = null;
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            if (service != null) {
                c = service.getCharacteristic(UUID.fromString(characteristicUuid));
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            c = null;
        }
        if (c == null) {
            report(callback, new BleException(BleException.ERROR_NOT_FOUND,
                    "no characteristic " + characteristicUuid + " in service " + serviceUuid));
        }
        return c;
    }

    /** Reports an operation that could not start. */
    private static void report(BleCharacterCallback callback, BleException exception) {
        if (callback != null) {
            callback.onInitiatedResult(false);
            callback.onFailure(exception);
        }
    }

    /**
     * Queues a write of data to the characteristic. The callback gets onInitiatedResult when the
     * write starts, then onSuccess(characteristic) or onFailure. Returns false when it cannot be
     * queued (not connected, unknown characteristic, null data), which is also reported.
     */
    public boolean write(String serviceUuid, String characteristicUuid, byte[] data,
                         BleCharacterCallback callback) {
        BluetoothGattCharacteristic c = find(serviceUuid, characteristicUuid, callback);
        if (c == null) {
            return false;
        }
        if (data == null) {
            report(callback, new BleException(BleException.ERROR_NOT_INITIATED, "no data"));
            return false;
        }
        Operation op = new Operation();
        op.characteristic = c;
        op.data = data.clone();
        op.callback = callback;
        enqueue(op);
        return true;
    }

    /**
     * Switches notifications on and makes callback the one receiver of the characteristic's
     * frames (onSuccess(characteristic) per frame), replacing an earlier callback. The 0x2902
     * descriptor, when present, is written through the queue; a failure removes the callback.
     */
    public boolean notify(String serviceUuid, String characteristicUuid, BleCharacterCallback callback) {
        BluetoothGattCharacteristic c = find(serviceUuid, characteristicUuid, callback);
        if (c == null) {
            return false;
        }
        notifyCallbacks.put(c.getUuid(), callback);
        boolean enabled;
        try {
            enabled = gatt.setCharacteristicNotification(c, true);
        } catch (SecurityException e) {
            enabled = false;
        }
        if (!enabled) {
            notifyCallbacks.remove(c.getUuid());
            report(callback, new BleException(BleException.ERROR_NOT_INITIATED, "notification refused"));
            return false;
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            if (callback != null) {
                callback.onInitiatedResult(true);
            }
            return true;
        }
        Operation op = new Operation();
        op.characteristic = c;
        op.descriptor = descriptor;
        op.data = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        op.callback = callback;
        enqueue(op);
        return true;
    }

    /** Switches notifications off and drops the callback; false (no error) when not connected. */
    public boolean stopNotify(String serviceUuid, String characteristicUuid) {
        BluetoothGattCharacteristic c = find(serviceUuid, characteristicUuid, null);
        if (c == null) {
            return false;
        }
        notifyCallbacks.remove(c.getUuid());
        try {
            gatt.setCharacteristicNotification(c, false);
        } catch (SecurityException e) {
            Log.w(TAG, "stopNotify: " + e);
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            Operation op = new Operation();
            op.characteristic = c;
            op.descriptor = descriptor;
            op.data = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            enqueue(op);
        }
        return true;
    }

    // ---------------------------------------------------------------- queue

    private void enqueue(Operation op) {
        queue.add(op);
        next();
    }

    private void next() {
        while (current == null && !queue.isEmpty()) {
            Operation op = queue.poll();
            if (gatt != null && start(op)) {
                current = op;
                handler.postDelayed(operationTimeout, OPERATION_TIMEOUT);
                if (op.callback != null) {
                    op.callback.onInitiatedResult(true);
                }
            } else {
                if (op.callback != null) {
                    op.callback.onInitiatedResult(false);
                }
                fail(op, new BleException(BleException.ERROR_NOT_INITIATED, "request refused"));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean start(Operation op) {
        try {
            if (op.descriptor != null) {
                if (Build.VERSION.SDK_INT >= 33) {
                    return gatt.writeDescriptor(op.descriptor, op.data) == BluetoothStatusCodes.SUCCESS;
                }
                op.descriptor.setValue(op.data);
                return gatt.writeDescriptor(op.descriptor);
            }
            BluetoothGattCharacteristic c = op.characteristic;
            int writeType = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                    && (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            if (Build.VERSION.SDK_INT >= 33) {
                return gatt.writeCharacteristic(c, op.data, writeType) == BluetoothStatusCodes.SUCCESS;
            }
            c.setWriteType(writeType);
            c.setValue(op.data);
            return gatt.writeCharacteristic(c);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "write: " + e);
            return false;
        }
    }

    private void operationDone(BluetoothGatt g, int status) {
        if (g != gatt || current == null) {
            return;
        }
        Operation op = current;
        current = null;
        handler.removeCallbacks(operationTimeout);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(op, new BleException(BleException.ERROR_GATT, "GATT status " + status));
        } else if (op.descriptor == null && op.callback != null) {
            op.callback.onSuccess(op.characteristic);
        }
        next();
    }

    private void fail(Operation op, BleException exception) {
        if (op.descriptor != null && notifyCallbacks.get(op.characteristic.getUuid()) == op.callback) {
            notifyCallbacks.remove(op.characteristic.getUuid());
        }
        if (op.callback != null) {
            op.callback.onFailure(exception);
        }
    }

    private void failQueue() {
        handler.removeCallbacks(operationTimeout);
        List<Operation> pending = new ArrayList<>();
        if (current != null) {
            pending.add(current);
        }
        pending.addAll(queue);
        current = null;
        queue.clear();
        for (Operation op : pending) {
            fail(op, new BleException(BleException.ERROR_DISCONNECTED, "connection closed"));
        }
    }
}
