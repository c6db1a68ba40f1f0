/*
 * Stand-in for the editor natives of the SNHTREngine shape and gesture recognizers, which are not
 * in the project: a Robolectric shadow of LocalEditorNative that keeps each editor's strokes in
 * Java and labels the last stroke from its shape. An editor opened with a config name containing
 * "gesture" answers {"type":"gesture","label":L} with L one number, the gesture the SDK acts on
 * (see gestureLabel). Other editors answer {"type":"shape","label":L} with L "2,cx,cy,rx,ry,0" for
 * a closed stroke, "1,x0,y0,x1,y1" for a straight one, else "5," and the points (curve); "0" for
 * fewer than two points. Natives the app does not call keep Robolectric's defaults.
 */
package com.galnolia.HTREngine.impl_native.Local;

import com.dordabex.paintview.core.ShadowEstimatedPath;
import com.galnolia.HTREngine.impl_native.LocalRecognizeListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = LocalEditorNative.class, isInAndroidSdk = false)
public class ShadowLocalEditorNative {

    public static class EditorState {
        public long params;
        public boolean closed;
        public final List<List<double[]>> strokes = new ArrayList<>();
        public List<double[]> current = new ArrayList<>();
        public String content = "";
        public LocalRecognizeListener listener;
    }

    public static final Map<Long, EditorState> EDITORS = new HashMap<>();
    private static long nextHandle = 1;

    @Resetter
    public static void reset() {
        EDITORS.clear();
        nextHandle = 1;
    }

    public static long create(long paramHandle) {
        long handle = nextHandle++;
        EditorState state = new EditorState();
        state.params = paramHandle;
        EDITORS.put(handle, state);
        return handle;
    }

    private static EditorState state(long handle) {
        EditorState state = EDITORS.get(handle);
        if (state == null) {
            state = new EditorState();
            EDITORS.put(handle, state);
        }
        return state;
    }

    private static boolean gesture(EditorState state) {
        return ShadowLocalParamsNative.get(state.params).configName.contains("gesture");
    }

    @Implementation
    public static int open(long handle, long paramsHandle) {
        EditorState state = state(handle);
        state.params = paramsHandle;
        state.closed = false;
        return 0;
    }

    @Implementation
    public static int updateParams(long handle, long paramsHandle) {
        state(handle).params = paramsHandle;
        return 0;
    }

    @Implementation
    public static long obtainParams(long handle) {
        return state(handle).params;
    }

    @Implementation
    public static int[] addPoints(long handle, double[] x, double[] y, double[] t, int[] actions) {
        EditorState state = state(handle);
        for (int i = 0; i < x.length; i++) {
            state.current.add(new double[]{x[i], y[i]});
            if (actions[i] == 2) {
                state.strokes.add(state.current);
                state.current = new ArrayList<>();
            }
        }
        return new int[]{state.strokes.size()};
    }

    @Implementation
    public static int addStrokePoints(long handle, double[] x, double[] y, double[] t) {
        EditorState state = state(handle);
        List<double[]> stroke = new ArrayList<>();
        for (int i = 0; i < x.length; i++) {
            stroke.add(new double[]{x[i], y[i]});
        }
        state.strokes.add(stroke);
        return state.strokes.size() - 1;
    }

    @Implementation
    public static int deleteStrokePoints(long handle, int strokeId) {
        EditorState state = state(handle);
        if (strokeId < 0 || strokeId >= state.strokes.size()) {
            return -1;
        }
        state.strokes.remove(strokeId);
        return 0;
    }

    @Implementation
    public static void doPageRecognize(long handle, boolean sync) {
        EditorState state = state(handle);
        List<double[]> last = state.strokes.isEmpty() ? state.current : state.strokes.get(state.strokes.size() - 1);
        state.content = result(gesture(state), last);
        if (state.listener != null) {
            state.listener.onContentChanged(handle, state.content);
        }
    }

    @Implementation
    public static String syncRecognize(long handle, double[] x, double[] y, double[] t) {
        List<double[]> stroke = new ArrayList<>();
        for (int i = 0; i < x.length; i++) {
            stroke.add(new double[]{x[i], y[i]});
        }
        return result(gesture(state(handle)), stroke);
    }

    @Implementation
    public static String getContent(long handle) {
        return state(handle).content;
    }

    @Implementation
    public static void clearContent(long handle) {
        EditorState state = state(handle);
        state.strokes.clear();
        state.current = new ArrayList<>();
        state.content = "";
    }

    @Implementation
    public static void close(long handle) {
        state(handle).closed = true;
    }

    @Implementation
    public static boolean isClosed(long handle) {
        return state(handle).closed;
    }

    @Implementation
    public static boolean isEmpty(long handle) {
        EditorState state = state(handle);
        return state.strokes.isEmpty() && state.current.isEmpty();
    }

    @Implementation
    public static boolean isIdle(long handle) {
        return true;
    }

    @Implementation
    public static void setRecognizeEngineListener(long handle, LocalRecognizeListener listener) {
        state(handle).listener = listener;
    }

