/*
 * Holds one public int constant that haptic feedback callers can reference.
 */
package miuix.view;

public class MiuiHapticFeedbackConstants {
    public static final int VIRTUAL_RELEASED = 2;
}
