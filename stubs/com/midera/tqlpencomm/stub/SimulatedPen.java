package com.midera.tqlpencomm.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the smart pen, a device that cannot be had here. It advertises through
 * Robolectric's LE scanner, serves the pen's GATT services to connections made to its address,
 * answers commands from the registers it keeps, sends the strokes and offline records it is given,
 * receives firmware by YModem and OTA packets, and shows a USB face on Robolectric's UsbManager.
 * Like a phone's stack, it delivers every GATT callback on its own thread, after the call that
 * caused it has returned: the link comes up tens of ms after connectGatt, a write's result after a
 * connection interval. Each GATT's callbacks go to that GATT's own callback until it is closed.
 */
public class SimulatedPen {

    public static final int USB_VENDOR = 0x0C45;
    public static final int USB_PRODUCT = 0x7099;
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    static final UUID OTA_CHAR = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
    private static final int[] READS = {0xA0, 0xA4, 0xA6, 0xA8, 0xAA, 0xB0, 0xB6, 0xB8, 0xBC, 0xD0, 0xD4,
            0xD8, 0xDA, 0xDC, 0xE4, 0xE6, 0xEA, 0xEC, 0x90, 0x49};
    /** How long after connectGatt the link comes up, in ms. */
    private static final int LINK_UP_MS = 50;
    private static final int[] WRITES = {0xA2, 0xAC, 0xB2, 0xBA, 0xBE, 0xD2, 0xD6, 0xDE, 0xE8, 0xEE, 0xB4};

    public final String mac;
    public final String name;
    /** Payloads by read command; a write stores its value under the matching read. */
    public final Map<Integer, byte[]> registers = new HashMap<>();
    /** Commands the pen leaves unanswered. */
    public final Set<Integer> silent = new HashSet<>();
    /** Stored offline records, 10 bytes each. */
    public final List<byte[]> offlineRecords = new ArrayList<>();
    /** The frame that closes an MCU transfer. */
    public byte[] mcuClose = {(byte) 0xF8, 0x03, 0x00};
    public final ByteArrayOutputStream mcuImage = new ByteArrayOutputStream();
    public final ByteArrayOutputStream btImage = new ByteArrayOutputStream();
    public volatile boolean otaEnded;
    /** One connection interval, in ms: a write's result comes back after it. */
    public volatile int intervalMs = 10;
    /** The type of the pen's one USB endpoint, an interrupt endpoint. */
    public int usbEndpointType = UsbConstants.USB_ENDPOINT_XFER_INT;
    /** Frames the USB host sent to the pen. */
    public final List<byte[]> usbReceived = Collections.synchronizedList(new ArrayList<>());

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private final BlockingQueue<byte[]> usbPackets = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream ymodem = new ByteArrayOutputStream();
    private int mcuSize;
    private boolean usb;
    /** The newest GATT connection, which the pen's notifications go to. */
    private volatile Link link;