    public static String result(boolean gesture, List<double[]> stroke) {
        try {
            return new JSONObject().put("type", gesture ? "gesture" : "shape")
                    .put("label", gesture ? gestureLabel(stroke) : shapeLabel(stroke)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Bounds {left, top, right, bottom}, path length and the chord from first to last point.
     */
    private static double[] measure(List<double[]> stroke) {
        double[] m = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, 0, 0};
        for (int i = 0; i < stroke.size(); i++) {
            double[] p = stroke.get(i);
            m[0] = Math.min(m[0], p[0]);
            m[1] = Math.min(m[1], p[1]);
            m[2] = Math.max(m[2], p[0]);
            m[3] = Math.max(m[3], p[1]);
            if (i > 0) {
                m[4] += Math.hypot(p[0] - stroke.get(i - 1)[0], p[1] - stroke.get(i - 1)[1]);
            }
        }
        double[] first = stroke.get(0);
        double[] last = stroke.get(stroke.size() - 1);
        m[5] = Math.hypot(last[0] - first[0], last[1] - first[1]);
        return m;
    }

    private static boolean closed(double[] m) {
        return m[4] > 0 && m[5] < m[4] * 0.2;
    }

    private static boolean straight(List<double[]> stroke, double[] m) {
        double[] first = stroke.get(0);
        double[] last = stroke.get(stroke.size() - 1);
        for (double[] p : stroke) {
            double cross = (last[0] - first[0]) * (p[1] - first[1]) - (last[1] - first[1]) * (p[0] - first[0]);
            if (Math.abs(cross) / m[5] > m[5] * 0.05) {
                return false;
            }
        }
        return m[5] > 0;
    }

    /**
     * The gesture a stroke draws, as the SDK acts on it (GestureManager.handleGestureData):
     * "1" a scribble, three or more turns back along either axis and a path over three times
     * its chord (erase what it covers); "2" a closed round stroke and "9" a closed box, one that
     * fills over 90% of its bounds (select what they enclose); "11" a straight sideways line and
     * "10" a sideways curve (select what they underline); "3" / "4" a straight line drawn down /
     * up (insert a space); for a stroke of two straight legs, "7" a return mark, down then to the
     * left (line break where it starts), "5" a caret ^, up then down, and "6" a caret V, down then
     * up (open the insert view below / above the line); else "0", as for a stroke with no extent.
     */
    public static String gestureLabel(List<double[]> stroke) {
        if (stroke.size() < 2) {
            return "0";
        }
        double[] m = measure(stroke);
        if (m[4] == 0) {
            return "0";
        }
        double width = m[2] - m[0];
        double height = m[3] - m[1];
        for (int axis = 0; axis < 2; axis++) {
            double[] along = new double[stroke.size()];
            for (int i = 0; i < along.length; i++) {
                along[i] = stroke.get(i)[axis];
            }
            if (ShadowEstimatedPath.turns(along, Math.max(width, height) / 4).size() >= 3 && m[4] > 3 * m[5]) {
                return "1";
            }
        }
        if (closed(m)) {
            double area = 0;
            for (int i = 0; i < stroke.size(); i++) {
                double[] p = stroke.get(i);
                double[] q = stroke.get((i + 1) % stroke.size());
                area += (p[0] * q[1] - q[0] * p[1]) / 2;
            }
            return Math.abs(area) > 0.9 * width * height ? "9" : "2";
        }
        if (!straight(stroke, m)) {
            return bent(stroke, width, height);
        }
        double dx = stroke.get(stroke.size() - 1)[0] - stroke.get(0)[0];
        double dy = stroke.get(stroke.size() - 1)[1] - stroke.get(0)[1];
        if (Math.abs(dx) >= 2 * Math.abs(dy)) {
            return "11";
        }
        if (Math.abs(dy) >= 2 * Math.abs(dx)) {
            return dy > 0 ? "3" : "4";
        }
        return "0";
    }

    /** The label of an open stroke that is not straight: its two legs meet farthest from its chord. */
    private static String bent(List<double[]> stroke, double width, double height) {
        double[] first = stroke.get(0);
        double[] last = stroke.get(stroke.size() - 1);
        int corner = 0;
        double farthest = 0;
        for (int i = 0; i < stroke.size(); i++) {
            double[] p = stroke.get(i);
            double offset = Math.abs((last[0] - first[0]) * (p[1] - first[1]) - (last[1] - first[1]) * (p[0] - first[0]));
            if (offset > farthest) {
                farthest = offset;
                corner = i;
            }
        }
        List<double[]> in = stroke.subList(0, corner + 1);
        List<double[]> out = stroke.subList(corner, stroke.size());
        if (corner > 0 && straight(in, measure(in)) && straight(out, measure(out))) {
            double[] c = stroke.get(corner);
            double dx1 = c[0] - first[0];
            double dy1 = c[1] - first[1];
            double dx2 = last[0] - c[0];
            double dy2 = last[1] - c[1];
            if (dy1 > 2 * Math.abs(dx1) && -dx2 > 2 * Math.abs(dy2)) {
                return "7";
            }
            if (dy1 * dy2 < 0 && dx1 * dx2 >= 0 && 2 * Math.abs(dy1) > Math.abs(dx1) && 2 * Math.abs(dy2) > Math.abs(dx2)) {
                return dy1 < 0 ? "5" : "6";
            }
        }
        return width >= 2 * height ? "10" : "0";
    }

    public static String shapeLabel(List<double[]> stroke) {
        if (stroke.size() < 2) {
            return "0";
        }
        double[] m = measure(stroke);
        double[] first = stroke.get(0);
        double[] last = stroke.get(stroke.size() - 1);
        if (closed(m)) {
            return "2," + (m[0] + m[2]) / 2 + "," + (m[1] + m[3]) / 2 + "," + (m[2] - m[0]) / 2 + "," + (m[3] - m[1]) / 2 + ",0";
        }
        if (straight(stroke, m)) {
            return "1," + first[0] + "," + first[1] + "," + last[0] + "," + last[1];
        }
        StringBuilder builder = new StringBuilder("5");
        for (double[] p : stroke) {
            builder.append(',').append(p[0]).append(',').append(p[1]);
        }
        return builder.toString();
    }
}
