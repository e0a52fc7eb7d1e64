/*
 * Runs a firmware update as a state machine driven by the pen's replies. SplitBinData parses and
 * keeps the package, SplitBinKey checks its CRC32 key, and startOTAUpdate sends the first request.
 * After that, the agent calls back through the implemented interfaces: onStartMcuUpgrade on each
 * 'C', startMCUUpgrade on each ACK, ReqEndOrderCmd at the end. step and blockNo record where the
 * YModem transfer stands. SplitBinData must succeed before startOTAUpdate, and the unsynchronised
 * fields need the callbacks to arrive one at a time.
 */
package com.midera.tqlpencomm.firmware;

import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.firmware.controller.TelinkLog;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.pen.PenUtils;
import com.midera.tqlpencomm.util.BLELogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Updates the pen's firmware from a package file (.bin) of one MCU part and/or one BT part. Each
 * part is: type (1 byte, 1 MCU or 2 BT), version (2 bytes, big-endian), length (4 bytes,
 * big-endian), then the image. The key is the package's CRC32 as 8 hex digits.
 * <p>
 * The MCU image goes out by YModem on the offline channel, driven by the pen's replies; the BT
 * image goes out afterwards, or alone, as OTA packets once the pen has answered the OTA request.
 * Return codes are UpdateError's.
 */
