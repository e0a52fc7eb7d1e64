/*
 * Carries only a message, which the listeners receive as failure detail.
 */
package com.midera.tqlpencomm;

/**
 * A Bluetooth failure handed to the app through a listener rather than thrown.
 */
public class BLEException extends Exception {

    public BLEException(String message) {
        super(message);
    }
}
