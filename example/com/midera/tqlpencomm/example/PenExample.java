/*
 * Drives the whole library end to end in one Robolectric test: a simulated pen advertises, the
 * agent scans, connects to the first pen found, asks for its status, receives one stroke and
 * disconnects. A dynamic proxy catches every TQLPenSignal callback and pushes a name onto a shared
 * queue. Each step then blocks in await until the callback it expects has arrived, so the steps
 * run strictly in order.
 */
package com.midera.tqlpencomm.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import com.midera.tqlpencomm.BLEException;
import com.midera.tqlpencomm.BLEScanner;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.stub.SimulatedPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The library as an app uses it, on Robolectric's phone with the stand-in pen: find the pen,
 * connect, read its status, take one stroke, disconnect. Run it with
 * {@code mvn -B -q test -Dtest=PenExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PenExample {

    /**
     * Callback names in arrival order. The proxy fills it on whatever thread calls it, and await
     * drains it on the test thread; a dot adds its type name instead of the method name.
     */
    private final BlockingQueue<String> arrived = new LinkedBlockingQueue<>();

    /**
     * Discards queued names until the wanted one appears. Each poll waits up to 15 seconds; one
     * that times out returns null, which ends the loop without failing the test.
     */
    private void await(String callback) throws InterruptedException {
        String name;
        do {
            name = arrived.poll(15, TimeUnit.SECONDS);
        } while (name != null && !name.equals(callback));
    }

    @Test
    public void run() throws Exception {
        // The phone turns Bluetooth on; the stand-in pen advertises.
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth and the LE system feature are both switched on in the shadows before the agent
        // is set up.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SimulatedPen pen = new SimulatedPen("C4:BE:84:12:34:56", "TQL-130");
        pen.advertise();

        PenCommAgent agent = PenCommAgent.GetInstance(app);
        agent.isShowLog(false);
        // The listener goes in before init and connect, so no early callback misses the queue.
        agent.setTQLPenSignalListener((TQLPenSignal) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TQLPenSignal.class}, (proxy, method, args) -> {
                    System.out.println(method.getName() + " " + Arrays.toString(args));
                    Object first = args == null ? null : args[0];
                    // Queuing a dot's type name, such as PEN_UP, lets the test wait for the end of
                    // a stroke.
                    arrived.add(first instanceof Dot ? ((Dot) first).type.name() : method.getName());
                    return null;
                }));
        System.out.println("init " + agent.init());

        BlockingQueue<BluetoothDevice> found = new LinkedBlockingQueue<>();
        agent.FindAllDevices(5000, new BLEScanner.OnBLEScanListener() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                System.out.println("found " + device.getAddress() + " rssi " + rssi);
                found.add(device);
            }

            @Override
            public void onScanFailed(BLEException bleException) {
                System.out.println("scan failed " + bleException.getMessage());
            }
        });
        agent.connect(found.take().getAddress());
        await("onReceivePenDotType");

        agent.getPenAllStatus();
        await("onReceivePenAllStatus");

        pen.sendStroke(SimulatedPen.stroke(7, 2, 1, new int[]{100, 200}, new int[]{104, 202}, new int[]{108, 204},
                new int[]{112, 206}, new int[]{116, 208}, new int[]{120, 210}));
        await("PEN_UP");

        agent.disconnect();
        await("onDisconnected");
    }
}
