/*
 * Stand-in for the vendor's settings split-screen launcher: starts the given intent as a plain
 * activity in a new task, with the options bundle; the split flag has no effect here.
 */
package miui.settings.splitlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SplitUtils {
    public static void startSettingsSplitActivity(Context context, Intent intent, Bundle options, boolean split) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent, options);
    }
}
