package com.galnolia.HTREngine.textrecog.han.mathocr.engine.extractor;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.TracePoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads strokes from bytes: strokes one after another, each a big-endian int point count and
 * then that many pairs of big-endian float x and y.
 */
public class Extractor {
    public static List<Trace> extract(byte[] data, int offset, int length) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length);
        List<Trace> traces = new ArrayList<>();
        while (buffer.remaining() >= 4) {
            int count = buffer.getInt();
            if (count < 0 || count > buffer.remaining() / 8) {
                throw new IllegalArgumentException("Malformed stroke data");
            }
            List<TracePoint> points = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                points.add(new TracePoint(buffer.getFloat(), buffer.getFloat()));
            }
            traces.add(new Trace(points));
        }
        return traces;
    }
}
