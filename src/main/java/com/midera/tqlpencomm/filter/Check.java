/*
 * Cleans up a live stream of pen dots one stroke at a time: CheckDot keeps the accepted dots of
 * the current stroke in srcDots, repairs missing pen-up and pen-down markers, drops exact repeats
 * and returns the dots that are now final. Once five dots are buffered, each further moving or
 * pen-down dot makes judge examine the last five and settle the third-from-last by keeping it,
 * snapping it onto a neighbour or mending its page id. When a pen-up arrives, judgeless handles
 * strokes of at most five dots and judgeend the tail of longer ones, and then the buffer is
 * emptied. All rules test distances and angles from dis and angle and move dots with firstDotMod,
 * middleDotMod, lastDotMod or the crossing-point helpers, changing the Dot objects in place.
 */
package com.midera.tqlpencomm.filter;

import com.midera.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance holds the stroke in progress between calls, so each separate dot stream needs its
 * own instance; dots from two streams fed into one instance would be judged as one stroke. Nothing
 * here is synchronized.
 */
public class Check {

    /**
     * Boundary between short and long segments, in coordinate units (integer part plus fx/128);
     * many rules also use 2 * DISTANCE = 8. The two-dot case in judgeless compares against a
     * literal 4, so changing this field does not change that test.
     */
    int DISTANCE = 4;
    /**
     * Read only once, as the ang2 threshold in the five-dot branch of judgeless; every other angle
     * threshold is a literal.
     */
    int ANGLE = 140;
    /**
     * Scale for the smallest segments that count as movement: 0.2 * mindis = 0.1 and 0.5 * mindis
     * = 0.25 with the value 0.5.
     */
    float mindis = 0.5f;
    /**
     * Dots of the current stroke in arrival order; the last entry is the newest accepted dot.
     * Emptied at each pen-up and when a new pen-down closes a stroke. The judge methods edit its
     * entries in place.
     */
    private List<Dot> srcDots;
    /**
     * Output buffer. CheckDot returns this same list object on every call and clears it at the
     * start of the next one.
     */
    private List<Dot> effectDots;


    public Check() {
        srcDots = new ArrayList<>();
        effectDots = new ArrayList<>();
    }

    /**
     * Two dots match only if every listed field matches, including type, Counter, force and
     * timelong, so a dot at the same spot with a different counter or time is not a repeat.
     * CheckDot uses this to drop a dot sent twice.
     */
    private boolean Equals(Dot dot1, Dot dot2) {
        if (dot1.SectionID != dot2.SectionID) {
            return false;
        }

        if (dot1.OwnerID != dot2.OwnerID) {
            return false;
        }

        if (dot1.BookID != dot2.BookID) {
            return false;
        }

        if (dot1.PageID != dot2.PageID) {
            return false;
        }

        if (dot1.x != dot2.x) {
            return false;
        }

        if (dot1.fx != dot2.fx) {
            return false;
        }

        if (dot1.y != dot2.y) {
            return false;
        }
        if (dot1.fy != dot2.fy) {
            return false;
        }
        if (dot1.angle != dot2.angle) {
            return false;
        }

        if (dot1.Counter != dot2.Counter) {
            return false;
        }
        if (dot1.force != dot2.force) {
            return false;
        }
        if (dot1.timelong != dot2.timelong) {
            return false;
        }
        if (dot1.type != dot2.type) {
            return false;
        }

        return true;

    }

    /**
     * Returns the effectDots field itself, so a caller must read or copy the result before passing
     * the next dot, because the next call clears it. Output lags input: for moving dots nothing
     * comes out until five are buffered, then one dot per call, the third-from-last, so each dot
     * is released two accepted dots later.
     */
    public List<Dot> CheckDot(Dot dot) {

        // Clearing first means that any early return hands back only what this call added.
        effectDots.clear();

        // count is the buffer size before this dot; every branch below uses it for indexing.
        int count = srcDots.size();

        // add the first dot
        if (count == 0) {
            // The first dot of a stroke is buffered with no type checks and produces no output.
            // Whatever its type, it becomes predot for the next call.
            srcDots.add(dot);
            return effectDots;
        }

        if (count > 0) {
            // predot is the newest buffered dot; the type tests below compare it with the incoming
            // dot to repair broken pen-up/pen-down sequences.
            final Dot predot = srcDots.get(count - 1);

            // a move right after a pen up starts a new stroke
            if ((predot.type == Dot.DotType.PEN_UP && dot.type == Dot.DotType.PEN_MOVE)) {
                // The rewritten type is the one that gets buffered and later emitted, so
                // downstream code sees a proper stroke start.
                dot.type = Dot.DotType.PEN_DOWN;
            }

            // a new pen down while the previous stroke is still open: close it with a pen up
            if (predot.type == Dot.DotType.PEN_DOWN && dot.type == Dot.DotType.PEN_DOWN && predot.Counter != 0) {


                // updot is the same object as predot, not a copy, so the buffered dot itself
                // becomes the closing pen-up, with Counter raised by one and its position and page
                // kept.
                Dot updot = predot;
                updot.type = Dot.DotType.PEN_UP;
                updot.Counter = predot.Counter + 1;

                srcDots.add(updot);
                // Only the closing pen-up is emitted in this call; the new pen-down waits in the
                // fresh buffer.
                effectDots.add(updot);
                // After the clear, srcDots holds only the new pen-down, which starts the next
                // stroke at count 1.
                srcDots.clear();
                srcDots.add(dot);
                return effectDots;
            }

            // A pen-down after moves closes the stroke the same way, with no Counter check. The
            // dots judge still holds back (all of them before the first window) go out with it.
            if (predot.type == Dot.DotType.PEN_MOVE && dot.type == Dot.DotType.PEN_DOWN) {
                Dot updot = predot;
                updot.type = Dot.DotType.PEN_UP;
                updot.Counter = predot.Counter + 1;
                // subList is a view into srcDots, so addAll must copy its elements before
                // srcDots.clear() runs or they are lost. The view ends with predot, already turned
                // into the pen-up. Example: count 7 means judge has emitted indices up to 4, so
                // indices 5 and 6 go out; count 3 means judge never ran, so indices 0 to 2 go out.
                effectDots.addAll(srcDots.subList(count < 5 ? 0 : count - 2, count));
                srcDots.add(updot);
                srcDots.clear();
                srcDots.add(dot);
                return effectDots;

            }

            // if this dot equals prior dot
            if (Equals(predot, dot)) {
                // An exact repeat of the last dot is ignored: nothing is buffered or emitted.
                return effectDots;
            }


        }

        count = srcDots.size();

        // add the actual dot for judging .
        if (dot.type != Dot.DotType.PEN_UP) {
            // Moving and pen-down dots join the buffer; judge needs a window of five.
            srcDots.add(dot);
            if (srcDots.size() >= 5) {
            	// judge edits srcDots in place and returns the same effectDots list, holding the
            	// settled dot at index size - 3. At size 5 the first two dots come out as well.
            	effectDots = judge(effectDots,srcDots);
            }
            // With fewer than five dots buffered this returns an empty list; those dots wait for a
            // full window or for the pen-up.
            return effectDots;
        } else {


            // count is at least 1 here, because the count == 0 case returned above.
            Dot temp = srcDots.get(count - 1);

            if (!Equals(temp, dot)) {
                srcDots.add(dot);
            }

            // Once the pen-up is appended, a size of five or less means at most four earlier dots,
            // so judge never ran and judgeless emits the whole stroke. Above five, judge has
            // already emitted all but the last two dots, and judgeend emits those two plus the
            // pen-up.
            if (srcDots.size() <= 5)
            	effectDots = judgeless(effectDots,srcDots);
            else
            	effectDots = judgeend(effectDots,srcDots);


            // Emptying the buffer makes the next dot take the count == 0 path and start a new
            // stroke.
            srcDots.clear();
            return effectDots;

        }


    }

