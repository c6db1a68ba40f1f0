/*
 * Stand-in for the vendor's action bar (miuix.appcompat): only its scroll callback type.
 */
package miuix.appcompat.app;

public abstract class ActionBar {
    public interface OnScrollListener {
    }
}
