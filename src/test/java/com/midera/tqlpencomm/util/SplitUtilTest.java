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
        for (byte[] record : SimulatedPen.stroke(5, 3, 1, new int[]{100, 100}, new int[]{110, 104}, new int[]{120, 108})) {
            String text = split.getText(record);
            if (!text.isEmpty()) {
                texts.add(text);
                data.add(new ArrayList<>(split.getData()));
            }
        }
        assertEquals(4, texts.size());
        assertTrue(texts.get(0), texts.get(0).startsWith(" Counter=1, X=100.0, Y=100.0, Force=300"));
        assertEquals(List.of(2f, 110f, 104f, 300f), data.get(1));
        assertEquals(List.of(3f, 120f, 108f, 300f), data.get(2));
        assertEquals(0f, data.get(3).get(3), 0f);
    }
}
