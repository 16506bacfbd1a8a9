/*
 * Small stand-in for the fastble library (not served on Maven), written from the app's callers.
 * The result of one characteristic operation (write) or the frames of a notification.
 */
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

public abstract class BleCharacterCallback {

    /** A write completed, or a notification arrived; the bytes are in characteristic.getValue(). */
    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    /** The operation could not be started or the box answered with an error. */
    public abstract void onFailure(BleException exception);

    /** Whether the operation could be started at all. */
    public abstract void onInitiatedResult(boolean result);
}
