/*
 * Keys and edit actions of the handwriting keyboard that are reported as clicks. CommandParser maps
 * key codes to them; KeyAction names the keys that the keyboard reports by itself.
 */
package app.guide.stats;

public enum EditAction {
    UNDO,
    REDO,
    KEYBOARD,
    ENTER,
    SPACE,
    BACKSPACE,
    SETTING,
    UNKNOWN
}
