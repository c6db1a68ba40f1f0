/*
 * Wraps two ActivityOptions factory methods as static helpers, so callers get scale-style launch
 * animations through this class. Each helper passes every argument, unchanged and in the same
 * order, to the ActivityOptions method of the same name and returns its result. All checks and
 * callback dispatch therefore happen inside ActivityOptions.
 */
package miuix.transition;

import android.app.ActivityOptions;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import app.handwriting.util.ReflectUtils;

public class ActivityOptionsCompat {

    /**
     * Marked deprecated, but it still forwards the source view, thumbnail, start rectangle, corner
     * radius, handler and all four callbacks untouched.
     */
    @Deprecated
    public static ActivityOptions makeScaleUpAnimationFromRoundedView(View source,
                                                                     Bitmap thumbnail, int startX, int startY, int width, int height,
                                                                     float cornerRadius, Handler handler,
                                                                     Runnable startedCallback, Runnable finishedCallback,
                                                                     Runnable cancelledCallback, Runnable transitionFinishedCallback) {
        // A vendor method of ActivityOptions, reached by reflection; null where the platform lacks it.
        return ReflectUtils.<ActivityOptions>callStaticMethod("android.app.ActivityOptions", "makeScaleUpAnimationFromRoundedView",
                new Class<?>[]{View.class, Bitmap.class, int.class, int.class, int.class, int.class, float.class, Handler.class,
                        Runnable.class, Runnable.class, Runnable.class, Runnable.class},
                source, thumbnail, startX, startY, width, height, cornerRadius, handler,
                startedCallback, finishedCallback, cancelledCallback, transitionFinishedCallback).orElse(null);
    }

    /**
     * Differs from the rounded-view helper by taking a scale fraction and a duration in place of a
     * corner radius.
     */
    public static ActivityOptions makeScaleUpDown(View source, Bitmap bitmap, int startX,
                                                  int startY, int width, int height,
                                                  float scaleFraction, Handler handler,
                                                  Runnable startedCallback, Runnable finishedCallback,
                                                  Runnable cancelledCallback, Runnable transitionFinishedCallback,
                                                  int duration) {
        return ReflectUtils.<ActivityOptions>callStaticMethod("android.app.ActivityOptions", "makeScaleUpDown",
                new Class<?>[]{View.class, Bitmap.class, int.class, int.class, int.class, int.class, float.class, Handler.class,
                        Runnable.class, Runnable.class, Runnable.class, Runnable.class, int.class},
                source, bitmap, startX, startY, width, height, scaleFraction, handler, startedCallback, finishedCallback,
                cancelledCallback, transitionFinishedCallback, duration).orElse(null);
    }
}
