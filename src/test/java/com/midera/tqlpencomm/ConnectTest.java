/*
 * Walks the connection lifecycle against the simulated pen. An empty address fails at once, and a
 * connect brings the first replies: MAC, battery, time and the timetick setup. An explicit
 * disconnect reaches both the app and the pen, and a link the pen drops shows up as a further
 * onDisconnected.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectTest extends PenTestBase {

    @Test
    public void connectAnswersFirstRequestsAndDisconnects() {
        // connect("") returns false and still reports onConnectFailed through the listener.
        assertFalse(agent.connect(""));
        signal.await("onConnectFailed");

        connect();
        device.await("onConnected");
        assertEquals("C4:BE:84:12:34:56", signal.await("onReceivePenMac")[1]);
        assertEquals(80, signal.await("onReceivePenBattery")[1]);
        assertEquals(10000L, signal.await("onReceivePenTime")[1]);
        signal.await("onPenTimetickSetupResponse");
        assertTrue(agent.isConnect());

        agent.disconnect();
        signal.await("onDisconnected");
        device.await("onDisconnected");
        assertFalse(agent.isConnect());

        connect();
        pen.dropLink();
        // The count is 2 because the explicit disconnect above already produced the first
        // onDisconnected.
        signal.await("onDisconnected", 2, 15000);
    }
}
