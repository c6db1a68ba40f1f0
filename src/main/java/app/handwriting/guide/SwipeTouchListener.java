/*
 * Detects horizontal swipes on a view and turns them into page changes on a guide; any other
 * gesture counts as a click. Touch events feed a VelocityTracker from down to up. On up,
 * horizontal distance and speed choose between nextPage, previousPage and performClick, and the
 * tracker is then released. The distance and speed thresholds are fixed in the constructor from
 * screen density.
 */
package app.handwriting.guide;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class SwipeTouchListener implements View.OnTouchListener {
    public VelocityTracker velocityTracker;
    public final float minSwipeDistance;
    public final float minSwipeVelocity;
    public final float maxFlingVelocity;

    public float downX;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tracker left from an earlier gesture is cleared and reused; up and cancel
                // normally recycle it and set it to null, so a fresh one is usually obtained here.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, capped at the system's maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                float deltaX = event.getX() - downX;
                float velocityX = velocityTracker.getXVelocity();

                // A gesture counts as a swipe if it is both far and fast enough, or simply very
                // far. For example, a 1080 px wide gesture window gives 1080 >> 2 = 270, so even a
                // slow 300 px drag counts.
                boolean isSwiped = (Math.abs(deltaX) > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity)
                        || Math.abs(deltaX) > (((SwipeGuideTouchListener) this).guide.gestureWindow.getWidth() >> 2);
                if (isSwiped) {
                    // Direction comes from displacement alone: a leftward drag (negative delta)
                    // goes forward, and a rightward one goes back.
                    if (deltaX < 0) {
                        ((SwipeGuideTouchListener) this).guide.nextPage();
                    } else {
                        ((SwipeGuideTouchListener) this).guide.previousPage();
                    }
                }

                if (!isSwiped) {
                    v.performClick();
                }

                // The tracker is returned to the pool here and on cancel, so it never outlives one
                // gesture.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Returning true for every action keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public SwipeTouchListener(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Thresholds are set in dp and truncated to whole pixels: at density 2.75, 25 dp gives 68
        // px and 400 dp/s gives 1100 px/s.
        minSwipeDistance = (int) (25 * density);
        minSwipeVelocity = (int) (400 * density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }
}
