/*
 * StringBuilder helper of the path text writers (SerPath).
 */
package shared.util.text.builder;

public class StringUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
