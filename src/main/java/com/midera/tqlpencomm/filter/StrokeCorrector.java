/*
 * Filters a live stream of Dots to drop stray "fly" points. Each dot passes through correct_point,
 * which appends it to the current stroke in cache_strokes and to a short window of pending points
 * in cache_points. It then applies the geometric rules in detect_fly_point and returns whichever
 * dots are released, cloned by postProcess. Normal output lags up to two dots behind input, and a
 * pen-up flushes the window. Distance thresholds scale with max_limit_dist, ten times the mean
 * point spacing of recent strokes, which is recomputed at pen-downs; all state lives in the
 * instance, so one instance serves one ordered stream.
 */
package com.midera.tqlpencomm.filter;

import android.util.Log;

import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.util.BLELogUtil;

import java.util.ArrayList;
import java.util.List;

public class StrokeCorrector {
    public static final String version = "StrokeCorrector v0.6 2017/09/01 12:08";

    private String TAG = "ocr";
    private static final Dot.DotType ActionDown = Dot.DotType.PEN_DOWN;
    private static final Dot.DotType ActionMove = Dot.DotType.PEN_MOVE;
    private static final Dot.DotType ActionUp = Dot.DotType.PEN_UP;
    /**
     * Window size: detection runs only once three pending points are buffered.
     */
    private static final int cache_points_num = 3;
    /**
     * Stroke count needed before the spacing average is recomputed at a pen-down.
     */
    private static final int reference_strokes_num = 3;
    /**
     * 40 degrees in radians, about 0.698; a turn in direction larger than this counts as abnormal.
     */
    private static final double max_limit_angle = 40.0 * Math.PI / 180.0;
    private static final double times_dist = 10.0;

    private int call_times = 0;
    private int in_points = 0;
    private int out_points = 0;

    private double avg_point_dist = 5.0;
    /**
     * Starts at 10 * 5 = 50 and is reassigned together with avg_point_dist in correct_point.
     */
    private double max_limit_dist = times_dist * avg_point_dist;

    private List<Dot> cache_points = new ArrayList<>();
    private List<List<Dot>> cache_strokes = new ArrayList<>();

    /**
     * Goes through the full constructor, so ab_x and ab_y are recomputed from x/fx and y/fy, and
     * color falls back to the field default of black instead of copying src.color.
     */
    private static Dot cloneDot(Dot src) {
        return new Dot(src.Counter, src.SectionID, src.OwnerID, src.BookID, src.PageID, src.timelong, src.x, src.y, src.fx, src.fy, src.force, src.angle,
                src.type);
    }

    // clear temporary cache
    public void clearCache() {
        // Only the buffers are emptied; the learned avg_point_dist and max_limit_dist and the
        // counters keep their values.
        cache_points.clear();
        cache_strokes.clear();
    }

    /**
     * Mutates the caller's Dot in place, so its absolute coordinates are refreshed even if it was
     * built without them.
     */
    private Dot preProcess(Dot src) {
        in_points++;
        src.ab_x = Dot.toAbsolute(src.x, src.fx);
        src.ab_y = Dot.toAbsolute(src.y, src.fy);
        return src;
    }

    /**
     * Callers receive copies, so changes they make cannot reach dots still referenced by
     * cache_strokes. Every 100th call logs the input and output totals.
     */
    private List<Dot> postProcess(List<Dot> list) {
        List<Dot> clone = new ArrayList<>();
        for (Dot item : list) {
            clone.add(cloneDot(item));
        }

        out_points += list.size();
        call_times++;
        if (call_times % 100 == 0) {
            BLELogUtil.i(TAG, "detect_fly_point, in_points:" + in_points + ", out_points:" + out_points);
        }
        return clone;
    }

