/*
 * Small stand-in for the fastble library (not served on Maven), written from the app's callers.
 * One advertisement seen by a scan. Two results of the same device are equal (by address), so a
 * list can hold each device once.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    /** The raw advertisement bytes, or null when the stack gave none. */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    private String address() {
        return device == null ? null : device.getAddress();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScanResult)) {
            return false;
        }
        String a = address();
        String b = ((ScanResult) o).address();
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        String a = address();
        return a == null ? 0 : a.hashCode();
    }

    @Override
    public String toString() {
        return "ScanResult{address=" + address() + ", rssi=" + rssi + "}";
    }
}
