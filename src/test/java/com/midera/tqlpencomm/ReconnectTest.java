/*
 * A link lost with status 8 while reconnect is on brings a fresh onConnected and dot-type reply,
 * never reports onDisconnected, and leaves the agent connected. After setReConnectStatus(false),
 * the same loss ends in onConnectFailed with the agent disconnected.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;

public class ReconnectTest extends PenTestBase {

    /** The link is lost with a link timeout (status 8), as the phone's stack reports it. */
    private void loseLink() {
        BluetoothGatt gatt = agent.getBluetoothGatt();
        // Calls the callback registered on the shadow gatt, the same entry point the stack would
        // use.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    @Test
    public void lostLinkReconnectsUnlessTurnedOff() {
        connect();
        idle(16);
        assertTrue(agent.isConnect());

        loseLink();
        // The count is 2 because connect() already produced the first onConnected.
        signal.await("onConnected", 2, 20000);
        signal.await("onReceivePenDotType", 2, 15000);
        assertTrue(agent.isConnect());
        // A lost link that reconnects is never reported to the app as a disconnect.
        assertTrue(signal.all("onDisconnected").isEmpty());

        agent.setReConnectStatus(false);
        loseLink();
        signal.await("onConnectFailed");
        assertFalse(agent.isConnect());
    }
}
