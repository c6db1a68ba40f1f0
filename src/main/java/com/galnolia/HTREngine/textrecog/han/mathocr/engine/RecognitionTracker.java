/*
 * Keeps layout state for recognized handwritten lines. record takes a line's traces and its
 * recognition results and skips lines whose top result reads as punctuation only. For other lines
 * it adds the line's height, baseline, top and bottom to a window of the ten most recent lines.
 * The same call updates a flag that tells whether the last parenthesis seen was an opening one.
 * baselineOf supplies the baseline value to record, and buildKey builds a string key from
 * trace ids.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.BoundBox;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Recognition;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import java8.util.stream.StreamSupport;

/**
 * Tracks the results of recognition and the bounds of recognized lines.
 */
public class RecognitionTracker {
    /**
     * Matches text made up entirely of one or more characters from the listed set; record
     * tests the first recognition's text against it.
     */
    public static final Pattern PUNCTUATION_PATTERN = Pattern.compile("^[\uff0c\"'*,-.=_`~\u00ac\u00b0\u00b7\u02b9\u02ba\u02bb\u02bc\u02bd\u02be\u02bf\u02c6\u02c7\u02c8\u02c9\u02ca\u02cb\u02cc\u02cd\u02ce\u02cf\u02d1\u02d2\u02d3\u02d4\u02d5\u02d6\u02d7\u02de\u02ec\u02ed\u02ee\u02ef\u02f0\u02f1\u02f2\u02f3\u02f4\u02f5\u02f6\u02f7\u02f9\u02fa\u02fb\u02fc\u02fd\u02fe\u02ff\u0375\u0559\u055a\u055b\u055c\u055d\u055e\u055f\u058a\u05be\u05d9\u05f2\u05f3\u05f4\u060c\u060d\u060e\u061e\u0621\u0640\u0647\u0660\u066b\u066c\u066e\u0674\u06c1\u06d4\u06d5\u06e5\u06e6\u06f0\u08ad\u1089\u108b\u108c\u109a\u115a\u115b\u115c\u115d\u115e\u115f\u1160\u1173\u119e\u11a2\u11a3\u11a4\u11a5\u11a6\u11a7\u1801\u1802\u1803\u1806\u1807\u1808\u1809\u180a\u1842\u1843\u1854\u1881\u188d\u18a6\u1d16\u1d17\u2010\u2012\u2013\u2014\u2015\u2018\u2019\u201a\u201b\u201c\u201d\u201e\u201f\u2022\u2023\u2027\u2035\u2038\u203f\u2040\u2043\u204c\u204d\u2053\u2054\u2190\u2192\u2194\u219c\u219d\u219e\u21a0\u21a2\u21a3\u21a4\u21a6\u21ad\u21bc\u21bd\u21c0\u21c1\u21dc\u21dd\u21e0\u21e2\u21e4\u21e5\u21f4\u21f7\u21f8\u21f9\u21fa\u21fb\u21fc\u21fd\u21fe\u21ff\u2212\u2218\u2219\u221d\u221e\u2238\u223c\u223d\u223e\u2242\u2243\u224f\u2254\u2255\u2256\u22b6\u22b7\u22b8\u22c5\u22c6\u22cd\u22ef\u2301\u2310\u2311\u2312\u2319\u2322\u2323\u237d\u2393\u23af\u23b4\u23b5\u23ba\u23bb\u23bc\u23bd\u23d1\u23d2\u23d3\u23d4\u23d5\u23d6\u23d7\u23d8\u23d9\u23dc\u23dd\u23de\u23df\u23e0\u23e1\u23e4\u23e6\u23f6\u23f7\u2423\u2445\u2449\u2500\u2501\u2504\u2505\u2508\u2509\u254c\u254d\u2550\u2574\u2576\u2578\u257a\u257c\u257e\u2581\u2582\u2594\u25aa\u25ab\u25b4\u25b5\u25be\u25bf\u25e6\u25fd\u25fe\u268a\u268b\u270f\u2712\u2796\u2799\u279b\u27a1\u27b3\u27b5\u27b8\u27bb\u27bc\u27dc\u27f5\u27f6\u27f7\u27fb\u27fc\u27ff\u2800\u2801\u2802\u2804\u2808\u2809\u2810\u2812\u2820\u2824\u2840\u2880\u28c0\u2900\u2901\u2905\u290c\u290d\u290e\u290f\u2910\u2911\u2914\u2915\u2916\u2917\u2918\u2919\u291a\u291b\u291c\u291d\u291e\u291f\u2920\u2933\u293a\u293b\u293c\u293d\u2947\u2948\u294a\u294b\u294e\u2950\u2952\u2953\u2956\u2957\u295a\u295b\u295e\u295f\u2970\u299f\u29a6\u29a7\u29df\u29ff\u2a29\u2a2a\u2a3c\u2a3d\u2a4a\u2a4b\u2a6a\u2adf\u2ae0\u2b04\u2b05\u2b0c\u2b0e\u2b0f\u2b10\u2b11\u2b1d\u2b1e\u2b29\u2b30\u2b33\u2b34\u2b35\u2b36\u2b37\u2b38\u2b39\u2b3a\u2b3b\u2b3c\u2b3d\u2b3e\u2b3f\u2b51\u2b52\u2b95\u2cb2\u2cb3\u2cba\u2cbb\u2cff\u2e0f\u2e10\u2e11\u2e12\u2e17\u2e1f\u2e2f\u2e30\u2e31\u2e32\u2e33\u2e34\u2e3c\u2e40\u2e41\u2e42\u2e43\u2e45\u2e47\u2e48\u2e8d\u2ebe\u3001\u3002\u301c\u301d\u301e\u301f\u30a0\u30fb\u30fc\u4e00\u4e36\u4e5b\u4ea0\u5196\u706c\ua717\ua718\ua719\ua71a\ua720\ua721\ua725\ua788\ua78a\ua78c\ua78f\ua7f7\uaa7d\uab5b\ufbb2\ufbb3\ufbb4\ufbb5\ufbb6\ufbb7\ufbb8\ufbb9\ufbba\ufbbb\ufbbc\ufbbd\ufbbe\ufbbf\ufbc0\ufbc1\ufe45\ufe73]+$"
    );

