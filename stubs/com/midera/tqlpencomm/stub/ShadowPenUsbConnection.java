package com.midera.tqlpencomm.stub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

/**
 * The stand-in pen's USB face: a transfer on the IN endpoint takes the pen's next packet, and
 * transfers to the pen reach it. Named in a test's @Config(shadows = ...).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowPenUsbConnection extends ShadowUsbDeviceConnection {

    static SimulatedPen pen;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            pen.usbReceive(Arrays.copyOf(buffer, length));
            return length;
        }
        try {
            // IN transfers wait at most 50 ms, and a zero timeout fails at once with -1, whereas
            // Android treats zero as no limit.
            byte[] packet = pen.nextUsbPacket(timeout);
            if (packet == null) {
                return -1;
            }
            System.arraycopy(packet, 0, buffer, 0, Math.min(length, packet.length));
            return Math.min(length, packet.length);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        pen.usbReceive(Arrays.copyOf(buffer, length));
        return length;
    }
}
