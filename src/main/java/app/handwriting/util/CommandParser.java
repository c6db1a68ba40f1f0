/*
 * Maps numeric command and function codes to the EditAction and FunctionType enums, and reads a
 * package name and word count from JSON. Unmapped codes and unreadable JSON give UNKNOWN, except
 * in parseWordsInfo, which returns null and otherwise fills one shared WordsInfo.
 */
package app.handwriting.util;

import app.guide.stats.EditAction;
import app.guide.stats.FunctionType;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandParser {
    public static class WordsInfo {
        public String packageName;
        public int wordsQuantity;
    }

    /**
     * Every successful parseWordsInfo call returns this same instance, so a later parse overwrites
     * values that an earlier caller may still be holding.
     */
    public final static WordsInfo sharedInfo = new WordsInfo();

    public static EditAction toKeyAction(int command) {
        // Codes 1, 2 and 4 to 7 are mapped; 3, 0 and any other value give UNKNOWN.
        switch (command) {
            case 2:
                return EditAction.REDO;
            case 1:
                return EditAction.UNDO;
            case 4:
                return EditAction.KEYBOARD;
            case 5:
                return EditAction.ENTER;
            case 6:
                return EditAction.SPACE;
            case 7:
                return EditAction.BACKSPACE;
            default:
                return EditAction.UNKNOWN;
        }
    }

    public static WordsInfo parseWordsInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String packageName = jsonObject.getString("app_package_name");
            int wordsQuantity = jsonObject.getInt("words_quantity");
            // Fields are written only after both keys have been read, so a failed parse leaves the
            // previous values untouched and returns null.
            sharedInfo.packageName = packageName;
            sharedInfo.wordsQuantity = wordsQuantity;
            return sharedInfo;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key, invalid JSON or an unlisted code such as 8 all give UNKNOWN. Several codes
     * share one type: 2 and 9 give CIRCLE_SELECT, 10 and 11 give LINE_SELECT, and 5 and 6 give
     * INSERT.
     */
    public static FunctionType parseFunctionType(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int functionType = jsonObject.getInt("function_type");
            switch (functionType) {
                case 1:
                    return FunctionType.DELETE;
                case 3:
                    return FunctionType.INSERT_SPACE;
                case 4:
                    return FunctionType.DELETE_SPACE;
                case 7:
                    return FunctionType.ENTER;
                case 2:
                case 9:
                    return FunctionType.CIRCLE_SELECT;
                case 10:
                case 11:
                    return FunctionType.LINE_SELECT;
                case 5:
                case 6:
                    return FunctionType.INSERT;
            }
        } catch (JSONException ignored) {
            // ignored
        }
        return FunctionType.UNKNOWN;
    }
}
