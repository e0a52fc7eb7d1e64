/*
 * Both callbacks take no arguments; the transport that changed is not passed.
 */
package com.midera.tqlpencomm.listener;

/**
 * Connection state of the pen, over Bluetooth or USB.
 */
public interface TQLDeviceListener {
    void onConnected();

    void onDisconnected();
}