    // 两点之间的距离
    private static double dist_of_points(Dot lhs, Dot rhs) {
        double dx = lhs.ab_x - rhs.ab_x;
        double dy = lhs.ab_y - rhs.ab_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // 获取两点连线的夹角的弧度值
    private static double angle_of_points(Dot lhs, Dot rhs) {
        double dx = lhs.ab_x - rhs.ab_x;
        double dy = lhs.ab_y - rhs.ab_y;
        return Math.atan2(dy, dx);
    }

    /**
     * atan2 returns values in (-pi, pi]; adding 2*pi to negatives maps them into [0, 2*pi), e.g.
     * -pi/2 becomes 3*pi/2.
     */
    private static double normalize_angle(double angle) {
        if (angle < 0.0) {
            angle += Math.PI * 2.0;
        }
        return angle;
    }

    // 两个角度（弧度值）之差是否超过阈值
    private static boolean is_invalidate_angle(double lhs, double rhs, double threshold) {
        // Strictly greater, so a difference equal to the threshold passes. The difference is taken
        // the short way round, so directions on both sides of 0 compare as close.
        double diff = Math.abs(lhs - rhs);
        return (Math.min(diff, Math.PI * 2.0 - diff) > threshold);
    }

    // 计算给定笔画中相邻点的平均距离
    private static double average_sample_dist(List<List<Dot>> strokes) {
        // Mean length of consecutive segments across all given strokes; single-point strokes add
        // nothing, and with no segments it returns 0, which the caller clamps up to 5.
        double total_dist = 0.0;
        int total_line = 0;
        for (int i = 0; i < strokes.size(); i++) {
            List<Dot> stroke = strokes.get(i);
            for (int j = 1; j < stroke.size(); j++) {
                Dot prev_point = stroke.get(j - 1);
                Dot cur_point = stroke.get(j);
                double dist = dist_of_points(prev_point, cur_point);
                total_dist += dist;
                total_line++;
            }
        }
        return total_line > 0 ? total_dist / total_line : 0.0;
    }

    // 返回三个点中异常点的下标，无异常点返回 -1
    private int detect_fly_point(Dot point_0, Dot point_1, Dot point_2) {
        double dist_01 = dist_of_points(point_0, point_1);
        double dist_02 = dist_of_points(point_0, point_2);
        double dist_12 = dist_of_points(point_1, point_2);

        double angle_01 = normalize_angle(angle_of_points(point_0, point_1));
        double angle_02 = normalize_angle(angle_of_points(point_0, point_2));
        double angle_12 = normalize_angle(angle_of_points(point_1, point_2));

        BLELogUtil.i("Te","detect_fly_point [value] dist_01:" + dist_01 + ", dist_02:" + dist_02 + ", dist_12:" + dist_12);
        BLELogUtil.i("Te","detect_fly_point [value] angle_01:" + angle_01 + ", angle_02:" + angle_02 + ", angle_12:" + angle_12);

        // With max_limit_dist at 50, these are 25, 200 and 400 respectively.
        double near_dist = max_limit_dist / 2.0;
        double longlong_dist = max_limit_dist * 4.0;
        double very_longlong_dist = max_limit_dist * 2.0 * 4.0;

        BLELogUtil.i("TEST","detect_fly_point [value] max_limit_dist:" + max_limit_dist + ", near_dist:" + near_dist + ", longlong_dist:" + longlong_dist
                + ", very_longlong_dist:" + very_longlong_dist);


        //用于过滤最开始存入的两个down点
        if (point_0.type == ActionDown &&
                is_invalidate_angle(angle_01, angle_12, max_limit_angle) &&
                (dist_01 > max_limit_dist && dist_12 < near_dist && dist_02 > max_limit_dist
                        || dist_01 > longlong_dist && dist_12 < max_limit_dist && dist_02 > longlong_dist)) {

            BLELogUtil.i("TEST3", "1111111111");
            BLELogUtil.i("TEST2", "detect_fly_point [0], (" + point_0.ab_x + "," + point_0.ab_y + ")," + "(" + point_1.ab_x + "," + point_1.ab_y + "),("
                    + point_2.ab_x + "," + point_2.ab_y + ")");
            return 0;
        }

        // 落笔点后的距离异常时只记录日志
        if (point_0.type == ActionDown && dist_01 < 4.0 && dist_12 > 4.0 && dist_02 > 10.0
                || (point_0.type == ActionDown && dist_12 > max_limit_dist && dist_02 > max_limit_dist)){
            BLELogUtil.i("TEST3", "22222222222");
            BLELogUtil.i("TEST2", "detect_fly_point [0]111111, (" + point_0.ab_x + "," + point_0.ab_y +")," + "(" + point_1.ab_x + "," + point_1.ab_y + "),("
                    + point_2.ab_x + ","+ point_2.ab_y + ")");
            BLELogUtil.i("TEST2", "detect_fly_point [2]111122, (" + dist_01 + ")," + "(" + dist_12 + ")," + "("
                    + dist_02 + ")" + point_2.Counter);
        }

        // 中间点离前后两点都很远
        if (point_1.type == ActionMove &&
                is_invalidate_angle(angle_01, angle_12, max_limit_angle) &&
                dist_01 > max_limit_dist && dist_12 > max_limit_dist && dist_02 < near_dist
                || dist_01 > longlong_dist && dist_12 > longlong_dist && dist_02 < max_limit_dist) {
            // && binds tighter than ||, so only the first alternative needs point_1 to be a move
            // and the direction to turn. The long-distance alternative matches on distance alone.
            Log.i("TEST3", "3333333333");

            Log.i("TEST2",
                    "detect_fly_point [1], (" + point_0.ab_x + "," + point_0.ab_y + ")," + "(" + point_1.ab_x + "," + point_1.ab_y + "),("
                            + point_2.ab_x + "," + point_2.ab_y + ")");
            // E.g. with max_limit_dist 50: dist_01=300, dist_12=300, dist_02=20 matches the long
            // alternative, so the middle point is dropped whatever the dot types.
            return 1;
        }

        // The head point lies very far from the other two, which are close together: it is the one
        // dropped, whatever the directions.
        if (dist_01 > very_longlong_dist && dist_02 > very_longlong_dist && dist_12 < near_dist) {
            return 0;
        }


        // 第三点离第一点过远时只记录日志
        if (point_2.type == ActionMove && dist_02 > max_limit_dist
                && cache_strokes.size() >= reference_strokes_num) {
            Log.i("TEST3", "5555555555");

            Log.i("TEST2", "detect_fly_point [2]111111, (" + point_0.ab_x + "," + point_0.ab_y +")," + "(" + point_1.ab_x + "," + point_1.ab_y + "),("
                    + point_2.ab_x + ","+ point_2.ab_y + ")");
        }

        // Reached only if no earlier rule returned: a move point more than max_limit_dist from the
        // pen-down head is dropped, e.g. 60 away when the limit is 50.
        if (point_0.type == ActionDown && point_2.type == ActionMove && dist_02 > max_limit_dist) {
            Log.i("TEST3", "6666666666");

            Log.i("TEST2", " new ==========detect_fly_point [2]111111, (" + point_0.ab_x + "," + point_0.ab_y +")," + "(" + point_1.ab_x + "," + point_1.ab_y + "),("
                    + point_2.ab_x + ","+ point_2.ab_y + ")");

            return 2;
        }

        if (point_2.type == ActionUp && dist_01 < 4.0 && dist_12 > 4.0 && dist_02 > 10.0) {

            Log.i("TEST3", "77777777777");

            Log.i("TEST2", "detect_fly_point [2]111111, (" + point_0.ab_x + "," + point_0.ab_y +")," + "(" + point_1.ab_x + "," + point_1.ab_y + "),("
                    + point_2.ab_x + ","+ point_2.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist_01 + ")," + "(" + dist_12 + ")," + "("
                    + dist_02 + ")" + point_2.Counter   );

        }

        // 三个点在同一笔中, 并且第一个点离其他点很远
        if (point_0.type == ActionMove &&
                is_invalidate_angle(angle_01, angle_12, max_limit_angle) &&
                dist_01 > max_limit_dist && dist_12 < near_dist && dist_02 > max_limit_dist) {

            Log.i("TEST3", "88888888888");

            Log.i("TEST2", "find three points all over is pen_move------(" + "dist_01 = " + dist_01 + ") > 50, (dist_12 = " + dist_12
                    + ") >25, (dist_02 = " + dist_02 + ") > 50");
            return 0;
        }

        // -1 means no rule matched, and correct_point then releases the oldest buffered point.
        return -1;
    }

    public List<Dot> correct_point(Dot point) {

        // Computing absolute coordinates first matters because every distance below uses ab_x and
        // ab_y.
        point = preProcess(point);

        Log.i(TAG, "correct_point,max_limit_dist:" + max_limit_dist + ", ab_x:" + point.ab_x + ", ab_y:" + point.ab_y);

        List<Dot> result = new ArrayList<>();

        if (point.type == ActionDown) {
            //抬笔后落笔加入补点
            if (cache_points.size() > 0) {

                Dot tail_dot = cache_points.get(cache_points.size() - 1);
                if (tail_dot.type != Dot.DotType.PEN_UP) {

                    Log.i("TEST", "add pen_up-------------");

                    Dot add_up_dot = cloneDot(tail_dot);
                    add_up_dot.type = Dot.DotType.PEN_UP;

                    Log.i("TEST", "增加一个PenUP，并且flush111---Counter = " + add_up_dot.Counter +"----force = " + add_up_dot.force);

                    cache_points.add(add_up_dot);


                    cache_strokes.get(cache_strokes.size() - 1).add(add_up_dot);

                    // return surplus point
                    result.addAll(cache_points);
                    cache_points.clear();

                    List<Dot> cache_stroke = new ArrayList<>();
                    cache_stroke.add(point);
                    cache_strokes.add(cache_stroke);

                    Log.i("TEST", "增加一个PenUP，并且flush222------Counter = " + point.Counter + "---force = " + point.force);

                    cache_points.add(point);
                    // return surplus point
                    return postProcess(result);

                }
            }

            // calc avg point dist
            if (cache_strokes.size() >= reference_strokes_num) {

                Log.i("TEST", "密集点阵-------------");

                avg_point_dist = average_sample_dist(cache_strokes);
                avg_point_dist = Math.max(5.0, avg_point_dist);

                max_limit_dist = times_dist * avg_point_dist;

                // remove useless strokes
                cache_strokes.remove(0);
            }

            // add value
            List<Dot> cache_stroke = new ArrayList<>();
            cache_stroke.add(point);
            cache_strokes.add(cache_stroke);

        } else {
            // A move or up with no stroke yet still gets a stroke list, so the later removals by
            // last-stroke index have something to act on.
            if (cache_strokes.isEmpty()) {

                Log.i("TEST", "cache_strokes.isEmpty()-------------");

                List<Dot> cache_stroke = new ArrayList<>();
                cache_stroke.add(point);
                cache_strokes.add(cache_stroke);
            } else {

                Log.i("TEST", "cache_strokes.!!!isEmpty()-------------");

                cache_strokes.get(cache_strokes.size() - 1).add(point);
            }
        }

        // add cache
        Log.i("TEST", "normal add point---Counter = " + point.Counter +"----force = " + point.force);

        cache_points.add(point);

        // A pen-up with nothing before it in the window is discarded from both caches, and an
        // empty list is returned.
        if (cache_points.size() == 1) {
            Dot head_point = cache_points.get(0);
            if (head_point.type == ActionUp) {
                // rm pen_up point when the 1st point is up-point
                Log.i("TEST", "detect_fly_point [rm 1], (head_point.Conuter = " + head_point.Counter + "----" + head_point.ab_x + "," + head_point.ab_y + ")");
                cache_points.clear();
                if (!cache_strokes.isEmpty()) {
                    List<Dot> last_stroke = cache_strokes.get(cache_strokes.size() - 1);
                    last_stroke.remove(last_stroke.size() - 1);
                }
                return postProcess(result);
            }
        }

        // A down followed directly by an up farther apart than the limit (e.g. 60 apart with limit
        // 50) is treated as noise, and the whole stroke is discarded.
        if (cache_points.size() == 2) {
            Dot head_point = cache_points.get(0);
            Dot tail_point = cache_points.get(1);
            if (head_point.type == ActionDown && tail_point.type == ActionUp) {
                double dist = dist_of_points(head_point, tail_point);
                if (dist > max_limit_dist) {
                    // rm up+down points when the 1st point is down-point
                    // && the 2nd point is up-point
                    cache_points.clear();
                    cache_strokes.remove(cache_strokes.size() - 1); //还要删除，否则后面点阵紊乱
                    Log.i("TEST", "detect_fly_point [rm 2], (head_point.Conuter = " + head_point.Counter + "----" + head_point.ab_x + "," + head_point.ab_y
                            + ")" + ",(" + tail_point.ab_x + "," + tail_point.ab_y + ")");

                    return postProcess(result);
                }
            }
        }

        if (cache_points.size() == cache_points_num) {
            // detect a fly point
            Dot head_point = cache_points.get(0);
            Dot mid_point = cache_points.get(1);
            Dot tail_point = cache_points.get(2);

            int idx = detect_fly_point(head_point, mid_point, tail_point);
            if (idx != -1) {

                // A down-move-up stroke with any fly point is dropped entirely rather than
                // repaired.
                if (head_point.type == ActionDown && mid_point.type == ActionMove && tail_point.type == ActionUp) {
                    // rm error point
                    cache_points.clear();
                    cache_strokes.remove(cache_strokes.size() - 1); //还要删除，否则后面点阵紊乱
                    Log.i("TEST", "detect_fly_point [rm 3], (head_point.Conuter = " + head_point.Counter + "----" + head_point.ab_x + "," + head_point.ab_y
                            + ")" + ",(" + mid_point.ab_x + "," + mid_point.ab_y + ")" + ",(" + tail_point.ab_x + "," + tail_point.ab_y + ")");
                    return postProcess(result);
                }
                if (cache_points.get(idx).type == ActionDown && idx < 3) {
                    Log.i("TEST", "如果删除的是Down点，则置下一个点作为Down点---" + cache_points.get(idx + 1));
                    // The stroke loses its start, so the next point becomes its pen-down.
                    cache_points.get(idx + 1).type = ActionDown;
                } else if (cache_points.get(idx).type == ActionUp && idx > 1) {
                    Log.i("TEST", "如果删除的是Up点，则置上一个点作为Up点---" + cache_points.get(idx - 1));
                    // The stroke loses its end, so the previous point becomes the pen-up, with
                    // force reset to 0.
                    cache_points.get(idx - 1).type = ActionUp;
                    cache_points.get(idx - 1).force = 0;
                }

                List<Dot> last_stroke = cache_strokes.get(cache_strokes.size() - 1);

                // The stroke list ends with the same three dots as the window, so window index idx
                // sits at size-(3-idx): idx 0 maps to size-3 and idx 2 maps to size-1.
                last_stroke.remove(last_stroke.size() - (3 - idx));
                // Two points remain buffered, so detection runs again on the next input dot.
                cache_points.remove(idx);
            }

            // With nothing removed, only the oldest point is released, keeping two for the next
            // comparison. After a removal on a non-up point, control reaches the final return and
            // nothing is emitted for this call.
            if (idx == -1 && point.type != ActionUp) {
                // remove surplus 0 to ((n-2)) points
                // keep the last (n-1) points
                if (cache_points.size() > 0) {
                    result.add(cache_points.get(0));
                }
                Log.i("TEST", "无异常点且非强制刷新，则缓存最前点作为输出---" + result + "---result.size = " + result.size());
                cache_points.remove(0);
                return postProcess(result);
            }

        }
        // A pen-up ends the stroke, so every remaining buffered point is released, including any
        // point just repaired above.
        if (point.type == ActionUp) {
            // flush all left points
            result.addAll(cache_points);
            Log.i("TEST", "强制刷新缓存---" + result + "---result.size = " + result.size());
            cache_points.clear();
            return postProcess(result);
        }

        // The dot stays buffered; the empty result still goes through postProcess so the call
        // counter advances.
        return postProcess(result);
    }

}
