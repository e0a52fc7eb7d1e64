/*
 * Feeds hand-built strokes one dot at a time to Check.CheckDot and StrokeCorrector.correct_point.
 * Each call returns the dots it releases, possibly held back from earlier calls, and feed()
 * concatenates them. Comparing counters and types shows which dots were dropped, moved or turned
 * into the up.
 */
package com.midera.tqlpencomm.filter;

import static org.junit.Assert.assertEquals;

import com.midera.tqlpencomm.bean.Dot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Eight dots on the diagonal (100+i, 100+i), counters 1 to 8, times 10 apart, with force 0 on
     * the final up.
     */
    private static List<Dot> line() {
        List<Dot> dots = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Dot.DotType type = i == 0 ? Dot.DotType.PEN_DOWN : i == 7 ? Dot.DotType.PEN_UP : Dot.DotType.PEN_MOVE;
            dots.add(new Dot(i + 1, 0, 0, 5, 3, 1000 + i * 10, 100 + i, 100 + i, 0, 0, i == 7 ? 0 : 300, 100, type));
        }
        return dots;
    }

    /**
     * A stroke through the points {x, y}, fractions stored in 1/128 as Check reads them, counters
     * from 1.
     */
    private static List<Dot> stroke(double[]... points) {
        List<Dot> dots = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            Dot.DotType type = i == 0 ? Dot.DotType.PEN_DOWN : i == points.length - 1 ? Dot.DotType.PEN_UP : Dot.DotType.PEN_MOVE;
            double x = points[i][0], y = points[i][1];
            // The fraction is (x mod 1) times 128, truncated: 101.875 stores 101 and 112, and
            // 102.25 stores 102 and 32.
            dots.add(new Dot(i + 1, 0, 0, 5, 3, 1000 + i * 10, (int) x, (int) y, (int) ((x % 1) * 128),
                    (int) ((y % 1) * 128), type == Dot.DotType.PEN_UP ? 0 : 300, 100, type));
        }
        return dots;
    }

    /**
     * Feeds the dots one at a time to a filter, Check.CheckDot or StrokeCorrector.correct_point,
     * and collects what it emits.
     */
    private static List<Dot> feed(Function<Dot, List<Dot>> filter, List<Dot> dots) {
        List<Dot> out = new ArrayList<>();
        for (Dot dot : dots) {
            out.addAll(filter.apply(dot));
        }
        return out;
    }

    private static List<Dot> check(List<Dot> dots) {
        return feed(new Check()::CheckDot, dots);
    }

    private static List<Dot> correct(List<Dot> dots) {
        return feed(new StrokeCorrector()::correct_point, dots);
    }

    private static String counters(List<Dot> dots) {
        StringBuilder s = new StringBuilder();
        for (Dot dot : dots) {
            // Index 4 of PEN_DOWN, PEN_MOVE and PEN_UP is D, M and U, so a stroke reads like "1D
            // 2M 3U".
            s.append(dot.Counter).append(dot.type.name().charAt(4)).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * The straight stroke of line() comes out whole: eight dots from down to up, the middle one in place.
     */
    private static void assertStraightStroke(List<Dot> out) {
        assertEquals(8, out.size());
        assertEquals(Dot.DotType.PEN_DOWN, out.get(0).type);
        assertEquals(Dot.DotType.PEN_UP, out.get(7).type);
        // The fifth dot of line() sits at x 104 on input and must not move.
        assertEquals(104, out.get(4).x);
    }

    @Test
    public void checkDotPassesAStraightStrokeThrough() {
        assertStraightStroke(check(line()));
    }

    @Test
    public void checkDotCorrectsStrayDotsAndLosesNone() {
        // A stray second dot beside a straight start is pulled onto the line; each dot goes out once.
        List<Dot> out = check(stroke(new double[]{100, 100}, new double[]{103, 105}, new double[]{106, 100},
                new double[]{108, 100}, new double[]{110, 100}, new double[]{112, 100}, new double[]{114, 100}));
        // Counters 1 to 7 each come out once and in order; the second dot leaves with x 105 where
        // its input x was 103.
        assertEquals("1D 2M 3M 4M 5M 6M 7U", counters(out));
        assertEquals(105, out.get(1).x);
        // A hook at the end of the stroke: the last move is pulled back, the one before it stays.
        out = check(stroke(new double[]{92, 100}, new double[]{94, 100}, new double[]{96, 100}, new double[]{98, 100},
                new double[]{100, 100}, new double[]{102, 100}, new double[]{102, 101.875}, new double[]{102.25, 100.5}));
        // All eight counters still come out once each, in order.
        assertEquals("1D 2M 3M 4M 5M 6M 7M 8U", counters(out));
        // A corner of five dots: the middle one moves to where the outer segments cross, (104, 102).
        out = check(stroke(new double[]{100, 100}, new double[]{102, 101}, new double[]{104.25, 102.25},
                new double[]{102.5, 103.5}, new double[]{99.5, 106.5}));
        assertEquals(104, out.get(2).x);
        assertEquals(102, out.get(2).y);
        // A new pen-down without an up ends the stroke with every held-back dot, the last as its up.
        String[] expected = {"1D 2M 4U", "1D 2M 3M 4M 5M 6M 8U"};
        for (int i = 0; i < 2; i++) {
            // The sublist is copied so the extra down can be appended to an independent list.
            List<Dot> dots = new ArrayList<>(line().subList(0, i == 0 ? 3 : 7));
            // A new down with counter 20 at (150, 150) arrives with no up before it.
            dots.add(new Dot(20, 0, 0, 5, 3, 2000, 150, 150, 0, 0, 300, 100, Dot.DotType.PEN_DOWN));
            assertEquals(expected[i], counters(check(dots)));
        }
    }

    @Test
    public void strokeCorrectorPassesAStraightStrokeAndDropsAStrayDown() {
        assertStraightStroke(correct(line()));
        // A down far off a line whose directions agree is the dot dropped; the next one is the down.
        List<Dot> out = correct(stroke(new double[]{10, 10}, new double[]{50, 10}, new double[]{51, 10}, new double[]{52, 10},
                new double[]{53, 10}, new double[]{54, 10}));
        // The first dot (10, 10) lies 40 units from the rest, which run along y 10, so it is
        // dropped; dot 2 becomes the down and dot 6 the up.
        assertEquals("2D 3M 4M 5M 6U", counters(out));
    }
}
