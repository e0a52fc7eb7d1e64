package com.midera.tqlpencomm.filter;

import static org.junit.Assert.assertEquals;

import com.midera.tqlpencomm.bean.Dot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private static List<Dot> line() {
        List<Dot> dots = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Dot.DotType type = i == 0 ? Dot.DotType.PEN_DOWN : i == 7 ? Dot.DotType.PEN_UP : Dot.DotType.PEN_MOVE;
            dots.add(new Dot(i + 1, 0, 0, 5, 3, 1000 + i * 10, 100 + i, 100 + i, 0, 0, i == 7 ? 0 : 300, 100, type));
        }
        return dots;
    }

    @Test
    public void checkDotPassesAStraightStrokeThrough() {
        Check check = new Check();
        List<Dot> out = new ArrayList<>();
        for (Dot dot : line()) {
            out.addAll(check.CheckDot(dot));
        }
        assertEquals(8, out.size());
        assertEquals(Dot.DotType.PEN_DOWN, out.get(0).type);
        assertEquals(Dot.DotType.PEN_UP, out.get(7).type);
        assertEquals(104, out.get(4).x);
    }

    @Test
    public void strokeCorrectorPassesAStraightStrokeThrough() {
        StrokeCorrector corrector = new StrokeCorrector();
        List<Dot> out = new ArrayList<>();
        for (Dot dot : line()) {
            out.addAll(corrector.correct_point(dot));
        }
        assertEquals(8, out.size());
        assertEquals(Dot.DotType.PEN_DOWN, out.get(0).type);
        assertEquals(Dot.DotType.PEN_UP, out.get(7).type);
        assertEquals(104, out.get(4).x);
    }
}
