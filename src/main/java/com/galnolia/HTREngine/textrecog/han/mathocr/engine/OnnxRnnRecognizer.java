/*
 * Runs handwriting recognition with one or more ONNX encoder–decoder model pairs and a beam search
 * over their combined symbol confidences. loadSessions loads each model slot and records its
 * tensor names, pooling size and input kind. recognize then does the main work: it encodes the
 * stroke features once per slot and steps all decoders in lockstep over the live beams. Each step
 * masks confidences with an LL(1) grammar, may blend in an n-gram score, and keeps the best
 * finished hypotheses. Stroke-to-symbol alignments come from the attention history kept for each
 * finished hypothesis. activeCount and interrupted coordinate close with recognize calls running
 * on other threads.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OnnxValue;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;
import ai.onnxruntime.OrtUtil;
import ai.onnxruntime.TensorInfo;

import com.galnolia.HTREngine.recognizelib.bean.ResourceStore;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Ll1Grammar;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.NgramModel;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer.ResourceLoader;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.stream.StreamSupport;

/**
 * Implements Releasable so owners can call close. close asks running searches to stop and releases
 * the sessions either at once or after those searches end.
 */
public class OnnxRnnRecognizer implements Releasable {

    /**
     * Shared by every instance and created on first use by getEnvironment.
     */
    public static OrtEnvironment environment;
    /**
     * Keyed by thread count, so instances with the same count share one SessionOptions object.
     * Only getSessionOptions fills it.
     */
    public static Map<Integer, OrtSession.SessionOptions> sessionOptionsCache = new HashMap<>();

    /**
     * Encoder model paths, one per slot. The length of this array sets the size of every per-slot
     * array below.
     */
    public final String[] primaryModelPaths;
    /**
     * Decoder model paths, indexed in step with primaryModelPaths. loadSessions and
     * releaseAllSessions read both arrays at the same indices.
     */
    public final String[] secondaryModelPaths;
    /**
     * Set by close and by the release thread so that recognize returns an empty list at its next
     * check. recognize clears it when it starts.
     */
    public volatile boolean interrupted;
    /**
     * Counts recognize calls in progress. close uses it to decide whether it can release the
     * sessions at once.
     */
    public final AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * One encoder and one decoder per slot, filled by loadSessions. A slot stays null if loading
     * fails before it is assigned.
     */
    public final OrtSession[] encoderSessions, decoderSessions;
    /**
     * Either 2 or 3, chosen by loadSessions from the encoder's output names. buildAlignments uses
     * 2 raised to this power as the downsampling factor.
     */
    public final int[] poolingSizes;
    /**
     * True when input_1 of the encoder has 3 features in its last dimension. Such slots get the
     * buildFeatureMatrix input; all other slots get the buildExtendedFeatures input.
     */
    public final boolean[] hasDirectionInput;
    /**
     * Decoder tensor names per slot, set by loadSessions according to the decoder's naming scheme.
     * contextInputNames stays null for decoders without a context input, and then runEncoder does
     * not request ctx_2.
     */
    public String[] confidenceOutputNames, stateOutputNames, alphaOutputNames, stateInputNames, gruInputNames, lastInputNames,
                    featureInputNames, contextInputNames;
    /**
     * Maps a token index to its symbol text. recognize treats index 0 as the token that ends a
     * hypothesis.
     */
    public final String[] dictionary;
    public final ResourceStore resourceStore;
    /**
     * When null, the constructor installs an empty NgramModel, so recognize never loads a language
     * model.
     */
    public final String ngramName;
    public final boolean directionInvariantFeature;
    /**
     * activeModelCount is how many leading slots have been tried. loadedModelCount counts the
     * slots that loaded and are not short-text models, and it caps how many models a recognize
     * call can use.
     */
    public int activeModelCount, loadedModelCount;
    /**
     * Set once a slot whose encoder path contains _short_ has loaded. recognize can then serve the
     * last model with the slot right after it.
     */
    public boolean shortTextModelLoaded;
    public final int threadCount;
    /**
     * Created on demand by getLanguageModel, or by recognize once the n-gram resource is ready.
     */
    public NgramModel ngramModel;

    /**
     * Loads the first initialModelCount slots now, and recognize may load more later. The
     * dictionary is read before the n-gram model because the model is sized by the dictionary
     * length.
     */
    public OnnxRnnRecognizer(
            String[] primaryModelPaths,
            String[] secondaryModelPaths,
            String dicPath,
            ResourceStore resourceStore,
            int initialModelCount,
            int threadCount,
            String ngramName,
            boolean directionInvariantFeature) {
        this.primaryModelPaths = primaryModelPaths;
        this.secondaryModelPaths = secondaryModelPaths;
        this.loadedModelCount = 0;
        this.shortTextModelLoaded = false;
        this.resourceStore = resourceStore;
        encoderSessions = new OrtSession[primaryModelPaths.length];
        decoderSessions = new OrtSession[primaryModelPaths.length];
        poolingSizes = new int[primaryModelPaths.length];
        hasDirectionInput = new boolean[primaryModelPaths.length];
        confidenceOutputNames = new String[primaryModelPaths.length];
        stateOutputNames = new String[primaryModelPaths.length];
        alphaOutputNames = new String[primaryModelPaths.length];
        stateInputNames = new String[primaryModelPaths.length];
        gruInputNames = new String[primaryModelPaths.length];
        lastInputNames = new String[primaryModelPaths.length];
        featureInputNames = new String[primaryModelPaths.length];
        contextInputNames = new String[primaryModelPaths.length];
        // Clamped so a larger initialModelCount cannot index past the per-slot arrays. For
        // example, 3 paths with initialModelCount 5 loads slots 0 to 2.
        activeModelCount = Math.min(primaryModelPaths.length, initialModelCount);
        this.threadCount = threadCount;
        for (int i = 0; i < activeModelCount; ++i) {
            loadSessions(i, threadCount);
        }
        dictionary = ResourceLoader.getDictionary(dicPath, resourceStore);
        this.ngramName = ngramName;
        // An empty frequency map makes useLanguageModel false in recognize, because that flag
        // requires a non-empty map.
        if (ngramName == null) {
            ngramModel = new NgramModel(new HashMap<>(), dictionary.length, 7);
        }
        this.directionInvariantFeature = directionInvariantFeature;
    }

    /**
     * Orders results with the highest confidence first. Negating Double.compare reverses the
     * ascending order.
     */
    public static int compareByScoreDesc(RecognitionResult r1, RecognitionResult r2) {
        return -Double.compare(r1.confidence, r2.confidence);
    }

