/*
 * Starts GuideActivity whenever a broadcast carrying the SHOW_GUIDE action arrives, and ignores
 * any other action.
 */
package com.miui.handwriting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.handwriting.GuideActivity;

public class GuideReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.miui.handwriting.SHOW_GUIDE".equals(intent.getAction())) {
            return;
        }

        Log.i("GuideReceiver", "Show guide");

        var i = new Intent(context, GuideActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK or the start fails.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
