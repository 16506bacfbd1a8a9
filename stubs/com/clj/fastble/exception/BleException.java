/*
 * Small stand-in for the fastble library (not served on Maven), written from the app's callers.
 * The error handed to BleCharacterCallback.onFailure: a code and a description.
 */
package com.clj.fastble.exception;

public class BleException extends Exception {
    /** Nothing is connected. */
    public static final int ERROR_NOT_CONNECTED = 1;
    /** The service or characteristic is not on the connected box. */
    public static final int ERROR_NOT_FOUND = 2;
    /** The request could not be started (bad data or refused by the stack). */
    public static final int ERROR_NOT_INITIATED = 3;
    /** The box did not answer in time. */
    public static final int ERROR_TIMEOUT = 4;
    /** The box answered with a GATT error status (named in the description). */
    public static final int ERROR_GATT = 5;
    /** The connection ended before the operation finished. */
    public static final int ERROR_DISCONNECTED = 6;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
