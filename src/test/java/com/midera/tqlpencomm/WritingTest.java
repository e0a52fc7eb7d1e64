/*
 * Sends stroke records from the simulated pen and checks the dots on onReceiveDot, first with the
 * default decoder and then after setIsSplitFiltration(false). An offset record inserted mid-stroke
 * must yield no dot, while every record still reaches the raw OnBLEDataListener. A stroke of two
 * points checks how short strokes are sent out.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.listener.OnBLEDataListener;
import com.midera.tqlpencomm.stub.SimulatedPen;

import org.junit.Test;

import java.util.List;

public class WritingTest extends PenTestBase {

    /**
     * Eight points stepping 3 in x and 2 in y; assertStroke allows 3 units around their range (100
     * to 121, 200 to 214), giving 97 to 124 and 197 to 217.
     */
    private static final int[][] LINE = {{100, 200}, {103, 202}, {106, 204}, {109, 206}, {112, 208}, {115, 210},
            {118, 212}, {121, 214}};

    /**
     * Checks the dots at indices from to to-1: a down first, an up last, book 7 and page 2, all
     * within the line's bounds, and positive force on every move.
     */
    private void assertStroke(int from, int to) {
        List<Object[]> dots = signal.all("onReceiveDot").subList(from, to);
        assertEquals(Dot.DotType.PEN_DOWN, ((Dot) dots.get(0)[1]).type);
        assertEquals(Dot.DotType.PEN_UP, ((Dot) dots.get(dots.size() - 1)[1]).type);
        for (int i = 0; i < dots.size(); i++) {
            Dot dot = (Dot) dots.get(i)[1];
            assertEquals(7, dot.BookID);
            assertEquals(2, dot.PageID);
            assertTrue(dot.toString(), dot.x >= 97 && dot.x <= 124 && dot.y >= 197 && dot.y <= 217);
            if (i > 0 && i < dots.size() - 1) {
                assertEquals(Dot.DotType.PEN_MOVE, dot.type);
                assertTrue(dot.force > 0);
            }
        }
    }

    @Test
    public void strokeRecordsBecomeDotsWithEitherDecoder() {
        Recorder raw = new Recorder();
        agent.setOnBLEDataListener(raw.as(OnBLEDataListener.class));
        connect();
        // An offset record of sub-type 4 carries no point, with either decoder.
        byte[] noPoint = {(byte) 0xFC, 8, 0x40, 0, 0, 0, 0, 0, 0, 0};
        List<byte[]> stroke = SimulatedPen.stroke(7, 2, 1, LINE);
        // The no-point record goes in at index 5, in the middle of the stroke.
        stroke.add(5, noPoint);
        pen.sendStroke(stroke);
        signal.await("onReceiveDot");
        // Every record, the no-point one included, reaches onBLEDataSuccess once; the second
        // argument of the first call is true.
        raw.await("onBLEDataSuccess", stroke.size(), 5000);
        assertEquals(true, raw.calls.get(0)[2]);
        int first = awaitStrokeEnd();
        // The default decoder gives exactly one dot per point, 8, with none from the no-point
        // record.
        assertEquals(LINE.length, first);
        assertStroke(0, first);

        agent.setIsSplitFiltration(false);
        stroke = SimulatedPen.stroke(7, 2, 50, LINE);
        stroke.add(5, noPoint);
        pen.sendStroke(stroke);
        signal.await("onReceiveDot", first + 1, 5000);
        int second = awaitStrokeEnd();
        // With split filtration off, the same input gives one dot more, 9.
        assertEquals(first + LINE.length + 1, second);
        assertStroke(first, second);

        // A stroke of under four dots is sent again from its down; the dots already out are skipped.
        pen.sendStroke(SimulatedPen.stroke(7, 2, 80, LINE[0], LINE[1]));
        // second + 3 waits for three dots out of a two-point stroke.
        signal.await("onReceiveDot", second + 3, 5000);
        assertStroke(second, awaitStrokeEnd());
    }
}
