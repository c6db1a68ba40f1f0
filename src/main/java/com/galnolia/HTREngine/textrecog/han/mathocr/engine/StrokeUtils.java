/*
 * Turns graphs of hole components and stroke edges into strokes, cleans and orders traces, and
 * encodes them as per-point feature tensors. extractStrokes drives the graph path: it pulls out
 * edge-less nodes, then for each connected subgraph runs mergeStrokesGreedy on the subgraph and
 * mergeTraces against an untouched clone. Ordering goes through orderTraces, or through
 * sortAndGroupHorizontal and sortAndGroupVertical, which call each other and rely on isBefore and
 * the rasterized overlap tests. computeStats or buildStats supply the scaling used by the two
 * tensor builders. readResourceMap unpacks a packed bundle into named byte arrays.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.BoundBox;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.TracePoint;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.CollectionUtil;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import java8.util.Comparators;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Only static helpers that keep no state between calls. The mutating ones (the graph mergers, the
 * sorts and orientTraces) change the caller's graphs, lists and traces in place.
 */
public class StrokeUtils {

    /**
     * Gives the same result as wrapAngle; EndpointPair and anglesAligned call it.
     */
    public static double toWrappedAngle(double x) {
        return StrokeUtils.wrapAngle(x);
    }

    /**
     * Sums the Euclidean lengths of consecutive segments in point order. The trace must hold at
     * least one point, because the first point is read without a hasNext check; a single-point
     * trace has length 0.
     */
    public static double traceLength(final Trace trace) {
        final Iterator<TracePoint> it = trace.getPoints().iterator();
        TracePoint previous = it.next();
        double traceLength = 0;
        while (it.hasNext()) {
            final TracePoint current = it.next();
            traceLength += Math.hypot(current.getX() - previous.getX(), current.getY() - previous.getY());
            previous = current;
        }
        return traceLength;
    }

    /**
     * Sort key for mergeStrokesGreedy: sorting by the negated difference puts the pair with the
     * smallest angle difference at the end of the list, where it is removed first.
     */
    public static double negatedDiff(final EndpointPair pair) {
        return -pair.diff;
    }

    /**
     * Returns the characteristic size at the 89th percentile: the values are sorted ascending and
     * size*89/100 of them are skipped, so for 10 traces it skips 8 and returns the ninth smallest.
     * Skipping never exhausts a non-empty list, so the fallback (one plus the larger side of the
     * combined bound box) applies only to an empty list.
     */
    public static float percentileSize(final List<Trace> traces) {
        return (float) StreamSupport.stream(traces).mapToDouble(StrokeUtils::characteristicSize).sorted().skip(traces.size() * 89 / 100).findFirst().orElseGet(() -> {
            final BoundBox boundBox = Trace.getBoundBox(traces);
            return 1 + Math.max(boundBox.getWidth(), boundBox.getHeight());
        });
    }

    /**
     * A self-loop touches its node at both ends, so it counts 2 toward that node's degree; any
     * other edge counts 1.
     */
    public static int edgeDegree(final Graph<HoleComponent, TraceAngleFeature> graph, final TraceAngleFeature edge) {
        return graph.edges.get(edge).from == graph.edges.get(edge).to ? 2 : 1;
    }

    /**
     * Sort key used by mergeShortStrokes to visit edges from fewest points upward.
     */
    public static int pointCount(final TraceAngleFeature edge) {
        return edge.trace.getPoints().size();
    }

    /**
     * Converts a row-major pixel index into coordinates: with width 10, index 23 gives x 3 and y
     * 2.
     */
    public static TracePoint pointFromIndex(final int idx, final int width) {
        return new TracePoint(idx % width, idx / width);
    }

    /**
     * Builds a 1 x N x 3 tensor with one row per point across all traces in order: the x and y
     * step to the following point divided by stats.stdY, and a 1 in the third slot for the last
     * point of each trace. With global stats the step scale is the percentile size from
     * buildStats; otherwise it is the segment-weighted spread from computeStats.
     */
    public static Tensor buildFeatureMatrix(final List<Trace> traces, final boolean useGlobalStats) {
        final FeatureStats stats;
        if (useGlobalStats) {
            stats = buildStats(traces);
        } else {
            stats = computeStats(traces);
        }
        final int timeSteps = stats.count;
        // With no points at all it returns a single-row tensor of the same width instead of an
        // empty one.
        if (timeSteps == 0) {
            return new Tensor(new int[]{1, 1, 3});
        }
        final float stepScale = stats.stdY;
        final float[] features = new float[3 * timeSteps];
        int i = 0;
        // prevPos carries over between traces, so the step from one trace's last point to the next
        // trace's first point is recorded too; only the very last point keeps zero steps.
        TracePoint prevPos = null;
        for (final Trace trace : traces) {
            final Iterator<TracePoint> it = trace.getPoints().iterator();
            while (it.hasNext()) {
                final TracePoint pos = it.next();
                if (prevPos != null) {
                    // The step is written into the previous point's row, three slots back, so each
                    // row holds the move that leaves its point.
                    features[i - 3] = (pos.getX() - prevPos.getX()) / stepScale;
                    features[i - 2] = (pos.getY() - prevPos.getY()) / stepScale;
                }
                if (!it.hasNext()) {
                    features[i + 2] = 1.0f;
                }
                i += 3;
                prevPos = pos;
            }
        }
        return new Tensor(features, new int[]{1, timeSteps, 3});
    }

    /**
     * Gives a node's degree from edge incidence, with self-loops counted twice; mergeTraces and
     * isCandidateEdge test its parity.
     */
    public static Integer sumEdgeDegree(final Graph<HoleComponent, TraceAngleFeature> graph, final HoleComponent node) {
        return StreamSupport.stream(graph.nodeEdges.get(node)).mapToInt(e -> edgeDegree(graph, e)).sum();
    }

    /**
     * Resamples each trace into points evenly spaced along its path, one output trace per input,
     * in order. A negative lineGap asks for a default: a tenth of the 75th-percentile larger
     * bound-box side, or 30 when there are no traces. Input traces must hold at least one point.
     */
    public static List<Trace> resampleTraces(final List<Trace> traces, final double lineGap) {
        double gap = lineGap;
        if (gap < 0.0) {
            gap = StreamSupport.stream(traces).map(Trace::getBoundBox).mapToDouble(b -> Math.max(b.getWidth(), b.getHeight())).sorted().skip(traces.size() * 3 / 4).findFirst().orElse(300.0) * 0.1;
        }
        // Keeps the gap strictly positive so the division below cannot blow up.
        if (gap < 1.000000045813705e-18) {
            gap = 1.000000045813705e-18;
        }
        final List<Trace> newTraces = new ArrayList<>(traces.size());
        for (final Trace trace : traces) {
            final double traceLength = traceLength(trace);
            Trace newTrace;
            // A trace with (almost) no length collapses to its start point.
            if (traceLength < 1.000000045813705e-18) {
                newTrace = new Trace(new ArrayList<>(1));
                newTrace.getPoints().add(trace.getStart());
            } else {
                // The sample count is ceil(length/gap)+1, capped at 250. For length 95 and gap 10,
                // ceil gives 10, so there are 11 points spaced 9.5 apart. Since the length is
                // positive here, the count is at least 2 and finalCount is never zero.
                int count = (int) (Math.ceil(traceLength / gap) + 0.5) + 1;
                if (count > 250) {
                    count = 250;
                }
                final ArrayList<TracePoint> newPoints = new ArrayList<>(count);
                final Iterator<TracePoint> it = trace.getPoints().iterator();
                TracePoint prev0 = it.next();
                TracePoint prev2;
                if (it.hasNext()) {
                    prev2 = it.next();
                } else {
                    prev2 = prev0;
                }
                double segmentLength = Math.hypot(prev2.getX() - prev0.getX(), prev2.getY() - prev0.getY());
                final int finalCount = count - 1;
                double totalDist = 0.0;
                // Point i sits at distance i*length/finalCount along the path. The advance test
                // multiplies through by finalCount instead of dividing, and it stops at the last
                // segment, so rounding cannot run past the end.
                for (int i = 0; i <= finalCount; ++i) {
                    // Advance to the segment containing the i-th evenly spaced position
                    while ((totalDist + segmentLength) * finalCount <= i * traceLength && it.hasNext()) {
                        totalDist += segmentLength;
                        prev0 = prev2;
                        prev2 = it.next();
                        segmentLength = Math.hypot(prev2.getX() - prev0.getX(), prev2.getY() - prev0.getY());
                    }
                    // t is the fraction of the way through the current segment; a zero-length
                    // segment yields its end point.
                    float t = 1.0f;
                    if (segmentLength > 0.0) {
                        t = (float)((i * traceLength / finalCount - totalDist) / segmentLength);
                    }
                    newPoints.add(new TracePoint(prev0.getX() * (1.0f - t) + prev2.getX() * t, prev0.getY() * (1.0f - t) + prev2.getY() * t));
                }
                newTrace = new Trace(newPoints);
            }
            newTraces.add(newTrace);
        }
        return newTraces;
    }