public class UpdateFirmwareUtil implements PenCommAgent.MCUPenCmdInterface, PenCommAgent.StartMcuUpgrade,
        PenCommAgent.ReqEndOrderCmdInterface {

    private static final String TAG = "UpdateFirmwareUtil";
    private static final int TYPE_MCU = 1;
    private static final int TYPE_BT = 2;
    private static final String OTA_SERVICE = "00010203-0405-0607-0809-0a0b0c0d1912";
    private static final String OTA_CHARACTERISTIC = "00010203-0405-0607-0809-0a0b0c0d2b12";
    private static final int SOH = 0x01, STX = 0x02, EOT = 0x04, ACK = 0x06;
    private static final int BLOCK = 1024;

    /**
     * YModem sender states: waiting for the first 'C', header sent, data going out, EOT sent,
     * closing block sent.
     */
    private enum Step { START, HEADER, DATA, EOT, END }

    private final OnUpdateFirmwareListener listener;
    private final PenCommAgent penCommAgent;
    /**
     * When set, the file name must contain V followed by the decimal version of the package's
     * first part, for example V5 for version 5.
     */
    private boolean checkFileName;
    /**
     * Largest number of bytes per ReqOfflineDataMcu call while a block is sent; at 20, a 1029-byte
     * data block goes out in 52 writes.
     */
    private int rate = 20;
    private String binPath;
    private String keyPath;
    private byte[] binData;
    private byte[] mcuImage;
    private byte[] btImage;
    private Step step = Step.START;
    /**
     * Data blocks sent so far; YModem numbers them from 1 because block 0 is the header.
     */
    private int blockNo;

    public UpdateFirmwareUtil(OnUpdateFirmwareListener listener, PenCommAgent penCommAgent) {
        this.listener = listener;
        this.penCommAgent = penCommAgent;
    }

    public void setCheckFileName(boolean checkFileName) {
        this.checkFileName = checkFileName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int splitBinFile(String path) {
        return SplitBinData(path);
    }

    /**
     * Reads the package and reports each part through splitFileResult.
     */
    public int SplitBinData(String path) {
        byte[] data;
        try {
            data = path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            data = null;
        }
        if (data == null || data.length == 0) {
            return UpdateError.FileError;
        }
        // Indexed by part type, so only slots 1 and 2 are used.
        byte[][] images = new byte[3][];
        int[] versions = new int[3];
        int first = 0;
        int pos = 0;
        while (pos < data.length) {
            // A part header needs 7 bytes; trailing bytes too short for one make the whole file
            // invalid.
            if (pos + 7 > data.length) {
                return UpdateError.FileError;
            }
            int type = data[pos] & 0xFF;
            int version = ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
            // Example: header bytes 01 00 05 00 00 04 00 give type 1 (MCU), version 5 and length
            // 1024, and pos then moves past 7 + 1024 bytes. The length is built as a long, so a
            // high first byte cannot make it negative.
            long length = ((data[pos + 3] & 0xFFL) << 24) | ((data[pos + 4] & 0xFF) << 16)
                    | ((data[pos + 5] & 0xFF) << 8) | (data[pos + 6] & 0xFF);
            pos += 7;
            // Rejects unknown types, a second part of the same type, and a length running past the
            // end of the file; the last check also keeps the (int) casts in range.
            if ((type != TYPE_MCU && type != TYPE_BT) || images[type] != null || length > data.length - pos) {
                return UpdateError.FileError;
            }
            images[type] = Arrays.copyOfRange(data, pos, pos + (int) length);
            versions[type] = version;
            if (first == 0) {
                first = type;
            }
            pos += (int) length;
        }
        if (checkFileName && !new File(path).getName().contains("V" + versions[first])) {
            return UpdateError.FileVersionError;
        }
        // The fields change only after every check has passed, so a failed split leaves any
        // earlier package in place.
        binPath = path;
        binData = data;
        mcuImage = images[TYPE_MCU];
        btImage = images[TYPE_BT];
        for (int type = TYPE_MCU; type <= TYPE_BT; type++) {
            if (images[type] != null && listener != null) {
                listener.splitFileResult(type, path, versions[type],
                        (type == TYPE_MCU ? "MCU" : "BT") + " image of " + images[type].length + " bytes");
            }
        }
        return UpdateError.SUCCESS;
    }

    public int SplitBinKeyFile(String path) {
        String key;
        try {
            key = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").trim();
        } catch (Exception e) {
            return UpdateError.FileKeyError;
        }
        keyPath = path;
        return SplitBinKey(key);
    }

    /**
     * The key must be the split package's CRC32 as 8 hex digits.
     */
    public int SplitBinKey(String key) {
        if (binData == null || key == null) {
            return UpdateError.FileKeyError;
        }
        CRC32 crc = new CRC32();
        crc.update(binData);
        // Example: a CRC32 of 0x1a2b3c4d formats as "1a2b3c4d", so a key of "1A2B3C4D" with a
        // trailing newline still matches. %08x keeps leading zeros, and the key must contain them
        // too.
        if (!String.format("%08x", crc.getValue()).equalsIgnoreCase(key.trim())) {
            return UpdateError.FileKeyError;
        }
        if (listener != null) {
            // keyPath is null when the key was passed in directly, so the package path is reported
            // instead.
            listener.splitKeyFileResult(keyPath != null ? keyPath : binPath, "key matches");
        }
        return UpdateError.SUCCESS;
    }

    /**
     * Starts the MCU part, or the BT part when there is no MCU part. The rest runs on the pen's
     * replies.
     */
    public int startOTAUpdate() {
        if (mcuImage == null && btImage == null) {
            return UpdateError.FileError;
        }
        penCommAgent.setMCUUpgrade(this);
        if (mcuImage != null) {
            // The flag and both callbacks are set before the request goes out, so the pen's first
            // reply already finds them.
            PenUtils.isMcuUpgrade = true;
            penCommAgent.setStartMcuUpgrade(this);
            penCommAgent.setReqEndOrderCmd(this);
            step = Step.START;
            blockNo = 0;
            listener.updateMcuStart();
            penCommAgent.reqPenMcuUpgrade();
        } else {
            startBt();
        }
        return UpdateError.SUCCESS;
    }

    /**
     * The pen's 'C': the first asks for the header block, the one after EOT for the closing block.
     */
    @Override
    public void onStartMcuUpgrade(int i) {
        if (step == Step.START) {
            // Header block: file name, NUL, image size as decimal text, NUL, zero-padded to 128
            // bytes. Example: "fw.bin", NUL, "2500", NUL.
            byte[] header = (new File(binPath).getName() + "\0" + mcuImage.length + "\0").getBytes();
            sendBlock(SOH, 0, header, 0, header.length, 128);
            step = Step.HEADER;
        } else if (step == Step.EOT) {
            // An empty block 0 after EOT closes the session. A 'C' arriving in any other step is
            // ignored.
            sendBlock(SOH, 0, new byte[0], 0, 0, 128);
            step = Step.END;
        }
    }

    /**
     * The pen's ACK: the next 1024-byte block, or EOT after the last.
     */
    @Override
    public void startMCUUpgrade(byte cmd) {
        // An ACK counts only after the header or a data block; any other byte, or an ACK in
        // another step, is ignored.
        if (cmd != ACK || (step != Step.HEADER && step != Step.DATA)) {
            return;
        }
        // The block count rounds up. A 2500-byte image needs 3 blocks, the last holding 452 bytes
        // padded with 0x1A, and progress reports 33, 66, then 100.
        int blocks = (mcuImage.length + BLOCK - 1) / BLOCK;
        if (blockNo < blocks) {
            int offset = blockNo * BLOCK;
            blockNo++;
            sendBlock(STX, blockNo, mcuImage, offset, Math.min(BLOCK, mcuImage.length - offset), BLOCK);
            step = Step.DATA;
            progressMCUUpgrade(blockNo * 100 / blocks);
        } else {
            // After the last block's ACK, a single EOT byte goes out unframed, and the pen's next
            // 'C' brings the closing block.
            penCommAgent.ReqOfflineDataMcu(new byte[]{EOT});
            step = Step.EOT;
        }
    }

    @Override
    public void progressMCUUpgrade(int progress) {
        listener.updateMcuProgress(progress);
    }

    @Override
    public void endMCUUpgrade(int upgradeStatus) {
        ReqEndOrderCmd(upgradeStatus);
    }

    @Override
    public void openMCUUpgrade() {
    }

    /**
     * The pen closed the MCU transfer: 0 is success, and the BT part follows if there is one.
     */
    @Override
    public void ReqEndOrderCmd(int cmd) {
        // The flag and step are cleared whether or not the transfer succeeded, so a failed update
        // can be started again.
        PenUtils.isMcuUpgrade = false;
        step = Step.START;
        if (cmd != 0) {
            listener.updateMcuFail(cmd);
            return;
        }
        listener.updateMcuSuccess();
        if (btImage != null) {
            startBt();
        }
    }

    private void startBt() {
        listener.updateBTStart();
        penCommAgent.setOTAModel();
    }

    /**
     * The pen accepted OTA mode: the BT image goes out as indexed 16-byte packets, then the end
     * packet.
     */
    @Override
    public void startBtUpgrade() {
        String mac = penCommAgent.getCurMac();
        if (btImage == null || mac == null || !penCommAgent.isConnect(mac)) {
            TelinkLog.e("OTA: no connected pen");
            listener.updateBTFail();
            return;
        }
        // Example: a 40-byte BT image gives 3 packets with indexes 0 to 2; the last carries 8
        // image bytes and 8 bytes of 0xFF filler.
        int packets = (btImage.length + 15) / 16;
        TelinkLog.i("OTA start: " + btImage.length + " bytes in " + packets + " packets");
        for (int index = 0; index < packets; index++) {
            // Packet layout: the index, low byte first, then 16 data bytes pre-filled with 0xFF,
            // then the CRC-16/Modbus of the first 18 bytes, low byte first.
            byte[] packet = new byte[20];
            Arrays.fill(packet, 2, 18, (byte) 0xFF);
            packet[0] = (byte) index;
            packet[1] = (byte) (index >> 8);
            System.arraycopy(btImage, index * 16, packet, 2, Math.min(16, btImage.length - index * 16));
            int crc = crc16Modbus(packet, 18);
            packet[18] = (byte) crc;
            packet[19] = (byte) (crc >> 8);
            penCommAgent.writeData(mac, OTA_SERVICE, OTA_CHARACTERISTIC, packet);
            listener.updateBTProgress((index + 1) * 100 / packets);
        }
        // End packet: 02 FF, then the last index, then its bitwise complement, each low byte
        // first; for last index 2 it is 02 FF 02 00 FD FF.
        int last = packets - 1;
        penCommAgent.writeData(mac, OTA_SERVICE, OTA_CHARACTERISTIC, new byte[]{0x02, (byte) 0xFF,
                (byte) last, (byte) (last >> 8), (byte) ~last, (byte) (~last >> 8)});
        TelinkLog.i("OTA end packet sent, last index " + last);
        listener.updateBTSuccess();
    }

    /**
     * One YModem block: mark, number, its complement, the data padded to size, CRC-16/XMODEM. It
     * leaves in writes of at most rate bytes.
     */
    private void sendBlock(int mark, int number, byte[] src, int offset, int length, int size) {
        // The frame holds mark, number, complement, size data bytes and two CRC bytes: 133 bytes
        // for a 128-byte block, 1029 for a 1024-byte block.
        byte[] block = new byte[size + 5];
        block[0] = (byte) mark;
        block[1] = (byte) number;
        block[2] = (byte) ~number;
        // Data blocks pad with 0x1A and header blocks with zeros. Only the data area enters the
        // CRC, which is stored high byte first.
        Arrays.fill(block, 3, size + 3, mark == STX ? (byte) 0x1A : 0);
        System.arraycopy(src, offset, block, 3, length);
        int crc = crc16Xmodem(block, 3, size);
        block[size + 3] = (byte) (crc >> 8);
        block[size + 4] = (byte) crc;
        BLELogUtil.d(TAG, "YModem block " + number + " of " + size + " bytes");
        // Example: a 133-byte header at rate 20 goes out as six 20-byte writes and one of 13.
        for (int pos = 0; pos < block.length; pos += rate) {
            penCommAgent.ReqOfflineDataMcu(Arrays.copyOfRange(block, pos, Math.min(block.length, pos + rate)));
        }
    }

    /**
     * CRC-16/XMODEM: start 0, polynomial 0x1021, most significant bit first. The shifts run in an
     * int, so the result is masked to 16 bits.
     */
    static int crc16Xmodem(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * CRC-16/Modbus: start 0xFFFF, reflected polynomial 0xA001, least significant bit first. The
     * unsigned right shifts keep it within 16 bits, so no mask is needed.
     */
    static int crc16Modbus(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
