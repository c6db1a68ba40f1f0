/*
 * Holds one recognition result as per-token lists of alternatives and traces, plus an overall
 * confidence, and turns it into text. getToken takes a token's first alternative and may add one
 * space before or after it, depending on the character and its neighbouring tokens. getTokens
 * applies getToken to every index, and toText joins the results through StringUtil. The show-space
 * variants and the debug string use each alternative's getCharacterShowSpace and add no spacing.
 * All fields are final, and withConfidence returns a new instance that shares the same lists.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Represents the result of a recognition: the alternatives for each token, the traces of each token and an overall
 * confidence.
 */
public class Recognition {
    /**
     * The outer index is the token and the inner list holds its alternatives; index 0 is the first
     * choice, so every inner list must be non-empty or get(0) throws.
     */
    public final List<List<AlternativeCharacter>> alternatives;
    /**
     * Indexed by token in the same way as alternatives, but only getTraces and toString read it.
     */
    public final List<List<Trace>> traces;
    public final double confidence;

    public Recognition(List<List<AlternativeCharacter>> alternatives, List<List<Trace>> traces, double confidence) {
        this.alternatives = alternatives;
        this.traces = traces;
        this.confidence = confidence;
    }

    public List<AlternativeCharacter> getAlternative(int index) {
        return alternatives.get(index);
    }

    public double getConfidence() {
        return confidence;
    }

    /**
     * Returns the first choice of the token at the given index, with spacing added around punctuation and commands
     * depending on the neighbouring tokens.
     */
    public String getToken(int i) {
        // An index outside 0..getTokenCount()-1 throws here, before any neighbour is checked.
        String character = alternatives.get(i).get(0).getCharacter();

        if (character.length() == 1) {
            switch (character.charAt(0)) {
                case ')':
                case ']': {
                    if (i + 1 < getTokenCount()) {
                        String nextCharacter = alternatives.get(i + 1).get(0).getCharacter();
                        if (!nextCharacter.isEmpty()) {
                            int co = nextCharacter.codePointAt(0);
                            if (!Character.isLetter(co) && !Character.isDigit(co)) {
                                // Breaking out of the switch falls through to returning the bare
                                // character, so ")" before "+" stays ")" while ")" before "x" or
                                // "2" becomes ") ".
                                break;
                            }
                        }
                    }
                    // Also reached when the bracket is the last token or the next token is empty,
                    // so a closing bracket at the end gets a trailing space.
                    return character + ' ';
                }
                case '[':
                case '(':
                    return ' ' + character;

                case ',':
                    // A comma between two digits, as in "1,000", stays bare; at the first or last
                    // token this check is skipped and the result is ", ".
                    if (i + 1 < getTokenCount() && i > 0) {
                        String nextCharacter = alternatives.get(i + 1).get(0).getCharacter();
                        String prevCharacter = alternatives.get(i - 1).get(0).getCharacter();
                        if (!nextCharacter.isEmpty() &&
                                !prevCharacter.isEmpty() &&
                                Character.isDigit(nextCharacter.codePointAt(0)) &&
                                Character.isDigit(prevCharacter.codePointAt(0))) {
                            break;
                        }
                    }
                    return ", ";

                case '!':
                    return "! ";
                case '.':
                    if (i + 1 < getTokenCount()) {
                        String nextCharacter = alternatives.get(i + 1).get(0).getCharacter();
                        if (!nextCharacter.isEmpty()) {
                            int co = nextCharacter.codePointAt(0);
                            // A period before a lowercase letter or a digit, as in "3.14", keeps
                            // no space; otherwise it becomes ". ".
                            if (Character.isLowerCase(co) || Character.isDigit(co)) {
                                break;
                            }
                        }
                    }
                    return ". ";
                case ';':
                    return "; ";
                case '?':
                    return "? ";

                case ':':
                    if (i + 1 < getTokenCount()) {
                        String nextCharacter = alternatives.get(i + 1).get(0).getCharacter();
                        // A colon gets a space only before a letter, so "a:b" becomes "a: b" while
                        // "1:2" stays tight; as the last token it still returns ": ".
                        if (nextCharacter.isEmpty() || !Character.isLetter(nextCharacter.codePointAt(0))) {
                            break;
                        }
                    }
                    return ": ";

                case '#':
                    return " #";
                case '%':
                    if (i + 1 < getTokenCount()) {
                        String nextCharacter = alternatives.get(i + 1).get(0).getCharacter();
                        // Percent follows the same rule as the colon: "%" followed by "x" becomes
                        // "% ", and "%" followed by "2" stays bare.
                        if (nextCharacter.isEmpty() || !Character.isLetter(nextCharacter.codePointAt(0))) {
                            break;
                        }
                    }
                    return "% ";
            }
        } else if (character.length() > 1) {
            // Only multi-character tokens that start with a backslash and are not the last token
            // are padded.
            if (i + 1 < getTokenCount() && character.charAt(0) == '\\') {
                String nextCharacter = alternatives.get(i + 1).get(0).getCharacter();
                if (nextCharacter.isEmpty() || !Character.isLetter(nextCharacter.codePointAt(0))) {
                    return character;
                }
                char lstCharacter = character.charAt(character.length() - 1);
                // A space is added only when a command ending in a letter is followed by a letter,
                // so "\alpha" before "x" becomes "\alpha " and the two names stay apart; in other
                // cases the method falls through to the bare token.
                if (Character.isLetter(lstCharacter)) {
                    return character + ' ';
                }
            }
        }

        return character;
    }

    public int getTokenCount() {
        return alternatives.size();
    }

    public List<String> getTokens() {
        int tokenCount = getTokenCount();
        ArrayList<String> tokens = new ArrayList<>(tokenCount);
        for (int i = 0; i < tokenCount; i++) {
            tokens.add(getToken(i));
        }

        return tokens;
    }

    public List<String> getTokensShowSpaces() {
        // The first alternative of each token is used here, and none of getToken's spacing rules
        // are applied.
        return StreamSupport.stream(alternatives).map(a -> a.get(0).getCharacterShowSpace()).collect(Collectors.toList());
    }

    public List<Trace> getTraces(int index) {
        return traces.get(index);
    }

    public String toDebugString() {
        StringBuilder sb = new StringBuilder();

        // Output is a newline, the confidence and a colon, then one line per token listing every
        // alternative with its own confidence in parentheses.
        sb.append('\n').append(confidence).append(':');
        for (List<AlternativeCharacter> tokensOneSymbol : alternatives) {
            sb.append('\n');
            for (AlternativeCharacter token : tokensOneSymbol) {
                sb.append(token.getCharacterShowSpace()).append(" (").append(token.getConfidence()).append(")").append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return "Recognition{" +
                "tokens=" + alternatives +
                ", traces=" + traces +
                ", confidence=" + confidence +
                '}';
    }

    public String toText() {
        return StringUtil.join(getTokens());
    }

    public String toTextShowSpaces() {
        return StringUtil.join(getTokensShowSpaces());
    }

    public Recognition withConfidence(double confidence) {
        // The new result shares this instance's alternatives and traces lists.
        return new Recognition(alternatives, traces, confidence);
    }
}
