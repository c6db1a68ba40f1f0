/*
 * Small string helpers of the stroke file reader (PaintFileCodec).
 */
package lib.common.text.util;

public class StringUtils {

    public static String concat(String text, int value) {
        return text + value;
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }
}