    /**
     * Settles the middle dot of the last five buffered dots. Every return path adds tarDot to
     * effectDots exactly once; when count is 5 the first two dots are fixed and emitted before it.
     * Fixes are written back into srcDots, so later windows see the corrected positions. Returns
     * the list it was given.
     */
    private List<Dot> judge(List<Dot> effectDots,List<Dot>srcDots) {

        int count = srcDots.size();


        // get all 5 points
        Dot tarDot = srcDots.get(count - 3);
        // Window layout, oldest first. Example: count 7 gives ppreDot index 2, preDot 3, tarDot 4,
        // nextDot 5, nnextDot 6.
        Dot preDot = srcDots.get(count - 4);
        Dot ppreDot = srcDots.get(count - 5);
        Dot nextDot = srcDots.get(count - 2);
        Dot nnextDot = srcDots.get(count - 1);

        // d1 to d4 are measured once, before any dot is moved. Later tests in this method keep
        // using these original values, while inline dis and angle calls see dots that have already
        // moved.
        float d1 = dis(ppreDot, preDot);
        float d2 = dis(preDot, tarDot);
        float d3 = dis(tarDot, nextDot);
        float d4 = dis(nextDot, nnextDot);

        // Each angle is taken at the middle dot of its triple, in degrees from 0 to 180: near 180
        // the path runs straight through, near 0 it doubles back.
        float ang1 = angle(ppreDot, preDot, tarDot);
        float ang2 = angle(preDot, tarDot, nextDot);
        float ang3 = angle(tarDot, nextDot, nnextDot);

        slope(ppreDot, preDot);
        slope(preDot, tarDot);
        slope(tarDot, nextDot);
        slope(nextDot, nnextDot);


        // modify the first dot
        if (count == 5) {  // if the first dot
            // Page fix for the stroke start. Pages 2,5,5 make ppreDot take page 5; pages 5,2,5
            // fail the first inner test and the second block gives preDot page 5.
            if (ppreDot.PageID != preDot.PageID)
                if (preDot.PageID == tarDot.PageID) ppreDot.PageID = tarDot.PageID;
            if (ppreDot.PageID != preDot.PageID)
                if (ppreDot.PageID == tarDot.PageID) preDot.PageID = ppreDot.PageID;
            // firstDotMod puts its first argument just below and left of its second, so these
            // rules pull a stray starting dot onto the stroke. Example: d1 = 9 and d2 = 10, both
            // over 8, move preDot onto tarDot.
            if ((d1 > 2 * DISTANCE) && (d2 > 2 * DISTANCE)) {
                preDot = firstDotMod(preDot, tarDot, nextDot);
            }
            if ((d1 > 2 * DISTANCE) && (d2 < 2 * DISTANCE)) {
                // A long first gap followed by a short one: ppreDot is pulled onto preDot if the
                // bend is sharp or d1 is over ten times d2, e.g. d1 9 and d2 0.5.
                if (ang1 < 120 || d1 > (10 * d2)) {
                    ppreDot = firstDotMod(ppreDot, preDot, tarDot);
                }
            }
            if (d1 > DISTANCE) {
                if ((d2 > 2 * DISTANCE) && (ang1 < 60)) {
                    preDot = firstDotMod(preDot, tarDot, nextDot);
                } else {
                    // Both calls take nextDot as the anchor, so tarDot and preDot end up at the
                    // same spot, 0.01 below and left of nextDot (before rounding to 1/128).
                    if ((d3 > DISTANCE) && ((angle(ppreDot, preDot, nextDot) < 60) || (angle(ppreDot, tarDot, nextDot) < 60))) {
                        tarDot = firstDotMod(tarDot, nextDot, nnextDot);
                        preDot = firstDotMod(preDot, nextDot, nnextDot);
                    }
                }
            } else {
                // Order matters: preDot moves beside tarDot first, then ppreDot moves beside the
                // new preDot, so the two end about 0.01 and 0.02 before tarDot.
                if ((d2 > 2 * DISTANCE) && (d3 < 2 * DISTANCE)) {
                    if ((ang1 < 120) || ((d2 > 5 * d1) && (d2 > 5 * d3))) {
                        preDot = firstDotMod(preDot, tarDot, nextDot);
                        ppreDot = firstDotMod(ppreDot, preDot, tarDot);
                    }
                }
            }
            // A start that turns sharply at preDot but runs nearly straight from ppreDot through
            // tarDot to nextDot treats preDot as a detour and moves it onto tarDot.
            if ((d1 > DISTANCE) && (d2 > DISTANCE) && (ang1 < 120) && (angle(ppreDot, tarDot, nextDot) > 150)) {
                preDot = firstDotMod(preDot, tarDot, nextDot);
            }
            // If ppreDot and tarDot lie within 0.1 of each other while preDot is over 2 away with
            // a turn under 30 degrees, preDot is an out-and-back hook and is moved onto tarDot.
            if ((d1 > 2) && (d2 > 2) && ((dis(ppreDot, tarDot)) < 0.1) && (ang1 < 30)) {
                preDot = firstDotMod(preDot, tarDot, nextDot);
            }
            // tarDot moves beside nextDot first, and preDot is then placed beside that new tarDot
            // position.
            if ((d1 > mindis) && (d2 > mindis) && (d3 > mindis) && (ang3 < 150) && (angle(ppreDot, preDot, nextDot) < 60) && (angle(ppreDot, tarDot, nextDot) < 60) && (angle(ppreDot, preDot, nnextDot) < 60) && (angle(ppreDot, tarDot, nnextDot) < 60)) {
                tarDot = firstDotMod(tarDot, nextDot, nnextDot);
                preDot = firstDotMod(preDot, tarDot, nextDot);
            }
            // Small hooks at the start, with d1 between 0.4 and 4 and d2 between 0.2 and 4. Each
            // inner rule moves preDot onto tarDot for a different bend shape; later rules see the
            // moves made by earlier ones.
            if ((d1 > 0.4) && (d1 < DISTANCE) && (d2 > 0.2) && (d2 < DISTANCE)) {
                if ((ang1 < 135) && (ang1 > 90) && (ang2 < 150) && (ang3 < 150) && (angle(ppreDot, tarDot, nextDot) > 150)) {
                    preDot = firstDotMod(preDot, tarDot, nextDot);
                }
                if ((ang1 > 30) && (ang1 < 90) && ((angle(ppreDot, tarDot, nextDot) > 150)) && (ang2 < 120)) {
                    preDot = firstDotMod(preDot, tarDot, nextDot);
                }
                if ((d1 < 1) && (d2 < 1) && (ang1 > 30) && (ang1 < 60)) {
                    preDot = firstDotMod(preDot, tarDot, nextDot);
                }
                if ((ang1 < 30) && (dis(ppreDot, tarDot) < 1) && (angle(ppreDot, tarDot, nextDot) < 120) && (ang2 < 150)) {
                    preDot = firstDotMod(preDot, tarDot, nextDot);
                }
            }
            // modify first dot
            if (((d1 > 10 * d2) && (d2 > 0.015)) || ((ang1 < 120) && ((d1 > 4 * d2) || (ang2 > 150)))) {
                if ((d1 > 0.05) && (d2 > 0.05)) {
                    ppreDot = firstDotMod(ppreDot, preDot, tarDot);
                }
            }
            // With mindis 0.5 this needs d1 > 0.1 and d2 > 0.25, then a tight loop of segments
            // under 1.
            if ((d1 > 0.2 * mindis) && (d2 > 0.5 * mindis)) {    // double circle at beginning
                if ((d1 < 1) && (d2 < 1) && (d3 < 1)) {
                    if ((ang1 < 90) && (ang2 > 150) && (angle(ppreDot, tarDot, nextDot) < 120)) {
                        ppreDot = firstDotMod(ppreDot, preDot, tarDot);
                    }
                }
            }
            // Slot replacement: add(i, dot) shifts the old entry to i + 1 and remove(i + 1) drops
            // it, so the size stays at count. With count 5 this is add(0), remove(1), then add(1),
            // remove(2). The mod helpers return the object they were given, so the same objects go
            // back in.
            srcDots.add(count - 5, ppreDot);

            srcDots.remove(count + 1 - 5);
            srcDots.add(count - 4, preDot);
            srcDots.remove(count + 1 - 4);

            // So the first full window returns three dots: ppreDot, preDot and then tarDot.
            effectDots.add(ppreDot);
            effectDots.add(preDot);
        }


        // case 0: modfy the page id

        if (preDot.PageID == nextDot.PageID) {
            // A lone page id in the middle is overwritten with ppreDot's page. Example: pages
            // 3,3,7,3,3 make tarDot page 3.
            if ((tarDot.PageID != preDot.PageID) && (tarDot.PageID != nextDot.PageID)) {
                tarDot.PageID = ppreDot.PageID;
            }
        }

        // When the middle three agree, both ends take their page: 4,7,7,7,9 becomes all 7.
        if ((preDot.PageID == tarDot.PageID) && (tarDot.PageID == nextDot.PageID)) {
            if ((ppreDot.PageID != tarDot.PageID) || (nnextDot.PageID != tarDot.PageID)) {
                ppreDot.PageID = tarDot.PageID;
                nnextDot.PageID = tarDot.PageID;
            }
        }

        // When the first three agree, the two newest dots take that page, e.g. 7,7,7,5,5 becomes
        // all 7.
        if ((ppreDot.PageID == tarDot.PageID) && (tarDot.PageID == preDot.PageID)) {
            if ((nnextDot.PageID != tarDot.PageID) || (nextDot.PageID != tarDot.PageID)) {
                nextDot.PageID = tarDot.PageID;
                nnextDot.PageID = tarDot.PageID;
            }
        }

        if ((ppreDot.PageID == tarDot.PageID) && (tarDot.PageID == preDot.PageID)) {
            if ((preDot.PageID != tarDot.PageID) || (ppreDot.PageID != tarDot.PageID)) {
                preDot.PageID = tarDot.PageID;
                ppreDot.PageID = tarDot.PageID;
            }
        }


        // preDot and nextDot within 0.5 of each other while tarDot is over 2 from both means
        // tarDot is a spike out and back, so it is pulled onto preDot.
        if ((d2 > 2) && (d3 > 2) && (dis(preDot, nextDot) < 0.5)) {
            // lastDotMod places tarDot 0.01 above and right of preDot, rounded down to 1/128.
            // Example: preDot at x = 10, fx = 0 gives 10.01, stored as x = 10, fx = 1, about
            // 10.0078.
            tarDot = lastDotMod(ppreDot, preDot, tarDot);


            // Same slot replacement as above, at index count - 3, the position of tarDot.
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);


            effectDots.add(tarDot);
            return effectDots;
        }

