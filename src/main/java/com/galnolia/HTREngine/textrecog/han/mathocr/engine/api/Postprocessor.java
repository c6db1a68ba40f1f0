package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.RecognitionTracker;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.Releasable;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.NgramModel;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The rules applied to the model's candidates after decoding: letter case by size, n-gram and
 * word-list rescoring, accents, right-to-left order, full-width punctuation, candidate merging and
 * stroke assignment; and the readers of the word-list and n-gram files.
 */
public class Postprocessor {

    /** Letters whose lower and upper case differ only in size. */
    public static final String SIZE_AMBIGUOUS = "cosuvwxzCOSUVWXZ";
    public static final String HALF_WIDTH = ",.?!:;()";
    public static final String FULL_WIDTH = "\uff0c\u3002\uff1f\uff01\uff1a\uff1b\uff08\uff09";
    public static final int PRECEDING_TEXT_LENGTH = 10;

    public static final Comparator<Recognition> BY_CONFIDENCE_DESC = new Comparator<Recognition>() {
        @Override
        public int compare(Recognition a, Recognition b) {
            return Double.compare(b.getConfidence(), a.getConfidence());
        }
    };

    /**
     * The context the decoder sees: the last ten characters of the text with runs of white space
     * made one space; null gives "".
     */
    public static String normalizePrecedingText(String text) {
        if (text == null) {
            return "";
        }
        String normalized = text.replaceAll("\\s+", " ");
        int start = Math.max(0, normalized.length() - PRECEDING_TEXT_LENGTH);
        return normalized.substring(start);
    }

    /**
     * Chooses the case of a lone letter that reads the same in both cases (c, o, s ...) from its
     * height against the expected line height: the tracker's set value, else the mean height of
     * recent lines, else 0.3 inch. Below 55 % of it the letter is lower case, else upper case. A
     * case the grammar's start row doesn't admit is left unchanged.
     */
    public static List<Recognition> fixSize(List<Recognition> recognitions, List<Trace> traces, RecognitionTracker tracker,
                                            String startSymbol, Ll1Grammar grammar, float xDpi, float yDpi, Releasable model) {
        if (traces.isEmpty()) {
            return recognitions;
        }
        float reference = tracker.lineHeight;
        if (Float.isNaN(reference)) {
            if (!tracker.adaptiveData.isEmpty()) {
                float sum = 0;
                for (float[] bounds : tracker.adaptiveData) {
                    sum += bounds[0];
                }
                reference = sum / tracker.adaptiveData.size();
            } else {
                reference = yDpi * 0.3f;
            }
        }
        boolean small = Trace.getBoundBox(traces).getHeight() < 0.55f * reference;
        Map<String, List<String>> startRow = grammar == null ? null : grammar.getTable().get(startSymbol);
        List<Recognition> result = new ArrayList<>(recognitions.size());
        for (Recognition recognition : recognitions) {
            List<List<AlternativeCharacter>> alternatives = new ArrayList<>(recognition.alternatives);
            for (int i = 0; i < alternatives.size(); i++) {
                List<AlternativeCharacter> token = alternatives.get(i);
                String character = token.isEmpty() ? "" : token.get(0).getCharacterShowSpace();
                if (character.length() != 1 || SIZE_AMBIGUOUS.indexOf(character.charAt(0)) < 0) {
                    continue;
                }
                String sized = small ? character.toLowerCase() : character.toUpperCase();
                if (!sized.equals(character) && (startRow == null || startRow.containsKey(sized))) {
                    List<AlternativeCharacter> fixed = new ArrayList<>(token);
                    fixed.set(0, new AlternativeCharacter(sized, token.get(0).getConfidence()));
                    for (int j = fixed.size() - 1; j > 0; j--) {
                        if (fixed.get(j).getCharacterShowSpace().equals(sized)) {
                            fixed.remove(j);
                        }
                    }
                    alternatives.set(i, fixed);
                }
            }
            result.add(new Recognition(alternatives, recognition.traces, recognition.confidence));
        }
        return result;
    }

    /**
     * Rescores each candidate as conf^(1 - w) times the mean n-gram probability of its characters
     * (after the preceding text) to the power w, best first.
     */
    public static List<Recognition> fixNgram(List<Recognition> recognitions, String precedingText, NgramModel model, float weight) {
        List<Recognition> result = new ArrayList<>(recognitions.size());
        for (Recognition recognition : recognitions) {
            String text = recognition.toTextShowSpaces();
            double logScore = 0;
            int count = 0;
            for (int i = 1; i <= text.length(); i++) {
                logScore += Math.log(model.getLanguageScore(precedingText + text.substring(0, i)));
                count++;
            }
            double meanLog = count == 0 ? 0 : logScore / count;
            double confidence = Math.exp((1 - weight) * Math.log(recognition.getConfidence()) + weight * meanLog);
            result.add(recognition.withConfidence(confidence));
        }
        Collections.sort(result, BY_CONFIDENCE_DESC);
        return result;
    }

