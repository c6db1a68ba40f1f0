/*
 * StringBuilder helpers of the global write SDK's log messages.
 */
package common.util.text.helper;

public class StringUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder joinToBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
