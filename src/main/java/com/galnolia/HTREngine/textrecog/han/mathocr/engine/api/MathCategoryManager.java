/*
 * Sorts dictionary symbols into five categories and builds a grammar that admits only the symbols
 * of the requested categories, with the grammar itself made by TextCategoryManager.buildGrammar.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

/**
 * Character categories of formulas and their grammar, built like TextCategoryManager's.
 */
public class MathCategoryManager {
    public static final int DIGIT = 1;
    public static final int LETTER = 2;
    public static final int OPERATOR = 3;
    public static final int BRACKET = 4;
    public static final int COMMAND = 5;

    public static int categoryOf(String symbol) {
        // A backslash with more characters after it, such as "\frac", is a command; a lone
        // backslash goes on to the checks below.
        if (symbol.length() > 1 && symbol.charAt(0) == '\\') {
            return COMMAND;
        }
        // Tested after the command case, since an empty string has no first code point to read.
        if (symbol.isEmpty()) {
            return OPERATOR;
        }
        int c = symbol.codePointAt(0);
        if (Character.isDigit(c) || c == '.') {
            return DIGIT;
        }
        if (Character.isLetter(c)) {
            return LETTER;
        }
        return "()[]{}|".indexOf(c) >= 0 ? BRACKET : OPERATOR;
    }

    public static Ll1Grammar getGrammar(String[] dictionary, int[] categories) {
        boolean[] allowed = new boolean[dictionary.length];
        // Index 0 is skipped and stays false, so the first dictionary entry is never admitted.
        for (int i = 1; i < dictionary.length; i++) {
            int category = categoryOf(dictionary[i]);
            for (int wanted : categories) {
                // With categories {DIGIT, BRACKET}, "7" and "(" are admitted but "x" is not.
                allowed[i] |= wanted == category;
            }
        }
        return TextCategoryManager.buildGrammar(dictionary, allowed);
    }
}