    /**
     * Returns the options cached for this thread count and builds them on the first request. The
     * options ask for the ORT model format and use the model bytes directly. If building fails,
     * the method logs the error, returns null and caches nothing, so a later call tries again.
     */
    public static OrtSession.SessionOptions getSessionOptions(int threadCount) {
        OrtSession.SessionOptions sessionOptions = sessionOptionsCache.get(threadCount);
        if (sessionOptions == null) {
            try {
                sessionOptions = new OrtSession.SessionOptions();
                sessionOptions.addConfigEntry("session.load_model_format", "ORT");
                sessionOptions.addConfigEntry("session.use_ort_model_bytes_directly", "1");
                // Only a single thread gets sequential execution; any other count keeps the
                // default mode.
                if (threadCount == 1) {
                    sessionOptions.setExecutionMode(OrtSession.SessionOptions.ExecutionMode.SEQUENTIAL);
                }
                sessionOptions.setIntraOpNumThreads(threadCount);
                sessionOptionsCache.put(threadCount, sessionOptions);
            } catch (OrtException e) {
                LogUtil.e("RnnOnnx", "Failed to initize SessionOptions");
            }
        }
        return sessionOptions;
    }

    /**
     * Logs the error and returns null when the session cannot be created, rather than throwing.
     */
    public static OrtSession createSession(byte[] data, int threadCount) {
        try {
            return getEnvironment().createSession(data, getSessionOptions(threadCount));
        } catch (Exception e) {
            LogUtil.e("RnnOnnx", "Cannot load model ", e);
            return null;
        }
    }

    /**
     * Pairs the tensor's float data with its shape, which OrtUtil.transformShape converts from
     * long to int.
     */
    public static Tensor wrapTensor(OnnxTensor tensor) {
        int[] shape = OrtUtil.transformShape(((TensorInfo) tensor.getInfo()).getShape());
        return new Tensor(tensor.getFloatBuffer(), shape);
    }

    /**
     * Stacks tensors of shape [1, n] into one [count, n] tensor in array order, so row i belongs
     * to beam i. A single tensor is returned as it is. Every tensor must have the same width as
     * the first one.
     */
    public static Tensor concatBatch(Tensor[] tensors) {
        if (tensors.length == 1) {
            return tensors[0];
        }
        int[] shape = new int[]{tensors.length, tensors[0].shape[1]};
        Tensor tensor = new Tensor(true, shape);
        FloatBuffer dest = tensor.getBuffer();
        for (Tensor t : tensors) {
            dest.put(t.getBuffer());
        }
        return tensor;
    }

    /**
     * Returns the indices of the k smallest values in data[start, end), smallest first. It inserts
     * each value into a sorted window of k slots seeded with +infinity. k is clamped to the range
     * length and must end up at least 1. Equal values keep the earlier index first. A value of
     * +infinity never enters the window, and any slot left unfilled keeps index 0. Example: data
     * {3, 1, 2} with k 2 gives {1, 2}.
     */
    public static int[] smallestIndices(double[] data, int start, int end, int k) {
        k = Math.min(end - start, k);
        int[] top = new int[k];
        double[] vtop = new double[k];
        Arrays.fill(vtop, Double.POSITIVE_INFINITY);
        for (int i = start; i < end; ++i) {
            double v = data[i];
            if (v < vtop[k - 1]) {
                int pos = k - 1;
                // Shifts larger entries one place down until v sits in order. The entry at k - 1
                // falls off the window.
                while (pos > 0 && v < vtop[pos - 1]) {
                    --pos;
                    top[pos + 1] = top[pos];
                    vtop[pos + 1] = vtop[pos];
                }
                vtop[pos] = v;
                top[pos] = i;
            }
        }
        return top;
    }

    /**
     * The mirror of smallestIndices. Returns the indices of the k largest values, largest first,
     * from a window seeded with -infinity. Example: data {0.2, 0.5, 0.1} with k 2 gives {1, 0}.
     */
    public static int[] largestIndices(float[] data, int start, int end, int k) {
        k = Math.min(end - start, k);
        int[] top = new int[k];
        float[] vtop = new float[k];
        Arrays.fill(vtop, Float.NEGATIVE_INFINITY);
        for (int i = start; i < end; ++i) {
            float v = data[i];
            if (v > vtop[k - 1]) {
                int pos = k - 1;
                while (pos > 0 && v > vtop[pos - 1]) {
                    --pos;
                    top[pos + 1] = top[pos];
                    vtop[pos + 1] = vtop[pos];
                }
                vtop[pos] = v;
                top[pos] = i;
            }
        }
        return top;
    }

    /**
     * Undoes concatBatch by copying each row of a [batch, n] tensor into its own [1, n] tensor. A
     * batch of 1 returns the tensor itself without copying.
     */
    public static Tensor[] splitBatch(Tensor tensor) {
        int batchSize = tensor.shape[0];
        int featureCount = tensor.shape[1];
        int[] unitShape = new int[]{1, featureCount};
        Tensor[] tensors = new Tensor[batchSize];
        if (batchSize == 1) {
            tensors[0] = tensor;
        } else {
            FloatBuffer source = tensor.getBuffer();
            for (int i = 0; i < batchSize; ++i) {
                tensors[i] = new Tensor(unitShape);
                // slice makes a view that starts at the source's current position, so the source
                // must be at position 0. Narrowing the view to row i leaves the source's position
                // unchanged. The Buffer casts keep the calls to the Java 8 method signatures.
                FloatBuffer slice = source.slice();
                ((Buffer) slice).position(i * featureCount);
                ((Buffer) slice).limit((i + 1) * featureCount);
                tensors[i].getBuffer().put(slice);
            }
        }
        return tensors;
    }