    /**
     * Lowers the confidence of candidates with words missing from the list: each is scaled by
     * 1 - hardness * (share of its words not in the list), best first.
     */
    public static List<Recognition> fixWords(List<Recognition> recognitions, Map<String, Integer> words, float hardness) {
        List<Recognition> result = new ArrayList<>(recognitions.size());
        for (Recognition recognition : recognitions) {
            String[] textWords = recognition.toText().trim().split("\\s+");
            int missing = 0;
            for (String word : textWords) {
                if (!words.containsKey(word)) {
                    missing++;
                }
            }
            double factor = 1 - hardness * missing / (double) textWords.length;
            result.add(recognition.withConfidence(recognition.getConfidence() * factor));
        }
        Collections.sort(result, BY_CONFIDENCE_DESC);
        return result;
    }

    /**
     * Joins a token that is a lone combining mark to the letter before it (NFC), so "e" and "\u0301"
     * become "\u00e9" with both tokens' strokes, and keeps at most characterCandidateCount alternatives
     * a token.
     */
    public static List<Recognition> fixAccent(List<Recognition> recognitions, int characterCandidateCount) {
        List<Recognition> result = new ArrayList<>(recognitions.size());
        for (Recognition recognition : recognitions) {
            List<List<AlternativeCharacter>> alternatives = new ArrayList<>();
            List<List<Trace>> traces = new ArrayList<>();
            for (int i = 0; i < recognition.getTokenCount(); i++) {
                List<AlternativeCharacter> token = recognition.getAlternative(i);
                String mark = token.isEmpty() ? "" : token.get(0).getCharacter();
                int last = alternatives.size() - 1;
                if (last >= 0 && mark.length() == 1 && Character.getType(mark.charAt(0)) == Character.NON_SPACING_MARK
                        && !alternatives.get(last).isEmpty()) {
                    AlternativeCharacter base = alternatives.get(last).get(0);
                    List<AlternativeCharacter> joined = new ArrayList<>(alternatives.get(last));
                    joined.set(0, new AlternativeCharacter(Normalizer.normalize(base.getCharacterShowSpace() + mark, Normalizer.Form.NFC),
                            base.getConfidence() * token.get(0).getConfidence()));
                    alternatives.set(last, joined);
                    List<Trace> joinedTraces = new ArrayList<>(traces.get(last));
                    joinedTraces.addAll(recognition.getTraces(i));
                    traces.set(last, joinedTraces);
                    continue;
                }
                alternatives.add(characterCandidateCount > 0 && token.size() > characterCandidateCount
                        ? new ArrayList<>(token.subList(0, characterCandidateCount)) : token);
                traces.add(recognition.getTraces(i));
            }
            result.add(new Recognition(alternatives, traces, recognition.confidence));
        }
        return result;
    }

    /**
     * Puts the tokens of right-to-left text in reading order (the model reads left to right).
     */
    public static List<Recognition> fixRtl(List<Recognition> recognitions) {
        List<Recognition> result = new ArrayList<>(recognitions.size());
        for (Recognition recognition : recognitions) {
            List<List<AlternativeCharacter>> alternatives = new ArrayList<>(recognition.alternatives);
            List<List<Trace>> traces = new ArrayList<>(recognition.traces);
            Collections.reverse(alternatives);
            Collections.reverse(traces);
            result.add(new Recognition(alternatives, traces, recognition.confidence));
        }
        return result;
    }

    /**
     * In CJK text, makes ASCII punctuation full width where the character before it (in the
     * candidate, or the end of the preceding text) or after it is a Han character.
     */
    public static void fixFullWidth(List<Recognition> recognitions, String text, boolean cjk) {
        if (!cjk) {
            return;
        }
        for (Recognition recognition : recognitions) {
            for (int i = 0; i < recognition.getTokenCount(); i++) {
                List<AlternativeCharacter> token = recognition.getAlternative(i);
                String character = token.isEmpty() ? "" : token.get(0).getCharacterShowSpace();
                int index = character.length() == 1 ? HALF_WIDTH.indexOf(character.charAt(0)) : -1;
                if (index < 0) {
                    continue;
                }
                String before = i > 0 ? topCharacter(recognition, i - 1) : (text == null || text.isEmpty() ? "" : text.substring(text.length() - 1));
                String after = i + 1 < recognition.getTokenCount() ? topCharacter(recognition, i + 1) : "";
                if (isHan(before) || isHan(after)) {
                    List<AlternativeCharacter> fixed = new ArrayList<>(token);
                    fixed.set(0, new AlternativeCharacter(FULL_WIDTH.substring(index, index + 1), token.get(0).getConfidence()));
                    recognition.alternatives.set(i, fixed);
                }
            }
        }
    }

    public static String topCharacter(Recognition recognition, int index) {
        List<AlternativeCharacter> token = recognition.getAlternative(index);
        return token.isEmpty() ? "" : token.get(0).getCharacterShowSpace();
    }

    public static boolean isHan(String text) {
        return !text.isEmpty() && Character.UnicodeScript.of(text.codePointAt(text.length() - 1)) == Character.UnicodeScript.HAN;
    }

