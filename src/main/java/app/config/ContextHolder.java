/*
 * Keeps process-wide static copies of the application context and its package version data, filled
 * once by init. getSafeContext reads appContext, so init must run first. It returns the context
 * unchanged when it already uses device-protected storage. Otherwise it creates a device-protected
 * storage context once and reuses it on later calls.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.upload.Logger;
import common.storage.FileUtils;

public class ContextHolder {

    public static Context appContext;
    public static Context safeContext;
    public static long lastUpdateTime;
    public static int versionCode;
    public static String versionName;
    public static String packageName;
    /**
     * Being volatile, a thread that sees true also sees the fields written before it was set.
     */
    public static volatile boolean initialized = false;

    public static void init(Context context) {
        // The first check skips locking once set; the second, inside the lock, stops two racing
        // callers from both initializing.
        if (initialized) return;
        synchronized (ContextHolder.class) {
            if (initialized) return;
            appContext = context;
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
                lastUpdateTime = packageInfo.lastUpdateTime;
                packageName = appContext.getPackageName();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            initialized = true;
        }
    }

    public static Context getSafeContext() {
        if (!FileUtils.isDeviceProtectedStorage(appContext)) {
            if (safeContext != null) return safeContext;
            synchronized (ContextHolder.class) {
                // Checked again under the lock so concurrent first callers create and store only
                // one context.
                if (safeContext == null) {
                    Context context = appContext;
                    if (FileUtils.isDeviceProtectedStorage(context)) {
                        Logger.log("FbeUtil", "getSafeContext return origin ctx");
                    } else {
                        Logger.log("FbeUtil", "getSafeContext , create the safe ctx");
                        context = context.createDeviceProtectedStorageContext();
                    }
                    safeContext = context;
                }
            }
            return safeContext;
        } else {
            return appContext;
        }
    }
}
