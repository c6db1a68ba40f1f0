/*
 * Handwriting gestures reported when the SDK triggers them; CommandParser maps the SDK's
 * function_type codes to these.
 */
package app.guide.stats;

public enum FunctionType {
    DELETE,
    INSERT_SPACE,
    DELETE_SPACE,
    ENTER,
    CIRCLE_SELECT,
    LINE_SELECT,
    INSERT,
    UNKNOWN
}