    public long lastId = -1;
    /**
     * Each entry is {lineHeight, baseline, top, bottom} for one recorded line, oldest first, with
     * at most ten entries.
     */
    public final LinkedList<float[]> adaptiveData = new LinkedList<>();
    /**
     * Holds 1 when the last parenthesis token recorded was an opening one, and 0 when it was a
     * closing one or none has been seen.
     */
    public int parenOpen = 0;
    public float baseline = Float.NaN;
    public float lineHeight = Float.NaN;

    /**
     * Recognition results of each cached token, parallel to keys.
     */
    public final List<List<Recognition>> results = new ArrayList<>();

    /**
     * Cache keys (buildKey) of the recognized tokens.
     */
    public final List<String> keys = new ArrayList<>();

    /**
     * Takes the largest bottom edge over all traces and subtracts a fifth of lineHeight: bottoms
     * 100 and 120 with lineHeight 50 give 120 - 10 = 110. With no traces the maximum falls back to
     * 0, which gives -0.2 * lineHeight.
     */
    public static float baselineOf(List<Trace> ts, float lineHeight) {
        return (float) (StreamSupport.stream(ts).mapToDouble(t -> t.getBoundBox().getBottom()).max().orElse(0.d) - lineHeight * 0.2);
    }

    /**
     * Joins trace ids in list order, each followed by ':', so ids 3 and 7 give "3:7:". The same
     * ids in a different order give a different key.
     */
    public String buildKey(List<Trace> traces) {
        final StringBuilder sb = new StringBuilder();
        for (Trace t : traces) {
            sb.append(t.getId()).append(':');
        }
        return sb.toString();
    }

    /**
     * Records the bounds of a recognized line and whether a parenthesis is left open.
     *
     * @param ts All stroke points for this line.
     * @param rs Recognition results for the stroke points.
     */
    public void record(List<Trace> ts, List<Recognition> rs) {
        // When there is no result, nothing is recorded and parenOpen is left unchanged.
        if (rs == null || rs.isEmpty()) {
            return;
        }
        final Recognition first = rs.get(0);
        // Only the top result is examined, using its text with spaces shown.
        if (PUNCTUATION_PATTERN.matcher(first.toTextShowSpaces()).matches()) {
            // Lines made only of punctuation-like marks are not recorded.
            return;
        }

        final BoundBox bound = Trace.getBoundBox(ts);
        // The height and baseline are kept in locals; the baseline and lineHeight fields are not
        // updated here.
        final float lineHeight = StrokeUtils.percentileSize(ts);
        final float baseline = baselineOf(ts, lineHeight);
        adaptiveData.addLast(new float[]{lineHeight, baseline, bound.getTop(), bound.getBottom()});
        // Caps the window: adding an eleventh entry drops the oldest one.
        if (adaptiveData.size() > 10) {
            adaptiveData.removeFirst();
        }
        // Tokens are scanned in order and the last parenthesis wins, so the tokens "(", "x", ")"
        // leave 0, and ")", "(" leave 1. Nesting is not counted, and other tokens leave the flag
        // as it was. ASCII and full-width parentheses are treated alike.
        for (String token : first.getTokensShowSpaces()) {
            switch (token) {
                case "(":
                case "（":
                    parenOpen = 1;
                    break;
                case ")":
                case "）":
                    parenOpen = 0;
                    break;
            }
        }
    }

}
