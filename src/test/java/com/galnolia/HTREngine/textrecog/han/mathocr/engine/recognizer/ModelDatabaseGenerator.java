/*
 * Writes the recognizer data shipped in src/main/assets/recognize/conf/zh/zh_CN.db: a tiny ONNX
 * encoder/decoder pair (built here as protobuf bytes, then saved by onnxruntime in ORT format),
 * the dictionary, grammar, n-gram and lexicon, packed in the database format ResourceLoader reads.
 * The encoder sums |dx|, |dy| and the pen-ups of the strokes into the decoder's start state; the
 * decoder answers 一 when the strokes run more across than down, 丨 otherwise, then the end symbol.
 * Run: java -cp <test classpath> ...ModelDatabaseGenerator [output dir]
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer;

import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtSession;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Every member is static. main writes each entry once, in insertion order, and the block comment
 * above describes the data.
 */
public class ModelDatabaseGenerator {

    /** Protobuf message writer: just the wire types ONNX models use. */
    static class Pb {
        /**
         * Holds one message's encoded bytes. m copies a child's bytes at call time, so the child
         * must be complete before it is embedded.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * Writes 7 bits per byte, low bits first, with the high bit set on every byte but the
         * last. For example, 300 becomes 0xAC 0x02. The unsigned shift lets negative values end
         * after ten bytes.
         */
        void varint(long v) {
            while ((v & ~0x7FL) != 0) {
                out.write((int) ((v & 0x7F) | 0x80));
                v >>>= 7;
            }
            out.write((int) v);
        }

        /**
         * Wire type 0: the tag is the field number shifted left by 3, then the value as a varint.
         */
        Pb i(int field, long v) {
            varint(field << 3);
            varint(v);
            return this;
        }

        /**
         * Wire type 2: the tag, the byte length as a varint, then the raw bytes; strings and
         * nested messages both use this.
         */
        Pb b(int field, byte[] data) {
            varint(field << 3 | 2);
            varint(data.length);
            out.write(data, 0, data.length);
            return this;
        }

        Pb s(int field, String text) {
            return b(field, text.getBytes(StandardCharsets.UTF_8));
        }

        Pb m(int field, Pb message) {
            return b(field, message.out.toByteArray());
        }

        /**
         * Wire type 5: the float's IEEE bits in four little-endian bytes. out.write keeps only the
         * low 8 bits of each shifted value.
         */
        Pb f(int field, float v) {
            varint(field << 3 | 5);
            int bits = Float.floatToIntBits(v);
            for (int k = 0; k < 4; k++) {
                out.write(bits >>> (8 * k));
            }
            return this;
        }
    }

    /**
     * The node name is the output name plus "_node", so output names must be unique for node names
     * to be unique.
     */
    static Pb node(String op, String[] inputs, String output, Pb... attributes) {
        Pb node = new Pb();
        for (String input : inputs) {
            node.s(1, input);
        }
        node.s(2, output).s(3, output + "_node").s(4, op);
        for (Pb attribute : attributes) {
            node.m(5, attribute);
        }
        return node;
    }

    static Pb ints(String name, long... values) {
        // Each value is written as its own repeated field-8 entry, not packed.
        Pb attribute = new Pb().s(1, name).i(20, 7);
        for (long v : values) {
            attribute.i(8, v);
        }
        return attribute;
    }

    static Pb intAttr(String name, long value) {
        return new Pb().s(1, name).i(20, 2).i(3, value);
    }

    /** A float or int64 (elemType 7) initializer. */
    static Pb tensor(String name, int elemType, long[] dims, double... values) {
        Pb tensor = new Pb();
        for (long d : dims) {
            tensor.i(1, d);
        }
        // elemType 1 writes every value as a float in field 4; any other type writes truncated
        // longs in field 7. Empty dims, as for "zero", give a scalar.
        tensor.i(2, elemType).s(8, name);
        for (double v : values) {
            if (elemType == 1) {
                tensor.f(4, (float) v);
            } else {
                tensor.i(7, (long) v);
            }
        }
        return tensor;
    }

