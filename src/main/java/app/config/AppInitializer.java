/*
 * First step of the statistics start-up (StartupTask): fills ContextHolder with the application
 * context and package data.
 */
package app.config;

import android.content.Context;

public class AppInitializer {
    public static void initialize(Context context) {
        ContextHolder.init(context.getApplicationContext());
    }
}
