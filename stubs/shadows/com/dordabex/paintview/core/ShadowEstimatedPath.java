/*
 * Stand-in for the native library estimatedPathLib, which is not in the project: a Robolectric
 * shadow of com.dordabex.paintview.core.estimatedPath that answers, in Java, the natives the app
 * calls. It keeps the touch history sent by the touch natives, predicts the next point by
 * extrapolating the last two points, labels a trajectory as a line, a closed shape (rectangle,
 * triangle, polygon or ellipse) or a curve, answers a scribble with an eraser gesture over the area
 * it covers, and outlines points with the convex hull of their pen discs. The other natives keep
 * Robolectric's default answers.
 */
package com.dordabex.paintview.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = estimatedPath.class, isInAndroidSdk = false)
public class ShadowEstimatedPath {

    /** x, y and time of each touch of the current stroke. */
    private static final List<double[]> history = new ArrayList<>();
    /** How far ahead, in the touch time unit, a prediction looks. */
    private static long estimatedTime = 16;
    /** Traces whose touches span a shorter path, in the touch unit, are no shape. */
    private static double limitLength = 0;
    /** Outline vertices answered so far, as the caller reads them back. */
    private static final Set<List<Float>> outlineVertices = ConcurrentHashMap.newKeySet();

    @Resetter
    public static void reset() {
        history.clear();
        estimatedTime = 16;
        limitLength = 0;
        outlineVertices.clear();
    }

    @Implementation
    public static void setNativeLimitLength(float length) {
        limitLength = length;
    }

    @Implementation
    public static void setNativeEstimatedTime(long time) {
        estimatedTime = time;
    }

