/*
 * Stand-in for the native library estimatedPathLib, which is not in the project: a Robolectric
 * shadow of com.dordabex.paintview.core.estimatedPath that answers, in Java, the natives the jobs
 * call. It keeps the touch history sent by the touch natives, predicts the next point by
 * extrapolating the last two points, labels a trajectory as a line, a closed shape (circle) or a
 * curve, answers a scribble with an eraser gesture over its bounds, and outlines points with the
 * convex hull of their pen discs. The other natives keep Robolectric's default answers.
 */
package com.dordabex.paintview.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(value = estimatedPath.class, isInAndroidSdk = false)
public class ShadowEstimatedPath {

    /** x, y and time of each touch of the current stroke. */
    private static final List<double[]> history = new ArrayList<>();
    /** How far ahead, in the touch time unit, a prediction looks. */
    private static long estimatedTime = 16;

    @Resetter
    public static void reset() {
        history.clear();
        estimatedTime = 16;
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
     * "2,cx,cy,rx,ry,0" when the stroke ends near its start, "1,x0,y0,x1,y1" when every point lies
     * near the chord, else "5," and the points as a curve; "0" for fewer than two points.
     */
    @Implementation
    public static String trajectoryRecog(double[] tx, double[] ty, double[] t, int usedCount) {
        int n = tx.length;
        if (n < 2) {
            return "0";
        }
        double length = pathLength(tx, ty);
        double chord = Math.hypot(tx[n - 1] - tx[0], ty[n - 1] - ty[0]);
        double[] bounds = bounds(tx, ty);
        if (length > 0 && chord < length * 0.2) {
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
     * diagonal of its bounds) gives "1" and the four corners of its bounds; anything else "0".
     */
    @Implementation
    public static String eraseGesture(double[] tx, double[] ty, double[] t, int usedCount) {
        int n = tx.length;
        if (n < 3) {
            return "0";
        }
        double[] b = bounds(tx, ty);
        double[] axis = (b[2] - b[0]) >= (b[3] - b[1]) ? tx : ty;
        int turns = 0;
        double direction = 0;
        for (int i = 1; i < n; i++) {
            double step = axis[i] - axis[i - 1];
            if (step != 0) {
                if (direction != 0 && Math.signum(step) != direction) {
                    turns++;
                }
                direction = Math.signum(step);
            }
        }
        if (turns < 3 || pathLength(tx, ty) < 2 * Math.hypot(b[2] - b[0], b[3] - b[1])) {
            return "0";
        }
        return "1," + b[0] + "," + b[1] + "," + b[2] + "," + b[1] + "," + b[2] + "," + b[3] + ","
                + b[0] + "," + b[3] + ",0,0";
    }

    /**
     * "1" and the convex hull, counter-clockwise, of discs of diameter lineWidth around the points;
     * "0" when there are none.
     */
    @Implementation
    public static String contourClipper(double[] points, double[] vColor, double lineWidth) {
        List<double[]> discs = new ArrayList<>();
        double r = Math.max(lineWidth, 1) / 2;
        for (int i = 0; i < points.length && i < vColor.length; i++) {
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
