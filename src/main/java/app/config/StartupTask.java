/*
 * Runs AppInitializer setup and then EventDispatcher setup with the same context, in that order.
 */
package app.config;

import android.content.Context;

import app.dispatch.EventDispatcher;

public class StartupTask implements Runnable {
    public final Context context;

    /**
     * The initializer argument is ignored; run uses the static AppInitializer.initialize.
     */
    public StartupTask(AppInitializer initializer, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AppInitializer.initialize(this.context);
        // 初始化EventDispatcher
        EventDispatcher.init(this.context);
    }
}
