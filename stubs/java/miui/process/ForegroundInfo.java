/*
 * Stand-in for the vendor's description of the foreground app, passed to IForegroundInfoListener.
 */
package miui.process;

public class ForegroundInfo {
}