    @Implementation
    public static void setNativeEstimateTouchDownPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, float scaleX, float scaleY) {
        history.clear();
        history.add(new double[]{x, y, time});
    }

    @Implementation
    public static void setNativeEstimateTouchDownPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size) {
        history.clear();
        history.add(new double[]{x, y, time});
    }

    @Implementation
    public static void setNativeEstimateTouchMovePoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, float scaleX, float scaleY, int action) {
        history.add(new double[]{x, y, time});
    }

    @Implementation
    public static void setNativeEstimateTouchMovePoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, int action) {
        history.add(new double[]{x, y, time});
    }

    @Implementation
    public static void setNativeEstimateTouchUpPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, float scaleX, float scaleY) {
        history.add(new double[]{x, y, time});
    }

    @Implementation
    public static void setNativeEstimateTouchUpPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size) {
        history.add(new double[]{x, y, time});
    }

    /**
     * Extrapolates the velocity of the last two touches over estimatedTime, scaled by factor and
     * limited to maxLength when that is positive. Returns 0 when there is no velocity to use.
     */
    @Implementation
    public static int getNativeEstimatedPoint(double[] resultPoint, double[] acoe, double factor, double maxLength) {
        int n = history.size();
        if (n < 2) {
            return 0;
        }
        double[] last = history.get(n - 1);
        double[] prev = history.get(n - 2);
        double dt = last[2] - prev[2];
        if (dt <= 0) {
            return 0;
        }
        double vx = (last[0] - prev[0]) / dt;
        double vy = (last[1] - prev[1]) / dt;
        double dx = vx * estimatedTime * factor;
        double dy = vy * estimatedTime * factor;
        double length = Math.hypot(dx, dy);
        if (maxLength > 0 && length > maxLength) {
            dx = dx * maxLength / length;
            dy = dy * maxLength / length;
        }
        resultPoint[0] = last[0] + dx;
        resultPoint[1] = last[1] + dy;
        resultPoint[2] = last[2] + estimatedTime;
        acoe[0] = vx;
        acoe[1] = vy;
        return 1;
    }

    /**
     * For a stroke ending near its start: "24" and three corners (triangle), "6" and the four
     * corners of the nearest rectangle when four corners meet at near right angles, "4" and the
     * corners for other corners (polygon), else "2,cx,cy,rx,ry,0" (ellipse). For an open stroke:
     * "1,x0,y0,x1,y1" when every point lies near the chord, else "5," and the points as a curve.
     * "0" (no shape) for fewer than two points, or when the touches of the stroke span a path
     * shorter than the limit the caller set.
     */
    @Implementation
    public static String trajectoryRecog(double[] tx, double[] ty, double[] t, int usedCount) {
        int n = tx.length;
        double traced = 0;
        for (int i = 1; i < history.size(); i++) {
            traced += Math.hypot(history.get(i)[0] - history.get(i - 1)[0], history.get(i)[1] - history.get(i - 1)[1]);
        }
        if (n < 2 || traced < limitLength) {
            return "0";
        }
        double length = pathLength(tx, ty);
        double chord = Math.hypot(tx[n - 1] - tx[0], ty[n - 1] - ty[0]);
        double[] bounds = bounds(tx, ty);
        if (length > 0 && chord < length * 0.2) {
            List<double[]> corners = corners(tx, ty);
            double[][] rectangle = corners.size() == 4 ? rectangle(corners, tx, ty) : null;
            if (corners.size() >= 3) {
                StringBuilder builder = new StringBuilder(corners.size() == 3 ? "24" : rectangle != null ? "6" : "4");
                for (double[] p : rectangle != null ? Arrays.asList(rectangle) : corners) {
                    builder.append(',').append(p[0]).append(',').append(p[1]);
                }
                return builder.toString();
            }
            return "2," + (bounds[0] + bounds[2]) / 2 + "," + (bounds[1] + bounds[3]) / 2 + ","
                    + (bounds[2] - bounds[0]) / 2 + "," + (bounds[3] - bounds[1]) / 2 + ",0";
        }
        double maxOffset = 0;
        for (int i = 0; i < n; i++) {
            double cross = (tx[n - 1] - tx[0]) * (ty[i] - ty[0]) - (ty[n - 1] - ty[0]) * (tx[i] - tx[0]);
            maxOffset = Math.max(maxOffset, Math.abs(cross) / chord);
        }
        if (maxOffset < chord * 0.05) {
            return "1," + tx[0] + "," + ty[0] + "," + tx[n - 1] + "," + ty[n - 1];
        }
        StringBuilder builder = new StringBuilder("5");
        for (int i = 0; i < n; i++) {
            builder.append(',').append(tx[i]).append(',').append(ty[i]);
        }
        return builder.toString();
    }

    /**
     * A scribble (at least three turns back along its main axis, and a path over twice the
     * diagonal of its bounds) gives "1" and the four corners of the area it covers; anything else
     * "0".
     */
    @Implementation
    public static String eraseGesture(double[] tx, double[] ty, double[] t, int usedCount) {
        int n = tx.length;
        if (n < 3) {
            return "0";
        }
        double[] b = bounds(tx, ty);
        int side = (b[2] - b[0]) >= (b[3] - b[1]) ? 0 : 1;
        double[] axis = side == 0 ? tx : ty;
        List<Integer> turns = turns(axis, (b[side + 2] - b[side]) / 10);
        if (turns.size() < 3 || pathLength(tx, ty) < 2 * Math.hypot(b[2] - b[0], b[3] - b[1])) {
            return "0";
        }
        // The caller smooths the stroke through the midpoints of its touches, which cuts each turn
        // short by half its depth past the neighbouring turns: the area reaches out again by that.
        for (int k = 0; k < turns.size(); k++) {
            double prev = axis[turns.get(k > 0 ? k - 1 : k + 1)];
            double next = axis[turns.get(k + 1 < turns.size() ? k + 1 : k - 1)];
            double reach = axis[turns.get(k)] + (axis[turns.get(k)] - (prev + next) / 2) / 2;
            b[side] = Math.min(b[side], reach);
            b[side + 2] = Math.max(b[side + 2], reach);
        }
        return "1," + b[0] + "," + b[1] + "," + b[2] + "," + b[1] + "," + b[2] + "," + b[3] + ","
                + b[0] + "," + b[3] + ",0,0";
    }

    /**
     * Indices of the points where the coordinate turns back, each counted once it has gone back by
     * more than tolerance.
     */
    public static List<Integer> turns(double[] axis, double tolerance) {
        List<Integer> turns = new ArrayList<>();
        int extreme = 0;
        double direction = 0;
        for (int i = 1; i < axis.length; i++) {
            double d = axis[i] - axis[extreme];
            if (direction == 0 ? Math.abs(d) > tolerance : d * direction > 0) {
                direction = Math.signum(d);
                extreme = i;
            } else if (-d * direction > tolerance) {
                turns.add(extreme);
                direction = -direction;
                extreme = i;
            }
        }
        return turns;
    }

    /**
     * Corners of a closed trace: the trace is resampled to 64 evenly spaced points, and a corner
     * is a point where the way from 4 samples before to 4 samples after turns by over 45 degrees,
     * more than anywhere within those samples. Round it turns by 22.5 degrees, at a rectangle's
     * corner by 90.
     */
    private static List<double[]> corners(double[] tx, double[] ty) {
        int n = 64;
        int k = 4;
        double[][] p = new double[n][];
        int m = tx.length;
        double total = pathLength(tx, ty) + Math.hypot(tx[0] - tx[m - 1], ty[0] - ty[m - 1]);
        double walked = 0;
        for (int i = 0, seg = 0; i < n; i++) {
            double at = total * i / n;
            double len = Math.hypot(tx[(seg + 1) % m] - tx[seg], ty[(seg + 1) % m] - ty[seg]);
            while (walked + len < at && seg < m - 1) {
                walked += len;
                seg++;
                len = Math.hypot(tx[(seg + 1) % m] - tx[seg], ty[(seg + 1) % m] - ty[seg]);
            }
            double f = len > 0 ? (at - walked) / len : 0;
            p[i] = new double[]{tx[seg] + f * (tx[(seg + 1) % m] - tx[seg]), ty[seg] + f * (ty[(seg + 1) % m] - ty[seg])};
        }
        double[] angle = new double[n];
        for (int i = 0; i < n; i++) {
            double[] a = p[(i - k + n) % n];
            double[] c = p[(i + k) % n];
            angle[i] = Math.abs(Math.atan2(turn(a, p[i], c), (p[i][0] - a[0]) * (c[0] - p[i][0]) + (p[i][1] - a[1]) * (c[1] - p[i][1])));
        }
        List<double[]> corners = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            boolean peak = angle[i] > Math.PI / 4;
            for (int j = 1; j <= k && peak; j++) {
                peak = angle[i] >= angle[(i + j) % n] && angle[i] > angle[(i - j + n) % n];
            }
            if (peak) {
                corners.add(p[i]);
            }
        }
        return corners;
    }

    /**
     * The rectangle around a trace with four corners, in the corners' order, or null when two
     * sides meet more than 20 degrees off a right angle. Its sides follow the trace's segments
     * (their mean direction modulo a right angle, by length) and reach its farthest points.
     */
    private static double[][] rectangle(List<double[]> c, double[] tx, double[] ty) {
        for (int i = 0; i < 4; i++) {
            double[] a = c.get(i);
            double[] b = c.get((i + 1) % 4);
            double[] d = c.get((i + 2) % 4);
            double dot = (b[0] - a[0]) * (d[0] - b[0]) + (b[1] - a[1]) * (d[1] - b[1]);
            if (Math.abs(dot) > Math.sin(Math.toRadians(20)) * Math.hypot(b[0] - a[0], b[1] - a[1]) * Math.hypot(d[0] - b[0], d[1] - b[1])) {
                return null;
            }
        }
        double sin = 0;
        double cos = 0;
        for (int i = 1; i < tx.length; i++) {
            double angle = 4 * Math.atan2(ty[i] - ty[i - 1], tx[i] - tx[i - 1]);
            double length = Math.hypot(tx[i] - tx[i - 1], ty[i] - ty[i - 1]);
            sin += length * Math.sin(angle);
            cos += length * Math.cos(angle);
        }
        double ux = Math.cos(Math.atan2(sin, cos) / 4);
        double uy = Math.sin(Math.atan2(sin, cos) / 4);
        // bounds {u min, v min, u max, v max} of the trace along the sides
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < tx.length; i++) {
            double u = tx[i] * ux + ty[i] * uy;
            double v = ty[i] * ux - tx[i] * uy;
            b[0] = Math.min(b[0], u);
            b[1] = Math.min(b[1], v);
            b[2] = Math.max(b[2], u);
            b[3] = Math.max(b[3], v);
        }
        double[][] rectangle = new double[4][];
        for (int i = 0; i < 4; i++) {
            double u = c.get(i)[0] * ux + c.get(i)[1] * uy < (b[0] + b[2]) / 2 ? b[0] : b[2];
            double v = c.get(i)[1] * ux - c.get(i)[0] * uy < (b[1] + b[3]) / 2 ? b[1] : b[3];
            rectangle[i] = new double[]{u * ux - v * uy, u * uy + v * ux};
        }
        return rectangle;
    }

    /**
     * "1" and the convex hull, counter-clockwise, of discs of diameter lineWidth around the points;
     * "0" when there are none. The caller outlines more than 10,000 points in parts and hands the
     * parts' outlines back in to join them: points it answered as outline vertices are not padded
     * again.
     */
    @Implementation
    public static String contourClipper(double[] points, double[] vColor, double lineWidth) {
        List<double[]> discs = new ArrayList<>();
        double width = Math.max(lineWidth, 1) / 2;
        for (int i = 0; i < points.length && i < vColor.length; i++) {
            double r = outlineVertices.contains(Arrays.asList((float) points[i], (float) vColor[i])) ? 0 : width;
            for (int k = 0; k < 8; k++) {
                double a = Math.PI * k / 4;
                discs.add(new double[]{points[i] + r * Math.cos(a), vColor[i] + r * Math.sin(a)});
            }
        }
        if (discs.isEmpty()) {
            return "0";
        }
        Collections.sort(discs, (p, q) -> p[0] != q[0] ? Double.compare(p[0], q[0]) : Double.compare(p[1], q[1]));
        List<double[]> hull = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            int start = hull.size();
            for (double[] p : discs) {
                while (hull.size() >= start + 2 && turn(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0) {
                    hull.remove(hull.size() - 1);
                }
                hull.add(p);
            }
            hull.remove(hull.size() - 1);
            Collections.reverse(discs);
        }
        StringBuilder builder = new StringBuilder("1");
        for (double[] p : hull) {
            outlineVertices.add(Arrays.asList((float) p[0], (float) p[1]));
            builder.append(',').append((float) p[0]).append(',').append((float) p[1]);
        }
        return builder.toString();
    }

    private static double turn(double[] o, double[] a, double[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    private static double pathLength(double[] tx, double[] ty) {
        double length = 0;
        for (int i = 1; i < tx.length; i++) {
            length += Math.hypot(tx[i] - tx[i - 1], ty[i] - ty[i - 1]);
        }
        return length;
    }

    /** left, top, right, bottom */
    private static double[] bounds(double[] tx, double[] ty) {
        double[] b = {tx[0], ty[0], tx[0], ty[0]};
        for (int i = 1; i < tx.length; i++) {
            b[0] = Math.min(b[0], tx[i]);
            b[1] = Math.min(b[1], ty[i]);
            b[2] = Math.max(b[2], tx[i]);
            b[3] = Math.max(b[3], ty[i]);
        }
        return b;
    }
}
