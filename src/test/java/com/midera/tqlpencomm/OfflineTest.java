/*
 * Stores two strokes on the simulated pen, connects, and runs the offline commands in order: list,
 * download, pause, continue, stop, delete, list again. Each command is confirmed through its
 * listener callback. Downloaded dots arrive only through onReceiveOfflineStrokes, never through
 * the live onReceiveDot.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.stub.SimulatedPen;

import org.junit.Test;

import java.util.List;

public class OfflineTest extends PenTestBase {

    @Test
    public void offlineNotesDownloadAndAreManaged() {
        // Both strokes are on page 9 (asserted below), each with eight points; the first runs
        // diagonally and the second straight down in y.
        pen.storeOffline(SimulatedPen.stroke(3, 9, 1, new int[]{50, 60}, new int[]{53, 61}, new int[]{56, 62},
                new int[]{59, 63}, new int[]{62, 64}, new int[]{65, 65}, new int[]{68, 66}, new int[]{71, 67}));
        pen.storeOffline(SimulatedPen.stroke(3, 9, 20, new int[]{80, 90}, new int[]{80, 93}, new int[]{80, 96},
                new int[]{80, 99}, new int[]{80, 102}, new int[]{80, 105}, new int[]{80, 108}, new int[]{80, 111}));
        connect();
        agent.getPenOfflineDataList();
        // With the two strokes stored, the list reply carries 200.
        assertEquals(200, signal.await("onOfflineDataList")[1]);

        agent.ReqOfflineDataTransfer(true);
        assertEquals(true, signal.await("onStartOfflineDownload")[1]);
        assertEquals(true, signal.await("onFinishedOfflineDownload")[1]);
        List<Object[]> progress = signal.all("onReceiveOfflineProgress");
        assertEquals(100, progress.get(progress.size() - 1)[1]);
        // The download reports progress exactly ten times, and the last report reads 100.
        assertEquals(10, progress.size());
        List<Object[]> dots = signal.all("onReceiveOfflineStrokes");
        assertTrue(signal.all("onReceiveDot").isEmpty());
        assertEquals(Dot.DotType.PEN_DOWN, ((Dot) dots.get(0)[1]).type);
        assertEquals(Dot.DotType.PEN_UP, ((Dot) dots.get(dots.size() - 1)[1]).type);
        // One PEN_UP per stored stroke, so two in all, with the first dot a PEN_DOWN and the last
        // a PEN_UP.
        assertEquals(2, dots.stream().filter(d -> ((Dot) d[1]).type == Dot.DotType.PEN_UP).count());
        assertEquals(9, ((Dot) dots.get(0)[1]).PageID);

        agent.PauseOrContinueOfflineData(false);
        assertEquals(true, signal.await("onPenPauseOfflineDataTransferResponse")[1]);
        agent.PauseOrContinueOfflineData(true);
        assertEquals(true, signal.await("onPenContinueOfflineDataTransferResponse")[1]);
        agent.ReqOfflineDataTransfer(false);
        assertEquals(true, signal.await("onStopOfflineDownload")[1]);
        agent.RemoveOfflineData();
        assertEquals(true, signal.await("onPenDeleteOfflineDataResponse")[1]);
        agent.getPenOfflineDataList();
        // The count is 2 because the first list reply is still recorded; after the delete the list
        // reads 0.
        assertEquals(0, signal.await("onOfflineDataList", 2, 5000)[1]);
    }
}
