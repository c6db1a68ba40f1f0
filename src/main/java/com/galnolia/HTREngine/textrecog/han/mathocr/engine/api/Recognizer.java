/*
 * Recognizes handwritten strokes with an ONNX encoder–decoder model chosen per language code.
 * Language configurations are read from a resource store, cached in a static map and turned into a
 * LanguageResource whose model, dictionary, grammar, n-gram and word-list paths init loads before
 * it builds the model. recognize orders and simplifies the traces, runs the model and wraps each
 * raw result as a Recognition of token alternatives plus the traces behind each token; only "Text"
 * languages then go through the Postprocessor chain. The multiline methods split traces into lines
 * and tokens, recognize each token with the best preceding text as context and multiply
 * confidences to combine candidates, and one of them reuses per-token results cached in the shared
 * RecognitionTracker. Config values that are zero, NaN or null fall back to the loaded
 * LanguageResource, and close releases what init loaded.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.galnolia.HTREngine.recognizelib.bean.AssetResourceStore;
import com.galnolia.HTREngine.recognizelib.bean.ResourceStore;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.Alternative;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.ConfigBean2;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.FileResourceStore;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.ModelPath;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.OnnxRnnRecognizer;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.RecognitionResult;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.RecognitionTracker;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.Releasable;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.StrokeUtils;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.TraceSegment;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.extractor.Extractor;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.LineSegmenter;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.NgramModel;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.ResourceLoader;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import java8.util.Comparators;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Handwriting recognition.
 */
public class Recognizer implements Closeable {

    public static final String TAG = "Recognizer";

    /**
     * Static, so every Recognizer instance shares the same code-to-configuration cache;
     * loadConfiguration fills it and setResourceStore clears it for all instances.
     */
    public static Map<String, ConfigBean2> languages = new TreeMap<>();

    /**
     * Resource store used to open ".conf" files, list them and load model and language databases;
     * replacing it through setResourceStore closes the current model first.
     */
    public ResourceStore assetManager;
    /**
     * Holds an OnnxRnnRecognizer (every use casts it); null until init builds a model, and reset
     * to null by close or by a failed init.
     */
    public Releasable rnn;
    /**
     * Configuration whose databases close releases; init sets it before building the model so a
     * later close can release them even if building fails.
     */
    public ConfigBean2 currentConfigBean;
    public String currentLanguage;
    /**
     * Set together with currentLanguage only after the model is built; init compares both to
     * decide whether a reload is needed.
     */
    public LanguageResource currentLanguageResource;
    /**
     * Shared per-instance state for the multiline path: cache keys and results as parallel lists,
     * the highest recognized trace id, adaptive data and the lines recorded after each "Text"
     * recognition.
     */
    public final RecognitionTracker hSegmentationResult;

    /**
     * Set by cancel and reset to false at the start of every recognize call, so a cancel issued
     * before a call starts has no effect on that call.
     */
    public volatile boolean cancelled = false;

    /**
     * HORIZONTAL orders traces left to right, VERTICAL through StrokeUtils.orderTraces and
     * SUPERIMPOSED keeps caller order; VERTICAL and SUPERIMPOSED also make init build the model
     * with its arithmetic flag set.
     */
    public enum RecognitionMode {
        HORIZONTAL, VERTICAL, SUPERIMPOSED
    }

    /**
     * Per-call settings in which a count of zero or less, a NaN weight, a null category list or a
     * null start symbol means "use the loaded LanguageResource value"; the overloads taking a
     * LanguageResource do that resolution.
     */
    public static class Config {
        public String language;
        public int characterCandidateCount;
        public int wordCandidateCount;
        public int textCandidateCount;
        public int maxLength;
        public int modelCount;
        public Ll1Grammar grammar;
        public Ll1Grammar grammarFromCategories;
        public int[] categories;
        public float ngramWeightDecoder;
        public float ngramWeightPostcorrector;
        public boolean useWordList;
        public boolean degradeLongLine;
        public boolean fixAlignment;
        public boolean needAlignment;
        public boolean needBoundingBox;
        public boolean fixSize;
        public boolean fixFullWidth;
        public Map<String, Integer> words;
        public String startSymbol;
        public float xDpi;
        public float yDpi;

        /**
         * Defaults: all counts 0 and both n-gram weights NaN so everything comes from the language
         * resource, language "zh", word list on, long-line degrading off, alignment and the
         * alignment, size and full-width fixes on, bounding boxes off, DPI 0 so it is read from
         * the display.
         */
        public Config() {
            this(0, 0, 0, 0, 0, null, null, true, false, true, false, true, true, true, "zh", Float.NaN, Float.NaN, null, null, 0, 0);
        }

        /**
         * Leaves categories null, turns bounding boxes off, turns the alignment, size and
         * full-width fixes on, and sets both DPI values to 0 so they are resolved from the display
         * on first use.
         */
        public Config(int characterCandidateCount, int wordCandidateCount, int textCandidateCount, int maxLength, int modelCount,
                      Ll1Grammar grammar, boolean useWordList, boolean degradeLongLine,
                      boolean needAlignment, String language, float ngramWeightDecoder, float ngramWeightPostcorrector, Map<String, Integer> words, String startSymbol) {
            this(characterCandidateCount, wordCandidateCount, textCandidateCount, maxLength, modelCount,
                    grammar, null, useWordList, degradeLongLine,
                    needAlignment, false, true, true, true,
                    language, ngramWeightDecoder, ngramWeightPostcorrector, words, startSymbol, 0, 0);
        }

        public Config(int characterCandidateCount, int wordCandidateCount, int textCandidateCount, int maxLength, int modelCount,
                      Ll1Grammar grammar, int[] categories, boolean useWordList, boolean degradeLongLine,
                      boolean needAlignment, boolean needBoundingBox, boolean fixAlignment, boolean fixSize, boolean fixFullWidth,
                      String language, float ngramWeightDecoder, float ngramWeightPostcorrector, Map<String, Integer> words,
                      String startSymbol, float xDpi, float yDpi) {
            this.characterCandidateCount = characterCandidateCount;
            this.wordCandidateCount = wordCandidateCount;
            this.textCandidateCount = textCandidateCount;
            this.maxLength = maxLength;
            this.modelCount = modelCount;
            this.grammar = grammar;
            this.categories = categories;
            this.useWordList = useWordList;
            this.degradeLongLine = degradeLongLine;
            this.fixAlignment = fixAlignment;
            this.needAlignment = needAlignment;
            this.needBoundingBox = needBoundingBox;
            this.fixSize = fixSize;
            this.fixFullWidth = fixFullWidth;
            this.language = language;
            this.ngramWeightDecoder = ngramWeightDecoder;
            this.ngramWeightPostcorrector = ngramWeightPostcorrector;
            this.words = words;
            this.startSymbol = startSymbol;
            this.xDpi = xDpi;
            this.yDpi = yDpi;
        }

        /**
         * Grammar, categories and word map are shared by reference with the copy, while the cached
         * grammarFromCategories is not passed on, so the copy rebuilds its category grammar on its
         * first getGrammar call.
         */
        public Config copy() {
            return new Config(characterCandidateCount, wordCandidateCount, textCandidateCount, maxLength, modelCount,
                    grammar, categories, useWordList, degradeLongLine,
                    needAlignment, needBoundingBox, fixAlignment, fixSize, fixFullWidth,
                    language, ngramWeightDecoder, ngramWeightPostcorrector, words, startSymbol, xDpi, yDpi);
        }

        public int[] getCategories(LanguageResource languageResource) {
            return (categories == null) ? languageResource.categories : categories;
        }

        public int getCharacterCandidateCount() {
            return characterCandidateCount;
        }

        /**
         * Example: with characterCandidateCount 0 and a resource value of 4 this returns 4, while
         * a set value of 6 wins; the other count overloads resolve the same way.
         */
        public int getCharacterCandidateCount(LanguageResource languageResource) {
            return (characterCandidateCount <= 0) ? languageResource.characterCandidateCount : characterCandidateCount;
        }

        public Ll1Grammar getGrammar() {
            return grammar;
        }

