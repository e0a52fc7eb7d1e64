/*
 * Static helpers that format bytes as hex text through one shared formatter, plus a parser that
 * walks an advertisement's length-type-data structures.
 */
package com.midera.tqlpencomm.util;

import java.util.Arrays;

/**
 * Byte and hex text conversions for packets, addresses and advertisements.
 */
public class BLEByteUtil {

    /**
     * Two-digit lower-case hex bytes joined by spaces, e.g. "fe 01 0a"; null gives "".
     */
    public static String bytesToHexString(byte[] b) {
        return hex(b, "%02x", " ");
    }

    /**
     * Two-digit lower-case hex bytes with no separator, e.g. "fe010a", as Long.parseLong(s, 16)
     * reads it.
     */
    public static String bytesToHexString2(byte[] b) {
        return hex(b, "%02x", "");
    }

    /**
     * Upper-case hex with no separator, e.g. "FE010A".
     */
    public static String Bytes2HexString(byte[] b) {
        return hex(b, "%02X", "");
    }

    /**
     * The first n bytes as an upper-case address, e.g. "AA:BB:CC:DD:EE:FF".
     */
    public static String MacBytesToHexString(byte[] b, int n) {
        // n is clamped between zero and the array length, so n = 8 on a 6-byte array prints all
        // six, and a negative n gives "".
        return hex(Arrays.copyOf(b, Math.max(0, Math.min(n, b.length))), "%02X", ":");
    }

    /**
     * The hex text of whole 10-byte records, or "" when the length is not a multiple of 10.
     */
    public static String getOriginText(byte[] record) {
        // An empty record passes, since 0 is a multiple of 10, and yields "".
        if (record == null || record.length % 10 != 0) {
            return "";
        }
        return bytesToHexString(record);
    }

    /**
     * True when the advertisement's lists of 16-bit service UUIDs (AD types 0x02 and 0x03) hold
     * FFF0.
     */
    public static boolean isToneSmartPen(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int i = 0;
        while (i < scanRecord.length) {
            // Each structure is a length byte counting the type and data, then the type, then the
            // data. Example: 03 03 F0 FF has length 3, type 3 and UUID bytes F0 FF, read
            // little-endian as 0xFFF0.
            int len = scanRecord[i] & 0xFF;
            // Stops at a zero length, which starts the padding, or at a structure that would run
            // past the end.
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                // Steps through two-byte UUIDs inside this structure only; an odd trailing byte is
                // skipped.
                for (int j = i + 2; j + 1 <= i + len; j += 2) {
                    int uuid = (scanRecord[j] & 0xFF) | ((scanRecord[j + 1] & 0xFF) << 8);
                    if (uuid == 0xFFF0) {
                        return true;
                    }
                }
            }
            i += len + 1;
        }
        return false;
    }

    private static String hex(byte[] b, String format, String separator) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Masking with 0xFF makes a negative byte such as -2 print as "fe".
            sb.append(String.format(format, b[i] & 0xFF));
        }
        return sb.toString();
    }
}
