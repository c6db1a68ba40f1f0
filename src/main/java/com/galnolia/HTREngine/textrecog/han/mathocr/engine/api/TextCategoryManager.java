package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import com.galnolia.HTREngine.recognizelib.bean.ResourceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Character categories of text (a language's Character-Set) and the grammar that admits only the
 * dictionary symbols of the chosen categories. A symbol's category follows from its first
 * character; a "text_categories.txt" file in the resource store ("symbol TAB category" lines) can
 * name the category of single symbols.
 */
public class TextCategoryManager {
    public static final int DIGIT = 1;
    public static final int LATIN = 2;
    public static final int HAN = 3;
    public static final int PUNCTUATION = 4;
    public static final int OTHER_LETTER = 5;
    public static final int SPACE = 6;

    public static final Map<String, Integer> OVERRIDES = new HashMap<>();

    public static synchronized void init(ResourceStore store) {
        OVERRIDES.clear();
        try (InputStream in = store.open("text_categories.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    OVERRIDES.put(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1).trim()));
                }
            }
        } catch (Exception ignored) {
            // no category file: the Unicode rules alone apply
        }
    }

    public static int categoryOf(String symbol) {
        Integer override = OVERRIDES.get(symbol);
        if (override != null) {
            return override;
        }
        if (symbol.isEmpty() || "\u2423".equals(symbol) || " ".equals(symbol)) {
            return SPACE;
        }
        int c = symbol.codePointAt(0);
        if (Character.isDigit(c)) {
            return DIGIT;
        }
        if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            return HAN;
        }
        if (Character.isLetter(c)) {
            return Character.UnicodeScript.of(c) == Character.UnicodeScript.LATIN ? LATIN : OTHER_LETTER;
        }
        return PUNCTUATION;
    }

    public static Ll1Grammar getGrammar(String[] dictionary, int[] categories) {
        boolean[] allowed = new boolean[dictionary.length];
        for (int i = 1; i < dictionary.length; i++) {
            int category = categoryOf(dictionary[i]);
            for (int wanted : categories) {
                allowed[i] |= wanted == category;
            }
        }
        return buildGrammar(dictionary, allowed);
    }

    /**
     * "start" reads any number of allowed symbols and then the end symbol (dictionary entry 0);
     * "symbol" reads a single allowed symbol and then the end symbol.
     */
    public static Ll1Grammar buildGrammar(String[] dictionary, boolean[] allowed) {
        String end = dictionary[0];
        Map<String, List<String>> start = new HashMap<>();
        Map<String, List<String>> symbol = new HashMap<>();
        for (int i = 1; i < dictionary.length; i++) {
            if (allowed[i]) {
                List<String> rhs = new ArrayList<>(2);
                rhs.add(dictionary[i]);
                rhs.add("start");
                start.put(dictionary[i], rhs);
                List<String> single = new ArrayList<>(2);
                single.add(dictionary[i]);
                single.add(end);
                symbol.put(dictionary[i], single);
            }
        }
        start.put(end, Collections.singletonList(end));
        Map<String, Map<String, List<String>>> table = new HashMap<>();
        table.put("start", start);
        table.put("symbol", symbol);
        return new Ll1Grammar(table);
    }
}
