package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.midera.tqlpencomm.bean.PenStatus;

import org.junit.Test;

/**
 * Sends getters and setters to the simulated pen and checks that each reply reaches its callback.
 * getPenAllStatus fills the agent's own PenStatus object. A slower link is used to queue commands
 * past three, and a command the pen never answers ends in onWriteCmdResult.
 */
public class SettingsTest extends PenTestBase {

    @Test
    public void getsAndSetsReachThePenAndSilenceTimesOut() {
        connect();
        agent.setPenName("Pen-7");
        assertEquals(true, signal.await("onPenNameSetupResponse")[1]);
        agent.getPenName();
        assertEquals("Pen-7", signal.await("onReceivePenName")[1]);
        agent.setPenAutoShutDownTime((short) 45);
        signal.await("onPenAutoShutdownSetUpResponse");
        agent.getPenAutoShutDownTime();
        assertEquals(45, signal.await("onReceivePenAutoOffTime")[1]);

        agent.getPenAllStatus();
        PenStatus status = (PenStatus) signal.await("onReceivePenAllStatus")[1];
        // getPenStatus() returns the same object the callback delivered, not a copy.
        assertSame(agent.getPenStatus(), status);
        assertEquals("Pen-7", status.mPenName);
        assertEquals(80, status.mPenBattery);
        assertEquals(MAC, status.mPenMac);
        assertEquals("BT_V1.2", status.mBtFirmware);
        assertEquals("130-T41A", status.mPenType);
        assertEquals(30, status.mPenMemory);
        assertEquals(300, status.mPenThirdPressure);

        agent.getPenMcuFirmVersion(); // the 130 pens complete it with the MCU test version
        // The second onReceivePenMcuVersion call is awaited, and it carries V12.3.4.
        assertEquals("V12.3.4", signal.await("onReceivePenMcuVersion", 2, 5000)[1]);

        // On a slow link the last of three queued commands is still in flight when a fourth comes.
        pen.intervalMs = 300;
        // Counts are taken first so the awaits below wait for new replies, not ones recorded
        // during connect.
        int macs = signal.all("onReceivePenMac").size(), leds = signal.all("onReceivePenLedConfig").size();
        agent.getPenName();
        agent.getPenMac();
        agent.getPenBeepMode();
        signal.await("onReceivePenMac", macs + 1, 5000);
        agent.getPenLedConfig();
        signal.await("onReceivePenLedConfig", leds + 1, 5000);
        pen.intervalMs = 10;

        // The simulated pen ignores command 0xB6, so the request below gets no reply; after
        // idling, onWriteCmdResult reports 127.
        pen.silent.add(0xB6);
        agent.getPenUsedMemory();
        idle(10);
        assertEquals(127, signal.await("onWriteCmdResult")[1]);
    }
}