    /** A float tensor value; a dimension is a number or a symbolic name. */
    static Pb value(String name, Object... dims) {
        Pb shape = new Pb();
        for (Object d : dims) {
            // A String dimension is written as a symbolic name and anything else as a fixed size;
            // a value that is neither throws ClassCastException.
            shape.m(1, d instanceof String ? new Pb().s(2, (String) d) : new Pb().i(1, ((Number) d).longValue()));
        }
        // The element type is fixed at 1, so every graph input and output declared this way is a
        // float tensor.
        return new Pb().s(1, name).m(2, new Pb().m(1, new Pb().i(1, 1).m(2, shape)));
    }

    static byte[] model(Pb graph) {
        // The model declares a single opset import at version 13, which the ReduceSum form below
        // relies on.
        return new Pb().i(1, 8).s(2, "ModelDatabaseGenerator").m(7, graph)
                .m(8, new Pb().s(1, "").i(2, 13)).out.toByteArray();
    }

    static byte[] encoder() {
        Pb g = new Pb();
        g.m(1, node("Abs", new String[]{"input_1"}, "abs"));
        // At opset 13, ReduceSum takes its axes as a second input, so time_axis supplies axis 1
        // and the (1,T,3) input sums to (1,3).
        g.m(1, node("ReduceSum", new String[]{"abs", "time_axis"}, "dense", intAttr("keepdims", 0)));
        g.m(1, node("Transpose", new String[]{"input_1"}, "channels_first", ints("perm", 0, 2, 1)));
        // The pool runs over time in windows of 4, padded by 3 at the end only, so P = floor((T -
        // 1) / 4) + 1; for example, T = 10 gives 3.
        g.m(1, node("AveragePool", new String[]{"channels_first"}, "pooled",
                ints("kernel_shape", 4), ints("strides", 4), ints("pads", 0, 3)));
        g.m(1, node("Transpose", new String[]{"pooled"}, "average_pooling1d_1", ints("perm", 0, 2, 1)));
        g.s(2, "encoder");
        g.m(5, tensor("time_axis", 7, new long[]{1}, 1));
        g.m(11, value("input_1", 1, "T", 3));
        g.m(12, value("dense", 1, 3));
        g.m(12, value("average_pooling1d_1", 1, "P", 3));
        return model(g);
    }

    static byte[] decoder() {
        Pb g = new Pb();
        // is_start is 1.0 where input_2 equals the scalar zero and 0.0 elsewhere; Cast with to=1
        // turns the boolean into float.
        g.m(1, node("Equal", new String[]{"input_2", "zero"}, "is_start_bool"));
        g.m(1, node("Cast", new String[]{"is_start_bool"}, "is_start", intAttr("to", 1)));
        g.m(1, node("MatMul", new String[]{"input_4", "direction"}, "direction_logits"));
        g.m(1, node("Add", new String[]{"direction_logits", "start_bias"}, "start_logits"));
        // Multiplying by is_start drops the direction and start terms on every step but the first,
        // leaving only end_bias.
        g.m(1, node("Mul", new String[]{"is_start", "start_logits"}, "masked_logits"));
        g.m(1, node("Add", new String[]{"masked_logits", "end_bias"}, "logits"));
        g.m(1, node("Softmax", new String[]{"logits"}, "softmax_2", intAttr("axis", 1)));
        // The state passes through unchanged, and input_5 grows by is_start, so it changes only on
        // the first step.
        g.m(1, node("Identity", new String[]{"input_4"}, "gru_cell_1"));
        g.m(1, node("Add", new String[]{"input_5", "is_start"}, "tf.__operators__.add_2"));
        g.s(2, "decoder");
        g.m(5, tensor("zero", 1, new long[]{}, 0));
        // state (sum|dx|, sum|dy|, pen-ups) x direction = (0, 2(dx - dy), 2(dy - dx)) for (end, 一, 丨)
        g.m(5, tensor("direction", 1, new long[]{3, 3}, 0, 2, -2, 0, -2, 2, 0, 0, 0));
        // first step: end symbol unlikely (-5); later steps: end symbol likely (+5)
        g.m(5, tensor("start_bias", 1, new long[]{3}, -10, 0, 0));
        // Added on every step. For a state (10, 2, 1) the first step's logits are (-5, 16, -16),
        // so 一 wins; later steps get (5, 0, 0), so the end symbol wins.
        g.m(5, tensor("end_bias", 1, new long[]{3}, 5, 0, 0));
        g.m(11, value("input_2", "B", 1));
        g.m(11, value("input_3", 1, "P", 3));
        g.m(11, value("input_4", "B", 3));
        g.m(11, value("input_5", "B", "P"));
        g.m(12, value("softmax_2", "B", 3));
        g.m(12, value("gru_cell_1", "B", 3));
        g.m(12, value("tf.__operators__.add_2", "B", "P"));
        return model(g);
    }

