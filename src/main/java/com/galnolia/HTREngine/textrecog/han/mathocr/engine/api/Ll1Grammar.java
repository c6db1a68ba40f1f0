package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An LL(1) grammar over dictionary symbols that steers the decoder. The table maps a nonterminal
 * and the next terminal to the symbols that replace the nonterminal. A parse state is a stack
 * whose top is its last element; the empty stack is a finished parse, and null a failed one.
 * The grammar file holds one rule a line, "nonterminal TAB terminal TAB right-hand side" with the
 * right-hand symbols separated by spaces; empty lines and lines starting with '#' are skipped.
 */
public class Ll1Grammar {

    public final Map<String, Map<String, List<String>>> table;

    public Ll1Grammar(Map<String, Map<String, List<String>>> table) {
        this.table = table;
    }

    public static Ll1Grammar load(InputStream in) throws IOException {
        Map<String, Map<String, List<String>>> table = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\t");
                if (parts.length < 2) {
                    throw new IOException("Malformed grammar rule: " + line);
                }
                List<String> rhs = parts.length < 3 || parts[2].trim().isEmpty()
                        ? Collections.<String>emptyList() : Arrays.asList(parts[2].trim().split(" +"));
                Map<String, List<String>> row = table.get(parts[0]);
                if (row == null) {
                    row = new HashMap<>();
                    table.put(parts[0], row);
                }
                row.put(parts[1], rhs);
            }
        }
        return new Ll1Grammar(table);
    }

    public static List<String> getInitialState(String startSymbol) {
        List<String> state = new ArrayList<>();
        state.add(startSymbol);
        return state;
    }

    public static boolean isFinished(List<String> state) {
        return state != null && state.isEmpty();
    }

    public static boolean isFailed(List<String> state) {
        return state == null;
    }

    public Map<String, Map<String, List<String>>> getTable() {
        return table;
    }

    /**
     * The state after reading one terminal: nonterminals on top are expanded by the table row of
     * that terminal until a terminal is on top, which must be the one read. Gives null when no
     * rule applies, the terminals differ or the stack is already empty.
     */
    public List<String> next(List<String> state, String terminal) {
        if (state == null) {
            return null;
        }
        List<String> stack = new ArrayList<>(state);
        while (!stack.isEmpty()) {
            String top = stack.remove(stack.size() - 1);
            Map<String, List<String>> row = table.get(top);
            if (row == null) {
                return top.equals(terminal) ? stack : null;
            }
            List<String> rhs = row.get(terminal);
            if (rhs == null) {
                return null;
            }
            for (int i = rhs.size() - 1; i >= 0; i--) {
                stack.add(rhs.get(i));
            }
        }
        return null;
    }
}