    /**
     * Reads UTF-8 lines of the form symbol, tab, index, and skips lines that have no tab. Only the
     * first tab splits a line. The array size equals the number of kept lines, so the indices must
     * cover 0 to n - 1. An index that is too large throws, a duplicate overwrites the earlier
     * symbol, and a gap leaves null. Example: the lines a/1 and b/0 give {b, a}.
     */
    public static String[] loadDictionary(InputStream dicStream) throws IOException {
        LogUtil.i("RnnOnnx", "Loading dictionary");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(dicStream, "UTF-8"))) {
            List<String[]> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                int pos = line.indexOf('\t');
                if (pos != -1) {
                    lines.add(new String[] {line.substring(0, pos), line.substring(pos + 1)});
                }
            }
            String[] dic = new String[lines.size()];
            for (String[] data : lines) {
                dic[Integer.parseInt(data[1])] = data[0];
            }
            LogUtil.i("RnnOnnx","Loaded dictionary");
            return dic;
        }
    }

    public static OrtEnvironment getEnvironment() {
        if (environment == null) {
            environment = OrtEnvironment.getEnvironment();
        }
        return environment;
    }

    /**
     * Checks every 100 ms, up to 50 times (about five seconds), whether any recognize call is
     * still running. It sets interrupted again on each pass because a recognize call that starts
     * in the meantime clears it. The sessions are released when all calls have ended, when the
     * wait runs out, or when this thread is interrupted.
     */
    private void waitForIdleThenRelease() {
        for (int i = 50; --i >= 0 && activeCount.get() > 0; ) {
            try {
                Thread.sleep(100);
                interrupted = true;
            } catch (InterruptedException e) {
                break;
            }
        }
        releaseAllSessions();
    }

    /**
     * Creates a tensor from the buffer and shape. If a collection is given, the tensor is added to
     * it so that recognize's finally block closes it. With null, the caller must close the tensor
     * itself, as the decoder loop does.
     */
    public OnnxTensor createInputTensor(Tensor tensor, Collection<OnnxValue> tensors) throws OrtException {
        OnnxTensor onnxTensor = OnnxTensor.createTensor(getEnvironment(), tensor.getBuffer(), OrtUtil.transformShape(tensor.shape));
        if (tensors != null) {
            tensors.add(onnxTensor);
        }
        return onnxTensor;
    }

    /**
     * Loads the n-gram on the first call whatever the weight. recognize, by contrast, loads it
     * only when it has a weight and ResourceLoader reports it ready.
     */
    public NgramModel getLanguageModel() {
        if (ngramModel == null) {
            ngramModel = new NgramModel(ResourceLoader.getNgram(ngramName, resourceStore), dictionary.length, 7);
            LogUtil.i("RnnOnnx", "Language model available.");
        }
        return ngramModel;
    }

    /**
     * Asks running searches to stop. If any are active, a background thread releases the sessions
     * after they end; otherwise the sessions are released at once. The caller does not wait in
     * either case.
     */
    @Override
    public void close() {
        interrupted = true;
        if (activeCount.get() > 0) {
            new Thread(this::waitForIdleThenRelease).start();
        } else {
            releaseAllSessions();
        }
    }

    /**
     * Releases by path through ResourceLoader for every slot below activeModelCount, including
     * slots that failed to load.
     */
    public final void releaseAllSessions() {
        for (int i = 0; i < activeModelCount; ++i) {
            ResourceLoader.releaseSession(primaryModelPaths[i]);
            ResourceLoader.releaseSession(secondaryModelPaths[i]);
        }
    }

    /**
     * Runs the beam search over the chosen models in lockstep. Each step runs every decoder on the
     * batch of live beams and sums their confidences. It masks these with each beam's grammar
     * state, keeps stepSize symbols per beam, scores candidates by accumulated negative log
     * confidence, and keeps the best candidates that are still needed. Returns the results sorted
     * by confidence, or an empty list on interruption or any error.
     */
    public List<RecognitionResult> recognize(List<Trace> traces, String grammarStartSymbol,
                                             int beamSize, int breakTopN, int maxSequenceLength, int maxModelCount,
                                             Ll1Grammar grammar, String grammarEndSymbol, float languageModelWeight,
                                             boolean interModelContext, boolean isLatexOcr) {
        // Incremented before anything can fail and decremented in finally, so close always sees an
        // accurate count.
        activeCount.incrementAndGet();
        OnnxTensor inputTensor = null, inputDirTensor = null;
        // Collects every tensor this call creates or receives from a session run. All of them are
        // closed in finally.
        List<OnnxValue> onnxValues = new ArrayList<>();
        // Clears a stop request left by an earlier close, so a call that starts afterwards can
        // run.
        interrupted = false;
        try {
            // The request is first capped by the slots there are, so that the slots not loaded yet
            // can be loaded below.
            maxModelCount = Math.min(primaryModelPaths.length, maxModelCount);
            Tensor input = null, inputDir = null;
            // Loads any slots between those already tried and the count this call uses.
            for (int i = activeModelCount; i < maxModelCount; ++i) {
                loadSessions(i, threadCount);
            }
            // Records how many leading slots have been tried. releaseAllSessions also loops up to
            // this count.
            activeModelCount = Math.max(activeModelCount, maxModelCount);
            // Only loaded, non-short models count. For example, 3 loaded models and a request for
            // 5 uses 3.
            maxModelCount = Math.min(loadedModelCount, maxModelCount);
            LogUtil.i("RnnOnnx", "Model count: " + maxModelCount + "; Thread count: " + threadCount + "; Language model weight: " + languageModelWeight
                    + "; DirectionInvariantFeature: " + directionInvariantFeature);

            // Checks and clears the calling thread's interrupt flag, which is separate from the
            // interrupted field.
            if (Thread.interrupted()) {
                LogUtil.i("RnnOnnx", "Interrupted");
                return Collections.emptyList();
            }
            // isShortText is evaluated only when a short-text model has loaded.
            boolean useShortTextModel = shortTextModelLoaded && primaryModelPaths[maxModelCount].contains("_short_")
                    && isShortText(traces);
            if (useShortTextModel) {
                LogUtil.i("RnnOnnx", "Using model for short text.");
            }

            // The last model slot is served by the short-text model when it applies
            Tensor[] batchInputs = new Tensor[maxModelCount];
            OnnxTensor[] batchDirInputs = new OnnxTensor[maxModelCount];
            for (int i = 0; i < maxModelCount; ++i) {
                // In short-text mode the last model reads slot i + 1, so the short-text model must
                // sit right after the last regular slot. Each kind of feature tensor is built at
                // most once and shared by every model that needs that kind.
                if (hasDirectionInput[useShortTextModel && i + 1 == maxModelCount ? i + 1 : i]) {
                    if (inputDir == null) {
                        inputDir = StrokeUtils.buildFeatureMatrix(traces, directionInvariantFeature);
                        inputDirTensor = createInputTensor(inputDir, onnxValues);
                    }
                    batchInputs[i] = inputDir;
                    batchDirInputs[i] = inputDirTensor;
                } else {
                    if (input == null) {
                        input = StrokeUtils.buildPositionFeatureMatrix(traces);
                        inputTensor = createInputTensor(input, onnxValues);
                    }
                    batchInputs[i] = input;
                    batchDirInputs[i] = inputTensor;
                }
            }

            // Finished hypotheses: their averaged score, their alternatives per step, and their
            // attention-context states.
            List<Double> resultViterbiScores = new ArrayList<>();
            List<List<List<Alternative>>> resultViterbiSymbols = new ArrayList<>();
            List<Tensor[]> resultStates = new ArrayList<>();
            // The live beams start as a single hypothesis with score 0, the start symbol as its
            // text, no alternatives, no states and the grammar's initial state.
            List<Double> beamViterbiScores = new ArrayList<>(breakTopN);
            beamViterbiScores.add(0.0);
            List<String> beamViterbiSymbols = new ArrayList<>();
            beamViterbiSymbols.add(grammarStartSymbol);
            List<List<List<Alternative>>> beamViterbiAlternatives = new ArrayList<>();
            beamViterbiAlternatives.add(Collections.emptyList());
            List<Tensor[]> beamViterbiStates = new ArrayList<>();
            beamViterbiStates.add(new Tensor[0]);
            // Stays empty before the first step, because the first step's decoder states come from
            // the encoder outputs.
            List<Tensor[]> beamDecStates = new ArrayList<>();
            List<List<String>> beamGrammarStates = new ArrayList<>();
            beamGrammarStates.add(Ll1Grammar.getInitialState(grammarEndSymbol));

            // Per model: decoder states batched over the live beams
            Tensor[][] decStates = new Tensor[maxModelCount][];
            OnnxTensor[] encStatesOnnx = new OnnxTensor[maxModelCount];
            OnnxTensor[] encContexts = new OnnxTensor[maxModelCount];
            LogUtil.i("RnnOnnx", "Encoding");
            // Each model encodes its feature tensor once. Output 0 becomes the first decoder state
            // for the single starting beam. Output 1 (the pooled encoding) and output 2 (the
            // context, null when not requested) go unchanged to every decoder step.
            for (int i = 0; i < maxModelCount; ++i) {
                if (interrupted) {
                    LogUtil.i("RnnOnnx", "Interrupted");
                    return Collections.emptyList();
                }
                OnnxTensor modelInput = batchDirInputs[i];
                int sessionIndex = useShortTextModel && i + 1 == maxModelCount ? i + 1 : i;
                OnnxTensor[] encOutputs = runEncoder(modelInput, sessionIndex, onnxValues);
                decStates[i] = new Tensor[] {wrapTensor(encOutputs[0])};
                encStatesOnnx[i] = encOutputs[1];
                encContexts[i] = encOutputs[2];
            }
            LogUtil.i("RnnOnnx", "Decoding");
            // One beam, whose previous symbol is token 0.
            int[] decStartSymbols = new int[] {0};
            // Per model: attention history, starting as zeros over the encoded sequence
            Tensor[][] decStates2 = new Tensor[maxModelCount][];
            // Reused for each beam within a step. It is overwritten from the summed output buffer
            // before every use.
            float[] confidences = new float[dictionary.length];
            for (int i = 0; i < maxModelCount; ++i) {
                // One zero row as wide as dimension 1 of the pooled encoder output.
                decStates2[i] = new Tensor[] {new Tensor(true, new int[] {1, (int) encStatesOnnx[i].getInfo().getShape()[1]})};
            }

            // Loads the n-gram only when it has a weight and ResourceLoader reports it ready.
            // Otherwise this call runs without it and a later call tries again.
            if (ngramModel == null && languageModelWeight > 1e-07 && ResourceLoader.isNgramReady(ngramName, resourceStore)) {
                ngramModel = new NgramModel(ResourceLoader.getNgram(ngramName, resourceStore), dictionary.length, 7);
                LogUtil.i("RnnOnnx", "Language model available.");
            }
            // Weights of 1e-07 or less count as zero.
            boolean useLanguageModel = languageModelWeight > 1e-07 && ngramModel != null
                    && ngramModel.getNgramFrequencies() != null && !ngramModel.getNgramFrequencies().isEmpty();
            int dictionarySize = dictionary.length;
            // The number of alternatives recorded per step for each hypothesis.
            int alternativeCount = Math.min(beamSize, dictionarySize);
            // With a language model, twice as many candidates per beam are rescored
            int stepSize = useLanguageModel ? Math.min(beamSize * 2, dictionarySize) : alternativeCount;
            // Maps each grammar top symbol to a mask that holds 1 / maxModelCount for allowed
            // dictionary entries and 0 for the rest. Each mask is built once per call.
            Map<String, float[]> grammarCache = new HashMap<>();
            int beamCount = 1;
            // Runs at most maxSequenceLength + 1 steps. Hypotheses still live after the last step
            // are dropped; only finished hypotheses become results.
            for (int step = 0; step <= maxSequenceLength; ++step) {
                // Indexed by beam and then model: the states each beam's decoders produce in this
                // step.
                Tensor[][] nextDecStates = new Tensor[beamCount][maxModelCount];
                Tensor[][] nextDecStates2 = new Tensor[beamCount][maxModelCount];
                // For example, 3 beams with stepSize 10 give 30 candidates.
                int candidateCount = beamCount * stepSize;
                float[] stepConfidences = new float[candidateCount];
                int[][] symbolIndices = new int[beamCount][];
                int decStartSymbolLength = decStartSymbols.length;
                Tensor allConfidences = null;
                for (int sub = 0; sub < maxModelCount; ++sub) {
                    if (interrupted) {
                        LogUtil.i("RnnOnnx", "Interrupted");
                        return Collections.emptyList();
                    }
                    // These inputs are rebuilt every step and closed right after the run, not
                    // added to onnxValues.
                    OnnxTensor decStateTensor = createInputTensor(concatBatch(decStates[sub]), null);
                    OnnxTensor decStateTensor2 = createInputTensor(concatBatch(decStates2[sub]), null);
                    // Each decoder gets the previous symbol of every beam, the pooled encoding,
                    // the optional context, and the batched decoder state and attention history.
                    OnnxTensor[] outputs = runDecoder(decStartSymbols, encStatesOnnx[sub], encContexts[sub], decStateTensor, decStateTensor2,
                            useShortTextModel && sub + 1 == maxModelCount ? sub + 1 : sub, onnxValues);
                    decStateTensor2.close();
                    decStateTensor.close();
                    // The rows of the returned state and attention history follow the beam order
                    // of decStartSymbols.
                    Tensor[] subStates = splitBatch(wrapTensor(outputs[1]));
                    Tensor[] subStates2 = splitBatch(wrapTensor(outputs[2]));
                    for (int beam = 0; beam < decStartSymbolLength; ++beam) {
                        nextDecStates[beam][sub] = subStates[beam];
                        nextDecStates2[beam][sub] = subStates2[beam];
                    }
                    Tensor output = wrapTensor(outputs[0]);
                    // add accumulates into the first model's output, so after the loop
                    // allConfidences holds the sum over all models.
                    if (allConfidences != null) {
                        allConfidences.add(output);
                    } else {
                        allConfidences = output;
                    }
                }

                // Confidences are summed over the models; the grammar masks them and divides by the model count
                FloatBuffer outputBuffer = allConfidences.getBuffer();
                // The summed buffer is read one dictionary-length row per beam, so beam i reads
                // row i.
                for (int i = 0, offset = 0; i < decStartSymbolLength; ++i) {
                    outputBuffer.get(confidences, 0, dictionary.length);
                    List<String> currentGrammarState = beamGrammarStates.get(i);
                    // An empty grammar stack leaves the confidences as the raw sum over models,
                    // not divided by the model count.
                    if (!currentGrammarState.isEmpty()) {
                        String topElement = currentGrammarState.get(currentGrammarState.size() - 1);
                        // With a table entry on top, a symbol is allowed only if it has an entry
                        // in that table row. The cached mask zeroes the other symbols and averages
                        // the allowed ones. For example, two models that sum to 1.6 for an allowed
                        // symbol give 0.8.
                        if (grammar.getTable().containsKey(topElement)) {
                            float[] nextCache = grammarCache.get(topElement);
                            if (nextCache == null) {
                                Map<String, List<String>> nextAlternatives = grammar.getTable().get(topElement);
                                nextCache = new float[dictionarySize];
                                for (int j = 0; j < dictionarySize; ++j) {
                                    if (nextAlternatives.containsKey(dictionary[j])) {
                                        nextCache[j] = 1f / maxModelCount;
                                    }
                                }
                                grammarCache.put(topElement, nextCache);
                            }
                            for (int j = 0; j < dictionarySize; ++j) {
                                confidences[j] *= nextCache[j];
                            }
                        } else {
                            // Otherwise the top of the stack must be matched exactly: only the
                            // dictionary entry equal to it survives, averaged over the models.
                            for (int j = 0; j < dictionarySize; ++j) {
                                if (!dictionary[j].equals(topElement)) {
                                    confidences[j] = 0;
                                } else {
                                    confidences[j] /= maxModelCount;
                                }
                            }
                        }
                    }
                    // The best stepSize symbols for this beam, best first. Their confidences fill
                    // stepConfidences from offset i * stepSize.
                    symbolIndices[i] = largestIndices(confidences, 0, dictionarySize, stepSize);
                    for (int j = 0; j < stepSize; ++j, ++offset) {
                        stepConfidences[offset] = confidences[symbolIndices[i][j]];
                    }
                }

                // A candidate's score is its beam's accumulated score minus the log of this step's
                // confidence, so lower is better. A masked confidence of 0 gives a score of
                // +infinity, which never enters the selection.
                double[] candidateScores = new double[candidateCount];
                for (int i = 0, offset = 0; i < beamViterbiScores.size(); ++i) {
                    double prefixScore = beamViterbiScores.get(i);
                    for (int j = 0; j < stepSize; ++j, ++offset) {
                        double logConfidence = Math.log(stepConfidences[offset]);
                        int symbol = symbolIndices[i][j];
                        // For symbols other than the end token, blends the n-gram score of the
                        // extended text with the model's log confidence as w*log(ngram) + (1 -
                        // w)*log(conf). Example: w 0.3, ngram 0.1 and conf 0.5 give 0.3*(-2.303) +
                        // 0.7*(-0.693) ≈ -1.176.
                        if (useLanguageModel && symbol > 0) {
                            logConfidence = Math.log(ngramModel.getLanguageScore(beamViterbiSymbols.get(i) + dictionary[symbol])) * languageModelWeight
                                    + (1.0f - languageModelWeight) * logConfidence;
                        }
                        candidateScores[offset] = prefixScore - logConfidence;
                    }
                }
                // Keeps only as many candidates as results are still needed. For example,
                // breakTopN 5 with 2 finished keeps 3, and never more than the finite candidates.
                // The beam shrinks as hypotheses finish.
                int finiteCount = 0;
                for (double candidateScore : candidateScores) {
                    if (candidateScore < Double.POSITIVE_INFINITY) {
                        ++finiteCount;
                    }
                }
                int[] index = smallestIndices(candidateScores, 0, candidateCount,
                        Math.max(1, Math.min(finiteCount, breakTopN - resultViterbiScores.size())));
                int[] currentBeamIndices = new int[index.length];
                int[] beamSymbolIndices = new int[index.length];
                double[] selectedScores = new double[index.length];
                for (int i = 0; i < index.length; ++i) {
                    // Splits a flat candidate index into beam = index / stepSize and rank = index
                    // % stepSize. For example, index 23 with stepSize 10 is beam 2, rank 3.
                    currentBeamIndices[i] = index[i] / stepSize;
                    beamSymbolIndices[i] = symbolIndices[currentBeamIndices[i]][index[i] % stepSize];
                    selectedScores[i] = candidateScores[index[i]];
                }
                List<Double> nextBeamViterbiScores = new ArrayList<>();
                List<String> nextBeamViterbiSymbols = new ArrayList<>();
                List<List<List<Alternative>>> nextBeamAlternatives = new ArrayList<>();
                List<Tensor[]> nextBeamStates = new ArrayList<>();
                List<Tensor[]> nextBeamDecStates = new ArrayList<>();
                List<List<String>> nextGrammarStates = new ArrayList<>();
                List<Tensor[]> nextBeamDecStates2 = new ArrayList<>();
                for (int i = 0; i < index.length; ++i) {
                    int j = currentBeamIndices[i];
                    int symbolIndex = beamSymbolIndices[i];
                    nextBeamViterbiScores.add(selectedScores[i]);
                    List<List<Alternative>> previousAlternatives = beamViterbiAlternatives.get(j);
                    // Copies the parent's history, because several candidates can share a parent.
                    List<List<Alternative>> alternatives = new ArrayList<>(previousAlternatives.size() + 1);
                    alternatives.addAll(previousAlternatives);
                    // The chosen symbol first, then the other top candidates of its beam
                    List<Alternative> alternatives2 = new ArrayList<>(alternativeCount);
                    alternatives2.add(new Alternative(symbolIndex, stepConfidences[index[i]]));
                    int k = j * stepSize;
                    int end = k + alternativeCount;
                    for (int symbol2 : symbolIndices[j]) {
                        if (symbol2 != symbolIndex) {
                            alternatives2.add(new Alternative(symbol2, stepConfidences[k]));
                        }
                        k++;
                        if (k >= end) {
                            break;
                        }
                    }
                    alternatives.add(alternatives2);
                    nextBeamAlternatives.add(alternatives);
                    nextBeamViterbiSymbols.add(beamViterbiSymbols.get(j) + dictionary[symbolIndex]);
                    Tensor[] states = beamViterbiStates.get(j);
                    // With interModelContext, appends this beam's attention history for the step,
                    // summed over models. buildAlignments later takes the differences between
                    // these vectors.
                    if (interModelContext) {
                        // Copies the array so the parent's state list, which sibling candidates
                        // may share, is left unchanged.
                        states = Arrays.copyOf(states, states.length + 1);
                        Tensor contextVector = new Tensor(nextDecStates2[j][0].getShape());
                        for (int m = 0; m < maxModelCount; ++m) {
                            contextVector.add(nextDecStates2[j][m]);
                        }
                        states[states.length - 1] = contextVector;
                    }
                    // Without interModelContext the state array stays empty, so buildAlignments
                    // returns no segments.
                    nextBeamStates.add(states);
                    nextBeamDecStates.add(nextDecStates[j]);
                    nextGrammarStates.add(grammar.next(beamGrammarStates.get(j), dictionary[symbolIndex]));
                    nextBeamDecStates2.add(nextDecStates2[j]);
                }

                beamViterbiScores.clear();
                beamViterbiSymbols.clear();
                beamViterbiAlternatives.clear();
                beamViterbiStates.clear();
                beamDecStates.clear();
                beamGrammarStates.clear();
                // beamDecStates2 is a new list each step, while the other beam lists are cleared
                // and refilled in place.
                List<Tensor[]> beamDecStates2 = new ArrayList<>();
                beamCount = 0;
                for (int i = 0; i < nextBeamAlternatives.size(); ++i) {
                    List<List<Alternative>> alternatives = nextBeamAlternatives.get(i);
                    // Token 0 ends a hypothesis; it counts only if the grammar accepts it
                    if (alternatives.get(alternatives.size() - 1).get(0).getTokenIndex() == 0) {
                        if (Ll1Grammar.isFinished(nextGrammarStates.get(i))) {
                            resultViterbiScores.add(nextBeamViterbiScores.get(i) / alternatives.size());
                            resultViterbiSymbols.add(alternatives);
                            resultStates.add(nextBeamStates.get(i));
                        }
                    } else if (!Ll1Grammar.isFailed(nextGrammarStates.get(i))) {
                        ++beamCount;
                        beamViterbiScores.add(nextBeamViterbiScores.get(i));
                        beamViterbiSymbols.add(nextBeamViterbiSymbols.get(i));
                        beamViterbiAlternatives.add(alternatives);
                        beamViterbiStates.add(nextBeamStates.get(i));
                        beamDecStates.add(nextBeamDecStates.get(i));
                        beamGrammarStates.add(nextGrammarStates.get(i));
                        beamDecStates2.add(nextBeamDecStates2.get(i));
                    }
                }
                // Stops when no live beam remains or enough results have finished.
                if (beamCount < 1 || resultViterbiScores.size() >= breakTopN) {
                    break;
                }
                // Each live beam's next decoder input is its last chosen symbol.
                decStartSymbols = new int[beamCount];
                for (int i = 0; i < beamCount; ++i) {
                    List<List<Alternative>> alternatives = beamViterbiAlternatives.get(i);
                    decStartSymbols[i] = alternatives.get(alternatives.size() - 1).get(0).getTokenIndex();
                }
                // Regroups the beam-by-model states into one array per model, in the new beam
                // order, ready for the next batch.
                for (int i = 0; i < maxModelCount; ++i) {
                    int modelIndex = i;
                    decStates[i] = StreamSupport.stream(beamDecStates).map(modelStates -> modelStates[modelIndex]).toArray(Tensor[]::new);
                    decStates2[i] = StreamSupport.stream(beamDecStates2).map(modelStates -> modelStates[modelIndex]).toArray(Tensor[]::new);
                }
            }

            List<RecognitionResult> results = new ArrayList<>(resultViterbiScores.size());
            for (int i = 0; i < resultViterbiScores.size(); ++i) {
                // Turns the average negative log score back into a per-symbol geometric mean
                // confidence.
                double confidence = Math.exp(-resultViterbiScores.get(i));
                List<List<TraceSegment>> segments;
                if (isLatexOcr) {
                    // Alignments always use the first model's input tensor, whichever kind of
                    // features it holds.
                    segments = buildAlignments(resultStates.get(i), batchInputs[0], resultViterbiSymbols.get(i));
                } else {
                    segments = buildAlignments(resultStates.get(i), batchInputs[0]);
                }
                results.add(new RecognitionResult(resultViterbiSymbols.get(i), segments, confidence, dictionary));
            }
            Collections.sort(results, OnnxRnnRecognizer::compareByScoreDesc);
            return results;
        } catch (Exception e) {
            LogUtil.e("RnnOnnx", "Cannot recognize", e);
            return Collections.emptyList();
        } finally {
            // Closes every tensor collected during the call. This includes the encoder outputs,
            // which the decoders used up to the last step.
            for (OnnxValue onnxValue : onnxValues) {
                onnxValue.close();
            }
            activeCount.decrementAndGet();
        }
    }

    // Assigns each stroke to the symbol whose context vector grew the most over the stroke's span
    public final List<List<TraceSegment>> buildAlignments(Tensor[] encStates, Tensor encoderOutput) {
        // The states hold one accumulated attention vector per decoded step. With n states, n - 1
        // symbols are aligned, and the last step gets no segment list.
        int segmentCount = encStates.length - 1;
        if (segmentCount <= 0) {
            return new ArrayList<>();
        }
        // For each symbol, the growth of the accumulated attention over its step: state i minus
        // state i - 1. Symbol 0 takes state 0 as it is, because the history starts at zero.
        float[][] segmentScores = new float[segmentCount][encStates[0].shape[1]];
        for (int i = 1; i < segmentCount; ++i) {
            float[] subScores = segmentScores[i];
            float[] buffer1 = encStates[i - 1].getBuffer().array();
            float[] buffer2 = encStates[i].getBuffer().array();
            for (int k = 0, j = 0; j < subScores.length; ++j, ++k) {
                subScores[j] = buffer2[j] - buffer1[k];
            }
        }
        segmentScores[0] = encStates[0].getBuffer().array();
        int[] encShape = encoderOutput.shape;
        // convSec is the input's time length and lastDim the index of its last feature channel.
        int convSec = encShape[1], lastDim = encShape[2] - 1;
        float[] segmentProbs = new float[segmentCount];
        int downsampleFactor = 1;
        // 2 raised to poolingSizes[0]. For example, 3 gives 8, so input step i reads attention
        // column i / 8.
        for (int i = 0; i < poolingSizes[0]; ++i) {
            downsampleFactor *= 2;
        }
        List<List<TraceSegment>> segments = new ArrayList<>(segmentCount);
        for (int i = 0; i < segmentCount; ++i) {
            segments.add(new ArrayList<>(5));
        }
        int segmentIndex = 0;
        // Adds up each symbol's attention over the input steps of the current stroke. When a
        // stroke ends, the symbol with the largest sum gets a segment with the stroke's index,
        // offset 0 and length i - start + 1. The sums then reset for the next stroke. For example,
        // a stroke over steps 4 to 9 has length 6.
        for (int i = 0, start = 0; i < convSec; ++i) {
            int downsampledStep = i / downsampleFactor;
            for (int j = 0; j < segmentCount; ++j) {
                segmentProbs[j] += segmentScores[j][downsampledStep];
            }
            // The last input channel marks the end of a stroke
            if (encoderOutput.at(0, i, lastDim) > 0.5f) {
                segments.get(largestIndices(segmentProbs, 0, segmentCount, 1)[0]).add(new TraceSegment(segmentIndex, 0, i - start + 1));
                Arrays.fill(segmentProbs, 0);
                ++segmentIndex;
                start = i + 1;
            }
        }
        return segments;
    }

    // Like the two-argument form, but may split a stroke between symbols and skips visible-space tokens
    public final List<List<TraceSegment>> buildAlignments(Tensor[] encStates, Tensor encoderOutput, List<List<Alternative>> alternatives) {
        int segmentCount = encStates.length - 1;
        if (segmentCount <= 0) {
            return new ArrayList<>();
        }
        // The width of the attention vectors, which is one entry per downsampled encoder step.
        int featureCount = encStates[0].shape[1];
        float[][] segmentScores = new float[segmentCount][featureCount];
        // Symbols whose token is the U+2423 character keep a row of zeros. alternatives.get(i) is
        // the step of symbol i.
        for (int i = 1; i < segmentCount; ++i) {
            int tokenIndex = alternatives.get(i).get(0).tokenIndex;
            if (!"\u2423".equals(dictionary[tokenIndex])) {
                float[] subScores = segmentScores[i];
                float[] subStates = encStates[i - 1].getBuffer().array();
                float[] subStates2 = encStates[i].getBuffer().array();
                for (int j = 0; j < featureCount; ++j) {
                    subScores[j] = subStates2[j] - subStates[j];
                }
            }
        }
        // Symbol 0 takes state 0 as it is, because the history starts at zero.
        segmentScores[0] = encStates[0].getBuffer().array();
        int[] encShape = encoderOutput.shape;
        int convSec = encShape[1], lastDim = encShape[2] - 1;
        int downsampleFactor = 1;
        for (int i = 0; i < poolingSizes[0]; ++i) {
            downsampleFactor *= 2;
        }
        List<List<TraceSegment>> segments = new ArrayList<>(segmentCount);
        for (int i = 0; i < segmentCount; ++i) {
            segments.add(new ArrayList<>(5));
        }
        float[] segmentProbs = new float[segmentCount];
        List<int[]> featureGroup = new ArrayList<>();
        int start = 0;
        int featureOffset = 0;
        int segmentIndex = 0;
        float[] accumulatedProbs = null;
        // Walks the downsampled steps, each of which covers downsampleFactor input steps tracked
        // by featureOffset. Only the first entry of topIndices, the best symbol for the step, is
        // read.
        for (int i = 0; i < featureCount; ++i) {
            for (int j = 0; j < segmentCount; ++j) {
                segmentProbs[j] = segmentScores[j][i];
            }
            int[] topIndices = largestIndices(segmentProbs, 0, segmentCount, 2);
            boolean needMerge = true;
            // Scans the input steps under this downsampled step. A value above 0.5 in the last
            // channel ends a stroke.
            for (int j = 0; j < downsampleFactor && featureOffset < convSec; ++j, ++featureOffset) {
                if (encoderOutput.at(0, featureOffset, lastDim) > 0.5f) {
                    // A stroke that ends on the last input step of the window counts this
                    // downsampled step in its group.
                    if (needMerge && (j + 1) == downsampleFactor) {
                        featureGroup.add(topIndices);
                    }
                    // No whole downsampled step lies inside the stroke, so one symbol gets the
                    // whole stroke. Carried-over scores are weighted by the input steps before
                    // this window, and current scores by the steps elapsed in it. Example: start
                    // 5, window start 8 and j 2 give 3*carried + 3*current.
                    if (featureGroup.isEmpty()) {
                        int windowStart = i * downsampleFactor;
                        if (start < windowStart) {
                            int windowSize = windowStart - start;
                            int windowElapsed = j + 1;
                            for (int k = 0; k < segmentCount; ++k) {
                                float previous = windowSize * accumulatedProbs[k];
                                accumulatedProbs[k] = windowElapsed * segmentProbs[k] + previous;
                            }
                        } else {
                            accumulatedProbs = segmentProbs;
                        }
                        segments.get(largestIndices(accumulatedProbs, 0, segmentCount, 1)[0])
                                .add(new TraceSegment(segmentIndex, 0, featureOffset + 1 - start));
                    } else {
                        // Split the stroke wherever the best symbol changes between downsampled steps
                        int preferredIndex = featureGroup.get(0)[0];
                        // The last input step of the first window at or after start. For example,
                        // start 5 with factor 4 gives 7.
                        int aligned = (start + downsampleFactor - 1) / downsampleFactor * downsampleFactor - 1;
                        int segmentStart = start;
                        // Each grouped step moves aligned forward by one window. When the best
                        // symbol changes, the segment so far goes to the previous symbol and a new
                        // segment starts at aligned. Offsets are relative to the stroke start.
                        for (int[] ints : featureGroup) {
                            int letterIndex = ints[0];
                            if (letterIndex != preferredIndex) {
                                segments.get(preferredIndex).add(new TraceSegment(segmentIndex, segmentStart - start, aligned - start + 1));
                                segmentStart = aligned;
                                preferredIndex = letterIndex;
                            }
                            aligned += downsampleFactor;
                        }
                        // The rest of the stroke, up to its end, goes to the last preferred
                        // symbol.
                        if (featureOffset > segmentStart) {
                            segments.get(preferredIndex).add(new TraceSegment(segmentIndex, segmentStart - start, featureOffset + 1 - start));
                        }
                    }
                    ++segmentIndex;
                    start = featureOffset + 1;
                    featureGroup.clear();
                    needMerge = false;
                }
            }
            // A window with no stroke end joins the current group. Otherwise, if the next stroke
            // has begun within this window, its scores are copied into accumulatedProbs, because
            // segmentProbs is overwritten in the next round.
            if (needMerge) {
                featureGroup.add(topIndices);
            } else if (start <= featureOffset) {
                accumulatedProbs = Arrays.copyOf(segmentProbs, segmentCount);
            }
        }
        return segments;
    }

    /**
     * Runs the encoder on input_1 and returns {dense, pooled output, ctx_2}. ctx_2 is requested
     * only when the slot's decoder has a context input; otherwise it is null. Every value returned
     * by the run is added to allocatedTensors so that it is closed later.
     */
    public OnnxTensor[] runEncoder(OnnxTensor audioFeature, int sessionIndex, Collection<OnnxValue> allocatedTensors) throws OrtException {
        OrtSession session = encoderSessions[sessionIndex];
        // Pooling size 2 maps to average_pooling1d_1 and any other size to average_pooling1d_2,
        // matching how loadSessions derived the size.
        String poolingTensorName = poolingSizes[sessionIndex] == 2 ? "average_pooling1d_1" : "average_pooling1d_2";
        Map<String, OnnxTensor> inputs = new HashMap<>();
        inputs.put("input_1", audioFeature);
        Set<String> outputs = new HashSet<>();
        outputs.add(poolingTensorName);
        if (contextInputNames[sessionIndex] != null) {
            outputs.add("ctx_2");
        }
        outputs.add("dense");
        OnnxTensor dense01 = null, avgPool1d = null, ctx2Tensor = null;
        // Matches results by name, because the outputs were requested as a set.
        for (Map.Entry<String, OnnxValue> entry : session.run(inputs, outputs)) {
            String key = entry.getKey();
            OnnxValue tensor = entry.getValue();
            if ("dense".equals(key)) {
                dense01 = (OnnxTensor) tensor;
            } else if (poolingTensorName.equals(key)) {
                avgPool1d = (OnnxTensor) tensor;
            } else if ("ctx_2".equals(key)) {
                ctx2Tensor = (OnnxTensor) tensor;
            }
            allocatedTensors.add(tensor);
        }
        return new OnnxTensor[] {dense01, avgPool1d, ctx2Tensor};
    }

    /**
     * Runs one decoder step for a batch of beams and returns {confidences, next state, attention
     * history}, each with one row per beam. The symbol tensor and every output are added to
     * allocatedTensors.
     */
    public OnnxTensor[] runDecoder(int[] inputSymbols, OnnxTensor state, OnnxTensor convOutput2, OnnxTensor state2, OnnxTensor state3, int sessionIndex, Collection<OnnxValue> allocatedTensors) throws OrtException {
        OrtSession session = decoderSessions[sessionIndex];
        Map<String, OnnxTensor> inputs = new HashMap<>();
        float[] inputSymbols2 = new float[inputSymbols.length];
        for (int i = 0; i < inputSymbols.length; ++i) {
            inputSymbols2[i] = inputSymbols[i];
        }
        // The previous symbols are fed as a float tensor of shape [batch, 1].
        OnnxTensor symbolTensor = OnnxTensor.createTensor(getEnvironment(), FloatBuffer.wrap(inputSymbols2), new long[] {inputSymbols.length, 1});
        allocatedTensors.add(symbolTensor);
        inputs.put(stateInputNames[sessionIndex], symbolTensor);
        inputs.put(featureInputNames[sessionIndex], state);
        // With a null context the input is left out. Decoders that have no context input never get
        // one, because runEncoder does not request ctx_2 for them.
        if (convOutput2 != null) {
            inputs.put(contextInputNames[sessionIndex], convOutput2);
        }
        inputs.put(gruInputNames[sessionIndex], state2);
        inputs.put(lastInputNames[sessionIndex], state3);
        Set<String> outputs = new HashSet<>();
        outputs.add(stateOutputNames[sessionIndex]);
        outputs.add(confidenceOutputNames[sessionIndex]);
        outputs.add(alphaOutputNames[sessionIndex]);
        OnnxTensor decPredictionPlaceholder = null, alphas_14 = null, decGru = null;
        for (Map.Entry<String, OnnxValue> entry : session.run(inputs, outputs)) {
            String key = entry.getKey();
            OnnxValue tensor = entry.getValue();
            if (confidenceOutputNames[sessionIndex].equals(key)) {
                decPredictionPlaceholder = (OnnxTensor) tensor;
            } else if (stateOutputNames[sessionIndex].equals(key)) {
                decGru = (OnnxTensor) tensor;
            } else if (alphaOutputNames[sessionIndex].equals(key)) {
                alphas_14 = (OnnxTensor) tensor;
            }
            allocatedTensors.add(tensor);
        }
        return new OnnxTensor[] {decPredictionPlaceholder, decGru, alphas_14};
    }

    /**
     * Gets both sessions from ResourceLoader and probes the encoder for its pooling size and input
     * width. It then reads the decoder's output names to choose its tensor names. Any failure is
     * logged, and the slot may stay partly filled without being counted as loaded.
     */
    public final void loadSessions(int idx, int threadCount) {
        try {
            decoderSessions[idx] = ResourceLoader.getSession(secondaryModelPaths[idx], resourceStore, threadCount);
            encoderSessions[idx] = ResourceLoader.getSession(primaryModelPaths[idx], resourceStore, threadCount);
            Set<String> outputs = encoderSessions[idx].getOutputNames();
            // The presence of average_pooling1d_2 means pooling size 3; otherwise the size is 2.
            poolingSizes[idx] = outputs.contains("average_pooling1d_2") ? 3 : 2;
            // A size of 3 in dimension 2 of input_1 selects the direction feature matrix for this
            // slot.
            hasDirectionInput[idx] = ((TensorInfo) encoderSessions[idx].getInputInfo().get("input_1").getInfo()).getShape()[2] == 3;
            outputs = decoderSessions[idx].getOutputNames();
            // Newer decoders take an extra context input and use different tensor names
            if (outputs.contains("next_state")) {
                LogUtil.i("RnnOnnx", "Using new model");
                confidenceOutputNames[idx] = "confidences";
                stateOutputNames[idx] = "next_state";
                alphaOutputNames[idx] = "next_alpha_past";
                stateInputNames[idx] = "input_2";
                featureInputNames[idx] = "input_3";
                contextInputNames[idx] = "input_4";
                gruInputNames[idx] = "input_5";
                lastInputNames[idx] = "input_6";
            } else {
                confidenceOutputNames[idx] = "softmax_2";
                stateOutputNames[idx] = "gru_cell_1";
                alphaOutputNames[idx] = "tf.__operators__.add_2";
                stateInputNames[idx] = "input_2";
                featureInputNames[idx] = "input_3";
                gruInputNames[idx] = "input_4";
                lastInputNames[idx] = "input_5";
            }
            // Short-text slots are flagged but not counted in loadedModelCount, so they never add
            // to a recognize call's model count.
            if (primaryModelPaths[idx].contains("_short_")) {
                shortTextModelLoaded = true;
            } else {
                ++loadedModelCount;
            }
        } catch (Exception e) {
            LogUtil.e("RnnOnnx", "Cannot load model " + idx, e);
        }
    }

    /**
     * Text counts as short when the bounding box of all traces is narrower than 1.8 times
     * StrokeUtils.percentileSize of the traces.
     */
    public final boolean isShortText(List<Trace> traces) {
        return Trace.getBoundBox(traces).getWidth() < 1.8 * StrokeUtils.percentileSize(traces);
    }
}