        /**
         * Resolution order: an explicit grammar, then the cached grammar built from categories,
         * then a new one built from the category list, and finally the grammar file at the
         * resource's grammarPath.
         */
        public Ll1Grammar getGrammar(LanguageResource languageResource, Releasable rnnRecognizer, ResourceStore assetManager) {
            if (grammar != null) {
                return grammar;
            }

            if (grammarFromCategories != null) {
                return grammarFromCategories;
            }

            // Config categories win over the resource's; buildLanguageResource stores null instead
            // of an empty character set, so an empty list here falls through to the grammar file.
            int[] nnCategories = getCategories(languageResource);
            if (nnCategories != null && nnCategories.length > 0) {
                try {
                    LogUtil.i(TAG, "Using categories: " + Arrays.toString(nnCategories));
                    // Both branches read the dictionary of the OnnxRnnRecognizer, so rnn must
                    // already be built by init before this runs.
                    TextCategoryManager.init(assetManager);
                    Ll1Grammar myGrammarFromCategories;
                    if ("Math".equalsIgnoreCase(languageResource.type)) {
                        myGrammarFromCategories = MathCategoryManager.getGrammar(
                                ((OnnxRnnRecognizer) rnnRecognizer).dictionary, nnCategories);
                    } else {
                        myGrammarFromCategories = TextCategoryManager.getGrammar(
                                ((OnnxRnnRecognizer) rnnRecognizer).dictionary, nnCategories);
                    }
                    // Cached so later calls skip the build; setCategories and setLanguage reset
                    // this cache so a change takes effect.
                    grammarFromCategories = myGrammarFromCategories;
                    return myGrammarFromCategories;
                } catch (Exception e) {
                    LogUtil.w(TAG, "Cannot load categories", e);
                }
            }

            return ResourceLoader.getGrammar(languageResource.grammarPath, assetManager);
        }

