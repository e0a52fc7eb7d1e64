/*
 * Checks ClientThread against Robolectric's shadow Bluetooth socket: bytes fed into the socket's
 * input reach a Handler as the obj of a Message, and a written string leaves as its UTF-8 bytes.
 * With no Handler, the count field keeps growing instead. run() returns, and the input is read
 * after that while the test polls, with a 5-second deadline before each assertion.
 */
package com.midera.tqlpencomm.spp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientThreadTest {

    @Test
    public void bytesReachTheHandlerAndWritesLeaveAsUtf8() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<byte[]> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add((byte[]) msg.obj);
            }
        };
        ClientThread client = new ClientThread(adapter, adapter.getRemoteDevice("00:11:22:33:44:55"), handler);
        client.run();

        byte[] data = {(byte) 0xFE, 1, 2, 3};
        shadowOf(client.socket).getInputStreamFeeder().write(data);
        long end = System.currentTimeMillis() + 5000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Messages posted to the main looper run only when the test idles it, so each pass
            // idles it to deliver the read bytes.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        assertArrayEquals(data, received.get(0));

        client.write("笔 ok");
        byte[] expected = "笔 ok".getBytes(StandardCharsets.UTF_8);
        byte[] sent = new byte[expected.length];
        // 笔 takes three UTF-8 bytes, the space one and ok two, so six bytes must have left.
        assertEquals(expected.length, shadowOf(client.socket).getOutputStreamSink().read(sent));
        assertArrayEquals(expected, sent);
    }

    @Test
    public void withoutAHandlerTheReaderGoesOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ClientThread plain = new ClientThread(adapter, adapter.getRemoteDevice("00:11:22:33:44:66"));
        plain.run();
        byte[] data = {(byte) 0xFE, 1, 2, 3};
        // There are two rounds, with total 4 and then 8; the second shows that, with no handler,
        // the reader keeps taking input after the first chunk.
        for (int total = data.length; total <= 2 * data.length; total += data.length) {
            shadowOf(plain.socket).getInputStreamFeeder().write(data);
            long end = System.currentTimeMillis() + 5000;
            while (plain.count < total && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(total, plain.count);
        }
    }
}
