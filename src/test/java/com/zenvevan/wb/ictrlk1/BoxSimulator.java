/*
 * Drives the app's Bluetooth LE side from the box's end through Robolectric shadows. Scan results
 * go to the app's scan callbacks, connection changes and notifications go to the GATT callback the
 * app gave connectGatt, and writes are read back from the write characteristic. connect stores the
 * GATT that notify, lastWritten and drop then use, so those need a prior connect. Each event is
 * followed by idling the main looper, so the app's reaction is done when a method returns.
 */
package com.zenvevan.wb.ictrlk1;

import static org.robolectric.Shadows.shadowOf;
import static android.bluetooth.BluetoothGattCharacteristic.*;

import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.clj.fastble.utils.HexUtil;

import java.util.List;
import java.util.UUID;

/** Plays the iCtrl box through Robolectric's Bluetooth shadows. connect() first for the rest. */
public final class BoxSimulator {
    /**
     * Each id is put into the standard Bluetooth base UUID, so fff0 becomes
     * 0000fff0-0000-1000-8000-00805f9b34fb; 2902 is the client characteristic configuration
     * descriptor.
     */
    public static final UUID SERVICE = uuid("fff0"), WRITE = uuid("fff3"), NOTIFY = uuid("fff6"), CCCD = uuid("2902");

    /**
     * Static and shared by every caller; each connect replaces it.
     */
    private static BluetoothGatt gatt;

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    /** Runs what is queued on the main looper (where the app gets its BLE events). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BluetoothDevice device(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** Advertises mac/name to every running LE scan; returns the device. */
    public static BluetoothDevice scanResult(String mac, String name) {
        BluetoothDevice device = device(mac);
        shadowOf(device).setName(name);
        // Carries no scan record, RSSI -50 and timestamp 0; the app reads the name set on the
        // device's shadow.
        ScanResult result = new ScanResult(device, null, -50, 0L);
        // Only scans still registered get the result, so a stopped scan receives nothing.
        for (ScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            c.onScanResult(1, result); // CALLBACK_TYPE_ALL_MATCHES
        }
        idle();
        return device;
    }

    private static BluetoothGatt latestGatt(String mac) {
        List<BluetoothGatt> gatts = shadowOf(device(mac)).getBluetoothGatts();
        if (gatts.isEmpty()) {
            throw new AssertionError("no connectGatt to " + mac);
        }
        // Each connectGatt adds a GATT and a reconnect makes a new one, so the last in the list is
        // the pending one.
        return gatts.get(gatts.size() - 1);
    }

    /** Accepts the app's pending connection to mac with the fff0/fff3/fff6 service; runs discovery. */
    public static void connect(String mac) {
        gatt = latestGatt(mac);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, PROPERTY_NOTIFY, PERMISSION_READ);
        // The descriptor is what the app writes to in order to switch notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, PERMISSION_READ | PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the shadow accept the app's setCharacteristicNotification call on fff6.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Status 0 with connected; the app then runs discovery against the service added above.
        link(gatt, 0, BluetoothProfile.STATE_CONNECTED);
    }

    /** Refuses the app's pending connection to mac (status 133, as a failed connect gives). */
    public static void refuse(String mac) {
        link(latestGatt(mac), 133, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Sends a frame on fff6, e.g. notify("ff0e01..."). */
    public static void notify(String hex) {
        notify(HexUtil.hexStringToBytes(hex));
    }

    public static void notify(byte[] frame) {
        // The frame goes straight to onCharacteristicChanged, so the characteristic's stored value
        // is untouched and lastWritten keeps returning the app's own last write.
        BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, frame);
        idle();
    }

    /** Hex of the latest write to fff3, or null when none. */
    public static String lastWritten() {
        byte[] value = gatt.getService(SERVICE).getCharacteristic(WRITE).getValue();
        return value == null ? null : HexUtil.encodeHexStr(value);
    }

    /** The box goes away (link supervision timeout). */
    public static void drop() {
        link(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static void link(BluetoothGatt g, int status, int state) {
        shadowOf(g).getGattCallback().onConnectionStateChange(g, status, state);
        idle();
    }
}