    /**
     * One candidate holding the alternatives of all: the first candidate whose text is in the
     * lexicon (else the best) gives the tokens, and each token gains the other candidates'
     * characters at the same place (candidates of equal length), up to wordCandidateCount.
     */
    public static Recognition mergeCandidates(List<Recognition> recognitions, int wordCandidateCount, Set<String> lexicons) {
        if (recognitions.isEmpty()) {
            return new Recognition(new ArrayList<List<AlternativeCharacter>>(), new ArrayList<List<Trace>>(), 0);
        }
        Recognition base = recognitions.get(0);
        for (Recognition recognition : recognitions) {
            if (lexicons.contains(recognition.toText().trim())) {
                base = recognition;
                break;
            }
        }
        List<List<AlternativeCharacter>> merged = new ArrayList<>();
        for (int i = 0; i < base.getTokenCount(); i++) {
            List<AlternativeCharacter> token = new ArrayList<>(base.getAlternative(i));
            for (Recognition other : recognitions) {
                if (other == base || other.getTokenCount() != base.getTokenCount()) {
                    continue;
                }
                for (AlternativeCharacter candidate : other.getAlternative(i)) {
                    boolean present = false;
                    for (AlternativeCharacter existing : token) {
                        present |= existing.getCharacterShowSpace().equals(candidate.getCharacterShowSpace());
                    }
                    if (!present && token.size() < Math.max(wordCandidateCount, base.getAlternative(i).size())) {
                        token.add(candidate);
                    }
                }
            }
            merged.add(token);
        }
        return new Recognition(merged, base.traces, base.confidence);
    }

    /**
     * Gives every stroke that no token holds to the nearest token: by centre distance for CJK
     * (one character a token), by distance to the token's span otherwise. Only the best candidate
     * is fixed unless allCandidates is set.
     */
    public static List<Recognition> fixTraces(List<Recognition> recognitions, List<Trace> orderedTraces, boolean cjk, boolean allCandidates) {
        List<Recognition> result = new ArrayList<>(recognitions.size());
        for (int r = 0; r < recognitions.size(); r++) {
            Recognition recognition = recognitions.get(r);
            if (r > 0 && !allCandidates) {
                result.add(recognition);
                continue;
            }
            Set<TracePoint> held = Collections.newSetFromMap(new IdentityHashMap<TracePoint, Boolean>());
            List<List<Trace>> traces = new ArrayList<>();
            for (List<Trace> tokenTraces : recognition.traces) {
                traces.add(new ArrayList<>(tokenTraces));
                for (Trace trace : tokenTraces) {
                    held.addAll(trace.getPoints());
                }
            }
            for (Trace trace : orderedTraces) {
                boolean isHeld = false;
                for (TracePoint point : trace.getPoints()) {
                    isHeld |= held.contains(point);
                }
                int nearest = isHeld ? -1 : nearestToken(traces, trace.getBoundBox(), cjk);
                if (nearest >= 0) {
                    traces.get(nearest).add(trace);
                }
            }
            result.add(new Recognition(recognition.alternatives, traces, recognition.confidence));
        }
        return result;
    }

    public static int nearestToken(List<List<Trace>> traces, BoundBox box, boolean cjk) {
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < traces.size(); i++) {
            if (traces.get(i).isEmpty()) {
                continue;
            }
            BoundBox token = Trace.getBoundBox(traces.get(i));
            float distance = cjk ? Math.abs(token.getCenterX() - box.getCenterX())
                    : Math.max(0, Math.max(token.getLeft() - box.getCenterX(), box.getCenterX() - token.getRight()));
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * A lexicon: one word a line, anything after a tab ignored.
     */
    public static NavigableSet<String> loadLexicons(InputStream in) throws IOException {
        NavigableSet<String> lexicons = new TreeSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                String word = (tab < 0 ? line : line.substring(0, tab)).trim();
                if (!word.isEmpty()) {
                    lexicons.add(word);
                }
            }
        }
        return lexicons;
    }

    /**
     * A binary frequency table: an int count, then count pairs of a modified-UTF-8 string
     * (DataInput.readUTF) and an int frequency.
     */
    public static Map<String, Integer> loadFrequencies(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(in)) {
            int count = data.readInt();
            Map<String, Integer> frequencies = new HashMap<>(count * 2);
            for (int i = 0; i < count; i++) {
                String key = data.readUTF();
                frequencies.put(key, data.readInt());
            }
            return frequencies;
        }
    }

    /**
     * A text frequency table: "entry TAB frequency" lines; an entry alone counts 1.
     */
    public static Map<String, Integer> loadFrequenciesText(InputStream in) throws IOException {
        Map<String, Integer> frequencies = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab < 0) {
                    if (!line.trim().isEmpty()) {
                        frequencies.put(line.trim(), 1);
                    }
                } else {
                    frequencies.put(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1).trim()));
                }
            }
        }
        return frequencies;
    }
}