    /**
     * Reads a packed bundle into a map from entry name to bytes. The whole stream is buffered
     * first because the unscrambling step depends on the total length. After gunzip the layout is
     * a 10-byte decimal entry count, then for each entry a 64-byte zero-padded UTF-8 name, a
     * 10-byte decimal size and that many bytes. A repeated name keeps the last data.
     */
    public static Map<String, byte[]> readResourceMap(final InputStream inputStream) throws IOException {
        final byte[] buf = new byte[4096];
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = inputStream.read(buf)) != -1) {
            byteArrayOutputStream.write(buf, 0, bytesRead);
        }
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        final int length = byteArray.length;
        // Unscramble: swap nibbles and remove the length- and position-dependent offsets
        for (int i = 0; i < length; ++i) {
            byteArray[i] = (byte)((((byteArray[i] & 0xF) << 4 | (byteArray[i] & 0xF0) >> 4) - length % 256 - (i % 256 << 2)));
        }
        final byte[] gunzipped;
        try (final GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(byteArray))) {
            final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            int bytesRead2;
            while ((bytesRead2 = gzipInputStream.read(buf)) != -1) {
                byteArrayOutputStream2.write(buf, 0, bytesRead2);
            }
            gunzipped = byteArrayOutputStream2.toByteArray();
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(gunzipped);
        final HashMap<String, byte[]> entries = new HashMap<>();
        // Buffers reused for every entry: decimalField for the 10-byte decimal fields, nameField
        // for the fixed 64-byte name fields.
        final byte[] decimalField = new byte[10];
        final byte[] nameField = new byte[64];
        final int entryCount = readDecimalInt(byteArrayInputStream, decimalField);
        LogUtil.i("ResourceLoader", "Entry count: " + entryCount);
        for (int j = 0; j < entryCount; ++j) {
            readFully(byteArrayInputStream, nameField);
            int nameLength = 0;
            // The name ends at the first zero byte, or fills all 64 bytes if there is none.
            while (nameLength < 64 && nameField[nameLength] != 0) {
                ++nameLength;
            }
            final String name = new String(nameField, 0, nameLength, StandardCharsets.UTF_8);
            final int size = readDecimalInt(byteArrayInputStream, decimalField);
            LogUtil.i("ResourceLoader", name + ": " + size);
            final byte[] data = new byte[size];
            readFully(byteArrayInputStream, data);
            entries.put(name, data);
        }
        byteArrayInputStream.close();
        return entries;
    }

    /**
     * Fills each run of missing values (equal to nonexist) in lo..hi by integer linear
     * interpolation between the nearest present neighbours j and k. For 10, gap, gap, 40 this
     * gives (2*10+1*40)/3 = 20 and (1*10+2*40)/3 = 30. A present value must exist on both sides of
     * every gap, so the ends of the range should hold present values.
     */
    public static void interpolateGaps(final int lo, final int hi, final int[] array, final int nonexist) {
        for (int i = lo; i <= hi; ++i) {
            if (array[i] == nonexist) {
                int j = i - 1;
                while (array[j] == nonexist) {
                    --j;
                }
                int k = i + 1;
                while (array[k] == nonexist) {
                    ++k;
                }
                // After filling, i stops on k, which holds a present value, and the outer loop
                // moves past it.
                while (i < k) {
                    final int leftWeight = k - i;
                    final int leftValue = array[j];
                    final int rightWeight = i - j;
                    final int rightValue = array[k];
                    array[i] = (leftWeight * leftValue + rightWeight * rightValue) / (k - j);
                    ++i;
                }
            }
        }
    }

    /**
     * Contracts short edges, visiting them from fewest points upward. Any edge with at most half
     * the reference size in points, or with only one point, is removed. Unless it is a self-loop,
     * its to node is merged into its from node, whose trace gains the other node's points and the
     * edge's points. Finally, nodes left without edges and smaller than half the reference size
     * are dropped.
     */
    public static void mergeShortStrokes(final Graph<HoleComponent, TraceAngleFeature> g) {
        final int numPixels = Graph.referenceSize(g);
        final ArrayList<TraceAngleFeature> edges = new ArrayList<>(g.edges.keySet());
        Collections.sort(edges, Comparators.comparingInt(StrokeUtils::pointCount));
        for (final TraceAngleFeature e : edges) {
            final int numPoints = pointCount(e);
            if (numPoints > numPixels / 2) {
                if (numPoints > 1) {
                    continue;
                }
            }
            final HoleComponent from = g.edges.get(e).from;
            final HoleComponent to = g.edges.get(e).to;
            g.removeEdge(e);
            if (from == to) {
                continue;
            }
            from.trace.getPoints().addAll(to.trace.getPoints());
            from.trace.getPoints().addAll(e.trace.getPoints());
            // Iterates over a copy of the merged node's edge set, since the body removes and
            // reattaches those edges. Every end that pointed at the merged node is redirected to
            // the surviving node.
            for (final TraceAngleFeature edge : new ArrayList<>(g.nodeEdges.get(to))) {
                HoleComponent edgeFrom = g.getFrom(edge);
                HoleComponent edgeTo = g.getTo(edge);
                g.removeEdge(edge);
                if (edgeFrom == to) {
                    edgeFrom = from;
                }
                if (edgeTo == to) {
                    edgeTo = from;
                }
                g.edges.put(edge, new Link<>(edgeFrom, edgeTo));
                g.attachEdge(edgeFrom, edge);
                g.attachEdge(edgeTo, edge);
            }
            g.nodes.remove(to);
        }
        final int halfSize = numPixels / 2;
        CollectionUtil.removeIf(g.nodes, node -> isIsolatedSmallNode(g, halfSize, node));
    }

    /**
     * Keeps reading until the array is full, since one read may return fewer bytes than asked.
     */
    public static void readFully(final InputStream inputStream, final byte[] array) throws IOException {
        for (int i = 0, len = array.length; i < len; i += inputStream.read(array, i, len - i)) {
        }
    }

    /**
     * Joins greedy-merged traces across edges of the original graph. traces maps each trace to its
     * end nodes and is updated in place; edgeGraph is the unmerged clone whose degrees and edges
     * drive the choice. Candidate edges are tried from lowest angle cost upward, and each accepted
     * one replaces two traces with a single trace running through fromTrace, the edge and toTrace.
     */
    public static void mergeTraces(final Map<Trace, Link<HoleComponent, HoleComponent>> traces, final Graph<HoleComponent, TraceAngleFeature> edgeGraph, final int referenceSize) {
        final Map<HoleComponent, Integer> holeDegrees = StreamSupport.stream(edgeGraph.nodes).collect(Collectors.toMap(c -> c, c -> sumEdgeDegree(edgeGraph, c)));
        final HashMap<HoleComponent, Trace> edgeMap = new HashMap<>();
        // nodeMap is the same map object as edgeMap, so isCandidateEdge sees the null markers set
        // below.
        final Map<HoleComponent, Trace> nodeMap = edgeMap;
        for (final Map.Entry<Trace, Link<HoleComponent, HoleComponent>> entry : traces.entrySet()) {
            final Trace trace = entry.getKey();
            final Link<HoleComponent, HoleComponent> edge = entry.getValue();
            // Closed traces have no free end to join, so they stay out of the node map.
            if (edge.from == edge.to) {
                continue;
            }
            // A node that ends two traces is ambiguous, so it is marked null and no later join
            // uses it.
            if (edgeMap.containsKey(edge.from)) {
                edgeMap.put(edge.from, null);
                System.err.println("BAD: some edges should be merged but not");
            } else {
                edgeMap.put(edge.from, trace);
            }
            if (edgeMap.containsKey(edge.to)) {
                edgeMap.put(edge.to, null);
                System.err.println("BAD: some edges should be merged but not");
            } else {
                edgeMap.put(edge.to, trace);
            }
        }
        final Map<TraceAngleFeature, Double> angle_edge = new HashMap<TraceAngleFeature, Double>();
        // The filter records each candidate's cost in angle_edge. sorted consumes the whole
        // filtered stream before comparing, so every cost exists by the time the comparator reads
        // it.
        final List<TraceAngleFeature> filtered = StreamSupport.stream(edgeGraph.edges.keySet()).filter(e -> isCandidateEdge(edgeGraph, holeDegrees, nodeMap, angle_edge, traces, referenceSize, e)).sorted(Comparators.comparingDouble(e -> angle_edge.get(e))).collect(Collectors.toList());
        for (final TraceAngleFeature edge2 : filtered) {
            final HoleComponent from = edgeGraph.getFrom(edge2);
            final HoleComponent to = edgeGraph.getTo(edge2);
            final Trace fromTrace = edgeMap.get(from);
            final Trace toTrace = edgeMap.get(to);
            // Both end nodes must still name a trace, and both traces must still be present in
            // traces, since earlier joins remove traces.
            if (fromTrace != null) {
                if (toTrace != null && traces.get(fromTrace) != null) {
                    if (traces.get(toTrace) != null) {
                        final Link<HoleComponent, HoleComponent> fromEdge = traces.get(fromTrace);
                        final Link<HoleComponent, HoleComponent> toEdge = traces.get(toTrace);
                        // fromFlag is true when fromTrace already ends at the junction node, and
                        // toFlag when toTrace already starts at its node. The opposite ends become
                        // the new trace's ends.
                        final boolean fromFlag = fromEdge.to == from;
                        final boolean toFlag = toEdge.from == to;
                        final HoleComponent newFrom = fromFlag ? fromEdge.from : fromEdge.to;
                        final HoleComponent newTo = toFlag ? toEdge.to : toEdge.from;
                        // Joins only when anglesAligned is false at both junctions, so neither
                        // comes within pi/8 of a right angle, and not all three pieces are nearly
                        // linear.
                        if (!anglesAligned(fromTrace, fromFlag, edge2.trace, true, referenceSize)) {
                            if (!anglesAligned(edge2.trace, true, toTrace, toFlag, referenceSize)) {
                                if (!isNearlyLinear(fromTrace) || !isNearlyLinear(toTrace) || !isNearlyLinear(edge2.trace)) {
                                    final ArrayList<TracePoint> points = new ArrayList<>(fromTrace.getPoints().size() + edge2.trace.getPoints().size() + toTrace.getPoints().size());
                                    final Trace trace2 = new Trace(points);
                                    trace2.getPoints().addAll(fromTrace.getPoints());
                                    // Reversing makes fromTrace end at the junction. The appended
                                    // toTrace part is then reversed in place through a subList
                                    // view so that it starts at its junction.
                                    if (!fromFlag) {
                                        Collections.reverse(trace2.getPoints());
                                    }
                                    trace2.getPoints().addAll(edge2.trace.getPoints());
                                    trace2.getPoints().addAll(toTrace.getPoints());
                                    if (!toFlag) {
                                        Collections.reverse(trace2.getPoints().subList(trace2.getPoints().size() - toTrace.getPoints().size(), trace2.getPoints().size()));
                                    }
                                    traces.remove(fromTrace);
                                    traces.remove(toTrace);
                                    traces.put(trace2, new Link<>(newFrom, newTo));
                                    edgeMap.remove(from);
                                    edgeMap.remove(to);
                                    // Only far-end nodes that still map to a trace are repointed;
                                    // null markers stay null.
                                    if (edgeMap.get(newFrom) != null) {
                                        edgeMap.put(newFrom, trace2);
                                    }
                                    if (edgeMap.get(newTo) != null) {
                                        edgeMap.put(newTo, trace2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when one box is tall and thin (height at least 8 times width), the two overlap
     * vertically by at least three quarters of the other box's height, and right reaches past
     * left's right side at least 4 times as far as it reaches past left's left side. Example: left
     * 0..2 by 0..40, right 5..30 by 10..30: overlap 20 ≥ 15, and 28 ≥ 4*(0-5).
     */
    public static boolean isVerticalNeighbor(final Trace left, final Trace right) {
        final BoundBox leftBox = left.getBoundBox();
        final BoundBox rightBox = right.getBoundBox();
        return leftBox.getHeight() >= 8.0f * leftBox.getWidth() && Math.min(leftBox.getBottom(), rightBox.getBottom()) - Math.max(leftBox.getTop(), rightBox.getTop()) >= 3.0f * rightBox.getHeight() / 4.0f && rightBox.getRight() - leftBox.getRight() >= 4.0f * (leftBox.getLeft() - rightBox.getLeft()) || (rightBox.getHeight() >= 8.0f * rightBox.getWidth() && Math.min(leftBox.getBottom(), rightBox.getBottom()) - Math.max(leftBox.getTop(), rightBox.getTop()) >= 3.0f * leftBox.getHeight() / 4.0f && rightBox.getLeft() - leftBox.getLeft() >= 4.0f * (leftBox.getRight() - rightBox.getRight()));
    }

    /**
     * Rasterizes left into buffer: for each scaled row in its vertical range, the entry is the
     * largest scaled x of its points on that row, with empty rows interpolated. Returns true only
     * if right has at least one point on a shared row and every such point lies strictly to the
     * right of that profile. The buffer must cover every scaled row index of left; x is scaled but
     * not shifted.
     */
    public static boolean hasVerticalOverlap(final Trace left, final Trace right, final int[] buffer, final float yOffset, final float scale) {
        final int leftTop = (int) ((left.getBoundBox().getTop() - yOffset) * scale + 0.5f);
        final int leftBottom = (int) ((left.getBoundBox().getBottom() - yOffset) * scale + 0.5f);
        final int rightTop = (int) ((right.getBoundBox().getTop() - yOffset) * scale + 0.5f);
        final int rightBottom = (int) ((right.getBoundBox().getBottom() - yOffset) * scale + 0.5f);
        final int lo = Math.max(leftTop, rightTop);
        final int hi = Math.min(leftBottom, rightBottom);
        // Integer.MIN_VALUE marks rows not yet hit, so the first point on a row always wins and
        // interpolateGaps can find the gaps.
        Arrays.fill(buffer, leftTop, leftBottom + 1, Integer.MIN_VALUE);
        for (final TracePoint pos : left.getPoints()) {
            final int adjX = (int) (pos.getX() * scale + 0.5f);
            final int adjY = (int) ((pos.getY() - yOffset) * scale + 0.5f);
            if (adjX > buffer[adjY]) {
                buffer[adjY] = adjX;
            }
        }
        interpolateGaps(leftTop, leftBottom, buffer, Integer.MIN_VALUE);
        boolean flag = false;
        for (final TracePoint pos2 : right.getPoints()) {
            final int adjX2 = (int) (pos2.getX() * scale + 0.5f);
            final int adjY2 = (int) ((pos2.getY() - yOffset) * scale + 0.5f);
            if (adjY2 < lo || adjY2 > hi) {
                continue;
            }
            if (adjX2 <= buffer[adjY2]) {
                return false;
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Returns false when either trace has fewer than referenceSize/2 points. Otherwise it takes
     * the angle at each trace's joining end, turning a start angle by pi when a's start or b's end
     * is the join. It is true when the wrapped absolute difference lies within pi/8 of pi/2; for
     * example, angles 0 and 1.5 are 0.07 away from a right angle.
     */
    public static boolean anglesAligned(final Trace a, final boolean aEnd, final Trace b, final boolean bStart, final int referenceSize) {
        if (a.getPoints().size() < referenceSize / 2 || b.getPoints().size() < referenceSize / 2) {
            return false;
        }
        final double angle0 = aEnd ? TraceAngleFeature.endAngle(a, referenceSize) : (TraceAngleFeature.startAngle(a, referenceSize) + 3.141592653589793);
        final double angleDiff = bStart ? TraceAngleFeature.startAngle(b, referenceSize) : (TraceAngleFeature.endAngle(b, referenceSize) + 3.141592653589793);
        final double wrappedDiff = Math.abs(toWrappedAngle(angleDiff - angle0));
        final double diffFromPerpendicular = Math.abs(wrappedDiff - 1.5707963267948966);
        final double angleThreshold = 0.125 * 3.141592653589793;
        return diffFromPerpendicular < angleThreshold;
    }

    /**
     * Near means within 1.5 on both axes, a square window, so diagonal neighbours 1 apart in x and
     * y count.
     */
    public static boolean isNear(final TracePoint p1, final TracePoint p2) {
        final float xDiff = p2.getX() - p1.getX();
        final float yDiff = p2.getY() - p1.getY();
        return xDiff >= -1.5f && xDiff <= 1.5f && yDiff >= -1.5f && yDiff <= 1.5f;
    }

    /**
     * A node with no edge set, or an empty one, is isolated; it matches only if its size is also
     * below minSize.
     */
    public static boolean isIsolatedSmallNode(final Graph<HoleComponent, TraceAngleFeature> graph, final int minSize, final HoleComponent node) {
        final Set<TraceAngleFeature> nodeEdges = graph.nodeEdges.get(node);
        return (nodeEdges == null || nodeEdges.isEmpty()) && node.size < minSize;
    }

    /**
     * Accepts a non-loop edge whose two end nodes both have odd degree and map to two different
     * traces in nodeMap, and stores its cost in edgeAngles as a side effect. The cost adds two
     * wrapped absolute differences: anchorX against fromTrace's angle at the junction, and
     * toTrace's angle at its junction against anchorY. A smooth pass through the edge costs close
     * to 0.
     */
    public static boolean isCandidateEdge(final Graph<HoleComponent, TraceAngleFeature> graph, final Map<HoleComponent, Integer> holeDegrees, final Map<HoleComponent, Trace> nodeMap, final Map<TraceAngleFeature, Double> edgeAngles, final Map<Trace, Link<HoleComponent, HoleComponent>> traces, final int referenceSize, final TraceAngleFeature edge) {
        final HoleComponent from = graph.edges.get(edge).from;
        final HoleComponent to = graph.edges.get(edge).to;
        // Only edges joining two nodes of odd degree
        if (from != to && holeDegrees.get(from) % 2 != 0 && holeDegrees.get(to) % 2 != 0) {
            final Trace fromTrace = nodeMap.get(from);
            final Trace toTrace = nodeMap.get(to);
            if (fromTrace != null && toTrace != null && fromTrace != toTrace) {
                // If the junction is fromTrace's end node, its end angle is used; otherwise its
                // start angle turned by pi. toAngle mirrors this for toTrace.
                final double fromAngle = graph.edges.get(edge).from == traces.get(fromTrace).to ? TraceAngleFeature.endAngle(fromTrace, referenceSize)
                        : TraceAngleFeature.startAngle(fromTrace, referenceSize) + 3.141592653589793;
                final double edgeStartAngle = edge.anchorX;
                final double edgeEndAngle = edge.anchorY;
                final double toAngle = graph.edges.get(edge).to == traces.get(toTrace).from ? TraceAngleFeature.startAngle(toTrace, referenceSize)
                        : TraceAngleFeature.endAngle(toTrace, referenceSize) + 3.141592653589793;
                final double startDiff = Math.abs(wrapAngle(edgeStartAngle - fromAngle));
                edgeAngles.put(edge, Math.abs(wrapAngle(toAngle - edgeEndAngle)) + startDiff);
                return true;
            }
        }
        return false;
    }

    /**
     * True if any point of the list lies within isNear's 1.5 window of p.
     */
    public static boolean containsNear(final List<TracePoint> points, final TracePoint p) {
        return StreamSupport.stream(points).anyMatch(q -> isNear(p, q));
    }

    /**
     * Tests one pixel's eight neighbours, given in circular order p0..p7. It needs 2 to 6 set
     * neighbours, and counts clear-to-set steps around the circle, including p7 to p0. It returns
     * true for exactly one step, or for two fixed patterns: p4 and p6 set with p0, p1, p2, p5
     * clear; or p0 and p6 set with p2, p3, p4, p7 clear. For example, only p0 and p1 set gives one
     * step, so true.
     */
    public static boolean isValidPattern(final boolean p0, final boolean p1, final boolean p2, final boolean p3, final boolean p4, final boolean p5, final boolean p6, final boolean p7) {
        final int sum = (p0 ? 1 : 0) + (p1 ? 1 : 0) + (p2 ? 1 : 0) + (p3 ? 1 : 0) + (p4 ? 1 : 0) + (p5 ? 1 : 0) + (p6 ? 1 : 0) + (p7 ? 1 : 0);
        if (sum < 2 || sum > 6) {
            return false;
        }
        int transitions = 0;
        if (p0 && !p7) {
            ++transitions;
        }
        if (p1 && !p0) {
            ++transitions;
        }
        if (p2 && !p1) {
            ++transitions;
        }
        if (p3 && !p2) {
            ++transitions;
        }
        if (p4 && !p3) {
            ++transitions;
        }
        if (p5 && !p4) {
            ++transitions;
        }
        if (p6 && !p5) {
            ++transitions;
        }
        if (p7 && !p6) {
            ++transitions;
        }
        // By De Morgan, this is false only when the step count is not 1 and neither fixed pattern
        // matches.
        return !(transitions != 1 && (!p4 || !p6 || p0 || p1 || p2 || p5) && (!p0 || !p6 || p2 || p3 || p4 || p7));
    }

    /**
     * Collects the indices of neighbours whose pixel is 0, in nb8 order, into a two-slot array
     * whose unused slots stay -1. A pixel passing hasTwoSeparateEmptyNeighbors fills both slots.
     * The pixel must not lie on the image border, since neighbour indices are not bounds-checked.
     */
    public static int[] emptyNeighbors(final int index, final Bitmap2 image) {
        final int w = image.width;
        final byte[] pixels = image.pixels;
        final int[] nb8 = {index + 1, index + w, index + w - 1, index + w + 1, index - w, index - w + 1, index - 1, index - w - 1};
        final int[] emptyNb = { -1, -1 };
        int idx = 0;
        for (int i = 0; i < 8; ++i) {
            if (pixels[nb8[i]] == 0) {
                emptyNb[idx++] = nb8[i];
            }
        }
        return emptyNb;
    }

    /**
     * Subtracts the nearest multiple of 2*pi, giving a value in [-pi, pi]; 4.0 becomes 4.0 - 2*pi
     * = -2.28. NaN is replaced by pi after printing a note.
     */
    public static double wrapAngle(double angle) {
        if (Double.isNaN(angle)) {
            angle = Math.PI;
            System.out.println("NaN");
        } else {
            angle = angle - 6.283185307179586 * Math.round(angle / 6.283185307179586);
        }
        return angle;
    }

    /**
     * Fills the whole field, then parses ASCII digits up to the first zero byte: the bytes '1',
     * '2', '0', 0 give 120. The bytes are not checked to be digits, and a field with no zero byte
     * uses every byte.
     */
    public static int readDecimalInt(final InputStream inputStream, final byte[] array) throws IOException {
        readFully(inputStream, array);
        int total = 0;
        for (final byte b : array) {
            if (b == 0) {
                break;
            }
            total = total * 10 + b - 48;
        }
        return total;
    }

    /**
     * Returns a one-point trace at the hole's mean position, rounded to whole numbers. The hole's
     * trace must not be empty, because average() then has no value to get.
     */
    public static Trace centroidTrace(final HoleComponent hole) {
        final int xAve = (int) (StreamSupport.stream(hole.trace.getPoints()).mapToDouble(TracePoint::getX).average().getAsDouble() + 0.5);
        final int yAve = (int) (StreamSupport.stream(hole.trace.getPoints()).mapToDouble(TracePoint::getY).average().getAsDouble() + 0.5);
        final Trace centroidTrace = new Trace(new LinkedList<>());
        centroidTrace.getPoints().add(new TracePoint(xAve, yAve));
        return centroidTrace;
    }

    /**
     * Turns a hole and stroke-edge graph into strokes. Edge-less nodes become single centroid
     * points and are removed from the graph. For each subgraph from GraphIterator, a clone is
     * taken before mergeStrokesGreedy rewrites the subgraph, so mergeTraces can judge joins on the
     * original edges and degrees. Each subgraph's traces are added in ascending point count.
     */
    public static List<Trace> extractStrokes(final Graph<HoleComponent, TraceAngleFeature> traceGraph) {
        final int referenceSize = Graph.referenceSize(traceGraph);
        final ArrayList<Trace> traceList = new ArrayList<>();
        final Iterator<HoleComponent> iterator = traceGraph.nodes.iterator();
        while (iterator.hasNext()) {
            final HoleComponent node = iterator.next();
            if (traceGraph.getEdges(node) == null || traceGraph.getEdges(node).isEmpty()) {
                traceList.add(centroidTrace(node));
                iterator.remove();
            }
        }
        final GraphIterator<HoleComponent, TraceAngleFeature> graphIterator = new GraphIterator<>(traceGraph);
        while (graphIterator.hasNext()) {
            final Graph<HoleComponent, TraceAngleFeature> subGraph = graphIterator.next();
            final Graph<HoleComponent, TraceAngleFeature> clonedGraph = subGraph.clone();
            mergeStrokesGreedy(subGraph);
            final HashMap<Trace, Link<HoleComponent, HoleComponent>> edgeMap = new HashMap<>();
            for (final TraceAngleFeature edge : subGraph.edges.keySet()) {
                edgeMap.put(edge.trace, new Link<>(subGraph.edges.get(edge).from, subGraph.edges.get(edge).to));
            }
            mergeTraces(edgeMap, clonedGraph, referenceSize);
            final List<Trace> sortedTraces = StreamSupport.stream(edgeMap.keySet()).sorted(Comparators.comparingInt(t -> t.getPoints().size())).collect(Collectors.toList());
            // Drops the smallest trace when it has at most a sixteenth of the points of the next
            // smallest: sizes 3 and 60 give 60/16 = 3, so the 3-point trace goes.
            final List<Trace> finalTraces = (sortedTraces.size() >= 2 && sortedTraces.get(0).getPoints().size() <= sortedTraces.get(1).getPoints().size() / 16) ? sortedTraces.subList(1, sortedTraces.size()) : sortedTraces;
            traceList.addAll(finalTraces);
        }
        return traceList;
    }

    /**
     * Reverses each trace whose last point has a smaller 2x+3y than its first, so every trace runs
     * toward larger 2x+3y; ties and empty traces are left alone. A trace from (10,0) to (0,10)
     * scores 20 then 30, so it is kept.
     */
    public static void orientTraces(final List<Trace> traces) {
        for (final Trace trace : traces) {
            final List<TracePoint> tracePoints = trace.getPoints();
            if (tracePoints.isEmpty()) {
                continue;
            }
            final TracePoint firstPoint = tracePoints.get(0);
            final TracePoint lastPoint = tracePoints.get(tracePoints.size() - 1);
            if (!(lastPoint.getX() * 2.0f + lastPoint.getY() * 3.0f < firstPoint.getX() * 2.0f + firstPoint.getY() * 3.0f)) {
                continue;
            }
            Collections.reverse(tracePoints);
        }
    }

    /**
     * True when exactly two of the eight neighbours are 0 and they are not adjacent in circular
     * order, so they form two runs. Empty above and below gives two runs, so true; empty above and
     * above-right forms one run, so false. previous starts from the last neighbour, so a run
     * across the wrap counts once.
     */
    public static boolean hasTwoSeparateEmptyNeighbors(final int index, final Bitmap2 image) {
        final int w = image.width;
        final byte[] pixels = image.pixels;
        // Neighbours in circular order, starting above the pixel
        final boolean[] empty = {
                pixels[index - w] == 0, pixels[index - w + 1] == 0, pixels[index + 1] == 0, pixels[index + w + 1] == 0,
                pixels[index + w] == 0, pixels[index + w - 1] == 0, pixels[index - 1] == 0, pixels[index - w - 1] == 0 };
        boolean previous = empty[7];
        int runs = 0;
        int emptyCount = 0;
        for (int i = 0; i < 8; ++i) {
            if (empty[i]) {
                emptyCount++;
                if (!previous) {
                    runs++;
                }
            }
            previous = empty[i];
        }
        return runs == 2 && emptyCount == 2;
    }

    /**
     * Fits lines on rounded coordinates, regressing y on x and x on y, and keeps the smaller
     * residual. varX, varY and cov are n squared times the variances and covariance, so
     * residual/n/n is the mean squared residual. It must be below the squared bounding diagonal
     * over 4096, i.e. an RMS deviation under a 64th of the diagonal. Traces of 10 points or fewer
     * return false; traces with zero x or y variance return true.
     */
    public static boolean isNearlyLinear(final Trace trace) {
        final long n = trace.getPoints().size();
        if (n <= 10L) {
            return false;
        }
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int minX = Integer.MAX_VALUE;
        long sumXX = 0L;
        long sumX = 0L;
        long sumYY = 0L;
        long sumY = 0L;
        long sumXY = 0L;
        for (final TracePoint point : trace.getPoints()) {
            final int x = (int) (point.getX() + 0.5);
            final int y = (int) (point.getY() + 0.5);
            sumX += x;
            sumY += y;
            sumXX += x * x;
            sumXY += x * y;
            sumYY += y * y;
            if (x < minX) {
                minX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y > maxY) {
                maxY = y;
            }
        }
        final long varX = sumXX * n - sumX * sumX;
        final long varY = n * sumYY - sumY * sumY;
        if (varX != 0L && varY != 0L) {
            final long cov = n * sumXY - sumX * sumY;
            final long covSq = cov * cov;
            // Smaller residual of the two least-squares line fits
            final long residual = Math.min(varY - covSq / varX, varX - covSq / varY);
            final int width = maxX - minX + 1;
            final int height = maxY - minY + 1;
            // For a 101 by 101 box, (101*101*2)/4096 = 4 by integer division, so the mean squared
            // residual must be below 4.
            return residual / n / n < (height * height + width * width) / 4096L;
        }
        return true;
    }

    /**
     * True when one box is wide and flat (width at least 8 times height), the two share at least
     * three quarters of the other box's width in x, and rightBox reaches past leftBox's bottom at
     * least 4 times as far as past its top. Example: left 0..100 by 50..55, right 20..80 by
     * 60..90: overlap 60 ≥ 45, and 35 ≥ 4*(-10).
     */
    public static boolean isHorizontalNeighbor(final Trace leftTrace, final Trace rightTrace) {
        final BoundBox leftBox = leftTrace.getBoundBox();
        final BoundBox rightBox = rightTrace.getBoundBox();
        return leftBox.getWidth() >= 8.0f * leftBox.getHeight() && Math.min(leftBox.getRight(), rightBox.getRight()) - Math.max(leftBox.getLeft(), rightBox.getLeft()) >= 3.0f * rightBox.getWidth() / 4.0f && rightBox.getBottom() - leftBox.getBottom() >= 4.0f * (leftBox.getTop() - rightBox.getTop()) || (rightBox.getWidth() >= 8.0f * rightBox.getHeight() && Math.min(leftBox.getRight(), rightBox.getRight()) - Math.max(leftBox.getLeft(), rightBox.getLeft()) >= 3.0f * leftBox.getWidth() / 4.0f && rightBox.getTop() - leftBox.getTop() >= 4.0f * (leftBox.getBottom() - rightBox.getBottom()));
    }

    /**
     * Counterpart of hasVerticalOverlap along x: for each scaled column of leftTrace, buffer holds
     * the largest scaled y of its points, with empty columns interpolated. Returns true only if
     * rightTrace has a point in a shared column and all such points have strictly larger y than
     * that profile. Here x is shifted by xOffset and y is only scaled.
     */
    public static boolean hasHorizontalOverlap(final Trace leftTrace, final Trace rightTrace, final int[] buffer, final float xOffset, final float scale) {
        final int leftStart = (int) ((leftTrace.getBoundBox().getLeft() - xOffset) * scale + 0.5f);
        final int leftEnd = (int) ((leftTrace.getBoundBox().getRight() - xOffset) * scale + 0.5f);
        final int rightStart = (int) ((rightTrace.getBoundBox().getLeft() - xOffset) * scale + 0.5f);
        final int rightEnd = (int) ((rightTrace.getBoundBox().getRight() - xOffset) * scale + 0.5f);
        final int overlapStart = Math.max(leftStart, rightStart);
        final int overlapEnd = Math.min(leftEnd, rightEnd);
        Arrays.fill(buffer, leftStart, leftEnd + 1, Integer.MIN_VALUE);
        for (final TracePoint point : leftTrace.getPoints()) {
            final int scaledX = (int) ((point.getX() - xOffset) * scale + 0.5f);
            final int scaledY = (int) (point.getY() * scale + 0.5f);
            if (scaledY > buffer[scaledX]) {
                buffer[scaledX] = scaledY;
            }
        }
        interpolateGaps(leftStart, leftEnd, buffer, Integer.MIN_VALUE);
        boolean hasOverlap = false;
        for (final TracePoint point : rightTrace.getPoints()) {
            final int scaledX = (int) ((point.getX() - xOffset) * scale + 0.5f);
            final int scaledY = (int) (point.getY() * scale + 0.5f);
            if (scaledX >= overlapStart && scaledX <= overlapEnd) {
                if (scaledY <= buffer[scaledX]) {
                    return false;
                }
                hasOverlap = true;
            }
        }
        return hasOverlap;
    }

    /**
     * Returns the width when the path is shorter than 1.41 times the width, otherwise the height.
     * A flat 100-wide line of length 100 gives its width; a 2-wide, 50-high vertical line of
     * length 50 exceeds 2.82, so it gives its height.
     */
    public static double characteristicSize(final Trace trace) {
        final BoundBox boundBox = trace.getBoundBox();
        return (traceLength(trace) < boundBox.getWidth() * 1.41) ? boundBox.getWidth() : boundBox.getHeight();
    }

    /**
     * Stats without a centre: both means are 0 and both spreads are the percentile size, so
     * buildFeatureMatrix scales steps by that size.
     */
    public static FeatureStats buildStats(final List<Trace> traces) {
        final int pointCount = StreamSupport.stream(traces).mapToInt(trace -> trace.getPoints().size()).sum();
        final float stdSize = percentileSize(traces);
        return new FeatureStats(pointCount, 0.0f, 0.0f, stdSize, stdSize);
    }

    /**
     * Merges strokes pairwise at shared nodes, taking pairs in order of smallest angle difference.
     * Each edge end at a node becomes an Endpoint (forward for the edge's start), and every two
     * ends of different strokes at one node form a candidate. endpointMap sends each original end
     * to the end it belongs to after merges; reverseEndpointMap gives the opposite end of the same
     * stroke. Each merge replaces two edges with one between their far nodes.
     */
    public static void mergeStrokesGreedy(final Graph<HoleComponent, TraceAngleFeature> traceGraph) {
        final HashMap<Endpoint, Endpoint> endpointMap = new HashMap<>();
        final HashMap<Endpoint, Endpoint> reverseEndpointMap = new HashMap<>();
        final ArrayList<EndpointPair> endpointPairs = new ArrayList<>();
        for (final HoleComponent node : traceGraph.nodes) {
            final ArrayList<Endpoint> endpoints = new ArrayList<>();
            for (final TraceAngleFeature edge : traceGraph.getEdges(node)) {
                if (traceGraph.getFrom(edge) == node) {
                    final Endpoint endpoint = new Endpoint(edge, true);
                    endpoints.add(endpoint);
                    endpointMap.put(endpoint, endpoint);
                    // A self-loop produces both a forward and a backward end at the same node.
                    reverseEndpointMap.put(endpoint, new Endpoint(endpoint.stroke, !endpoint.forward));
                }
                if (traceGraph.getTo(edge) == node) {
                    final Endpoint endpoint = new Endpoint(edge, false);
                    endpoints.add(endpoint);
                    endpointMap.put(endpoint, endpoint);
                    reverseEndpointMap.put(endpoint, new Endpoint(endpoint.stroke, !endpoint.forward));
                }
            }
            for (int i = 0; i < endpoints.size(); ++i) {
                for (int j = i + 1; j < endpoints.size(); ++j) {
                    // Two ends of one stroke never form a pair, and this holds for a self-loop as
                    // well.
                    if (endpoints.get(i).stroke != endpoints.get(j).stroke) {
                        endpointPairs.add(new EndpointPair(endpoints.get(i), endpoints.get(j)));
                    }
                }
            }
        }
        Collections.sort(endpointPairs, Comparators.comparingDouble(StrokeUtils::negatedDiff));
        while (!endpointPairs.isEmpty()) {
            final EndpointPair pair = endpointPairs.remove(endpointPairs.size() - 1);
            final Endpoint fromEndpoint = pair.from;
            final Endpoint toEndpoint = pair.to;
            final Endpoint mappedEndpoint1 = endpointMap.get(fromEndpoint);
            final Endpoint mappedEndpoint2 = endpointMap.get(toEndpoint);
            // A consumed end maps to nothing. Skipping pairs already on one stroke keeps a merge
            // from closing a stroke on itself.
            if (mappedEndpoint1 == null || mappedEndpoint2 == null) {
                continue;
            }
            if (mappedEndpoint1.stroke == mappedEndpoint2.stroke) {
                continue;
            }
            final int count = mappedEndpoint1.stroke.trace.getPoints().size();
            final int count2 = mappedEndpoint2.stroke.trace.getPoints().size();
            final int totalCount = count + count2;
            final int totalWeight = mappedEndpoint1.stroke.weight * count;
            final int totalWeight2 = mappedEndpoint2.stroke.weight * count2;
            // Rounded point-weighted mean of the two weights: counts 10 and 30 with weights 4 and
            // 8 give (20 + 40 + 240)/40 = 7.
            final int totalPenalty = (totalCount / 2 + (totalWeight + totalWeight2)) / totalCount;
            // Both anchors come from the far ends of the two strokes, matching the point order
            // built below, which runs from the first stroke's far end through the node to the
            // second stroke's far end.
            final TraceAngleFeature trace = new TraceAngleFeature(new Trace(new ArrayList<>(totalCount)), totalPenalty, (mappedEndpoint1.forward ? mappedEndpoint1.stroke.anchorY : (mappedEndpoint1.stroke.anchorX + 3.141592653589793)) + 3.141592653589793, mappedEndpoint2.forward ? mappedEndpoint2.stroke.anchorY : (mappedEndpoint2.stroke.anchorX + 3.141592653589793));
            final List<TracePoint> points = trace.trace.getPoints();
            points.addAll(mappedEndpoint1.stroke.trace.getPoints());
            // Reversing makes the first stroke end at the shared node, and below, the second
            // stroke start there.
            if (mappedEndpoint1.forward) {
                Collections.reverse(points);
            }
            points.addAll(mappedEndpoint2.stroke.trace.getPoints());
            if (!mappedEndpoint2.forward) {
                Collections.reverse(points.subList(points.size() - mappedEndpoint2.stroke.trace.getPoints().size(), points.size()));
            }
            // Removing the paired ends' keys retires them; the far ends are then remapped to the
            // new stroke's start and end.
            endpointMap.remove(toEndpoint);
            endpointMap.remove(fromEndpoint);
            final Endpoint newEndpoint1 = new Endpoint(trace, true);
            final Endpoint newEndpoint2 = new Endpoint(trace, false);
            reverseEndpointMap.put(newEndpoint1, reverseEndpointMap.get(mappedEndpoint2));
            reverseEndpointMap.put(newEndpoint2, reverseEndpointMap.get(mappedEndpoint1));
            endpointMap.put(reverseEndpointMap.get(mappedEndpoint2), newEndpoint2);
            endpointMap.put(reverseEndpointMap.get(mappedEndpoint1), newEndpoint1);
            // The shared node is where the second end sits: its stroke's from node for a forward
            // end, otherwise its to node.
            final HoleComponent commonNode = mappedEndpoint2.forward ? traceGraph.getFrom(mappedEndpoint2.stroke) : traceGraph.getTo(mappedEndpoint2.stroke);
            traceGraph.nodeEdges.get(commonNode).remove(mappedEndpoint1.stroke);
            traceGraph.nodeEdges.get(commonNode).remove(mappedEndpoint2.stroke);
            final Link<HoleComponent, HoleComponent> link1 = traceGraph.edges.remove(mappedEndpoint1.stroke);
            // Picks the other end of each removed link; these far nodes receive the new edge.
            final HoleComponent otherNode1 = Objects.equals(link1.from, commonNode) ? link1.to : link1.from;
            final Link<HoleComponent, HoleComponent> link2 = traceGraph.edges.remove(mappedEndpoint2.stroke);
            final HoleComponent otherNode2 = Objects.equals(link2.from, commonNode) ? link2.to : link2.from;
            traceGraph.nodeEdges.get(otherNode1).remove(mappedEndpoint1.stroke);
            traceGraph.nodeEdges.get(otherNode2).remove(mappedEndpoint2.stroke);
            traceGraph.nodeEdges.get(otherNode1).add(trace);
            traceGraph.nodeEdges.get(otherNode2).add(trace);
            traceGraph.edges.put(trace, new Link<>(otherNode1, otherNode2));
            // A node left with no edges is removed from both the node set and the incidence map.
            if (traceGraph.nodeEdges.get(commonNode).isEmpty()) {
                traceGraph.nodes.remove(commonNode);
                traceGraph.nodeEdges.remove(commonNode);
            }
        }
    }

    /**
     * Reading-order test: true when traceA comes before traceB. For boxes overlapping on both
     * axes, the neighbour relations decide first, then the smaller top+left. Side-by-side boxes go
     * left first. Stacked boxes with an x overlap of at least a quarter of the narrower width go
     * top first; otherwise, and for disjoint boxes, left first.
     */
    public static boolean isBefore(final Trace traceA, final Trace traceB) {
        final BoundBox boxA = traceA.getBoundBox();
        final BoundBox boxB = traceB.getBoundBox();
        final boolean horizontalOverlap = boxA.getLeft() <= boxB.getRight() && boxB.getLeft() <= boxA.getRight();
        final boolean verticalOverlap = boxA.getTop() <= boxB.getBottom() && boxB.getTop() <= boxA.getBottom();
        if (verticalOverlap) {
            if (horizontalOverlap) {
                if (isHorizontalNeighbor(traceA, traceB)) {
                    return true;
                }
                if (isVerticalNeighbor(traceA, traceB)) {
                    // A vertical neighbour comes first unless the reversed horizontal relation
                    // also holds.
                    return !isHorizontalNeighbor(traceB, traceA);
                }
                if (isHorizontalNeighbor(traceB, traceA) || isVerticalNeighbor(traceB, traceA)) {
                    return false;
                }
                return boxA.getTop() + boxA.getLeft() < boxB.getTop() + boxB.getLeft();
            } else {
                return boxA.getLeft() < boxB.getLeft();
            }
        } else if (horizontalOverlap) {
            if (Math.min(boxA.getRight(), boxB.getRight()) - Math.max(boxA.getLeft(), boxB.getLeft()) + 1.0f >= Math.min(boxA.getWidth(), boxB.getWidth()) / 4.0f) {
                return boxA.getTop() < boxB.getTop();
            } else {
                return boxA.getLeft() < boxB.getLeft();
            }
        } else {
            return boxA.getLeft() < boxB.getLeft();
        }
    }

    /**
     * Builds a 1 x N x 5 tensor, one row per point across all traces. x and y are centred on the
     * length-weighted means and both divided by stdX; the step to the next point is divided by
     * stdY; the last slot holds a 1 at each trace's last point. As in buildFeatureMatrix, the step
     * across a trace boundary is kept.
     */
    public static Tensor buildPositionFeatureMatrix(final List<Trace> traces) {
        final FeatureStats stats = computeStats(traces);
        final int timeSteps = stats.count;
        if (timeSteps == 0) {
            return new Tensor(new int[]{1, 1, 5});
        }
        final float meanX = stats.meanX;
        final float meanY = stats.meanY;
        final float positionScale = stats.stdX;
        final float stepScale = stats.stdY;
        final float[] features = new float[5 * timeSteps];
        int i = 0;
        TracePoint prevPos = null;
        for (final Trace trace : traces) {
            final Iterator<TracePoint> it = trace.getPoints().iterator();
            while (it.hasNext()) {
                final TracePoint pos = it.next();
                features[i] = (pos.getX() - meanX) / positionScale;
                features[i + 1] = (pos.getY() - meanY) / positionScale;
                if (prevPos != null) {
                    // The step is stored with the previous point
                    final int prevIndex = i - 5;
                    features[prevIndex + 2] = (pos.getX() - prevPos.getX()) / stepScale;
                    features[prevIndex + 3] = (pos.getY() - prevPos.getY()) / stepScale;
                }
                if (!it.hasNext()) {
                    features[i + 4] = 1.0f;
                }
                i += 5;
                prevPos = pos;
            }
        }
        return new Tensor(features, new int[]{1, timeSteps, 5});
    }

    /**
     * Computes length-weighted statistics of segment midpoints. Each segment adds its length times
     * its endpoint sums, and (2*x0*x1 + x0^2 + x1^2)/4 is the squared midpoint, so stdX and stdY
     * are weighted spreads of the midpoints. count is the number of points in non-empty traces.
     */
    public static FeatureStats computeStats(final List<Trace> traces) {
        int totalPoints = 0;
        double totalLength = 0.0;
        double sumX = 0.0;
        double sumX2 = 0.0;
        double sumY = 0.0;
        double sumY2 = 0.0;
        double sumMeanX = 0.0;
        double sumMeanY = 0.0;
        for (final Trace trace : traces) {
            final Iterator<TracePoint> iterator = trace.getPoints().iterator();
            if (iterator.hasNext()) {
                TracePoint previousPoint = iterator.next();
                ++totalPoints;
                while (iterator.hasNext()) {
                    final TracePoint currentPoint = iterator.next();
                    final double prevX = previousPoint.getX();
                    final double prevY = previousPoint.getY();
                    final double curX = currentPoint.getX();
                    final double curY = currentPoint.getY();
                    final double segmentLength = Math.hypot(curX - prevX, curY - prevY);
                    final double midX = prevX + curX;
                    final double midY = prevY + curY;
                    totalLength += segmentLength;
                    sumX += midX * segmentLength;
                    sumY += midY * segmentLength;
                    sumMeanX += (curX * curX + prevX * prevX) * segmentLength;
                    sumMeanY += (curY * curY + prevY * prevY) * segmentLength;
                    sumX2 += prevX * curX * segmentLength;
                    sumY2 += prevY * curY * segmentLength;
                    previousPoint = currentPoint;
                    ++totalPoints;
                }
            }
        }
        float meanX;
        float meanY;
        float stdX;
        float stdY;
        if (totalLength > 0.0) {
            meanX = (float)(0.5 * sumX / totalLength);
            meanY = (float)(0.5 * sumY / totalLength);
            stdX = (float)Math.sqrt(Math.max((sumX2 * 2.0 + sumMeanX) * 0.25 / totalLength - meanX * meanX, 0.0));
            stdY = (float)Math.sqrt(Math.max((sumY2 * 2.0 + sumMeanY) * 0.25 / totalLength - meanY * meanY, 0.0));
        } else if (totalPoints > 0) {
            double sumPointX = 0.0;
            double sumPointY = 0.0;
            double sumPointX2 = 0.0;
            double sumPointY2 = 0.0;
            for (final Trace trace : traces) {
                for (final TracePoint point : trace.getPoints()) {
                    final double px = point.getX();
                    final double py = point.getY();
                    sumPointX += px;
                    sumPointY += py;
                    sumPointX2 += px * px;
                    sumPointY2 += py * py;
                }
            }
            meanX = (float)(sumPointX / totalPoints);
            meanY = (float)(sumPointY / totalPoints);
            stdX = (float)Math.sqrt(Math.max(sumPointX2 / totalPoints - meanX * meanX, 0.0));
            stdY = (float)Math.sqrt(Math.max(sumPointY2 / totalPoints - meanY * meanY, 0.0));
        } else {
            meanX = 0.0f;
            meanY = 0.0f;
            stdX = 1.0f;
            stdY = 1.0f;
        }
        // A zero or NaN spread borrows the other one, or 1 if both fail: a single segment from
        // (0,0) to (2,0) has zero spread on both axes, so stdX = stdY = 1.
        if (!(stdX > 0.0f)) {
            stdX = ((stdY > 0.0f) ? stdY : 1.0f);
        }
        if (!(stdY > 0.0f)) {
            stdY = stdX;
        }
        return new FeatureStats(totalPoints, meanX, meanY, stdX, stdY);
    }

    /**
     * Collections.sort is stable, so traces with equal left edges keep their relative order.
     */
    public static void sortByLeft(final List<Trace> traces) {
        Collections.sort(traces, Comparators.comparingDouble(trace -> trace.getBoundBox().getLeft()));
    }

    /**
     * Sorts by left edge, then walks chains of traces whose left edge is at most the chain's
     * running maximum right. Each chain of two or more is passed to sortAndGroupVertical through a
     * subList view, which writes back into traces. The mutual recursion ends because
     * sortAndGroupVertical orders a list forming one whole group directly instead of recursing.
     */
    public static void sortAndGroupHorizontal(final List<Trace> traces) {
        Collections.sort(traces, Comparators.comparingDouble(trace -> trace.getBoundBox().getLeft()));
        for (int start = 0; start < traces.size(); ++start) {
            float maxRight = traces.get(start).getBoundBox().getRight();
            int end;
            for (end = start + 1; end < traces.size() && traces.get(end).getBoundBox().getLeft() <= maxRight; maxRight = Math.max(maxRight, traces.get(end).getBoundBox().getRight()), ++end) {}
            if (end > start + 1) {
                sortAndGroupVertical(traces.subList(start, end));
                // Jumps past the chain; the loop's increment lands on the first trace after it.
                start = end - 1;
            }
        }
    }

    /**
     * Drops points where the trace goes on almost straight, or that lie too close to the last kept
     * point. A point is kept when the turn through it is 90 degrees or more, or its cosine is
     * under 0.99 (about 8 degrees), and it lies more than 5% of the percentile size from the last
     * kept point. The first and last points always stay; empty traces are left out, so the output
     * can be shorter than the input.
     */
    public static List<Trace> simplifyTraces(final List<Trace> tracesIn) {
        final float stdSize = percentileSize(tracesIn);
        final float minStep = stdSize * 0.05f;
        // A percentile size of 40 gives a step of 2 and a squared step of 4. With size 0 the floor
        // applies, and any nonzero distance passes.
        final float minStepSq = Math.max(minStep * minStep, 1.0000001e-36f);
        final List<Trace> tracesOut = new ArrayList<>(tracesIn.size());
        for (final Trace traceIn : tracesIn) {
            final Trace traceOut = new Trace(new ArrayList<>(traceIn.getPoints().size()));
            final Iterator<TracePoint> itIn = traceIn.getPoints().iterator();
            if (itIn.hasNext()) {
                TracePoint p0 = itIn.next();
                traceOut.getPoints().add(p0);
                if (itIn.hasNext()) {
                    TracePoint p2 = itIn.next();
                    while (itIn.hasNext()) {
                        final TracePoint p3 = itIn.next();
                        final float dx1 = p3.getX() - p2.getX();
                        final float dy1 = p3.getY() - p2.getY();
                        final float dx2 = p2.getX() - p0.getX();
                        final float dy2 = p2.getY() - p0.getY();
                        final float dotProd = dx1 * dx2 + dy1 * dy2;
                        // Keep p2 where the direction turns noticeably and the step is long enough
                        if ((dotProd <= 0.0f || dotProd * dotProd < (dx2 * dx2 + dy2 * dy2) * (0.99f * 0.99f * (dx1 * dx1 + dy1 * dy1))) && dx2 * dx2 + dy2 * dy2 > minStepSq) {
                            traceOut.getPoints().add(p2);
                            p0 = p2;
                        }
                        p2 = p3;
                    }
                    traceOut.getPoints().add(p2);
                }
                tracesOut.add(traceOut);
            }
        }
        return tracesOut;
    }

    /**
     * Works on a copy, so the caller's list order is untouched. The Trace objects are shared, so
     * orientTraces reverses their point lists in place.
     */
    public static List<Trace> orderTracesLeftToRight(final List<Trace> tracesIn) {
        final ArrayList<Trace> tracesOut = new ArrayList<>(tracesIn);
        orientTraces(tracesOut);
        sortByLeft(tracesOut);
        return tracesOut;
    }

    /**
     * Chooses the layout direction from length-weighted second moments of segment midpoints (xSum
     * is twice the midpoint, hence the 0.5 and 0.25 factors). theta's axis lies within 45 degrees
     * of x; varZ is the spread along it and varW the spread across it. A larger spread across it,
     * as for traces stacked in a column, means top-to-bottom order; otherwise, and when there is
     * no length at all, left-to-right.
     */
    public static List<Trace> orderTraces(final List<Trace> tracesIn) {
        double sumPoints = 0.0;
        double sumXx = 0.0;
        double sumXy = 0.0;
        double sumX = 0.0;
        double sumY = 0.0;
        double sumY2 = 0.0;
        for (final Trace trace : tracesIn) {
            final Iterator<TracePoint> it = trace.getPoints().iterator();
            if (it.hasNext()) {
                TracePoint p0 = it.next();
                while (it.hasNext()) {
                    final TracePoint p2 = it.next();
                    final double dx = (double) p2.getX() - p0.getX();
                    final double dy = (double) p2.getY() - p0.getY();
                    final double w = Math.hypot(dx, dy);
                    final double xSum = (double) p0.getX() + p2.getX();
                    final double ySum = (double) p0.getY() + p2.getY();
                    final double sumX20 = w * xSum;
                    final double sumY20 = w * ySum;
                    sumX += sumX20;
                    sumXx += sumX20 * xSum;
                    sumY += sumY20;
                    sumXy += sumY20 * xSum;
                    sumY2 += sumY20 * ySum;
                    sumPoints += w;
                    p0 = p2;
                }
            }
        }
        boolean verticalOrientation = false;
        if (sumPoints > 0.0) {
            final double avgX = 0.5 * sumX / sumPoints;
            final double avgY = 0.5 * sumY / sumPoints;
            final double varX = 0.25 * sumXx / sumPoints - avgX * avgX;
            final double varY = 0.25 * sumY2 / sumPoints - avgY * avgY;
            final double covXY = 0.25 * sumXy / sumPoints - avgX * avgY;
            final double varDiff = varX - varY;
            // Equal variances give theta = pi/4.
            final double theta = 0.5 * ((varDiff != 0.0) ? Math.atan(2.0 * covXY / varDiff) : 1.5707963267948966);
            final double cos = Math.cos(theta);
            final double sin = Math.sin(theta);
            final double twoCov = 2.0 * covXY;
            // Variances along the principal axis and its perpendicular
            final double varZ = varY * sin * sin + (twoCov * cos * sin + varX * cos * cos);
            final double varW = varY * cos * cos + (twoCov * -sin * cos + varX * -sin * -sin);
            verticalOrientation = (varZ < varW);
        }
        if (verticalOrientation) {
            final ArrayList<Trace> tracesOut = new ArrayList<>(tracesIn);
            orientTraces(tracesOut);
            sortByTop(tracesOut);
            return tracesOut;
        } else {
            return orderTracesLeftToRight(tracesIn);
        }
    }

    /**
     * Stable sort by top edge.
     */
    public static void sortByTop(final List<Trace> traces) {
        Collections.sort(traces, Comparators.comparingDouble(trace -> trace.getBoundBox().getTop()));
    }

    /**
     * Sorts by top, then walks chains of traces whose y ranges overlap and hands smaller chains to
     * sortAndGroupHorizontal. When one chain covers the whole list, recursion stops and the chain
     * is ordered topologically. A link from trace2 to trce2 means trace2 must come first; the
     * rasterized overlap tests decide these links.
     */
    public static void sortAndGroupVertical(final List<Trace> traces) {
        Collections.sort(traces, Comparators.comparingDouble(trace -> trace.getBoundBox().getTop()));
        for (int start = 0; start < traces.size(); ++start) {
            float maxBottom = traces.get(start).getBoundBox().getBottom();
            int end;
            for (end = start + 1; end < traces.size() && traces.get(end).getBoundBox().getTop() <= maxBottom; maxBottom = Math.max(maxBottom, traces.get(end).getBoundBox().getBottom()), ++end) {
            }
            if (end > start + 1) {
                if (start == 0 && end == traces.size()) {
                    // Topological ordering of the whole overlapping group
                    final List<Trace> subList = traces.subList(start, end);
                    final Map<Trace, Integer> traceCounts = new HashMap<>();
                    final Map<Trace, HashSet<Trace>> traceSetMap = new HashMap<>();
                    final HashSet<Trace> emptyTraceSet = new HashSet<>();
                    for (final Trace trce : subList) {
                        traceSetMap.put(trce, new HashSet<>());
                    }
                    final BoundBox subBox = Trace.getBoundBox(subList);
                    // The group box is mapped onto about 0..1000 units: a 500-unit box gives scale
                    // 2, so y 250 falls on row 500.
                    final float xOffset = subBox.getLeft() - 1e-18f;
                    final float yOffset = subBox.getTop() - 1e-18f;
                    final float scale = 1000.0f / (Math.max(subBox.getBottom() - yOffset, subBox.getRight() - xOffset) + 1e-18f);
                    // The buffer has 1003 entries to cover every rounded index and is shared by
                    // all overlap tests; each call refills the range it reads before using it.
                    final int[] array = new int[1003];
                    for (final Trace trce2 : subList) {
                        traceCounts.put(trce2, 0);
                        for (final Trace trace2 : subList) {
                            if (trace2 != trce2) {
                                final BoundBox box2 = trce2.getBoundBox();
                                final BoundBox box3 = trace2.getBoundBox();
                                final boolean horizontalOverlap = box2.getLeft() <= box3.getRight() && box3.getLeft() <= box2.getRight();
                                final boolean verticalOverlap = box2.getTop() <= box3.getBottom() && box3.getTop() <= box2.getBottom();
                                boolean trace2BeforeTrce2 = false;
                                if (verticalOverlap) {
                                    if (horizontalOverlap) {
                                        if (hasVerticalOverlap(trace2, trce2, array, yOffset, scale)) {
                                            // trce2 lies right of trace2 on their shared rows.
                                            // trace2 comes first unless trace2 lies wholly at
                                            // larger y than trce2 and their shared x extent
                                            // exceeds their shared y extent.
                                            if (!hasHorizontalOverlap(trce2, trace2, array, xOffset, scale) || Math.min(box3.getBottom(), box2.getBottom()) - Math.max(box3.getTop(), box2.getTop()) + 1e-18f >= Math.min(box3.getRight(), box2.getRight()) - Math.max(box3.getLeft(), box2.getLeft()) + 1e-18f) {
                                                trace2BeforeTrce2 = true;
                                            }
                                        }
                                        else if (!hasVerticalOverlap(trce2, trace2, array, yOffset, scale) && hasHorizontalOverlap(trace2, trce2, array, xOffset, scale)) {
                                            // Otherwise trace2 comes first when trce2 does not lie
                                            // right of it and lies wholly at larger y than it.
                                            trace2BeforeTrce2 = true;
                                        }
                                    } else {
                                        // Boxes side by side: the one further left comes first.
                                        trace2BeforeTrce2 = (box3.getLeft() < box2.getLeft());
                                    }
                                } else if (horizontalOverlap && box3.getTop() < box2.getTop() && Math.min(box3.getRight(), box2.getRight()) - Math.max(box3.getLeft(), box2.getLeft()) + 1e-18f >= Math.min(box3.getWidth(), box2.getWidth()) / 4.0f) {
                                    // Stacked boxes: the smaller top comes first when the x
                                    // overlap is at least a quarter of the narrower width.
                                    trace2BeforeTrce2 = true;
                                }
                                // traceCounts holds each trace's number of predecessors;
                                // traceSetMap lists each trace's successors.
                                if (trace2BeforeTrce2) {
                                    final int currentCount = traceCounts.get(trce2) + 1;
                                    traceCounts.put(trce2, currentCount);
                                    traceSetMap.get(trace2).add(trce2);
                                }
                            }
                        }
                        // Traces with no predecessors start in the ready set and leave
                        // traceCounts.
                        if (traceCounts.get(trce2) == 0) {
                            emptyTraceSet.add(trce2);
                            traceCounts.remove(trce2);
                        }
                    }
                    final ArrayList<Trace> sortedTraces = new ArrayList<>(subList.size());
                    while (sortedTraces.size() < subList.size()) {
                        Trace nextTrace;
                        // Among ready traces, the one isBefore ranks first is emitted.
                        if (!emptyTraceSet.isEmpty()) {
                            final Iterator<Trace> it = emptyTraceSet.iterator();
                            nextTrace = it.next();
                            while (it.hasNext()) {
                                final Trace candidateTrace = it.next();
                                if (isBefore(candidateTrace, nextTrace)) {
                                    nextTrace = candidateTrace;
                                }
                            }
                            emptyTraceSet.remove(nextTrace);
                        } else {
                            // No trace is ready, so the predecessor links form a cycle. The
                            // remaining trace with the fewest unmet predecessors is forced out,
                            // with ties broken by isBefore.
                            final Iterator<Map.Entry<Trace, Integer>> it2 = traceCounts.entrySet().iterator();
                            Map.Entry<Trace, Integer> minEntry = it2.next();
                            nextTrace = minEntry.getKey();
                            int minCount = minEntry.getValue();
                            while (it2.hasNext()) {
                                final Map.Entry<Trace, Integer> entry = it2.next();
                                if (entry.getValue() < minCount || (entry.getValue() == minCount && isBefore(entry.getKey(), nextTrace))) {
                                    nextTrace = entry.getKey();
                                    minCount = entry.getValue();
                                }
                            }
                            traceCounts.remove(nextTrace);
                        }
                        sortedTraces.add(nextTrace);
                        for (final Trace dependent : traceSetMap.get(nextTrace)) {
                            // put returns the old count, so 1 means this emission brought the
                            // successor to zero and it becomes ready. Traces already emitted are
                            // absent from traceCounts and are skipped.
                            if (traceCounts.containsKey(dependent) && traceCounts.put(dependent, traceCounts.get(dependent) - 1) == 1) {
                                emptyTraceSet.add(dependent);
                                traceCounts.remove(dependent);
                            }
                        }
                    }
                    // subList is a view, so writing at start + i reorders the caller's list.
                    for (int i = 0; i < sortedTraces.size(); ++i) {
                        traces.set(start + i, sortedTraces.get(i));
                    }
                } else {
                    sortAndGroupHorizontal(traces.subList(start, end));
                }
                start = end - 1;
            }
        }
    }

    /**
     * One end of a stroke edge; forward is true for the end where the stroke starts. Equality and
     * hash use the stroke's identity and the flag, so separately built instances match as map keys
     * in mergeStrokesGreedy.
     */
    private static class Endpoint
    {

        public Endpoint(TraceAngleFeature stroke, boolean forward) {
            this.stroke = stroke;
            this.forward = forward;
        }

        double angle() {
            return forward ? stroke.anchorX : (stroke.anchorY + Math.PI);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Endpoint) {
                final Endpoint other = (Endpoint) o;
                return stroke == other.stroke && forward == other.forward;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: depends only on the stroke's hash and the flag.
            int hash = Objects.hashCode(this.stroke) + 291;
            hash = 97 * hash + (this.forward ? 1 : 0);
            return hash;
        }

        @Override
        public String toString() {
            return new StringBuilder("(").append(stroke).append(",").append(forward).append(")").toString();
        }
        public final TraceAngleFeature stroke;
        public final boolean forward;
    }

    /**
     * A candidate join of two ends at one node. diff is 0 when the two end angles differ by
     * exactly pi, and it grows toward pi as they match. mergeStrokesGreedy merges the lowest diff
     * first.
     */
    private static class EndpointPair
    {

        public EndpointPair(Endpoint from, Endpoint to) {
            this.from = from;
            this.to = to;

            // Between -pi and pi
            final double diff = toWrappedAngle(to.angle() + Math.PI - from.angle());
            // Between 0 and pi
            this.diff = Math.abs(diff);
        }
        public final Endpoint from;
        public final Endpoint to;
        public final double diff;
    }
}
