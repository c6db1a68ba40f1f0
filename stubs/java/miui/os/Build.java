/*
 * Stand-in for the vendor's miui.os.Build: only DEVICE, the device code name, which the platform's
 * android.os.Build also carries.
 */
package miui.os;

public class Build {
    public static final String DEVICE = android.os.Build.DEVICE;
}