        // case 1: jump between to run
        if ((d2 > 2 * DISTANCE) && (d3 < 1) && (d4 > 2 * DISTANCE)) {
            // A long jump in, a step under 1, then a long jump out: tarDot and nextDot are both
            // treated as strays.
            tarDot = lastDotMod(ppreDot, preDot, tarDot);
            // nextDot is anchored to the tarDot just moved, so it lands near preDot + 0.02.
            // Continuing the example above: 10.0078 + 0.01 = 10.0178 is stored as fx = 2, about
            // 10.0156.
            nextDot = lastDotMod(preDot, tarDot, nextDot);

            // Both slots are replaced, index count - 3 and then count - 2, but only tarDot is
            // emitted now; nextDot goes out with a later window.
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);
            srcDots.add(count - 2, nextDot);
            srcDots.remove(count + 1 - 2);


            effectDots.add(tarDot);
            return effectDots;
        }

        // case 2: delete a jump point
        if ((d2 > DISTANCE) && (d3 > DISTANCE) && (ang2 < 30)) {
            // Long arms on both sides with a turn under 30 degrees at tarDot: a narrow spike,
            // collapsed onto preDot.
            tarDot = lastDotMod(ppreDot, preDot, tarDot);
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);


            effectDots.add(tarDot);
            return effectDots;
        }

        // case 3: first believe the line is totally straight
        if ((ang1 > 160) && (ang2 > 160) && (ang3 > 160)) {


            // tarDot is kept where it is. The add/remove pair puts the same object back, and the
            // result is the same for every keep case below.
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);


            effectDots.add(tarDot);
            return effectDots;
        }

        // case 4: jump at the begin , points are not on the good places
        if ((d1 < 0.016) && (d2 > 120) && (d3 < 2 * DISTANCE) && (d3 < 10 * d4) && (d2 < 2 * DISTANCE)) {
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }

        // case 5:  direct converse structure
        if ((angle(ppreDot, tarDot, nnextDot) < 90) && (ang2 > 120)) {
            // From here to the small-segment block, each rule keeps tarDot unmoved when the wider
            // shape (ppreDot to tarDot to nnextDot, or neighbouring angles) shows a real corner or
            // a straight run rather than a stray point.
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }

        if ((angle(ppreDot, tarDot, nnextDot) < 60) && (ang2 > 90)) {
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }

        if ((angle(ppreDot, tarDot, nnextDot) < 60) && (ang1 > 150) && (ang3 > 150)) {
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }

        if (((ang2 > angle(ppreDot, tarDot, nextDot)) && (ang2 > angle(preDot, tarDot, nnextDot)) && (angle(ppreDot, tarDot, nnextDot) < 90))) {
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }

        if (((ang1 > 150) & (angle(ppreDot, tarDot, nnextDot) > 150)) && (ang3 < 90)) {
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }

        // A nearly straight path through tarDot, with at least one neighbour also straight, keeps
        // tarDot.
        if ((ang2 > 160) && ((ang1 > 150) || (ang3 > 150))) {
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }
        // Gate for short segments: d2 and d3 under DISTANCE, and at least one pairing of them big
        // enough to measure (both over 0.1, or one over 1 and the other over 0.02). && binds
        // tighter than ||, so each pairing is a separate alternative.
        if ((d1 > 0.016) && (d2 < DISTANCE) && (d3 < DISTANCE) && ((d2 > 0.2 * mindis) && (d3 > 0.2 * mindis) || (d2 > 1) && (d3 > 0.02) || (d3 > 1) && (d2 > 0.02))) {
            if ((ang2 < 30) && ((ang1 > 150) || (ang3 > 150))) {
                if ((angle(ppreDot, preDot, nnextDot) < 60) || (angle(ppreDot, nextDot, nnextDot) < 60)) {
                    // A sharp turn at tarDot is kept when a neighbour is straight and the wider
                    // triangle also turns sharply, which marks a genuine reversal.
                    srcDots.add(count - 3, tarDot);
                    srcDots.remove(count + 1 - 3);

                    effectDots.add(tarDot);
                    return effectDots;
                }
            }


            // A sharp turn at tarDot with a bent neighbour is treated as jitter and snapped onto
            // preDot.
            if ((ang2 < 30) && ((ang1 < 120) || (ang3 < 120))) {
                tarDot = lastDotMod(ppreDot, preDot, tarDot);

                srcDots.add(count - 3, tarDot);
                srcDots.remove(count + 1 - 3);

                effectDots.add(tarDot);
                return effectDots;
            }
            // Moderate turns of 30 to 60 degrees are snapped if a neighbour is bent or any
            // skip-one angle around tarDot is nearly straight, i.e. the path runs straight when
            // tarDot is left out.
            if ((ang3 > ang2) && (ang2 > 30) && (ang2 < 60) && ((ang1 < 120) || (ang3 < 120) || (((ang1 < 150) && (ang3 < 150)) && ((angle(ppreDot, preDot, nextDot) > 135) || (angle(ppreDot, preDot, nnextDot) > 135) || (angle(ppreDot, nextDot, nnextDot) > 135) || (angle(preDot, nextDot, nnextDot) > 135))))) {
                tarDot = lastDotMod(ppreDot, preDot, tarDot);

                srcDots.add(count - 3, tarDot);
                srcDots.remove(count + 1 - 3);

                effectDots.add(tarDot);
                return effectDots;
            }

            // The nested else chain tries one angle band at a time; the first match either keeps
            // tarDot or snaps it onto preDot and returns. If none matches, control falls through
            // to the long-segment tests below.
            if ((ang3 > 75) && ((ang2 < ang3) || (ang2 < ang1))) {
                if ((ang2 > 90) && (ang2 < 120) && ((ang1 > 150) || (ang3 > 150)) && ((angle(ppreDot, preDot, nnextDot) < 90) || (angle(preDot, nextDot, nnextDot) < 90))) {

                    srcDots.add(count - 3, tarDot);
                    srcDots.remove(count + 1 - 3);

                    effectDots.add(tarDot);
                    return effectDots;
                } else {
                    // For ang2 between 90 and 120, a bent neighbour plus any skip-one angle over
                    // 150 means tarDot sticks out of an otherwise straight path.
                    if ((ang2 > 90) && (ang2 < 120) && ((ang1 < 150) || (ang3 < 150)) && ((angle(ppreDot, preDot, nextDot) > 150) || (angle(ppreDot, preDot, nnextDot) > 150) || (angle(ppreDot, nextDot, nnextDot) > 150) || (angle(preDot, nextDot, nnextDot) > 150))) {

                        tarDot = lastDotMod(ppreDot, preDot, tarDot);
                        srcDots.add(count - 3, tarDot);
                        srcDots.remove(count + 1 - 3);

                        effectDots.add(tarDot);
                        return effectDots;
                    } else {
                        // For ang2 between 120 and 150, tarDot is snapped only when every skip-one
                        // angle is over 150.
                        if ((ang2 > 120) && (ang2 < 150) && (ang1 < 150) && (ang3 < 150) && (angle(ppreDot, preDot, nextDot) > 150) && (angle(preDot, nextDot, nnextDot) > 150) && (angle(ppreDot, preDot, nnextDot) > 150) && (angle(ppreDot, nextDot, nnextDot) > 150)) {

                            tarDot = lastDotMod(ppreDot, preDot, tarDot);
                            srcDots.add(count - 3, tarDot);
                            srcDots.remove(count + 1 - 3);

                            effectDots.add(tarDot);
                            return effectDots;
                        } else {
                            if ((ang2 > 60) && (ang2 < 120) && (ang3 > 90) && ((ang1 < 150) || (ang3 < 150)) && ((angle(ppreDot, preDot, nextDot) > 150) || (angle(ppreDot, preDot, nnextDot) > 150) || (angle(ppreDot, nextDot, nnextDot) > 150) || (angle(preDot, nextDot, nnextDot) > 150))) {

                                tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                srcDots.add(count - 3, tarDot);
                                srcDots.remove(count + 1 - 3);

                                effectDots.add(tarDot);
                                return effectDots;
                            } else {
                                // Both neighbours straight and one skip-one angle over 160: tarDot
                                // is a sideways blip and is snapped.
                                if ((ang2 < 120) && (ang2 > 60) && (ang1 > 150) && (ang3 > 150) && ((angle(ppreDot, preDot, nextDot) > 160) || (angle(preDot, nextDot, nnextDot) > 160))) {

                                    tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                    srcDots.add(count - 3, tarDot);
                                    srcDots.remove(count + 1 - 3);

                                    effectDots.add(tarDot);
                                    return effectDots;
                                } else {
                                    if ((ang2 < 90) && ((ang1 > 150) || (ang3 > 150)) && ((angle(ppreDot, preDot, nextDot) > 120) || (angle(preDot, nextDot, nnextDot) > 120))) {

                                        tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                        srcDots.add(count - 3, tarDot);
                                        srcDots.remove(count + 1 - 3);

                                        effectDots.add(tarDot);
                                        return effectDots;
                                    } else {
                                        if ((ang2 < 150) && (ang1 > 150) && (ang3 > 150) && (angle(ppreDot, preDot, nextDot) > 160) && (angle(ppreDot, preDot, nnextDot) > 160) && (angle(ppreDot, nextDot, nnextDot) > 160) && (angle(preDot, nextDot, nnextDot) > 160)) {

                                            tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                            srcDots.add(count - 3, tarDot);
                                            srcDots.remove(count + 1 - 3);

                                            effectDots.add(tarDot);
                                            return effectDots;
                                        } else {
                                            if ((ang2 < 150) && ((ang1 > 150) || (ang3 > 150)) && (angle(ppreDot, preDot, nextDot) > 150) && (angle(ppreDot, preDot, nnextDot) > 150) && (angle(ppreDot, nextDot, nnextDot) > 150) && (angle(preDot, nextDot, nnextDot) > 150)) {

                                                tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                                srcDots.add(count - 3, tarDot);
                                                srcDots.remove(count + 1 - 3);

                                                effectDots.add(tarDot);
                                                return effectDots;
                                            } else {
                                                if ((ang2 > 150) && (ang2 < 160) && (ang1 > 160) && (ang3 > 150) && (((angle(ppreDot, preDot, nextDot) > 160) && (angle(ppreDot, preDot, nnextDot) > 160) || ((angle(ppreDot, nextDot, nnextDot) > 160) && (angle(preDot, nextDot, nnextDot) > 160))))) {

                                                    tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                                    srcDots.add(count - 3, tarDot);
                                                    srcDots.remove(count + 1 - 3);

                                                    effectDots.add(tarDot);
                                                    return effectDots;
                                                } else {
                                                    // Any skip-one angle over 170 snaps tarDot; given
                                                    // the parentheses, the nextDot-side test alone is
                                                    // enough, whatever ang2 is.
                                                    if (((ang2 < 150) && ((angle(ppreDot, preDot, nextDot) > 170)) || (angle(preDot, nextDot, nnextDot) > 170))) {

                                                        tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                                        srcDots.add(count - 3, tarDot);
                                                        srcDots.remove(count + 1 - 3);

                                                        effectDots.add(tarDot);
                                                        return effectDots;
                                                    } else {
                                                        // This last test of the chain also needs d2 and d3
                                                        // over 0.5.
                                                        if ((d2 > 0.5) && (d3 > 0.5)) {
                                                            if ((ang2 > 120) && (ang2 < 160) && ((ang1 < 150) || (ang3 < 150)) && (((angle(ppreDot, preDot, nextDot) > 160) && (angle(ppreDot, preDot, nnextDot) > 160)) || ((angle(ppreDot, nextDot, nnextDot) > 160) && (angle(preDot, nextDot, nnextDot) > 160)))) {

                                                                tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                                                srcDots.add(count - 3, tarDot);
                                                                srcDots.remove(count + 1 - 3);

                                                                effectDots.add(tarDot);
                                                                return effectDots;
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Long segments on both sides with a turn between 60 and 120 degrees, in one of the listed
        // shapes, snap tarDot onto preDot.
        if ((d2 > DISTANCE) && (d3 > DISTANCE) && (ang2 > 60) && (ang2 < 120) && ((angle(ppreDot, preDot, nextDot) > 150) || (angle(ppreDot, preDot, nnextDot) < 150) || (angle(ppreDot, nextDot, nnextDot) > 150) || (angle(preDot, nextDot, nnextDot) > 150))) {
            tarDot = lastDotMod(ppreDot, preDot, tarDot);

            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }
        // A sharp turn between long segments with a short first gap snaps tarDot.
        if ((d2 > DISTANCE) && (d3 > DISTANCE) && (ang2 < 60) && (d1 < 1) && (d2 < 1)) {
            tarDot = lastDotMod(ppreDot, preDot, tarDot);

            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }
        if ((d2 > DISTANCE) && (d2 < 1) && (d3 > DISTANCE) && (angle(ppreDot, preDot, nnextDot) > 120)) {
            tarDot = lastDotMod(ppreDot, preDot, tarDot);
            nextDot = lastDotMod(preDot, tarDot, nextDot);
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);
            srcDots.add(count - 2, nextDot);
            srcDots.remove(count + 1 - 2);

            effectDots.add(tarDot);
            return effectDots;
        }

        // One long side and a turn under 90 degrees in one of the listed shapes snap tarDot.
        if (((d2 > DISTANCE) || (d3 > DISTANCE)) && (ang2 < 90) && ((angle(ppreDot, preDot, nextDot) > 150) || (angle(ppreDot, preDot, nnextDot) < 150) || (angle(ppreDot, nextDot, nnextDot) > 150) || (angle(preDot, nextDot, nnextDot) > 150))) {
            tarDot = lastDotMod(ppreDot, preDot, tarDot);

            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);

            effectDots.add(tarDot);
            return effectDots;
        }
        // If preDot, tarDot and nextDot all lie in a narrow wedge towards nnextDot, tarDot and
        // nextDot are both pulled onto preDot, nextDot landing beside the new tarDot.
        if ((angle(preDot, tarDot, nnextDot) < 30) && (angle(preDot, nextDot, nnextDot) < 30)) {

            tarDot = lastDotMod(ppreDot, preDot, tarDot);
            nextDot = lastDotMod(preDot, tarDot, nextDot);
            srcDots.add(count - 3, tarDot);
            srcDots.remove(count + 1 - 3);
            srcDots.add(count - 2, nextDot);
            srcDots.remove(count + 1 - 2);

            effectDots.add(tarDot);
            return effectDots;
        }
        // No rule matched: tarDot is emitted unchanged.
        effectDots.add(tarDot);
        return effectDots;
    }


    /**
     * Finishes a stroke of at most five buffered dots, the last being the pen-up, and emits every
     * buffered dot in order. Returns the list it was given.
     */
    private List<Dot> judgeless(List<Dot> effectDots,List<Dot>srcDots) {

        if (srcDots.size() == 1) {
            // A single dot has no geometry to check.
            effectDots.add(srcDots.get(0));
            return effectDots;
        }

        if (srcDots.size() == 2) {

            Dot dot1 = srcDots.get(0);
            Dot dot2 = srcDots.get(1);
            float d1 = dis(srcDots.get(0), srcDots.get(1));
            // Two dots more than 4 apart: dot2 is moved onto dot1 plus 1/128 in each axis.
            // Example: dot1 at x = 3, fx = 10 and dot2 5 away give dot2 x = 3, fx = 11.
            if (d1 > 4) {
                dot2.x = dot1.x;
                dot2.fx = dot1.fx + 1;
                dot2.y = dot1.y;
                dot2.fy = dot1.fy + 1;
            }

            // Rebuilding the buffer from the same objects leaves its contents unchanged; srcDots
            // is emptied by CheckDot afterwards anyway.
            srcDots.clear();
            srcDots.add(dot1);
            srcDots.add(dot2);

            effectDots.add(dot1);
            effectDots.add(dot2);

            return effectDots;
        }

        if (srcDots.size() == 3) {

            Dot one = srcDots.get(0);
            Dot two = srcDots.get(1);
            Dot three = srcDots.get(2);
            float d1 = dis(one, two);
            float d2 = dis(two, three);
            slope(one, two);
            slope(two, three);
            float ang = angle(one, two, three);
            // Three dots: rules branch on whether each of the two gaps is longer than DISTANCE and
            // move the end or middle dot that breaks the line.
            if (d1 > DISTANCE) {
                if (d2 < DISTANCE) {
                    if ((ang < 120) && (d1 > 5 * d2)) {
                        one = firstDotMod(one, two, three);
                    }
                } else {
                    // && binds tighter than ||, so ang < 30 alone moves the middle dot to the
                    // midpoint of its neighbours.
                    if ((ang < 120) && (Math.abs(d1 - d2) < 1) || (ang < 30)) {
                        two = middleDotMod(one, two, three);
                    }
                }
            } else {
                if (d2 > DISTANCE) {
                    // Either a short first gap with a second gap five times longer and a bend, or
                    // a first gap under 1 with a second gap ten times longer, pulls the third dot
                    // back onto the second.
                    if ((ang < 150) && (d2 > 5 * d1) || (d1 < 1) && (d2 > 10 * d1)) {
                        three = lastDotMod(one, two, three);
                    }
                } else {
                    if ((ang < 120) && (d1 > 10 * d2)) {
                        one = firstDotMod(one, two, three);
                    }
                    if ((ang < 120) && (d2 > 10 * d1)) {
                        three = lastDotMod(one, two, three);
                    }
                }
            }
            // These tests use d1 and d2 from before any move; e.g. d1 = 3, d2 = 0.5 and a bend
            // under 90 pull the third dot onto the second.
            if ((d1 > 5 * d2) && (ang < 90) && (d2 < 1)) {
                three = lastDotMod(one, two, three);
            }

            if ((d2 > 5 * d1) && (ang < 90) && (d1 < 1)) {
                one = firstDotMod(one, two, three);
            }


            srcDots.clear();
            srcDots.add(one);
            srcDots.add(two);
            srcDots.add(three);

            effectDots.add(one);
            effectDots.add(two);
            effectDots.add(three);
            return effectDots;

        }

        // Four dots, the last being the pen-up: short-long-short gaps split the stroke at no2, and
        // long gaps with sharp bends move the dot at the bend.
        if (srcDots.size() == 4) {

            Dot no1 = srcDots.get(0);
            Dot no2 = srcDots.get(1);
            Dot no3 = srcDots.get(2);
            Dot no4 = srcDots.get(3);
            float d1 = dis(no1, no2);
            float d2 = dis(no2, no3);
            float d3 = dis(no3, no4);
            float ang1 = angle(no1, no2, no3);
            float ang2 = angle(no2, no3, no4);

            if (d1 < DISTANCE) {
                if (d2 > DISTANCE) {
                    if (d3 < DISTANCE) {
                        if ((ang1 < 150) || ((d2 > 10 * d1) && (d2 > 10 * d3))) {
                            // no2 becomes a pen-up with zero force, so the output ends a stroke at
                            // no2 before the long gap to no3.
                            no2.force = 0;
                            no2.type = Dot.DotType.PEN_UP;
                        }
                    } else {
                        if (ang2 < 80) {
                            no3 = middleDotMod(no2, no3, no4);
                        }
                    }
                } else {
                    if (d3 > DISTANCE) {
                        if (ang2 < 150) {
                            no4 = lastDotMod(no2, no3, no4);
                        }
                    }
                }
            } else {
                if (d2 < DISTANCE) {
                    if (d3 < DISTANCE) {
                        if (ang1 < 150) {
                            no1 = firstDotMod(no1, no2, no3);
                        }
                    }
                } else {
                    if (d3 < DISTANCE) {
                        if (ang1 < 120) {
                            no2 = middleDotMod(no1, no2, no3);
                        }
                    } else {
                        if (ang1 < 120) {
                            no2 = middleDotMod(no1, no2, no3);
                        }
                        if (ang2 < 120) {
                            no3 = middleDotMod(no2, no3, no4);
                        }
                    }
                }
            }

            // A bent start followed by a straight run moves no1 onto no2.
            if ((ang1 < 120) && ((angle(no1, no3, no4) < 120) || (d1 < 1)) && (ang2 > 150)) {
                no1 = firstDotMod(no1, no2, no3);
            }

            // A tight end curling back moves no4 onto no3.
            if ((d1 < 1) && (d2 < 1) && (d3 < 1) && (ang1 > 150) && (ang2 < 90)) {
                no4 = lastDotMod(no2, no3, no4);
            }

            srcDots.clear();
            srcDots.add(no1);
            srcDots.add(no2);
            srcDots.add(no3);
            srcDots.add(no4);

            effectDots.add(no1);
            effectDots.add(no2);
            effectDots.add(no3);
            effectDots.add(no4);
            return effectDots;
        }

        // Five dots with the pen-up last: the same kind of branching on which gaps are long, with
        // more cases.
        if (srcDots.size() == 5) {
            Dot no1 = srcDots.get(0);
            Dot no2 = srcDots.get(1);
            Dot no3 = srcDots.get(2);
            Dot no4 = srcDots.get(3);
            Dot no5 = srcDots.get(4);
            float d1 = dis(no1, no2);
            float d2 = dis(no2, no3);
            float d3 = dis(no3, no4);
            float d4 = dis(no4, no5);
            float ang1 = angle(no1, no2, no3);
            float ang2 = angle(no2, no3, no4);
            float ang3 = angle(no3, no4, no5);

            slope(no1, no2);
            slope(no2, no3);
            slope(no3, no4);
            slope(no4, no5);

            // all points close together: keep them unchanged
            if ((d1 < 0.5) && (d2 < 0.5) && (d3 < 0.5) && (d4 < 0.5)) {
                // A cluster with every gap under 0.5 is emitted as it is, since its angles say
                // little.
                srcDots.clear();
                srcDots.add(no1);
                srcDots.add(no2);
                srcDots.add(no3);
                srcDots.add(no4);
                srcDots.add(no5);

                effectDots.add(no1);
                effectDots.add(no2);
                effectDots.add(no3);
                effectDots.add(no4);
                effectDots.add(no5);
                return effectDots;
            }

            if (d1 < DISTANCE) {
                if (d2 < DISTANCE) {
                    if (d3 < DISTANCE) {
                        if (d4 < DISTANCE) {
                            if (ang1 < 120) {
                                if (angle(no1, no3, no4) > 120) {
                                    no2 = firstDotMod(no2, no3, no4);
                                }
                                // Uses ANGLE (140); note that no1 is tested against the no2 that
                                // may just have moved.
                                if ((ang2 > ANGLE) && (angle(no1, no2, no3) < 120)) {
                                    no1 = firstDotMod(no1, no2, no3);
                                }
                            }
                            if ((ang3 < 120) && ((angle(no2, no3, no5) > 150) || (ang1 < 150))) {
                                no4 = lastDotMod(no2, no3, no4);
                            }

                            if (ang2 < 60) {
                                no3 = middleDotMod(no2, no3, no4);
                            }

                            // && binds tighter than ||, so the second pair of angle tests over 150
                            // moves no3 even when ang2 is 120 or more.
                            if ((ang2 < 120) && ((angle(no1, no2, no4) > 150) && (angle(no1, no2, no5) > 150)) || ((angle(no1, no4, no5) > 150) && (angle(no2, no4, no5) > 150))) {
                                no3 = lastDotMod(no1, no2, no3);
                            }

                        } else {
                            if (ang3 < 150) {
                                no5 = lastDotMod(no3, no4, no5);
                            }
                            if (ang1 < 120) {
                                no2 = firstDotMod(no2, no3, no4);
                            }

                            if (ang2 < 120) {
                                // move the middle dot to the crossing of the two outer segments
                                float xx = computeCrossingDotX(no1, no2, no4, no5);
                                float yy = computeCrossingDotY(no1, no2, no4, no5);

                                // Splits the crossing point into an integer part and 1/128 steps.
                                // (int) truncates toward zero, so 12.7 gives 12 and fx 89, and a
                                // negative value gives a negative fx, with x + fx/128 still close
                                // to it.
                                no3.y = (int) yy;
                                no3.fy = (int) ((yy - no3.y) * 128);
                                no3.x = (int) xx;
                                no3.fx = (int) ((xx - no3.x) * 128);
                            }
                        }
                    } else {
                        if (d4 > DISTANCE) {
                            if (ang3 < 80) {
                                no4 = middleDotMod(no3, no4, no5);
                            }

                            if (ang1 < 120) {
                                no2 = firstDotMod(no2, no3, no4);
                            }
                        }
                    }
                } else {
                    if (d3 < DISTANCE) {
                        if (d4 > DISTANCE) {
                            if (ang3 < 150) {
                                no5 = lastDotMod(no3, no4, no5);
                            }
                        } else {
                            if (ang3 < 120) {
                                no4 = lastDotMod(no2, no3, no4);
                            }
                        }
                    } else {
                        if (d4 < DISTANCE) {
                            if (ang2 < 80) {
                                no3 = middleDotMod(no2, no3, no4);
                            }
                        } else {
                            if (ang2 < 80) {
                                // Same crossing-point move, used when all of the middle segments
                                // are long.
                                float xx = computeCrossingDotX(no1, no2, no4, no5);
                                float yy = computeCrossingDotY(no1, no2, no4, no5);

                                no3.y = (int) yy;
                                no3.fy = (int) ((yy - no3.y) * 128);
                                no3.x = (int) xx;
                                no3.fx = (int) ((xx - no3.x) * 128);
                            }
                            if (angle(no3, no4, no5) < 150) {
                                no5 = lastDotMod(no3, no4, no5);
                            }
                        }
                    }
                }
            } else {
                if (d2 < DISTANCE) {
                    if ((ang1 < 150) && (ang2 > 150) || (d1 > 10 * d2)) {
                        // A long first gap with a straight continuation, or d1 over ten times d2,
                        // moves no1 onto no2.
                        no1 = firstDotMod(no1, no2, no3);
                    }
                    if (d3 < DISTANCE) {
                        if (d4 < DISTANCE) {
                            if (ang2 < 120) {
                                float xx = computeCrossingDotX(no1, no2, no4, no5);
                                float yy = computeCrossingDotY(no1, no2, no4, no5);

                                no3.y = (int) yy;
                                no3.fy = (int) ((yy - no3.y) * 128);
                                no3.x = (int) xx;
                                no3.fx = (int) ((xx - no3.x) * 128);
                            }
                            if (ang3 < 120) {
                                no4 = lastDotMod(no2, no3, no4);
                            }
                        } else {
                            if (ang3 < 150) {
                                no5 = lastDotMod(no3, no4, no5);
                            }
                        }
                    } else {
                        if (d4 > DISTANCE) {
                            if (ang3 < 80) {
                                no4 = middleDotMod(no3, no4, no5);
                            }

                        }
                    }
                } else {
                    if (d3 < DISTANCE) {
                        if (ang1 < 80) {
                            no2 = middleDotMod(no1, no2, no3);
                        }
                        if (d4 < DISTANCE) {
                            if (ang3 < 120) {
                                no4 = lastDotMod(no2, no3, no4);
                            }
                        } else {
                            if (ang3 < 150) {
                                no5 = lastDotMod(no3, no4, no5);
                            }
                        }
                    }
                }
            }

            // shake elimination when all dots are far apart
            if (((d1 > DISTANCE) && (d2 > DISTANCE) && (d3 > DISTANCE) && (d4 > DISTANCE)) && ((ang1 < 150) || (d1 > 4 * d2)) && (ang2 > 150) && (ang3 > 150)
            ) {
                // With all gaps long, a bent or overlong start on an otherwise straight stroke
                // moves no1 onto no2.
                no1 = firstDotMod(no1, no2, no3);
            }
            if (((d1 > DISTANCE) && (d2 > DISTANCE) && (d3 > DISTANCE) && (d4 > DISTANCE))
                    && (ang1 > 150) && (ang2 > 150) && (ang3 < 120)) {
                // With all gaps long, a straight stroke that bends at the end moves no5 onto no4.
                no5 = lastDotMod(no3, no4, no5);
            }
            if (((d1 > DISTANCE) && (d2 > DISTANCE) && (d3 > DISTANCE) && (d4 > DISTANCE)) && (angle(no1, no2, no4) > 150) && (ang2 < 60) && (angle(no2, no4, no5) > 150)) {
                no3 = middleDotMod(no2, no3, no4);
            }


            if (srcDots.size() == 5) {
                // one to five are read back from srcDots, which still holds the no1 to no5
                // objects, so moves made above are visible here.
                final Dot one = srcDots.get(0);
                final Dot two = srcDots.get(1);
                final Dot three = srcDots.get(2);
                final Dot four = srcDots.get(3);
                final Dot five = srcDots.get(4);
                // Unlike d1 to d4, these distances are measured after the moves above.
                float dis1 = dis(one, two);
                float dis2 = dis(two, three);
                float dis3 = dis(three, four);
                float dis4 = dis(four, five);
                angle(no1, no2, no3);
                float ANGLE2 = angle(no2, no3, no4);
                float ANGLE3 = angle(no3, no4, no5);

                if (((dis2 > DISTANCE) & (dis3 > DISTANCE)) && (ANGLE2 < 120)) {
                    no3 = lastDotMod(one, two, three);
                }

                // This can undo or overwrite the move of no3 from the previous test; the last
                // assignment wins.
                if (((dis2 > DISTANCE) & (dis4 > DISTANCE)) && ((ANGLE2 < 120) || (ANGLE3 < 120))) {
                    no3 = lastDotMod(one, two, three);
                    no4 = lastDotMod(two, three, four);
                }

                // Both calls anchor on later dots, so no3 moves beside no4 first and no2 then
                // moves beside the new no3.
                if ((dis1 > DISTANCE) && (dis3 > DISTANCE) && ((angle(one, two, four) < 60) || (angle(one, three, four) < 60))) {
                    no3 = firstDotMod(no3, no4, no5);
                    no2 = firstDotMod(no2, no3, no4);
                }
            }

            srcDots.clear();
            srcDots.add(no1);
            srcDots.add(no2);
            srcDots.add(no3);
            srcDots.add(no4);
            srcDots.add(no5);

            effectDots.add(no1);
            effectDots.add(no2);
            effectDots.add(no3);
            effectDots.add(no4);
            effectDots.add(no5);
            return effectDots;
        }

        // Reached only with an empty list, since CheckDot calls this for five dots or fewer;
        // nothing is emitted.
        return effectDots;
    }

    /**
     * Finishes a stroke longer than five dots. The window is the last five buffered dots, with
     * nnextDot the pen-up. It emits tarDot, nextDot and nnextDot, the dots judge had not yet
     * released. CheckDot empties srcDots right afterwards, so only effectDots carries the result.
     */
    private List<Dot> judgeend(List<Dot> effectDots,List<Dot>srcDots) {

        int count = srcDots.size();

        // get all 5 points

        Dot tarDot = srcDots.get(count - 3);
        // Layout example: count 8 gives ppreDot index 3 and nnextDot, the pen-up, index 7.
        Dot preDot = srcDots.get(count - 4);
        Dot ppreDot = srcDots.get(count - 5);
        Dot nextDot = srcDots.get(count - 2);
        Dot nnextDot = srcDots.get(count - 1);

        float d1 = dis(ppreDot, preDot);
        float d2 = dis(preDot, tarDot);
        float d3 = dis(tarDot, nextDot);
        float d4 = dis(nextDot, nnextDot);

        float ang1 = angle(ppreDot, preDot, tarDot);
        float ang2 = angle(preDot, tarDot, nextDot);
        float ang3 = angle(tarDot, nextDot, nnextDot);

        slope(ppreDot, preDot);
        slope(preDot, tarDot);
        slope(tarDot, nextDot);
        slope(nextDot, nnextDot);

        // modify last points page id

        if ((preDot.PageID != nextDot.PageID) || (tarDot.PageID != preDot.PageID) && (tarDot.PageID != nextDot.PageID)) {
            // && binds tighter than ||, so this runs when preDot and nextDot differ or tarDot
            // matches neither. Example: pages 5,5,5,9,9 become all 5.
            tarDot.PageID = ppreDot.PageID;
            if (preDot.PageID != nextDot.PageID) {
                nextDot.PageID = preDot.PageID;
                if (preDot.PageID != nnextDot.PageID) {
                    nnextDot.PageID = preDot.PageID;
                }
            }
        }

        // A straight ending, or one whose d3 is between 0.001 and 0.1, emits the last three dots
        // unmoved.
        if ((ang1 > 160) && (ang2 > 160) && ((ang3 > 160) || (d3 < 0.1) && (d3 > 0.001))) {

            List<Dot> tmpList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                tmpList.add(srcDots.get((count - 3) + i));
            }
            // removeAll and the appends put the same three objects back at the end of srcDots.
            srcDots.removeAll(tmpList);

            srcDots.add(tarDot);
            srcDots.add(nextDot);
            srcDots.add(nnextDot);

            effectDots.add(tarDot);
            effectDots.add(nextDot);
            effectDots.add(nnextDot);
            return effectDots;
        }
        // A last step far longer than the rest marks tarDot as a pen-up and nextDot as a new
        // pen-down. Example: d2 0.1, d3 5, d4 0.05 and ang2 100 meet every test.
        if ((d3 > 2) && (d4 < 0.1) && (d3 > (10 * d2)) && (d3 > (10 * d4)) && (ang2 < 150)) {
            tarDot.type = Dot.DotType.PEN_UP;
            nextDot.type = Dot.DotType.PEN_DOWN;
        }

        if ((ang2 < 90) || (ang1 < 90)) {
            // A sharp bend before a jump ten times the previous gap, ending on an almost zero last
            // gap, splits the stroke the same way.
            if ((d3 > 10 * d2) && (d4 < 0.01)) {
                tarDot.type = Dot.DotType.PEN_UP;
                nextDot.type = Dot.DotType.PEN_DOWN;
            }
        }


        if (d2 < DISTANCE) {  // small area of dots at the end
            if (d3 < DISTANCE) {

                // With mindis 0.5 these need d2 and d3 over 0.1.
                if ((d2 > 0.2 * mindis) && (d3 > 0.2 * mindis) && (d3 > (0.2 * mindis))) {
                    if (ang2 < 150) {
                        if ((angle(ppreDot, preDot, nextDot) > 120) || (angle(preDot, nextDot, nnextDot) > 120)) {
                            if ((ang1 < 150) || (ang3 < 150)) {
                                if (ang3 > 90) {
                                    // A bent tarDot with straight skip-one angles and ang3 over 90
                                    // is snapped onto preDot.
                                    tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                }
                            }
                        }
                    }

                    // All three end gaps short: each angle band of ang2 snaps tarDot, and each
                    // band of ang3 snaps nextDot onto tarDot. Several tests can fire in turn, each
                    // seeing the moves made before it.
                    if (d4 < DISTANCE) {
                        if ((d2 > 0.2 * mindis) && (d3 > (0.2 * mindis)) && (d3 > (0.2 * mindis))) {
                            if (ang3 > 90) {
                                if ((ang2 > 120) && (ang2 < 135)) {
                                    if ((angle(ppreDot, preDot, nextDot) > 150) && (angle(ppreDot, preDot, nnextDot) > 150) && (angle(ppreDot, nextDot, nnextDot) > 150) && (angle(preDot, nextDot, nnextDot) > 150)) {
                                        tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                    }
                                }
                                if ((ang2 > 90) && (ang2 < 120)) {
                                    if (((angle(ppreDot, preDot, nextDot) > 150) && (angle(ppreDot, preDot, nnextDot) > 150)) || (((angle(ppreDot, nextDot, nnextDot) > 150) && (angle(preDot, nextDot, nnextDot) > 150)))) {
                                        tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                    }
                                }
                                if ((ang2 > 30) && (ang2 < 90)) {
                                    if (((angle(ppreDot, preDot, nextDot) > 150) && (angle(ppreDot, preDot, nnextDot) > 150)) || (((angle(ppreDot, nextDot, nnextDot) > 150) && (angle(preDot, nextDot, nnextDot) > 150)))) {
                                        tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                    }
                                }
                                if (ang2 < 30) {
                                    if (((angle(ppreDot, preDot, nextDot) > 150) || (angle(ppreDot, preDot, nnextDot) > 150) || (angle(ppreDot, nextDot, nnextDot) > 150) || (angle(preDot, nextDot, nnextDot) > 150))) {
                                        tarDot = lastDotMod(ppreDot, preDot, tarDot);
                                    }
                                }
                            }
                            if ((ang3 > 120) && (ang3 < 135)) {
                                if ((ang2 < 150) && (ang1 > 150)) {
                                    if ((angle(ppreDot, preDot, nnextDot) > 150) && (angle(preDot, tarDot, nnextDot) > 150) && (angle(ppreDot, tarDot, nnextDot) > 150)) {
                                        // nextDot is placed beside tarDot, which may already have
                                        // moved above.
                                        nextDot = lastDotMod(preDot, tarDot, nextDot);
                                    }
                                }
                            }
                            if ((ang3 > 90) && (ang3 < 120)) {
                                if (ang2 < 150) {
                                    if ((angle(preDot, tarDot, nnextDot) > 150) || (angle(ppreDot, tarDot, nnextDot) > 150) || (angle(preDot, nnextDot, tarDot) > 150) || (angle(nnextDot, preDot, tarDot) > 150) || (angle(tarDot, preDot, nnextDot) > 150) || (angle(tarDot, nnextDot, preDot) > 150)) {
                                        nextDot = lastDotMod(preDot, tarDot, nextDot);
                                    }
                                }
                            }

                            if ((ang3 > 30) && (ang3 < 90)) {
                                if (ang2 < 150) {
                                    if ((angle(ppreDot, preDot, tarDot) > 120) || (angle(ppreDot, tarDot, nnextDot) > 150) || (angle(preDot, nnextDot, tarDot) > 150) || (angle(nnextDot, preDot, tarDot) > 150) || (angle(tarDot, preDot, nnextDot) > 150) || (angle(tarDot, nnextDot, preDot) > 150)) {
                                        nextDot = lastDotMod(preDot, tarDot, nextDot);
                                    }
                                }
                            }
                            if ((ang3 < 30) && (dis(tarDot, nnextDot) < 1) && ang2 < 150) {
                                nextDot = lastDotMod(preDot, tarDot, nextDot);

                            }
                            // A last gap more than ten times d3 with a moderate bend pulls the
                            // pen-up dot onto nextDot.
                            if ((d4 > 10 * d3) && (ang3 < 150) && (ang3 > 120)) {
                                nnextDot = lastDotMod(tarDot, nextDot, nnextDot);
                            }

                            if ((d3 > 3 * d2) && (angle(tarDot, nextDot, nnextDot) < 120) && (angle(preDot, tarDot, nextDot) > 150) && ((angle(ppreDot, preDot, nextDot) > 150) || (angle(ppreDot, tarDot, nextDot) > 150))
                            ) {
                                nnextDot = lastDotMod(tarDot, nextDot, nnextDot);

                            }
                        }
                    }
                }
                if (d4 > DISTANCE) {
                    // && binds tighter than ||, so this fires for a long jump with ang2 over 120,
                    // or d4 over 30 times d3, or tiny gaps followed by d4 over 8 with a bend, or
                    // d4 over 20 after a short d3 with a bend.
                    if (((d4 > 20 * d3) || ((ang3 < 150) && (d4 > 5 * d3))) && (ang2 > 120)
                            || (d4 > 30 * d3)
                            || ((d1 < 1) && (d2 < 1) && (d3 < 1) && (d4 > 8) && (ang3 < 140))
                            || ((d4 > 20) && (d3 < 2) && (ang3 < 120))
                            ) {   // d4 modify and approaching the end
                        nnextDot = lastDotMod(tarDot, nextDot, nnextDot);
                    }
                }

            } else {
                if (d4 < DISTANCE) {
                    if (ang1 < 150) {
                        // preDot is not part of this call's output; only the preDot object itself
                        // gets the pen-up type and zero force.
                        preDot.force = 0;
                        preDot.type = Dot.DotType.PEN_UP;

                    }
                } else {
                    if (ang3 < 120) {
                        if ((angle(preDot, tarDot, nnextDot) > 120) || (angle(nnextDot, preDot, tarDot) > 120) || (angle(preDot, nnextDot, tarDot) > 120)) {
                            // If the wider triangle around tarDot is straight enough, nextDot
                            // moves to the midpoint of tarDot and nnextDot.
                            nextDot = middleDotMod(tarDot, nextDot, nnextDot);
                        }
                    }
                    if (ang3 < 150 && (ang3 > 80)) {
                        nnextDot = lastDotMod(tarDot, nextDot, nnextDot);
                    }
                    // A near reversal at nextDot pulls nextDot back onto tarDot.
                    if (ang3 < 30) {
                        nextDot = lastDotMod(preDot, tarDot, nextDot);
                    }

                }
            }
        } else {
            if (d3 < DISTANCE) {
                if (ang1 < 150) {
                    // A long d2 with a bent start ends a stroke at preDot and restarts it at
                    // tarDot as a pen-down.
                    preDot.force = 0;
                    preDot.type = Dot.DotType.PEN_UP;
                    tarDot.type = Dot.DotType.PEN_DOWN;
                }


                if (d4 < DISTANCE) {
                    if (ang3 < 120) {
                        nextDot = lastDotMod(preDot, tarDot, nextDot);  // wiping off tail
                    }
                } else {
                    // A long last gap after a short d3 always pulls the pen-up dot onto nextDot.
                    nnextDot = lastDotMod(tarDot, nextDot, nnextDot);
                }
            } else {
                if (d4 < DISTANCE) {
                    if (ang2 < 80) {
                        // middleDotMod here takes preDot and nnextDot as neighbours, so tarDot
                        // moves to their midpoint, not to the midpoint of preDot and nextDot.
                        tarDot = middleDotMod(preDot, tarDot, nnextDot);
                    }
                } else {
                    if (ang2 < 80) {
                        tarDot = middleDotMod(preDot, tarDot, nnextDot);
                    }
                    // This test uses the current positions, so it sees tarDot if it was just
                    // moved.
                    if (angle(preDot, nextDot, nnextDot) < 150) {
                        nnextDot = lastDotMod(tarDot, nextDot, nnextDot);
                    }


                }
            }
        }


        // replace the last three dots with the modified ones
        List<Dot> tmpList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tmpList.add(srcDots.get((count - 3) + i));
        }
        // The three objects are then appended again in order, so emitted dots and buffer agree.
        srcDots.removeAll(tmpList);


        srcDots.add(tarDot);
        srcDots.add(nextDot);
        srcDots.add(nnextDot);

        // Emitted in stroke order, ending with the pen-up dot.
        effectDots.add(tarDot);
        effectDots.add(nextDot);
        effectDots.add(nnextDot);
        return effectDots;
    }

    /**
     * Returns the x coordinate where the line through p1 and p2 meets the line through q1 and q2.
     * Example: p1 (0,0), p2 (1,1), q1 (0,2), q2 (2,0) give xpart1 = -4 and xpart2 = -4, so x = 1.
     */
    private float computeCrossingDotX(Dot p1, Dot p2, Dot q1, Dot q2) {
        float x1, x2, x3, x4, y1, y2, y3, y4;
        x1 = p1.x + (float) p1.fx / 128;
        y1 = p1.y + (float) p1.fy / 128;
        x2 = p2.x + (float) p2.fx / 128;
        y2 = p2.y + (float) p2.fy / 128;
        x3 = q1.x + (float) q1.fx / 128;
        y3 = q1.y + (float) q1.fy / 128;
        x4 = q2.x + (float) q2.fx / 128;
        y4 = q2.y + (float) q2.fy / 128;
        // 计算公式
        float xpart1 = (x2 - x1) * (x3 - x4) * (y3 - y1) - x3 * (x2 - x1) * (y3 - y4) + x1 * (y2 - y1) * (x3 - x4);
        // Zero when the two lines are parallel; float division then yields infinity or NaN instead
        // of throwing, and the callers' (int) casts turn NaN into 0 and infinity into
        // Integer.MAX_VALUE.
        float xpart2 = (y2 - y1) * (x3 - x4) - (x2 - x1) * (y3 - y4);
        float xx = xpart1 / xpart2;

        return xx;
    }

    /**
     * Mirror of computeCrossingDotX with the roles of x and y swapped; the same example gives
     * ypart1 = 4 and ypart2 = 4, so y = 1. Its denominator is the negative of the x one, so it is
     * zero for the same parallel lines.
     */
    private float computeCrossingDotY(Dot p1, Dot p2, Dot q1, Dot q2) {
        float x1, x2, x3, x4, y1, y2, y3, y4;
        x1 = p1.x + (float) p1.fx / 128;
        y1 = p1.y + (float) p1.fy / 128;
        x2 = p2.x + (float) p2.fx / 128;
        y2 = p2.y + (float) p2.fy / 128;
        x3 = q1.x + (float) q1.fx / 128;
        y3 = q1.y + (float) q1.fy / 128;
        x4 = q2.x + (float) q2.fx / 128;
        y4 = q2.y + (float) q2.fy / 128;
        // 计算公式
        float ypart1 = (y2 - y1) * (y3 - y4) * (x3 - x1) - y3 * (y2 - y1) * (x3 - x4) + y1 * (x2 - x1) * (y3 - y4);
        float ypart2 = (x2 - x1) * (y3 - y4) - (y2 - y1) * (x3 - x4);
        float yy = ypart1 / ypart2;
        return yy;


    }

    /**
     * Euclidean distance between the full positions.
     */
    private float dis(Dot p1, Dot p2) {
        float d = 0;

        // Each coordinate is the integer field plus its fraction in 1/128 steps; e.g. x = 12, fx =
        // 64 is 12.5.
        float p1_x = p1.x + (float) p1.fx / 128;
        float p1_y = p1.y + (float) p1.fy / 128;
        float p2_x = p2.x + (float) p2.fx / 128;
        float p2_y = p2.y + (float) p2.fy / 128;

        d = (float) Math.sqrt(Math.pow((p1_x - p2_x), 2.0) + Math.pow((p1_y - p2_y), 2.0));

        return d;
    }

    // angle at p2 in degrees, by the law of cosines
    private float angle(Dot p1, Dot p2, Dot p3) {
        // The result is NaN when p1 or p3 coincides with p2, because the division by zero feeds
        // acos; every comparison with NaN is false, so no rule that depends on that angle fires.
        float ang = 0;

        float p1_x = p1.x + (float) p1.fx / 128;
        float p1_y = p1.y + (float) p1.fy / 128;
        float p2_x = p2.x + (float) p2.fx / 128;
        float p2_y = p2.y + (float) p2.fy / 128;
        float p3_x = p3.x + (float) p3.fx / 128;
        float p3_y = p3.y + (float) p3.fy / 128;

        float dis12 = dis(p1, p2);
        float dis13 = dis(p1, p3);
        float dis23 = dis(p2, p3);

        // Rounding can push COSB slightly past 1 or -1 for collinear dots, and Math.acos then also
        // returns NaN.
        float COSB = (dis12 * dis12 + dis23 * dis23 - dis13 * dis13) / (2 * dis12 * dis23);
        // Dividing by 3.1415 instead of Math.PI makes results slightly larger: a straight line
        // reads about 180.005 and a right angle about 90.003.
        ang = (float) Math.acos(COSB) * 180 / (float) 3.1415;

        return ang;

    }

    /**
     * Slope of the segment p1 to p2, dy over dx.
     */
    private float slope(Dot p1, Dot p2) {
        float slo = 0;
        float p1_x = p1.x + (float) p1.fx / 128;
        float p1_y = p1.y + (float) p1.fy / 128;
        float p2_x = p2.x + (float) p2.fx / 128;
        float p2_y = p2.y + (float) p2.fy / 128;

        // Adding 0.001 to dx keeps a vertical segment from dividing by zero; the slope is then
        // very large.
        slo = (p1_y - p2_y) / (p1_x - p2_x + (float) 0.001);

        return slo;
    }

    /**
     * Moves p2 to the midpoint of p1 and p3, changing p2 in place, and returns it.
     */
    private Dot middleDotMod(Dot p1, Dot p2, Dot p3) {
        float p1_x = p1.x + (float) p1.fx / 128;
        float p1_y = p1.y + (float) p1.fy / 128;
        float p3_x = p3.x + (float) p3.fx / 128;
        float p3_y = p3.y + (float) p3.fy / 128;

        // middle dot
        float p2_x = (p1_x + p3_x) / 2;
        float p2_y = (p1_y + p3_y) / 2;

        // Stored as integer part plus 1/128 steps, rounded toward zero. Example: p1 at 10 and p3
        // at 11 give 10.5, stored as x = 10, fx = 64.
        p2.x = (int) p2_x;
        p2.fx = (int) ((p2_x - p2.x) * 128);
        p2.y = (int) p2_y;
        p2.fy = (int) ((p2_y - p2.y) * 128);

        return p2;
    }

    // moves p3 just next to p2
    private Dot lastDotMod(Dot p1, Dot p2, Dot p3) {
        // p3 changes in place and is returned. The 0.01 offset is rounded to 1/128 steps: p2 at
        // 10.0 gives p3 at x = 10, fx = 1, about 10.0078.
        float xx = (p2.x + (float) p2.fx / 128) + (float) 0.01;
        float yy = (p2.y + (float) p2.fy / 128) + (float) 0.01;

        p3.x = (int) xx;
        p3.fx = (int) ((xx - p3.x) * 128);
        p3.y = (int) yy;
        p3.fy = (int) ((yy - p3.y) * 128);

        return p3;
    }

    // moves p1 just next to p2
    private Dot firstDotMod(Dot p1, Dot p2, Dot p3) {
        // p1 changes in place and is returned. Example: p2 at 10.0 gives 9.99, stored as x = 9, fx
        // = 126, about 9.984; p2 at 0 gives -0.01, stored as x = 0, fx = -1.
        float xx = (p2.x + (float) p2.fx / 128) - (float) 0.01;
        float yy = (p2.y + (float) p2.fy / 128) - (float) 0.01;

        p1.x = (int) xx;
        p1.fx = (int) ((xx - p1.x) * 128);
        p1.y = (int) yy;
        p1.fy = (int) ((yy - p1.y) * 128);

        return p1;
    }

}