    public SimulatedPen(String mac, String name) {
        this.mac = mac;
        this.name = name;
        registers.put(0xA0, name.getBytes());
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(mac.substring(i * 3, i * 3 + 2), 16);
        }
        registers.put(0xA4, macBytes);
        registers.put(0xA6, "BT_V1.2".getBytes());
        registers.put(0xA8, new byte[]{80, 1});
        registers.put(0xAA, new byte[]{0x10, 0x27, 0, 0});
        registers.put(0xB0, new byte[]{20, 0});
        registers.put(0xB6, new byte[]{30});
        registers.put(0xB8, new byte[]{1});
        registers.put(0xBC, new byte[]{1});
        registers.put(0xD0, new byte[]{2});
        registers.put(0xD4, new byte[]{1});
        registers.put(0xD8, new byte[]{20, 0, 0x2C, 1});
        registers.put(0xDA, new byte[]{1, 0, 1, 2, 0, 3, 0});
        registers.put(0xDC, new byte[]{1, 0, 2, 0});
        registers.put(0xE4, new byte[]{8});
        registers.put(0xE6, new byte[]{0});
        registers.put(0xEA, new byte[]{0});
        registers.put(0xEC, new byte[]{1});
        registers.put(0x90, new byte[]{0});
        registers.put(0x49, new byte[]{0, 4, 1, 2});
    }

    // ---- Bluetooth LE face ----

    /**
     * Makes the pen findable by an LE scan and connectable at its address.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(gatt -> link = new Link(gatt));
        byte[] nameBytes = name.getBytes();
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        ad.write(nameBytes.length + 1);
        ad.write(0x09);
        ad.write(nameBytes, 0, nameBytes.length);
        addScanResult(device, ad.toByteArray());
    }

    public static void addScanResult(BluetoothDevice device, byte[] advertisement) {
        // Every result reports a fixed RSSI of -50 and a timestamp of 0, where a real scan gives
        // measured values.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    private static UUID shortUuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /**
     * Stroke records on fff1, e.g. from {@link #stroke}.
     */
    public void sendStroke(List<byte[]> records) {
        for (byte[] record : records) {
            notify(0xfff1, record);
        }
    }

    /**
     * Any frame on the command characteristic f101, e.g. an element code.
     */
    public void sendCommandFrame(byte[] frame) {
        notify(0xf101, frame);
    }

    /**
     * The link drops as if the pen went out of range.
     */
    public void dropLink() {
        Link l = link;
        l.post(0, () -> l.shadow.notifyDisconnection(mac));
    }

    private void notify(int characteristic, byte[] value) {
        if (usb) {
            int type = characteristic == 0xfff1 ? 0xD1 : characteristic == 0xf202 ? 0xD2 : 0xD0;
            byte[] packet = new byte[64];
            packet[0] = (byte) type;
            packet[1] = (byte) value.length;
            System.arraycopy(value, 0, packet, 2, value.length);
            usbPackets.add(packet);
            return;
        }
        Link l = link;
        // Notifications reach the app whether or not it enabled them by writing the CCCD, while a
        // real GATT server sends them only after that write.
        l.post(0, () -> {
            BluetoothGattCharacteristic c = l.chars.get(shortUuid(characteristic));
            c.setValue(value.clone());
            l.app.onCharacteristicChanged(l.gatt, c, value.clone());
        });
    }

    /**
     * One GATT connection to the pen: its services, and its place between Robolectric's GATT and
     * the app's callback, moving each callback onto the pen's thread, later, and taking the app's
     * writes. Nothing reaches the app's callback once this GATT is closed.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            addService(UUID.fromString("0000f100-0000-1000-8000-00805f9b34fb"), 0xf101, 0xf102);
            addService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), 0xfff1, 0xfff2);
            addService(UUID.fromString("0000f200-0000-1000-8000-00805f9b34fb"), 0xf202, 0xf201);
            BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ota.addCharacteristic(characteristic(OTA_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
            shadow.addDiscoverableService(ota);
            shadow.setGattCallback(this);
            post(LINK_UP_MS, () -> shadow.notifyConnection(mac));
        }

        private void addService(UUID uuid, int notify, int write) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic n = characteristic(shortUuid(notify), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(n);
            service.addCharacteristic(characteristic(shortUuid(write), BluetoothGattCharacteristic.PROPERTY_WRITE));
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(n);
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            chars.put(uuid, c);
            return c;
        }

        void post(int delayMs, Runnable r) {
            thread.schedule(() -> {
                if (!shadow.isClosed()) {
                    r.run();
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(intervalMs, () -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(intervalMs, () -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(intervalMs, () -> app.onDescriptorWrite(g, d, status));
        }

        /** Like a phone's stack, the GATT refuses another write until this one's result is in. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            shadow.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
            post(intervalMs, () -> {
                shadow.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                app.onCharacteristicWrite(g, c, status);
                receive(c.getUuid(), value);
            });
        }
    }

    private void receive(UUID uuid, byte[] value) {
        if (uuid.equals(shortUuid(0xf102))) {
            command(value);
        } else if (uuid.equals(shortUuid(0xf201))) {
            ymodem(value);
        } else if (uuid.equals(OTA_CHAR)) {
            ota(value);
        }
    }

    // ---- Commands ----

    private void command(byte[] v) {
        int cmd = v[0] & 0xFF;
        if (silent.contains(cmd)) {
            return;
        }
        if (contains(READS, cmd)) {
            byte[] payload = registers.get(cmd);
            byte[] reply = new byte[payload.length + 2];
            reply[0] = (byte) (cmd + 1);
            reply[1] = (byte) payload.length;
            System.arraycopy(payload, 0, reply, 2, payload.length);
            notify(0xf101, reply);
        } else if (contains(WRITES, cmd)) {
            if (cmd != 0xB4) {
                registers.put(cmd - 2, Arrays.copyOfRange(v, 2, 2 + (v[1] & 0xFF)));
            }
            notify(0xf101, new byte[]{(byte) (cmd + 1), 1, 0});
        } else if (cmd == 0xC0) {
            int count = offlineRecords.size() * 10;
            notify(0xf101, new byte[]{(byte) 0xC1, 4, (byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) (count >> 24)});
        } else if (cmd == 0xC2 && v[2] == 0) {
            notify(0xf101, new byte[]{(byte) 0xC3, 1, 0});
            for (int i = 0; i < offlineRecords.size(); i += 2) {
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                for (int j = i; j < Math.min(i + 2, offlineRecords.size()); j++) {
                    packet.write(offlineRecords.get(j), 0, 10);
                }
                notify(0xf202, packet.toByteArray());
            }
            notify(0xf101, new byte[]{(byte) 0xC5, 1, 0});
        } else if (cmd == 0xC2 && v[2] == 1) {
            notify(0xf101, new byte[]{(byte) 0xC4, 1, 0});
        } else if (cmd == 0xCB) {
            notify(0xf101, new byte[]{(byte) (v[2] == 0 ? 0xCC : 0xCD), 1, 0});
        } else if (cmd == 0xC8) {
            offlineRecords.clear();
            notify(0xf101, new byte[]{(byte) 0xC9, 1, 0});
        } else if (cmd == 0xF4) {
            btImage.reset();
            otaEnded = false;
            notify(0xf101, new byte[]{(byte) 0xF5, 1, 0});
        } else if (cmd == 0xF8 && v[2] == 0x55) {
            ymodem.reset();
            mcuImage.reset();
            notify(0xf202, new byte[]{'C'});
        }
    }

    private static boolean contains(int[] list, int value) {
        for (int i : list) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    // ---- Firmware ----

    /**
     * The YModem receiver: ACK per block, 'C' after EOT, and the closing frame after the empty
     * block 0.
     */
    private void ymodem(byte[] v) {
        ymodem.write(v, 0, v.length);
        byte[] buf = ymodem.toByteArray();
        // Each complete block is acknowledged without checking its block number or CRC, where a
        // YModem receiver answers a bad block with NAK.
        int need = buf[0] == 0x04 ? 1 : buf[0] == 0x01 ? 133 : 1029;
        if (buf.length < need) {
            return;
        }
        ymodem.reset();
        if (buf[0] == 0x04) {
            notify(0xf202, new byte[]{0x06});
            notify(0xf202, new byte[]{'C'});
        } else if (buf[0] == 0x01 && buf[3] == 0) {
            notify(0xf202, new byte[]{0x06});
            notify(0xf202, mcuClose);
        } else if (buf[0] == 0x01) {
            String header = new String(buf, 3, 128);
            mcuSize = Integer.parseInt(header.split("\0")[1]);
            notify(0xf202, new byte[]{0x06});
        } else {
            mcuImage.write(buf, 3, Math.min(1024, mcuSize - mcuImage.size()));
            notify(0xf202, new byte[]{0x06});
        }
    }

    private void ota(byte[] v) {
        if (v.length == 6 && v[0] == 0x02 && v[1] == (byte) 0xFF) {
            otaEnded = true;
        } else if (v.length == 20) {
            btImage.write(v, 2, 16);
        }
    }

    // ---- Offline records ----

    public void storeOffline(List<byte[]> records) {
        offlineRecords.addAll(records);
    }

    // ---- USB face ----

    /**
     * Plugs the pen in: a device with one interface and one interrupt IN endpoint, permission
     * granted, whose connections feed this pen's packets (see ShadowPenUsbConnection).
     */
    public UsbDevice plugIn(Context context) {
        usb = true;
        ShadowPenUsbConnection.pen = this;
        UsbEndpoint in = new UsbEndpoint(0x81, usbEndpointType, 64, 1);
        UsbInterface usbInterface = new UsbInterface(0, 0, "pen", 3, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in});
        UsbConfiguration configuration = new UsbConfiguration(1, "pen", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", USB_VENDOR, USB_PRODUCT, 0, 0, 0,
                "pen maker", "pen", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Permission is granted here at once, where Android grants it only after a permission
        // request or through a matching device filter.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * The next packet for the host, or null when none comes within the timeout.
     */
    byte[] nextUsbPacket(int timeoutMs) throws InterruptedException {
        return usbPackets.poll(Math.min(timeoutMs, 50), TimeUnit.MILLISECONDS);
    }

    /**
     * A 64-byte CF 03 frame from the host: the command inside is answered with D0 packets.
     */
    synchronized void usbReceive(byte[] frame) {
        usbReceived.add(frame);
        if ((frame[0] & 0xFF) == 0xCF && frame[1] == 0x03) {
            command(Arrays.copyOfRange(frame, 2, frame.length));
        }
    }

    // ---- Records ----

    /**
     * Stroke records for one stroke on a book and page: an absolute anchor, a pen down at the
     * first point, moves to the others and a pen up at the last. Points are {x, y} in whole units
     * within 255 of the first.
     */
    public static List<byte[]> stroke(int book, int page, int counter, int[]... points) {
        List<byte[]> records = new ArrayList<>();
        int ax = points[0][0], ay = points[0][1];
        records.add(new byte[]{(byte) 0xFE, 0x01, (byte) 0xA0, (byte) ((book % 32) >> 3),
                (byte) (((book % 32 & 7) << 5) | ((page % 16) << 1) | ((ax >> 8) & 1)), (byte) ax, 0,
                (byte) ((book / 32) >> 1), (byte) (((book / 32 & 1) << 7) | ((page / 16) << 3) | ((ay >> 6) & 7)),
                (byte) ((ay & 0x3F) << 2)});
        int force = 300, angle = 100;
        records.add(new byte[]{(byte) 0xFE, 0x02, (byte) ((angle >> 6) & 7), (byte) (((angle & 0x3F) << 2) | (force >> 8)),
                (byte) force, (byte) counter++, 0x10, 0, 0, 0});
        for (int i = 1; i <= points.length; i++) {
            int[] p = points[Math.min(i, points.length - 1)];
            records.add(move(p[0] - ax, p[1] - ay, i == points.length ? 0 : force, angle, counter++));
        }
        return records;
    }

    private static byte[] move(int dx, int dy, int force, int angle, int counter) {
        int mx = Math.abs(dx), my = Math.abs(dy);
        return new byte[]{(byte) 0xFC, 8, (byte) (0x60 | (dx >= 0 ? 4 : 0) | (mx >> 6)), (byte) ((mx & 0x3F) << 2),
                (byte) ((dy >= 0 ? 4 : 0) | (my >> 6)), (byte) ((my & 0x3F) << 2), (byte) ((angle >> 6) & 7),
                (byte) (((angle & 0x3F) << 2) | (force >> 8)), (byte) force, (byte) counter};
    }
}
