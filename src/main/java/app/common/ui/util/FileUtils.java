/*
 * Window inset helper shared by the keyboard and the accessibility service.
 */
package app.common.ui.util;

import android.content.Context;
import android.content.res.Resources;

public class FileUtils {

    /**
     * The platform's status bar height in pixels, or 0 when the platform has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
