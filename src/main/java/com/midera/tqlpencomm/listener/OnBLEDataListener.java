/*
 * One callback; isOnline tells a live packet from an offline one.
 */
package com.midera.tqlpencomm.listener;

/**
 * Raw packets from the pen before they are split: live strokes or offline data.
 */
public interface OnBLEDataListener {
    void onBLEDataSuccess(byte[] data, boolean isOnline);
}