        public String getLanguage() {
            return language;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public int getMaxLength(LanguageResource languageResource) {
            return (maxLength <= 0) ? languageResource.maxLength : maxLength;
        }

        public int getModelCount() {
            return modelCount;
        }

        public int getModelCount(LanguageResource languageResource) {
            return (modelCount <= 0) ? languageResource.modelCount : modelCount;
        }

        public float getNgramWeightDecoder() {
            return ngramWeightDecoder;
        }

        /**
         * Unlike the counts, the n-gram weights use NaN as the "not set" value, so an explicit 0
         * turns the weight off instead of deferring to the resource.
         */
        public float getNgramWeightDecoder(LanguageResource languageResource) {
            return Float.isNaN(ngramWeightDecoder) ? languageResource.ngramWeightDecoder : ngramWeightDecoder;
        }

        public float getNgramWeightPostcorrector() {
            return ngramWeightPostcorrector;
        }

        public float getNgramWeightPostcorrector(LanguageResource languageResource) {
            return Float.isNaN(ngramWeightPostcorrector) ? languageResource.ngramWeightPostcorrector : ngramWeightPostcorrector;
        }

        public String getStartSymbol() {
            return startSymbol;
        }

        public String getStartSymbol(LanguageResource languageResource) {
            return (startSymbol == null) ? languageResource.startSymbol : startSymbol;
        }

        public int getTextCandidateCount() {
            return textCandidateCount;
        }

        public int getTextCandidateCount(LanguageResource languageResource) {
            return (textCandidateCount <= 0) ? languageResource.textCandidateCount : textCandidateCount;
        }

        public int getWordCandidateCount() {
            return wordCandidateCount;
        }

        public int getWordCandidateCount(LanguageResource languageResource) {
            return (wordCandidateCount <= 0) ? languageResource.wordCandidateCount : wordCandidateCount;
        }

        public Map<String, Integer> getWords() {
            return words;
        }

        /**
         * Resolved lazily from the system display metrics and written back into this Config,
         * filling the unset y DPI too, so a later setXDpi(0) makes the next call read the display
         * again.
         */
        public float getXDpi() {
            if (xDpi <= 0) {
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                xDpi = metrics.xdpi;
                if (yDpi <= 0) {
                    yDpi = metrics.ydpi;
                }
            }
            return xDpi;
        }

        public float getYDpi() {
            if (yDpi <= 0) {
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                yDpi = metrics.ydpi;
                if (xDpi <= 0) {
                    xDpi = metrics.xdpi;
                }
            }
            return yDpi;
        }

        public boolean isDegradeLongLine() {
            return degradeLongLine;
        }

        public boolean isFixAlignment() {
            return fixAlignment;
        }

        public boolean isFixFullWidth() {
            return fixFullWidth;
        }

        public boolean isFixSize() {
            return fixSize;
        }

        public boolean isNeedAlignment() {
            return needAlignment;
        }

        public boolean isNeedBoundingBox() {
            return needBoundingBox;
        }

        public boolean isUseWordList() {
            return useWordList;
        }

        /**
         * Clears the cached category grammar so the next getGrammar rebuilds it from the new list.
         */
        public void setCategories(int... categories) {
            this.categories = categories;
            grammarFromCategories = null;
        }

        public void setCharacterCandidateCount(int characterCandidateCount) {
            this.characterCandidateCount = characterCandidateCount;
        }

        public void setDegradeLongLine(boolean degradeLongLine) {
            this.degradeLongLine = degradeLongLine;
        }

        public void setFixAlignment(boolean fixAlignment) {
            this.fixAlignment = fixAlignment;
        }

        public void setFixFullWidth(boolean fixFullWidth) {
            this.fixFullWidth = fixFullWidth;
        }

        public void setFixSize(boolean fixSize) {
            this.fixSize = fixSize;
        }

        public void setGrammar(Ll1Grammar grammar) {
            this.grammar = grammar;
        }

        /**
         * Clears the cached category grammar because it was built from the previous language's
         * dictionary and categories.
         */
        public void setLanguage(String language) {
            this.language = language;
            this.grammarFromCategories = null;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setModelCount(int modelCount) {
            this.modelCount = modelCount;
        }

        public void setNeedAlignment(boolean needAlignment) {
            this.needAlignment = needAlignment;
        }

        public void setNeedBoundingBox(boolean needBoundingBox) {
            this.needBoundingBox = needBoundingBox;
        }

        public void setNgramWeightDecoder(float ngramWeightDecoder) {
            this.ngramWeightDecoder = ngramWeightDecoder;
        }

        public void setNgramWeightPostcorrector(float ngramWeightPostcorrector) {
            this.ngramWeightPostcorrector = ngramWeightPostcorrector;
        }

        public void setStartSymbol(String startSymbol) {
            this.startSymbol = startSymbol;
        }

        public void setTextCandidateCount(int textCandidateCount) {
            this.textCandidateCount = textCandidateCount;
        }

        public void setUseWordList(boolean useWordList) {
            this.useWordList = useWordList;
        }

        public void setWordCandidateCount(int wordCandidateCount) {
            this.wordCandidateCount = wordCandidateCount;
        }

        public void setWords(Map<String, Integer> words) {
            this.words = words;
        }

        public void setXDpi(float xDpi) {
            this.xDpi = xDpi;
        }

        public void setYDpi(float yDpi) {
            this.yDpi = yDpi;
        }
    }

    /**
     * Settings of one language resolved from a ConfigBean2 by buildLanguageResource; these are the
     * fallback values Config uses whenever its own field is unset.
     */
    public static class LanguageResource {
        public String name = null;
        public String[] tags = null;
        public String type = null;
        public String[] encoderPaths = null;
        public String[] decoderPaths = null;
        public String dictionaryPath = null;
        public String grammarPath = null;
        public int[] categories;
        public String ngramPath = null;
        public String[] wordListPath = null;
        public String lexiconPath = null;
        public boolean rtl;
        public RecognitionMode recognitionMode;
        public int characterCandidateCount;
        public int wordCandidateCount;
        public int textCandidateCount;
        public int maxLength;
        public int modelCount;
        public int threadCount;
        public float ngramWeightDecoder;
        public float ngramWeightPostcorrector;
        public float wordListHardness;
        public String startSymbol;

        /**
         * Only the flags, counts, weights and start symbol are stored here; buildLanguageResource
         * fills the name, tags, type and path fields afterwards by assignment.
         */
        public LanguageResource(
                String name, String[] tags, String type,
                String[] encoderPaths, String[] decoderPaths, String dictionaryPath, String grammarPath,
                String ngramPath, String[] wordListPath, String lexiconPath,
                boolean rtl, RecognitionMode recognitionMode,
                int characterCandidateCount, int wordCandidateCount, int textCandidateCount,
                int maxLength, int modelCount, int threadCount,
                float ngramWeightDecoder, float ngramWeightPostcorrector, float wordListHardness,
                String startSymbol) {

            this.rtl = rtl;
            this.recognitionMode = recognitionMode;
            this.characterCandidateCount = characterCandidateCount;
            this.wordCandidateCount = wordCandidateCount;
            this.textCandidateCount = textCandidateCount;
            this.maxLength = maxLength;
            this.modelCount = modelCount;
            this.threadCount = threadCount;
            this.ngramWeightDecoder = ngramWeightDecoder;
            this.ngramWeightPostcorrector = ngramWeightPostcorrector;
            this.wordListHardness = wordListHardness;
            this.startSymbol = startSymbol;
        }

        @Override
        public String toString() {
            return "LanguageResource{" +
                    "name='" + name + '\'' +
                    ", tags=" + Arrays.toString(tags) +
                    ", type='" + type + '\'' +
                    ", encoderPaths=" + Arrays.toString(encoderPaths) +
                    ", decoderPaths=" + Arrays.toString(decoderPaths) +
                    ", dictionaryPath='" + dictionaryPath + '\'' +
                    ", grammarPath='" + grammarPath + '\'' +
                    ", categories=" + Arrays.toString(categories) +
                    ", ngramPath='" + ngramPath + '\'' +
                    ", wordListPath=" + Arrays.toString(wordListPath) +
                    ", lexiconPath='" + lexiconPath + '\'' +
                    ", rtl=" + rtl +
                    ", recognitionMode=" + recognitionMode +
                    ", characterCandidateCount=" + characterCandidateCount +
                    ", wordCandidateCount=" + wordCandidateCount +
                    ", textCandidateCount=" + textCandidateCount +
                    ", maxLength=" + maxLength +
                    ", modelCount=" + modelCount +
                    ", threadCount=" + threadCount +
                    ", ngramWeightDecoder=" + ngramWeightDecoder +
                    ", ngramWeightPostcorrector=" + ngramWeightPostcorrector +
                    ", wordListHardness=" + wordListHardness +
                    ", startSymbol='" + startSymbol + '\'' +
                    '}';
        }
    }

    /**
     * Constructor.
     *
     * @param resourceDirectory The asset sub-directory to get resources from.
     */
    public Recognizer(AssetManager assetManager, String resourceDirectory) {
        this(new AssetResourceStore(assetManager, resourceDirectory));
    }

    /**
     * The tracker is created once per Recognizer and survives model reloads; close empties only
     * its keys and results.
     */
    public Recognizer(ResourceStore assetManager) {
        this.assetManager = assetManager;
        hSegmentationResult = new RecognitionTracker();
    }

    public Recognizer(File resourceDirectory) {
        this(new FileResourceStore(resourceDirectory));
    }

    /**
     * Converts one model result into a Recognition: each token's alternatives become
     * AlternativeCharacters and its trace segments become Trace lists. Segment trace indexes are
     * used for both trace lists, so the two lists must be parallel.
     */
    public static Recognition wrap(RecognitionResult rnnResult,
                                   List<Trace> preprocessedTraces, List<Trace> postprocessedTraces,
                                   boolean horizontal) {
        int resultSize = rnnResult.alternatives.size();
        List<List<AlternativeCharacter>> tokenAlternatives = new ArrayList<>(resultSize);
        List<List<Trace>> segmentation = new ArrayList<>(resultSize);
        List<List<TraceSegment>> segments = rnnResult.segments;

        for (int i = 0; i < resultSize; i++) {
            List<Alternative> rawTokenAlternatives = rnnResult.alternatives.get(i);
            List<AlternativeCharacter> convertedTokenAlternatives = new ArrayList<>(rawTokenAlternatives.size());
            for (Alternative rawTokenAlternative : rawTokenAlternatives) {
                String token = "";
                // Token index 0 stands for an empty token and is always mapped to "" without
                // reading the token table.
                if (rawTokenAlternative.tokenIndex != 0) {
                    token = rnnResult.tokens[rawTokenAlternative.tokenIndex];
                }
                convertedTokenAlternatives.add(new AlternativeCharacter(token,
                        rawTokenAlternative.confidence));
            }

            // A token whose best alternative is empty is dropped whole, with no entry in either
            // tokenAlternatives or segmentation, so both lists stay the same length; otherwise
            // only its empty lower-ranked alternatives are removed.
            if (!convertedTokenAlternatives.isEmpty() && !"".equals(convertedTokenAlternatives.get(0).getCharacterShowSpace())) {
                convertedTokenAlternatives = StreamSupport.stream(convertedTokenAlternatives)
                        .filter(c -> !"".equals(c.getCharacterShowSpace()))
                        .collect(Collectors.toCollection(ArrayList::new));
                tokenAlternatives.add(convertedTokenAlternatives);
                // A token with no matching segment list still gets an empty trace list so
                // segmentation stays aligned with tokenAlternatives.
                if (i < segments.size()) {
                    List<TraceSegment> tokenSegments = segments.get(i);
                    List<Trace> tokenTraces = new ArrayList<>(tokenSegments.size());
                    for (TraceSegment tokenSegment : tokenSegments) {
                        int index = tokenSegment.traceIndex;
                        int start = tokenSegment.startPointIndex;
                        int end = tokenSegment.endPointIndex;

                        Trace postTrace = postprocessedTraces.get(index);
                        Trace rawTrace = preprocessedTraces.get(index);
                        Trace trace;
                        // A segment covering only part of a trace becomes a new Trace over points
                        // start to end (end exclusive) of the preprocessed trace; a segment
                        // covering the whole trace reuses the postprocessed Trace object.
                        if (start > 0 || end < rawTrace.getPoints().size()) {
                            trace = new Trace(rawTrace.getPoints().subList(start, end));
                        } else {
                            trace = postTrace;
                        }
                        tokenTraces.add(trace);
                    }
                    segmentation.add(tokenTraces);
                } else {
                    segmentation.add(new ArrayList<>(0));
                }
            }
        }

        // Runs only for horizontal text and only while segmentation has at most one group fewer
        // than the result has tokens, since the loop below addresses segments and segmentation by
        // the same group index.
        if (horizontal && segmentation.size() >= resultSize - 1) {
            // move traces that lie left of their group's first trace to an overlapping earlier group
            int imax = Math.min(segmentation.size(), segments.size());
            // lastTraceIndex is the trace index of the last single-segment group; runStart is
            // the first group of the current run of single-segment groups that share that trace.
            int lastTraceIndex = -1;
            int runStart = 0;
            for (int segIndex = 0; segIndex < imax; segIndex++) {
                List<TraceSegment> segment = segments.get(segIndex);
                if (segment.size() == 1) {
                    int traceIndex = segment.get(0).traceIndex;
                    // A new trace starts a new run; consecutive single-segment groups cut from the
                    // same trace keep the run's first group index.
                    if (traceIndex != lastTraceIndex) {
                        runStart = segIndex;
                    }
                    lastTraceIndex = traceIndex;
                } else if (segment.size() > 1) {
                    // Only a multi-segment group that begins on the same trace as the preceding
                    // run is examined, since its extra traces may belong to earlier groups cut
                    // from that trace.
                    if (segment.get(0).traceIndex == lastTraceIndex) {
                        List<Trace> traces = segmentation.get(segIndex);
                        BoundBox bb = traces.get(0).getBoundBox();
                        List<BoundBox> runBoxes = null;
                        // Walks backwards from the last trace so that remove(i) never shifts a
                        // trace not yet visited; the first trace is the reference and is never
                        // moved.
                        for (int i = traces.size() - 1; i >= 1; i--) {
                            BoundBox tbb = traces.get(i).getBoundBox();
                            if (tbb.getLeft() < bb.getLeft()) {
                                // out of order
                                if (runBoxes == null) {
                                    // Boxes of the first trace of each group from the run start up
                                    // to this group are built once, on the first out-of-order
                                    // trace; an empty group gets a NaN box, whose comparisons are
                                    // all false, so it never counts as overlapping.
                                    runBoxes = new ArrayList<>(segIndex - runStart + 1);
                                    for (int j = runStart; j <= segIndex; j++) {
                                        List<Trace> groupTraces = segmentation.get(j);
                                        runBoxes.add(groupTraces.isEmpty() ?
                                                new BoundBox(Float.NaN, Float.NaN, 0, 0) :
                                                groupTraces.get(0).getBoundBox());
                                    }
                                }
                                // Picks the group whose reference box overlaps the trace
                                // horizontally the most; maxWidth starts at -1 so boxes that only
                                // touch (width 0) still qualify. Example: overlaps of 5 with group
                                // 3 and 2 with group 4 select group 3.
                                float maxWidth = -1;
                                int maxIndex = segIndex;
                                for (int j = runStart; j <= segIndex; j++) {
                                    BoundBox runBox = runBoxes.get(j - runStart);
                                    boolean overlap = runBox.getLeft() <= tbb.getRight()
                                            && tbb.getLeft() <= runBox.getRight();
                                    if (overlap) {
                                        float width = Math.min(tbb.getRight(), runBox.getRight())
                                                - Math.max(tbb.getLeft(), runBox.getLeft());
                                        if (width > maxWidth) {
                                            maxWidth = width;
                                            maxIndex = j;
                                        }
                                    }
                                }
                                // If the best overlap is this group itself, or nothing overlaps,
                                // the trace stays where it is.
                                if (maxIndex != segIndex) {
                                    segmentation.get(maxIndex).add(traces.remove(i));
                                }
                            }
                        }
                    }
                    // the group should not be merged with previous groups
                    lastTraceIndex = -1;
                }
            }
        }

        return new Recognition(tokenAlternatives, segmentation, rnnResult.confidence);
    }

    public final LanguageResource buildLanguageResource(ConfigBean2 languageConfigBean) {
        LogUtil.i(TAG, languageConfigBean.toString());
        // Defaults used when the configuration does not override them: horizontal mode, 4
        // character and 4 text candidates, no word candidates, length 200, 2 models and 2 threads,
        // both n-gram weights 0, word-list hardness 0.985, start symbol "start".
        LanguageResource languageResource = new LanguageResource(
                null, null, null, null, null, null, null,
                null, null, null,
                false, RecognitionMode.HORIZONTAL,
                4, 0, 4,
                200, 2, 2,
                0, 0, 0.985f, "start");

        languageResource.name = languageConfigBean.confName;
        languageResource.tags = new String[]{languageConfigBean.confName};
        languageResource.type = languageConfigBean.type;

        // recoMode 0 selects the "symbol" start symbol, which also makes both multiline methods
        // fall back to a single recognize call.
        boolean letterMode = (languageConfigBean.recoMode == 0);
        languageResource.startSymbol = letterMode ? "symbol" : "start";
        // Any negative recoMode other than -7 selects SUPERIMPOSED; zero and positive values keep
        // HORIZONTAL.
        if (languageConfigBean.recoMode < 0) {
            languageResource.recognitionMode = languageConfigBean.recoMode == -7
                    ? RecognitionMode.VERTICAL
                    : RecognitionMode.SUPERIMPOSED;
        } //else HORIZONTAL

        languageResource.categories = ((languageConfigBean.characterSet == null ||
                languageConfigBean.characterSet.length <= 0) ? null : languageConfigBean.characterSet);

        // Any other boost setting keeps the default hardness of 0.985.
        if ("noBoost".equalsIgnoreCase(languageConfigBean.boostSetting)) {
            languageResource.wordListHardness = 0;
        } else if ("forceDictWords".equalsIgnoreCase(languageConfigBean.boostSetting)) {
            languageResource.wordListHardness = 1;
        }
        // A non-positive weight keeps the default of 0; for names starting with "zh" the weight is
        // capped, e.g. 0.3 becomes 0.1 while 0.05 stays 0.05.
        if (languageConfigBean.languageModelWeight > 0) {
            languageResource.ngramWeightDecoder = languageConfigBean.languageModelWeight;
            if (languageConfigBean.confName != null && languageConfigBean.confName.startsWith("zh")) {
                languageResource.ngramWeightDecoder = Math.min(languageConfigBean.languageModelWeight, 0.1f);
            }
        }
        if (languageConfigBean.handwritingModel != null) {
            final List<String> encoderPathList = new ArrayList<>();
            final List<String> decoderPathList = new ArrayList<>();
            for (ModelPath handwritingModelPath : languageConfigBean.handwritingModel) {
                // Each model database is listed and its entries are addressed as
                // "databasePath#entryName"; init and ResourceLoader later load files through these
                // composite paths.
                Map<String, ?> files = ResourceLoader.getDatabase(handwritingModelPath.path, assetManager);
                final String pathPrefix = handwritingModelPath.path + "#";
                for (Map.Entry<String, ?> entry : files.entrySet()) {
                    final String file = pathPrefix + entry.getKey();

                    // Files are classified by suffix; if several databases hold a dictionary or
                    // n-gram file, the last one listed wins.
                    if (file.endsWith("_encoder.ort.gz") || file.endsWith("_encoder.ort")) {
                        encoderPathList.add(file);
                    } else if (file.endsWith("_decoder.ort.gz") || file.endsWith("_decoder.ort")) {
                        decoderPathList.add(file);
                    } else if (file.endsWith("_dictionary.txt")) {
                        languageResource.dictionaryPath = file;
                    } else if (file.endsWith("_ngram.bin")) {
                        languageResource.ngramPath = file;
                    }
                }
            }
            // Sorting pairs encoder i with decoder i by name order, which init and the model
            // constructor rely on when they index both arrays with the same i.
            Collections.sort(encoderPathList);
            Collections.sort(decoderPathList);

            int epListSize = encoderPathList.size();
            languageResource.encoderPaths = encoderPathList.toArray(new String[epListSize]);
            languageResource.decoderPaths = decoderPathList.toArray(new String[epListSize]);

            // Slim mode loads only the first encoder/decoder pair; otherwise every encoder found
            // is used, and low-CPU mode drops the session thread count from 2 to 1.
            languageResource.modelCount =
                    (languageConfigBean.slimMode) ? 1 : epListSize;
            languageResource.threadCount =
                    (languageConfigBean.lowCpuUsageMode) ? 1 : 2;
        }

        if (languageConfigBean.languageModel != null) {
            Map<String, ?> files = ResourceLoader.getDatabase(languageConfigBean.languageModel.path, assetManager);
            final String pathPrefix = languageConfigBean.languageModel.path + "#";

            final List<String> wordListPathList = new ArrayList<>();
            for (Map.Entry<String, ?> entry : files.entrySet()) {
                final String file = pathPrefix + entry.getKey();

                // Lexicon files whose entry name starts with "zh_" or "ja_" become the single
                // lexicon used for word candidates (the last one listed wins); all other lexicon
                // files become word lists.
                if (file.endsWith("_lexicon.bin")) {
                    if (entry.getKey().startsWith("zh_") || entry.getKey().startsWith("ja_")) {
                        languageResource.lexiconPath = file;
                    } else {
                        wordListPathList.add(file);
                    }
                } else if (file.endsWith("_grammar.txt")) {
                    languageResource.grammarPath = file;
                } else if (file.endsWith("_ngram.bin")) {
                    // Read after the handwriting databases, so an n-gram file here replaces one
                    // found with the models.
                    languageResource.ngramPath = file;
                }
            }
            if (!wordListPathList.isEmpty()) {
                languageResource.wordListPath = wordListPathList.toArray(new String[wordListPathList.size()]);
            }
        }

        // Explicit dictionaries replace any word lists found in the language-model database
        // instead of being added to them.
        if (languageConfigBean.languageDictionarys != null) {
            languageResource.wordListPath = languageConfigBean.languageDictionarys;
        }

        languageResource.rtl = (languageConfigBean.writingDirection == 1);
        LogUtil.i(TAG, languageResource.toString());
        return languageResource;
    }

    /**
     * Parses "<languageCode>.conf" from the current store and caches it in the static map,
     * replacing any earlier entry; an I/O failure is logged and yields null without touching the
     * cache.
     */
    public final ConfigBean2 loadConfiguration(String languageCode) {
        try {
            ConfigBean2 languageConfigBean = ConfigBean2.load(assetManager.open(languageCode + ".conf"), "");
            languages.put(languageCode, languageConfigBean);
            return languageConfigBean;
        } catch (IOException e) {
            LogUtil.e(TAG, "Cannot load configuration: " + languageCode, e);
            return null;
        }
    }

    /**
     * Sorts by descending confidence and truncates to maxSize; with keepFirst only the tail is
     * sorted through a subList view, so the first entry stays first. Lists of zero or one element
     * are left as they are.
     */
    public final void trimRecognitions(List<Recognition> list, int maxSize, boolean keepFirst) {
        if (list.size() > 1) {
            List<Recognition> subList = keepFirst ? list.subList(1, list.size()) : list;
            Collections.sort(subList, Comparators.reversed(Comparators.comparingDouble(Recognition::getConfidence)));
            // Example: confidences [0.2, 0.5, 0.9] with keepFirst and maxSize 2 sort to [0.2, 0.9,
            // 0.5] and trim to [0.2, 0.9].
            if (list.size() > maxSize) {
                list.subList(maxSize, list.size()).clear();
            }
        }
    }

    /**
     * Only sets flags while a model exists; the model's interrupted flag is set for its running
     * work, and recognize checks cancelled after the model call and before returning, returning
     * null.
     */
    public void cancel() {
        LogUtil.i(TAG, "Cancelling");
        if (rnn != null) {
            cancelled = true;
            ((OnnxRnnRecognizer) rnn).interrupted = true;
        }
    }

    public void clearAdaptiveInformation() {
        hSegmentationResult.adaptiveData.clear();
    }

    /**
     * Empties the multiline result cache but keeps adaptive data and lastId.
     */
    public void clearContent() {
        hSegmentationResult.keys.clear();
        hSegmentationResult.results.clear();
    }

    @Override
    public void close() {
        // The model is interrupted before it is closed, and rnn is nulled so later calls cannot
        // reach the closed instance.
        if (rnn != null) {
            ((OnnxRnnRecognizer) rnn).interrupted = true;
            ((OnnxRnnRecognizer) rnn).close();
            rnn = null;
        }
        // Releases the databases of the configuration init last loaded, using the same path rules
        // init used to load them: a "#" path releases its database, ".txt" and ".lex" paths
        // release text and binary n-grams.
        if (currentConfigBean != null) {
            if (currentConfigBean.handwritingModel != null) {
                for (ModelPath handwritingModelPath : currentConfigBean.handwritingModel) {
                    ResourceLoader.releaseDatabase(handwritingModelPath.path);
                }
            }
            if (currentConfigBean.languageModel != null) {
                ResourceLoader.releaseDatabase(currentConfigBean.languageModel.path);
            }
            if (currentConfigBean.languageDictionarys != null) {
                for (String languageDictionary : currentConfigBean.languageDictionarys) {
                    int pos = languageDictionary.indexOf('#');
                    if (pos != -1) {
                        ResourceLoader.releaseDatabase(languageDictionary.substring(0, pos));
                    } else if (languageDictionary.endsWith(".txt")) {
                        ResourceLoader.releaseNgramText(languageDictionary);
                    } else if (languageDictionary.endsWith(".lex")) {
                        ResourceLoader.releaseNgramBinary(languageDictionary);
                    }
                }
            }
            currentConfigBean = null;
        }
        // Cache results hold traces and candidates from the closed model, so they are dropped too.
        clearContent();
        currentLanguage = null;
        currentLanguageResource = null;
    }

    /**
     * Gets a set of the supported languages.
     *
     * @return the set of the supported languages (language code)
     */
    public Set<String> getAvailableLanguages() {
        return getAvailableLanguages(true, true);
    }

    /**
     * Rescans the store and reloads every ".conf" file each call, then filters the whole static
     * cache: a null or empty type is always listed, "Text" and "Music" only with includeDrawing,
     * "Math" only with includeMath, any other type never.
     */
    public Set<String> getAvailableLanguages(boolean includeMath, boolean includeDrawing) {
        try {
            for (String pathName : assetManager.list()) {
                if (pathName.endsWith(".conf")) {
                    String confName = pathName.replace(".conf", "");
                    LogUtil.i(TAG, "Found configuration:" + confName);
                    loadConfiguration(confName);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Cannot load configurations", e);
        }
        Set<String> result = new TreeSet<>();
        for (Map.Entry<String, ConfigBean2> entry : languages.entrySet()) {
            String type = entry.getValue().type;
            if (type == null || type.isEmpty()
                    || (includeDrawing && ("Text".equalsIgnoreCase(type) || "Music".equalsIgnoreCase(type)))
                    || (includeMath && "Math".equalsIgnoreCase(type))) {
                result.add(entry.getKey());
            }
        }
        // Returned sorted by language code and read-only.
        return Collections.unmodifiableSet(result);
    }

    /**
     * Loads the configuration on first request for a code, then reads its confName from the static
     * cache.
     */
    public String getName(String languageCode) {
        ConfigBean2 configBean = languages.get(languageCode);
        if (configBean == null) {
            configBean = loadConfiguration(languageCode);
        }
        return configBean == null ? null : configBean.confName;
    }

    public NgramModel getNgramModel() {
        return ((OnnxRnnRecognizer) rnn).getLanguageModel();
    }

    /**
     * Loads a language only when none is loaded or the code changes; repeated calls with the same
     * code return at once. Any failure clears rnn and is rethrown wrapped in an Exception.
     */
    public void init(String languageCode) throws Exception {
        try {
            if (currentLanguageResource == null || !languageCode.equals(currentLanguage)) {
                ConfigBean2 newConfigBean;

                // Cached configurations are reused; an unknown code is loaded from the store
                // first.
                newConfigBean = languages.get(languageCode);
                if (newConfigBean == null) {
                    newConfigBean = loadConfiguration(languageCode);
                }

                if (newConfigBean == null) {
                    throw new IllegalArgumentException("No configuration applicable for " + languageCode);
                }

                LanguageResource newLanguageResource = buildLanguageResource(newConfigBean);

                // Every resource of the new language is loaded before close releases the old ones;
                // a failure here closes the previous model in the catch below.
                if (newLanguageResource.ngramPath != null) {
                    ResourceLoader.initNgram(newLanguageResource.ngramPath, assetManager);
                }

                if (newLanguageResource.grammarPath != null) {
                    ResourceLoader.initGrammar(newLanguageResource.grammarPath, assetManager);
                }

                // Only the first modelCount decoder and encoder sessions are created, so slim mode
                // loads a single pair.
                for (int i = 0; i < newLanguageResource.modelCount; i++) {
                    ResourceLoader.initSession(newLanguageResource.decoderPaths[i], assetManager, newLanguageResource.threadCount);
                }
                for (int i = 0; i < newLanguageResource.modelCount; i++) {
                    ResourceLoader.initSession(newLanguageResource.encoderPaths[i], assetManager, newLanguageResource.threadCount);
                }

                // Word-list paths follow the same three forms as in close: "database#entry", a
                // ".txt" text file or a ".lex" binary file; other paths are skipped.
                if (newLanguageResource.wordListPath != null) {
                    for (String path : newLanguageResource.wordListPath) {
                        int pos = path.indexOf('#');
                        if (pos != -1) {
                            ResourceLoader.initDatabase(path.substring(0, pos), assetManager);
                            ResourceLoader.initNgram(path, assetManager);
                        } else if (path.endsWith(".txt")) {
                            ResourceLoader.initNgramText(path, assetManager);
                        } else if (path.endsWith(".lex")) {
                            ResourceLoader.initNgramBinary(path, assetManager);
                        }
                    }
                }
                // The old model and its databases are released and the current language cleared
                // before the new model is built, so if building fails the next init retries
                // instead of treating the language as loaded.
                close();
                currentLanguage = null;
                currentLanguageResource = null;
                currentConfigBean = newConfigBean;
                LogUtil.i(TAG, "Loading model");
                try {
                    boolean arithmetic = newLanguageResource.recognitionMode == RecognitionMode.VERTICAL
                            || newLanguageResource.recognitionMode == RecognitionMode.SUPERIMPOSED;
                    rnn = new OnnxRnnRecognizer(
                            newLanguageResource.encoderPaths,
                            newLanguageResource.decoderPaths,
                            newLanguageResource.dictionaryPath,
                            assetManager,
                            newLanguageResource.modelCount,
                            newLanguageResource.threadCount,
                            newLanguageResource.ngramPath,
                            arithmetic);
                    // Set only after the constructor returns, so a failed model build leaves no
                    // current language and rnn null.
                    currentLanguage = languageCode;
                    currentLanguageResource = newLanguageResource;
                    LogUtil.i(TAG, "Loaded model");
                } catch (Exception e) {
                    // the model constructor may throw an undeclared IOException
                    if (!(e instanceof IOException)) {
                        // Anything other than an IOException goes straight to the outer catch,
                        // which closes the model and rethrows it wrapped.
                        throw e;
                    }
                    LogUtil.e(TAG, "Cannot load model", e);
                    throw e;
                }
            }
        } catch (Throwable e) {
            close();
            LogUtil.e(TAG, "Cannot load model", new Exception(e));
            throw new Exception(e);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Recognizes one group of traces with text as left context; returns null when cancelled. Every
     * failure, checked or not, is rethrown wrapped in an Exception.
     */
    public List<Recognition> recognize(List<Trace> traces, String text,
                                       Config c) throws Exception {
        List<Recognition> recognitions;
        try {
            cancelled = false;
            String precedingText = Postprocessor.normalizePrecedingText(text);
            // Loads or switches the model for the config language, so currentLanguageResource and
            // rnn below belong to that language.
            init(c.getLanguage());
            final LanguageResource languageResource = currentLanguageResource;
            // Only "Text" languages get the postprocessing chain below; "Math" languages get their
            // own stroke preparation instead of the mode-based ordering.
            boolean arithmetic = "Math".equalsIgnoreCase(languageResource.type);
            boolean drawing = "Text".equalsIgnoreCase(languageResource.type);
            List<Trace> orderedTraces;
            List<Trace> simplifiedTraces;
            RecognitionMode recognitionMode = languageResource.recognitionMode;
            // Math traces are oriented in the caller's list, then sorted and grouped in a copy and
            // resampled; text traces are ordered by recognition mode and simplified.
            if (arithmetic) {
                StrokeUtils.orientTraces(traces);
                orderedTraces = new ArrayList<>(traces);
                StrokeUtils.sortAndGroupHorizontal(orderedTraces);
                simplifiedTraces = StrokeUtils.resampleTraces(orderedTraces, -1.0);
            } else {
                if (recognitionMode == RecognitionMode.HORIZONTAL) {
                    orderedTraces = StrokeUtils.orderTracesLeftToRight(traces);
                } else if (recognitionMode == RecognitionMode.VERTICAL) {
                    orderedTraces = StrokeUtils.orderTraces(traces);
                } else {//RecognitionMode.SUPERIMPOSED
                    // Superimposed input keeps the caller's list and order unchanged.
                    orderedTraces = traces;
                }
                simplifiedTraces = StrokeUtils.simplifyTraces(orderedTraces);
            }

            // A long horizontal text line is recognized with a single model to limit work; the
            // copy keeps the caller's Config unchanged.
            if (drawing && recognitionMode == RecognitionMode.HORIZONTAL &&
                    c.isDegradeLongLine() && LineSegmenter.isLongLine(traces)) {
                LogUtil.i(TAG, "Long line detected");
                c = c.copy();
                c.setModelCount(1);
            }
            // Needs rnn built, since the category grammar reads the model's dictionary.
            Ll1Grammar grammar = c.getGrammar(languageResource, rnn, assetManager);

            float ngramWeightDecoder = c.getNgramWeightDecoder(languageResource);
            float ngramWeightPostcorrector = c.getNgramWeightPostcorrector(languageResource);
            int characterCandidateCount = c.getCharacterCandidateCount(languageResource);
            int wordCandidateCount = c.getWordCandidateCount(languageResource);
            int textCandidateCount = c.getTextCandidateCount(languageResource);
            int maxLength = c.getMaxLength(languageResource);
            int modelCount = c.getModelCount(languageResource);
            String startSymbol = c.getStartSymbol(languageResource);
            boolean needAlignment = c.isNeedAlignment();
            boolean needBoundingBox = c.isNeedBoundingBox();

            LogUtil.i(TAG, "Recognizing");
            // wordCandidateCount and the post-corrector weight are not passed to the model; they
            // are used only by the postprocessing below.
            final List<RecognitionResult> rnnResults = ((OnnxRnnRecognizer) rnn).recognize(
                    simplifiedTraces, precedingText,
                    characterCandidateCount, textCandidateCount, maxLength, modelCount,
                    grammar, startSymbol, ngramWeightDecoder, needAlignment, needBoundingBox);

            // A cancel during the model call discards its results.
            if (cancelled) {
                return null;
            }
            LogUtil.i(TAG, "Recognized");

            // Segment reordering in wrap applies only to horizontal non-math input; the simplified
            // traces serve as the point source and the ordered traces as the whole-trace objects.
            boolean horizontal = recognitionMode == RecognitionMode.HORIZONTAL && !arithmetic;
            //convert recognition result
            recognitions = StreamSupport.stream(rnnResults)
                    .map(r -> wrap(r, simplifiedTraces, orderedTraces, horizontal))
                    .collect(Collectors.toCollection(ArrayList::new));
            if (drawing) {
                // The Config DPI getters may fill in display DPI here as a side effect.
                if (c.isFixSize()) {
                    recognitions = Postprocessor.fixSize(
                            recognitions, traces, hSegmentationResult, startSymbol, grammar,
                            c.getXDpi(), c.getYDpi(), rnn);
                }
                // Skipped when the weight is effectively zero, which is the case by default
                // because buildLanguageResource leaves the resource post-corrector weight at 0 and
                // the default Config weight is NaN.
                if (ngramWeightPostcorrector > 1e-7) {
                    NgramModel ngramModel = ((OnnxRnnRecognizer) rnn).getLanguageModel();
                    if (ngramModel != null && ngramModel.getNgramFrequencies() != null
                            && !ngramModel.getNgramFrequencies().isEmpty()) {
                        recognitions = Postprocessor.fixNgram(
                                recognitions, precedingText, ngramModel, ngramWeightPostcorrector);
                    }
                }
                boolean languageModelMatched = true;
                if (c.isUseWordList()) {
                    Map<String, Integer> words = Collections.emptyMap();
                    // A word map on the Config replaces the language's word lists; with several
                    // lists they are merged into a new map in which later lists overwrite counts
                    // of duplicate words.
                    if (c.getWords() != null) {
                        words = c.getWords();
                    } else if (languageResource.wordListPath != null) {
                        if (languageResource.wordListPath.length == 1) {
                            words = ResourceLoader.getNgram(languageResource.wordListPath[0], assetManager);
                        } else {
                            words = new HashMap<>();
                            for (String path : languageResource.wordListPath) {
                                words.putAll(ResourceLoader.getNgram(path, assetManager));
                            }
                        }
                        // A fixed entry with count 1 is added to non-empty loaded word lists; it
                        // is not added to a word map supplied through the Config.
                        if (!words.isEmpty() && !words.containsKey("No\u0331")) {
                            words.put("No\u0331", 1);
                        }
                    }
                    if (!words.isEmpty()) {
                        recognitions = Postprocessor.fixWords(recognitions, words, languageResource.wordListHardness);
                    }
                }
                recognitions = Postprocessor.fixAccent(recognitions, characterCandidateCount);
                if (languageResource.rtl) {
                    recognitions = Postprocessor.fixRtl(recognitions);
                }
                // CJK is decided from the language code prefix only ("zh" or "ja"), not from the
                // resource type.
                boolean cjk = c.getLanguage().startsWith("zh") || c.getLanguage().startsWith("ja");
                if (c.isFixFullWidth()) {
                    Postprocessor.fixFullWidth(recognitions, text, cjk);
                }

                // With word candidates requested, all text candidates are merged into one
                // Recognition, so the size cap below then has nothing to trim.
                if (wordCandidateCount > 0) {
                    final Set<String> lexicons;
                    if (languageResource.lexiconPath != null) {
                        lexicons = ResourceLoader.getLexicons(languageResource.lexiconPath, assetManager);
                    } else {
                        lexicons = new TreeSet<>();
                    }
                    recognitions = Collections.singletonList(
                            Postprocessor.mergeCandidates(recognitions, wordCandidateCount, lexicons));
                }
                // The cap keeps a subList view of the sorted candidates rather than a copy.
                if (recognitions.size() > textCandidateCount) {
                    recognitions = recognitions.subList(0, textCandidateCount);
                }
                // Alignment repair runs only for horizontal left-to-right text and needs alignment
                // data from the model.
                if (needAlignment && c.isFixAlignment()
                        && recognitionMode == RecognitionMode.HORIZONTAL && !languageResource.rtl) {
                    recognitions = Postprocessor.fixTraces(recognitions, orderedTraces, cjk,
                            wordCandidateCount <= 0 && languageModelMatched);
                }
                // Records the caller's original traces with the final candidates in the shared
                // tracker.
                hSegmentationResult.record(traces, recognitions);
            }
            if (cancelled) {
                return null;
            }
            return recognitions;
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    public List<Recognition> recognize(byte[] traces, int offset, int length, String text,
                                       Config config) throws Exception {
        try {
            // Decodes traces from the given byte range and recognizes them exactly like the list
            // form.
            return recognize(Extractor.extract(traces, offset, length), text, config);
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    /**
     * Recognizes several lines, each split into tokens; each line contributes its own candidates
     * to the result rather than being joined to the other lines. Returns null if any token
     * recognition is cancelled.
     */
    public List<Recognition> recognizeMultiline(List<Trace> traces, String text,
                                                Config c) throws Exception {
        // Loads the Config language first so its resource is the one used below.
        init(c.getLanguage());
        LanguageResource languageResource = currentLanguageResource;
        // With the "symbol" start symbol the whole input is recognized as one group.
        if ("symbol".equals(c.getStartSymbol(languageResource))) {
            return recognize(traces, text, c);
        }
        final List<Recognition> allResults;
        boolean oldFixFullWidth = c.isFixFullWidth();
        // Full-width fixing is turned off for each token call and applied once to the combined
        // results at the end; the finally block restores both flags on the caller's Config.
        c.setFixFullWidth(false);
        boolean oldFixSize = c.isFixSize();
        try {
            cancelled = false;
            int maxSize = c.getTextCandidateCount(languageResource);
            allResults = new ArrayList<>(maxSize);
            List<List<List<Trace>>> lineOfTokenOfTraces
                    = LineSegmenter.extractLines(traces, c.getLanguage(), currentLanguageResource.rtl);
            // Size fixing is kept only when the input forms exactly one line of one token.
            c.setFixSize(oldFixSize && lineOfTokenOfTraces.size() == 1 && lineOfTokenOfTraces.get(0).size() == 1);
            for (List<List<Trace>> lineOfTraces : lineOfTokenOfTraces) {
                List<Recognition> partialResults = new ArrayList<>();
                // Context for each line restarts from the caller's text; within a line it becomes
                // the text of the best combined candidate so far.
                String previousCandidate = text;
                for (List<Trace> tokenOfTraces : lineOfTraces) {
                    List<Recognition> partialLineResult = recognize(tokenOfTraces, previousCandidate, c);
                    if (partialLineResult == null) {
                        return null;
                    }
                    // Combines every earlier candidate with every new one, multiplying
                    // confidences: [0.8, 0.5] with [0.9, 0.4] gives 0.72, 0.32, 0.45 and 0.2
                    // before trimming.
                    if (!partialResults.isEmpty()) {
                        List<Recognition> newResults = new ArrayList<>();
                        for (Recognition aResult : partialResults) {
                            for (Recognition bResult : partialLineResult) {
                                List<List<AlternativeCharacter>> newAlternatives = new ArrayList<>();
                                List<List<Trace>> newSegments = new ArrayList<>();
                                double newConfidence = aResult.getConfidence() * bResult.getConfidence();
                                for (int i = 0; i < aResult.getTokenCount(); i++) {
                                    newAlternatives.add(aResult.getAlternative(i));
                                    newSegments.add(aResult.getTraces(i));
                                }
                                // Reads the raw Config word candidate count with no resource
                                // fallback; when it is 0 or less a "\n" token with confidence 1
                                // and no traces is inserted between joined parts.
                                if (c.getWordCandidateCount() <= 0) {
                                    newAlternatives.add(Collections.singletonList(
                                            new AlternativeCharacter("\n", 1)));
                                    newSegments.add(Collections.emptyList());
                                }
                                for (int i = 0; i < bResult.getTokenCount(); i++) {
                                    newAlternatives.add(bResult.getAlternative(i));
                                    newSegments.add(bResult.getTraces(i));
                                }
                                newResults.add(new Recognition(newAlternatives, newSegments, newConfidence));
                            }
                        }
                        partialResults = newResults;
                    } else {
                        partialResults.addAll(partialLineResult);
                    }
                    // Keeps the first combination, the product of the two best, at the front and
                    // trims the rest to the text candidate count.
                    trimRecognitions(partialResults, maxSize, true);
                    if (!partialResults.isEmpty()) {
                        previousCandidate = partialResults.get(0).toTextShowSpaces();
                    }
                }
                // One line keeps all its candidates, two lines keep up to max(maxSize - 1, 1)
                // each, three or more keep only each line's best.
                if (lineOfTokenOfTraces.size() == 1) {
                    allResults.addAll(partialResults);
                } else if (lineOfTokenOfTraces.size() == 2) {
                    allResults.addAll(partialResults.subList(0, Math.min(partialResults.size(),
                            Math.max(maxSize - 1, 1))));
                } else {
                    if (partialResults.size() > 0) {
                        allResults.add(partialResults.get(0));
                    }
                }
            }
            // With several lines the pooled candidates are sorted together; e.g. maxSize 4 and two
            // lines of 3 each gives 6, trimmed to the 4 most confident.
            if (lineOfTokenOfTraces.size() > 1) {
                trimRecognitions(allResults, maxSize, false);
            }
            if (cancelled) {
                return null;
            }
            // Uses the caller's original text as context, as recognize does for a single group.
            if (oldFixFullWidth) {
                String language = c.getLanguage();
                boolean cjk = language.startsWith("zh") || language.startsWith("ja");
                Postprocessor.fixFullWidth(allResults, text, cjk);
            }
        } catch (Throwable e) {
            throw new Exception(e);
        } finally {
            c.setFixFullWidth(oldFixFullWidth);
            c.setFixSize(oldFixSize);
        }
        return allResults;
    }

    /**
     * Uses an empty preceding text.
     */
    public List<Recognition> recognizeSegmentMultiline(List<Trace> partialTraces, Config config) {
        return recognizeSegmentMultiline(partialTraces, "", config);
    }

    /**
     * Like recognizeMultiline but reuses per-token results from the tracker cache across calls,
     * and uses only the latest token's best candidate as context for the next token. Failures are
     * rethrown unchanged through sneakyThrow.
     */
    public List<Recognition> recognizeSegmentMultiline(List<Trace> partialTraces, String text, Config c) {
        try {
            init(c.getLanguage());
            LanguageResource languageResource = currentLanguageResource;
            if ("symbol".equals(c.getStartSymbol(languageResource))) {
                return recognize(partialTraces, text, c);
            }
            List<Recognition> allResults = null;
            boolean oldFixFullWidth = c.isFixFullWidth();
            c.setFixFullWidth(false);
            boolean oldFixSize = c.isFixSize();
            try {
                cancelled = false;
                // With no traces the minimum is -1, which clears the cache only when lastId is
                // below -1.
                long minId = StreamSupport.stream(partialTraces).mapToLong(Trace::getId).min().orElse(-1L);
                if (minId > hSegmentationResult.lastId) {
                    // all traces are newer than the cached ones
                    hSegmentationResult.keys.clear();
                    hSegmentationResult.results.clear();
                    LogUtil.i(TAG, "Cleared cache");
                }
                List<Recognition> partialResults = null;
                int maxSize = c.getTextCandidateCount(languageResource);
                allResults = new ArrayList<>(maxSize);
                long recognize_preTime = System.currentTimeMillis();
                List<List<List<Trace>>> lineOfTokenOfTraces
                        = LineSegmenter.extractLines(partialTraces, c.getLanguage(), languageResource.rtl);
                LogUtil.d(TAG, "recognize_pageTime extractLines: " + (System.currentTimeMillis() - recognize_preTime));
                // Size fixing is kept only when the input forms exactly one line of one token.
                c.setFixSize(oldFixSize && lineOfTokenOfTraces.size() == 1 && lineOfTokenOfTraces.get(0).size() == 1);
                for (List<List<Trace>> lineOfTraces : lineOfTokenOfTraces) {
                    partialResults = new ArrayList<>();
                    String previousCandidate = text;
                    for (List<Trace> tokenOfTraces : lineOfTraces) {
                        // look up a cached result whose key is contained in the key of these traces
                        String key = hSegmentationResult.buildKey(tokenOfTraces);
                        int cacheIndex = -1;
                        for (int i = 0; i < hSegmentationResult.keys.size(); i++) {
                            // The first cached key that occurs anywhere in the new key is taken,
                            // in insertion order.
                            if (key.contains((String) hSegmentationResult.keys.get(i))) {
                                cacheIndex = i;
                                break;
                            }
                        }
                        List<Recognition> partialLineResult = null;
                        if (cacheIndex >= 0) {
                            // A cached result is reused only when its key equals the new key
                            // exactly; a cached key that is only part of the new key marks a token
                            // that gained traces, and that entry is evicted so the token is
                            // recognized again.
                            if (cacheIndex < hSegmentationResult.keys.size()
                                    && hSegmentationResult.keys.get(cacheIndex)
                                    .equals(hSegmentationResult.buildKey(tokenOfTraces))) {
                                partialLineResult = hSegmentationResult.results.get(cacheIndex);
                            }
                            if (partialLineResult != null) {
                                LogUtil.i(TAG, "Used cache");
                            } else {
                                if (cacheIndex < hSegmentationResult.keys.size()) {
                                    hSegmentationResult.keys.remove(cacheIndex);
                                }
                                if (cacheIndex < hSegmentationResult.results.size()) {
                                    hSegmentationResult.results.remove(cacheIndex);
                                }
                            }
                        }
                        // Checked before recognition so a cancel between tokens stops the loop.
                        if (cancelled) {
                            return null;
                        }
                        if (partialLineResult == null) {
                            long recognize_recognizeTime = System.currentTimeMillis();
                            partialLineResult = recognize(tokenOfTraces, previousCandidate, c);
                            LogUtil.d(TAG, "recognize_pageTime recognize: " + (System.currentTimeMillis() - recognize_recognizeTime));
                            if (partialLineResult == null) {
                                return null;
                            }
                            // New results are appended with their key, and lastId is raised to the
                            // highest trace id recognized, which decides whether the next call may
                            // clear the cache.
                            String newKey = hSegmentationResult.buildKey(tokenOfTraces);
                            hSegmentationResult.keys.add(newKey);
                            hSegmentationResult.results.add(partialLineResult);
                            for (Trace trace : tokenOfTraces) {
                                long id = trace.getId();
                                if (id > hSegmentationResult.lastId) {
                                    hSegmentationResult.lastId = id;
                                }
                            }
                        }
                        // Unlike recognizeMultiline, the next token's context is only this token's
                        // best text, not the combined line.
                        if (!partialLineResult.isEmpty()) {
                            previousCandidate = partialLineResult.get(0).toTextShowSpaces();
                        }
                        recognize_preTime = System.currentTimeMillis();
                        if (partialResults.isEmpty()) {
                            partialResults.addAll(partialLineResult);
                        } else {
                            //combine
                            List<Recognition> newResults = new ArrayList<>();
                            for (Recognition aResult : partialResults) {
                                for (Recognition bResult : partialLineResult) {
                                    List<List<AlternativeCharacter>> newAlternatives = new ArrayList<>();
                                    List<List<Trace>> newSegments = new ArrayList<>();
                                    double newConfidence = aResult.getConfidence() * bResult.getConfidence();
                                    for (int i = 0; i < aResult.getTokenCount(); i++) {
                                        newAlternatives.add(aResult.getAlternative(i));
                                        newSegments.add(aResult.getTraces(i));
                                    }
                                    // Reads the raw Config word candidate count; when it is 0 or
                                    // less a "\n" token with confidence 1 and no traces separates
                                    // joined parts.
                                    if (c.getWordCandidateCount() <= 0) {
                                        newAlternatives.add(Collections.singletonList(
                                                new AlternativeCharacter("\n", 1)));
                                        newSegments.add(Collections.emptyList());
                                    }
                                    for (int i = 0; i < bResult.getTokenCount(); i++) {
                                        newAlternatives.add(bResult.getAlternative(i));
                                        newSegments.add(bResult.getTraces(i));
                                    }
                                    newResults.add(new Recognition(newAlternatives, newSegments, newConfidence));
                                }
                            }
                            partialResults = newResults;
                        }

                        // Keeps the first combination at the front and trims the rest to the text
                        // candidate count after each token.
                        trimRecognitions(partialResults, maxSize, true);
                    }//for token
                    //combine 逐list、结果相加
                    if (lineOfTokenOfTraces.size() == 1) {
                        // One line keeps all its candidates, two lines keep up to max(maxSize - 1,
                        // 1) each, three or more keep only each line's best.
                        allResults.addAll(partialResults);
                    } else if (lineOfTokenOfTraces.size() == 2) {
                        allResults.addAll(partialResults.subList(0, Math.min(partialResults.size(),
                                Math.max(maxSize - 1, 1))));
                    } else {
                        if (partialResults.size() > 0) {
                            allResults.add(partialResults.get(0));
                        }
                    }
                }

                // With several lines the pooled candidates are sorted together and trimmed to
                // maxSize.
                if (lineOfTokenOfTraces.size() > 1) {
                    trimRecognitions(allResults, maxSize, false);
                }
                LogUtil.d(TAG, "recognize_pageTime keepOnly: " + (System.currentTimeMillis() - recognize_preTime));
                if (cancelled) {
                    return null;
                }
                // Full-width fixing was disabled per token and is applied once here with the
                // caller's text as context.
                if (oldFixFullWidth) {
                    String language = c.getLanguage();
                    boolean cjk = language.startsWith("zh") || language.startsWith("ja");
                    Postprocessor.fixFullWidth(allResults, text, cjk);
                }
            } catch (Throwable e) {
                // Wraps any failure in an Exception; the finally block still restores the caller's
                // flags before it propagates.
                throw new Exception(e);
            } finally {
                c.setFixFullWidth(oldFixFullWidth);
                c.setFixSize(oldFixSize);
            }
            return allResults;
        } catch (Throwable e) {
            // Rethrows the wrapped exception without the method declaring a checked exception.
            throw sneakyThrow(e);
        }
    }

    public void setExpectedBaseline(float baseline) {
        this.hSegmentationResult.baseline = baseline;
    }

    public void setExpectedLineHeight(float lineHeight) {
        this.hSegmentationResult.lineHeight = lineHeight;
    }

    public void setResourceStore(AssetManager assetManager, String resourceDirectory) {
        setResourceStore(new AssetResourceStore(assetManager, resourceDirectory));
    }

    /**
     * Closes the model, then clears the static configuration cache shared by all instances and the
     * current resource so the next init reloads everything from the new store.
     */
    public void setResourceStore(ResourceStore assetManager) {
        close();
        languages.clear();
        currentLanguageResource = null;
        this.assetManager = assetManager;
    }

    public void setResourceStore(File resourceDirectory) {
        setResourceStore(new FileResourceStore(resourceDirectory));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of generic type erasure the cast does nothing at run time, so the original
        // throwable is thrown as is; the declared RuntimeException return type lets callers write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