    /** The model in ORT format, as onnxruntime saves it. */
    static byte[] toOrt(byte[] onnx) throws Exception {
        File file = File.createTempFile("model", ".ort");
        try (OrtSession.SessionOptions options = new OrtSession.SessionOptions()) {
            // The session is created only for its side effect: it saves the BASIC-optimized model
            // in ORT format to the temp file and is closed at once.
            options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.BASIC_OPT);
            options.addConfigEntry("session.save_model_format", "ORT");
            options.setOptimizedModelFilePath(file.getAbsolutePath());
            OrtEnvironment.getEnvironment().createSession(onnx, options).close();
        }
        byte[] ort = Files.readAllBytes(file.toPath());
        // The temp file is removed once its bytes are read.
        file.delete();
        return ort;
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, writing its trailer before toByteArray runs.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    /** Writes bytes as ResourceLoader.readByteArray reads them: add the shift, swap the nibbles. */
    static void encoded(ByteArrayOutputStream out, byte[] data, int size, int shift) {
        for (int k = 0; k < size; k++) {
            // Bytes past the data are zero, and data past size is cut off. For example, '3' (0x33)
            // with shift 9 becomes 0x3C, then swaps to 0xC3.
            int v = ((k < data.length ? data[k] : 0) + shift) & 0xFF;
            out.write((v & 0x0F) << 4 | (v & 0xF0) >> 4);
        }
    }

    static byte[] database(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Layout: the entry count as 8 ASCII digits with shift 9. Then each entry has a 64-byte
        // key with shift 65, its length as 8 digits with shift 9, and its data shifted by length +
        // 1, masked to a byte. A 300-byte value is therefore shifted by 45.
        encoded(out, String.valueOf(entries.size()).getBytes(StandardCharsets.US_ASCII), 8, 9);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            byte[] value = entry.getValue();
            encoded(out, entry.getKey().getBytes(StandardCharsets.UTF_8), 64, 65);
            encoded(out, String.valueOf(value.length).getBytes(StandardCharsets.US_ASCII), 8, 9);
            encoded(out, value, value.length, value.length + 1);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        // The default path is relative to the working directory, and that directory must already
        // exist.
        File dir = new File(args.length > 0 ? args[0] : "src/main/assets/recognize/conf/zh");
        ByteArrayOutputStream ngram = new ByteArrayOutputStream();
        // The n-gram payload is an int entry count, then for each entry a writeUTF string and an
        // int count; it is gzipped below.
        try (DataOutputStream data = new DataOutputStream(ngram)) {
            String[][] counts = {{"一", "3"}, {"丨", "2"}, {"一一", "1"}};
            data.writeInt(counts.length);
            for (String[] count : counts) {
                data.writeUTF(count[0]);
                data.writeInt(Integer.parseInt(count[1]));
            }
        }
        // LinkedHashMap keeps insertion order, so the entries are written exactly as listed.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("zh_CN_encoder.ort", toOrt(encoder()));
        entries.put("zh_CN_decoder.ort", toOrt(decoder()));
        // Each line is a symbol, a tab and its index. </s> at 0, 一 at 1 and 丨 at 2 match the
        // decoder's output columns (end, 一, 丨).
        entries.put("zh_CN_dictionary.txt", "</s>\t0\n一\t1\n丨\t2\n".getBytes(StandardCharsets.UTF_8));
        // Same tab-separated rule format that the grammar test in PostprocessorTest loads.
        entries.put("zh_CN_grammar.txt", ("# start: any number of characters, then the end symbol\n"
                + "start\t一\t一 start\nstart\t丨\t丨 start\nstart\t</s>\t</s>\n").getBytes(StandardCharsets.UTF_8));
        entries.put("zh_CN_ngram.bin", gzip(ngram.toByteArray()));
        entries.put("zh_CN_lexicon.bin", gzip("一\n丨\n".getBytes(StandardCharsets.UTF_8)));
        // Overwrites any existing zh_CN.db in the target directory.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "zh_CN.db"))) {
            out.write(database(entries));
        }
    }
}
