/*
 * Feeds stroke records from SimulatedPen.stroke to SplitUtil.getText one at a time. A record that
 * yields a point returns text, and getData then holds its counter, x, y and force. Records without
 * a point return empty text, which the loop skips.
 */
package com.midera.tqlpencomm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midera.tqlpencomm.stub.SimulatedPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplitUtilTest {

    @Test
    public void strokeRecordsBecomePointText() {
        SplitUtil split = new SplitUtil();
        List<String> texts = new ArrayList<>();
        List<List<Float>> data = new ArrayList<>();
        List<byte[]> records = SimulatedPen.stroke(5, 3, 1, new int[]{100, 100}, new int[]{110, 104}, new int[]{120, 108});
        // Sub-types 4 and 8 of the offset and anchor packets carry no point.
        records.add(2, new byte[]{(byte) 0xFC, 8, 0x40, 0, 0, 0, 0, 0, 0, 0});
        records.add(3, new byte[]{(byte) 0xFE, 0x01, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0});
        for (byte[] record : records) {
            String text = split.getText(record);
            if (!text.isEmpty()) {
                texts.add(text);
                data.add(new ArrayList<>(split.getData()));
            }
        }
        // The three points give the down at counter 1, two moves at counters 2 and 3, and the up
        // at counter 4 with force 0; the anchor and both inserted records give nothing.
        assertEquals(4, texts.size());
        assertTrue(texts.get(0), texts.get(0).startsWith(" Counter=1, X=100.0, Y=100.0, Force=300"));
        assertEquals(List.of(2f, 110f, 104f, 300f), data.get(1));
        assertEquals(List.of(3f, 120f, 108f, 300f), data.get(2));
        assertEquals(0f, data.get(3).get(3), 0f);

        // A tap whose up lies off at a steep angle: the up is put back on the tap's own down.
        records = SimulatedPen.stroke(5, 3, 10, new int[]{50, 50}, new int[]{52, 60});
        // Index 2 is the move, so the pen goes from the down at (50,50), counter 10, straight to
        // an up at offset (2,10), counter 12.
        records.remove(2);
        String text = "";
        for (byte[] record : records) {
            text = split.getText(record);
        }
        assertTrue(text, text.startsWith(" Counter=12, X=50.0, Y=50.0, Force=0"));
    }
}
