/*
 * Throttles search runs over the expanded area. schedule either runs an InputSearchTask at once or
 * posts delayTask to the Handler, based on lastRunTime, searchCount and hasDelay; delayTask calls
 * schedule(0) again. runSearchTask wraps each search in a PoolableTask on
 * SearchTaskScheduler.queue, and reset empties that queue, tells its workers to exit and clears
 * the throttle state. service, handler and expandRect must be set first.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;

import com.dordabex.globalwrite.sdk.IAccessibilityService;
import com.dordabex.paintview.utils.LogUtil;

public class SearchTaskManager {

    private static final String TAG = "TaskManager";
    /**
     * The first search after a reset waits at least this long after the previous run, and each
     * retry is posted this far ahead.
     */
    private static final long MAX_WAIT_TIME_MIN = 150L;
    /**
     * Searches after the first wait this long after the previous run.
     */
    private static final long MAX_WAIT_TIME_MAX = 1000L;

    public IAccessibilityService service;
    public Handler handler;
    public Rect expandRect;
    public long lastRunTime;
    public long delayDUEDate;
    /**
     * Runs since the last reset; 0 selects the short gap and anything higher selects the long gap.
     */
    public int searchCount;
    public boolean hasDelay;
    public static SearchTaskManager instance;

    public static SearchTaskManager getInstance() {
        if (instance == null) {
            synchronized (SearchTaskManager.class) {
                if (instance == null) {
                    instance = new SearchTaskManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        TaskScheduler queue = SearchTaskScheduler.queue;
        if (queue != null) {
            queue.lock.lock();
            try {
                // recycle every pending task, then wake all workers so they exit
                PoolableTask next;
                // nextTask is read before recycle so the walk does not use a task after it goes
                // back to the pool.
                for (PoolableTask task = queue.head; task != null; task = next) {
                    next = task.nextTask;
                    task.recycle();
                }
                queue.head = null;
                for (TaskScheduler.WorkerThread worker : queue.workers) {
                    worker.exiting = true;
                    worker.wakeCondition.signal();
                }
                queue.workers.clear();
                queue.workerCount = 0;
            } finally {
                queue.lock.unlock();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(delayTask);
        }
        hasDelay = false;
        lastRunTime = 0L;
        delayDUEDate = 0L;
        searchCount = 0;
    }

    public void schedule(final long delay) {
        if (service == null || handler == null || expandRect == null) {
            if (LogUtil.canLogI()) {
                if (service == null) {
                    LogUtil.i(TAG, "search task error: service is null");
                }
                if (handler == null) {
                    LogUtil.i(TAG, "search task error: handler is null");
                }
                if (expandRect == null) {
                    LogUtil.i(TAG, "search task error: expand rect is null");
                }
            }
            return;
        }
        // An explicit delay posts delayTask only if none is pending; while one is pending, a later
        // delayed request is dropped.
        if (delay > 0L) {
            if (hasDelay) {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, "has delay, cancel delay task");
                }
                return;
            }
            delayDUEDate = System.currentTimeMillis() + delay;
            hasDelay = true;
            handler.postDelayed(delayTask, delay);
            return;
        } else if (searchCount < 0) {
            searchCount = 0;
        }
        // First run: if at least 150 ms have passed, any pending delay is dropped and the search
        // runs now. A delay due within 150 ms is kept; otherwise it is replaced by one 150 ms out.
        if (searchCount == 0) {
            if (System.currentTimeMillis() - lastRunTime >= MAX_WAIT_TIME_MIN) {
                handler.removeCallbacks(delayTask);
                hasDelay = false;
                lastRunTime = System.currentTimeMillis();
                searchCount++;
                runSearchTask();
                return;
            }
            if (hasDelay && delayDUEDate - System.currentTimeMillis() <= MAX_WAIT_TIME_MIN) {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, "has delay and time min, cancel now task");
                }
                return;
            }
            if (LogUtil.canLogD()) {
                LogUtil.d(TAG, "now task for delay min");
            }
            if (hasDelay) {
                handler.removeCallbacks(delayTask);
            }
        } else if (System.currentTimeMillis() - lastRunTime >= MAX_WAIT_TIME_MAX) {
            lastRunTime = System.currentTimeMillis();
            searchCount++;
            runSearchTask();
            return;
        } else if (hasDelay) {
            if (LogUtil.canLogD()) {
                LogUtil.d(TAG, "has running and delay, cancel delay task");
            }
            return;
        }
        delayDUEDate = System.currentTimeMillis() + MAX_WAIT_TIME_MIN;
        hasDelay = true;
        handler.postDelayed(delayTask, MAX_WAIT_TIME_MIN);
    }

    public Runnable delayTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first so that schedule(0) can post the next delay.
            hasDelay = false;
            delayDUEDate = 0L;
            schedule(0L);
        }
    };

    public void setExpandRect(Rect rect) {
        // Copied, so later changes to the caller's Rect do not reach queued searches.
        expandRect = new Rect(rect);
    }

    public final void runSearchTask() {
        // Each run takes the current expandRect and is queued 100 ms ahead of uptime under
        // mergeCondition with token 0.
        InputSearchTask searchTask = new InputSearchTask(handler, service, expandRect);
        SearchTaskScheduler.ensureQueue();
        PoolableTask task = PoolableTask.obtain(searchTask);
        task.token = 0;
        SearchTaskScheduler.queue.schedule(task, SystemClock.uptimeMillis() + 100L, SearchTaskScheduler.mergeCondition);
    }
}
