/*
 * Exercises static recognizer helpers on hand-built strokes and candidates. Covered are the stroke
 * feature tensor, the tab-separated LL(1) grammar and its state stepping, line and token
 * segmentation by gaps, and Postprocessor rescoring and character rewrites. The line helper gives
 * five-point straight traces; text gives a Recognition with one 0.9-scored alternative per
 * character and no traces. Each assertion feeds these directly into one helper, with no engine.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.RecognitionTracker;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.StrokeUtils;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.Tensor;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.LineSegmenter;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.NgramModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recognizer's feature, grammar, segmentation and post-processing rules on made-up strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class PostprocessorTest {

    /**
     * i runs 0..4, so five evenly spaced points; for (0,0)-(40,0) x is 0, 10, 20, 30, 40.
     */
    static Trace line(float x0, float y0, float x1, float y1) {
        List<TracePoint> points = new ArrayList<>();
        for (int i = 0; i <= 4; i++) {
            points.add(new TracePoint(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4));
        }
        return new Trace(points);
    }

    /**
     * Each character gets its own mutable single-entry alternative list and an empty trace list.
     * The confidence argument is the whole candidate's score.
     */
    static Recognition text(double confidence, String... characters) {
        List<List<AlternativeCharacter>> alternatives = new ArrayList<>();
        List<List<Trace>> traces = new ArrayList<>();
        for (String c : characters) {
            alternatives.add(new ArrayList<>(Collections.singletonList(new AlternativeCharacter(c, 0.9))));
            traces.add(new ArrayList<Trace>());
        }
        return new Recognition(alternatives, traces, confidence);
    }

    @Test
    public void positionFeaturesMarkStrokeEnds() {
        Tensor features = StrokeUtils.buildPositionFeatureMatrix(Arrays.asList(line(0, 0, 40, 0), line(0, 10, 0, 50)));
        // Two traces of five points make 10 time steps, so the shape is one batch by 10 points by
        // 5 channels.
        assertEquals(Arrays.toString(new int[]{1, 10, 5}), Arrays.toString(features.shape));
        // Index 4 is the last point of the first trace, so channel 4 is 1 there; at index 3,
        // mid-stroke, it is 0.
        assertEquals(1f, features.at(0, 4, 4), 0);
        assertEquals(0f, features.at(0, 3, 4), 0);
        // At the first point, channel 2 must be positive while channel 3 is zero.
        assertTrue(features.at(0, 0, 2) > 0 && features.at(0, 0, 3) == 0);
    }

    @Test
    public void grammarParsesAndRejects() throws Exception {
        // Lines starting with # are skipped. Each rule is a nonterminal, a token and its
        // expansion, separated by tabs.
        Ll1Grammar grammar = Ll1Grammar.load(new ByteArrayInputStream(
                "# digits then end\nstart\t1\t1 start\nstart\t</s>\t</s>\n".getBytes(StandardCharsets.UTF_8)));
        // From state [start], token "1" expands to "1 start"; the "1" is consumed and [start] is
        // left.
        List<String> state = grammar.next(Ll1Grammar.getInitialState("start"), "1");
        assertEquals(Collections.singletonList("start"), state);
        assertTrue(Ll1Grammar.isFinished(grammar.next(state, "</s>")));
        assertTrue(Ll1Grammar.isFailed(grammar.next(state, "a")));
        // After </s> has finished the state, any further token yields null, which differs from the
        // failed state that "a" gives.
        assertNull(grammar.next(grammar.next(state, "</s>"), "1"));

        // Built from a vocabulary and the DIGIT category, the grammar keeps only "7" and "</s>" as
        // tokens after start; "a" and "中" are dropped.
        Ll1Grammar digits = TextCategoryManager.getGrammar(new String[]{"</s>", "7", "a", "中"}, new int[]{TextCategoryManager.DIGIT});
        assertEquals(new java.util.HashSet<>(Arrays.asList("7", "</s>")), digits.getTable().get("start").keySet());
    }

    @Test
    public void linesAndTokensFollowGaps() {
        Trace a = line(0, 0, 20, 20);
        Trace b = line(22, 0, 40, 20);
        Trace c = line(100, 0, 120, 20);
        Trace d = line(0, 100, 20, 120);
        // The traces are passed in reverse, so the result must follow position, not input order. a
        // and b are 2 apart and form one token; c, 60 further right, is a second token on the same
        // line; d lies 80 lower and starts a new line.
        List<List<List<Trace>>> lines = LineSegmenter.extractLines(Arrays.asList(d, c, b, a), "en", false);
        assertEquals(Arrays.asList(Arrays.asList(Arrays.asList(a, b), Collections.singletonList(c)),
                Collections.singletonList(Collections.singletonList(d))), lines);
        // Two short traces 290 apart horizontally count as a long line.
        assertTrue(LineSegmenter.isLongLine(Arrays.asList(line(0, 0, 10, 10), line(300, 0, 310, 10))));
    }

    @Test
    public void rescoringRules() {
        // "catz" leads at 0.9, yet with "cat" in the dictionary at weight 1 the shorter candidate
        // ranks first.
        List<Recognition> ranked = Postprocessor.fixWords(Arrays.asList(text(0.9, "c", "a", "t", "z"), text(0.5, "c", "a", "t")),
                Collections.singletonMap("cat", 1), 1f);
        assertEquals("cat", ranked.get(0).toText());

        Map<String, Integer> counts = new HashMap<>();
        counts.put("a", 3);
        counts.put("b", 1);
        counts.put("ab", 3);
        // The expected scores fit these counts. "ab" is count(ab)/count(a) = 3/3 = 1. "bb" has no
        // bigram count, so it gets 0.4 times b's unigram share 1/(3+1).
        NgramModel model = new NgramModel(counts, 2, 7);
        assertEquals(1.0, model.getLanguageScore("ab"), 1e-9);
        assertEquals(0.4 * 0.25, model.getLanguageScore("bb"), 1e-9);
        // Both candidates score 0.5, so the n-gram score alone lifts "ab" above "bb".
        assertEquals("ab", Postprocessor.fixNgram(Arrays.asList(text(0.5, "b", "b"), text(0.5, "a", "b")), "", model, 0.5f).get(0).toText());
    }

    @Test
    public void characterRules() {
        List<Recognition> cjk = new ArrayList<>(Collections.singletonList(text(1, "中", ",")));
        // The list is changed in place: after a CJK character the ASCII comma becomes the
        // fullwidth comma U+FF0C.
        Postprocessor.fixFullWidth(cjk, "", true);
        assertEquals("中\uff0c", cjk.get(0).toTextShowSpaces());

        RecognitionTracker tracker = new RecognitionTracker();
        tracker.lineHeight = 100;
        List<Trace> small = Collections.singletonList(line(0, 0, 30, 30));
        // A 30-by-30 trace against a line height of 100 is small, so uppercase O is rewritten as
        // lowercase o.
        assertEquals("o", Postprocessor.fixSize(Collections.singletonList(text(1, "O")), small, tracker, "start", null, 160, 160, null).get(0).toText());
        // e followed by combining acute U+0301 merges into precomposed é, U+00E9.
        assertEquals("\u00e9", Postprocessor.fixAccent(Collections.singletonList(text(1, "e", "\u0301")), 4).get(0).toText());
        assertEquals("ba", Postprocessor.fixRtl(Collections.singletonList(text(1, "a", "b"))).get(0).toText());
        // The leading run of space, newline and tab collapses to a single space before "ab".
        assertEquals(" ab", Postprocessor.normalizePrecedingText(" \n\tab"));
    }
}
