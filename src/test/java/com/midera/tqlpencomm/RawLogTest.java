/*
 * With logging on and a folder set, each live record of a stroke is written as one hex line to a
 * file named from "3456", today's date and dataOnline.txt. Logging is then turned off and a second
 * stroke is sent, which must stay out of the file. readTestData replays the file, and its offline
 * dots must equal the live dots of the first stroke.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;

import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.stub.SimulatedPen;
import com.midera.tqlpencomm.util.BLEByteUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RawLogTest extends PenTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reduces each dot to a "type book/page x,y" string so the live and replayed lists compare as
     * text.
     */
    private static List<String> points(List<Object[]> calls) {
        List<String> points = new ArrayList<>();
        for (Object[] call : calls) {
            Dot dot = (Dot) call[1];
            points.add(dot.type + " " + dot.BookID + "/" + dot.PageID + " " + dot.x + "," + dot.y);
        }
        return points;
    }

    @Test
    public void liveRecordsAreLoggedAndReplayedAsOfflineDots() throws Exception {
        connect();
        agent.setLogStatus(true);
        agent.setFilePath(folder.getRoot().getPath() + "/");
        List<byte[]> stroke = SimulatedPen.stroke(4, 1, 1, new int[]{30, 40}, new int[]{33, 41}, new int[]{36, 42},
                new int[]{39, 43}, new int[]{42, 44}, new int[]{45, 45});
        pen.sendStroke(stroke);
        int liveDots = awaitStrokeEnd();
        // The file name is "3456", then the date as yyyy-MM-dd, then dataOnline.txt, inside the
        // folder given to setFilePath.
        File log = new File(folder.getRoot(), "3456" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + "dataOnline.txt");
        // Waits up to 10 s until the file exists and holds one line per record, since the dots can
        // arrive before the lines are written.
        long end = System.currentTimeMillis() + 10000;
        while ((!log.exists() || Files.readAllLines(log.toPath()).size() < stroke.size())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(stroke.size(), lines.size());
        assertEquals(BLEByteUtil.bytesToHexString(stroke.get(1)), lines.get(1));
        List<String> live = points(signal.all("onReceiveDot"));

        // If this stroke were logged, the file would hold its records too and the replay below
        // would emit extra dots.
        agent.setLogStatus(false);
        int[][] other = new int[12][];
        for (int i = 0; i < other.length; i++) {
            other[i] = new int[]{200 + i, 200};
        }
        pen.sendStroke(SimulatedPen.stroke(4, 1, 100, other));
        // liveDots + 1 waits for the first dot of the new stroke, before awaiting its end.
        signal.await("onReceiveDot", liveDots + 1, 5000);
        awaitStrokeEnd();

        // An empty path is replayed first; the final assertion shows it adds no offline strokes.
        agent.readTestData("");
        agent.readTestData(log.getPath());
        assertEquals(live, points(signal.all("onReceiveOfflineStrokes")));
    }
}
