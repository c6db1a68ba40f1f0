/*
 * Rebuilds a SerPath's drawing points for a target drawing ratio. Each task holds the path's lock
 * while a StrokeBuilder, fed by a pen-width calculator for that ratio, regenerates the points. It
 * then records the ratio on the path and counts down its latch. regenerate runs one task on the
 * caller's thread. regenerateAll and regenerateAllByIndex send a task to BackgroundTaskRunner for
 * each path that reports needing one, then block until every path is accounted for.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.PathMeasure;

import com.dordabex.paintview.pen.stroke.PenWidthCalculator;
import com.dordabex.paintview.pen.stroke.PenWidthFactory;
import com.dordabex.paintview.pen.stroke.StrokeBuilder;
import com.dordabex.paintview.utils.BackgroundTaskRunner;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DrawPointsRegenTask implements Runnable {
    public SerPath path;
    public float ratio;
    public CountDownLatch latch;

    public DrawPointsRegenTask(SerPath path, CountDownLatch latch, float ratio) {
        this.path = path;
        this.latch = latch;
        this.ratio = ratio;
    }

    public static void regenerate(SerPath path, float ratio) {
        if (path.needReGenDrawingPoint(ratio)) {
            // Runs inline on the caller's thread; the one-count latch is there only because run
            // always counts down.
            new DrawPointsRegenTask(path, new CountDownLatch(1), ratio).run();
        }
    }


    public static void regenerateAll(List<SerPath> serPaths, float ratio) {

        if (serPaths != null) {
            int count = serPaths.size();
            // The latch counts every path, so each one must count down exactly once: the task does
            // it for dispatched paths, the else branch for paths already at this ratio, and the
            // catch for paths whose check throws. Example: of 5 paths with 2 up to date, 2 count
            // down here and 3 in tasks. An empty list gives a zero count, so await returns at
            // once.
            CountDownLatch latch = new CountDownLatch(count);
            for (int i = 0; i < count; i++) {
                try {
                    SerPath serPath = serPaths.get(i);
                    if (serPath.needReGenDrawingPoint(ratio)) {
                        DrawPointsRegenTask task = new DrawPointsRegenTask(serPath, latch, ratio);
                        BackgroundTaskRunner.getInstance().execute(task);
                    } else {
                        latch.countDown();
                    }
                } catch (Exception ex) {
                    latch.countDown();
                }
            }
            try {
                // Blocks the caller until all tasks finish; an interrupt is logged and the method
                // returns, possibly before the tasks are done.
                latch.await();
            } catch (InterruptedException e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("SerPathRegenDrawPointsTask", "" + e);
                }
            }
        }
        if (LogUtil.canLogD()) {
            LogUtil.d("reGenSerPathAsync", " finish with serPath size=" + (serPaths != null ? serPaths.size() : 0));
        }
    }

    public static void regenerateAllByIndex(List<SerPath> serPaths, PathInfoIndex pathIndex) {
        // Works like regenerateAll, except the ratio comes from the index's PathInfo and failures
        // while dispatching are logged.
        float targetRatio = pathIndex.getPathInfo().getDrawingRatio();
        if (serPaths != null) {
            int count = serPaths.size();
            CountDownLatch latch = new CountDownLatch(count);
            for (int i = 0; i < count; i++) {
                try {
                    SerPath serPath = serPaths.get(i);
                    if (serPath.needReGenDrawingPoint(targetRatio)) {
                        DrawPointsRegenTask task = new DrawPointsRegenTask(serPath, latch, targetRatio);
                        BackgroundTaskRunner.getInstance().execute(task);
                    } else {
                        latch.countDown();
                    }
                } catch (Exception ex) {
                    latch.countDown();
                    if (LogUtil.canLogE()) {
                        LogUtil.e("SerPathRegenDrawPointsTask", "" + ex);
                    }
                }
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("SerPathRegenDrawPointsTask", "" + e);
                }
            }
        }
        if (LogUtil.canLogD()) {
            LogUtil.d("reGenSerPathAsync", " finish with serPath size=" + (serPaths != null ? serPaths.size() : 0));
        }
    }

    @Override
    public void run() {
        // Holding path.lock keeps two regenerations of the same path, and any other code
        // synchronized on that lock, from running over each other.
        synchronized (path.lock) { // 生成 DrawPoint 加锁
            try {
                Path gpath = new Path();
                PathMeasure pathMeasure = new PathMeasure();
                PenWidthCalculator pw = PenWidthFactory.create(path.getPenProp(),ratio);

                StrokeBuilder strokeBuilder= new StrokeBuilder(path,gpath,pathMeasure,pw);
                strokeBuilder.buildDrawPoints();
                strokeBuilder.reset();

                // Reached only after building succeeds. An exception skips it and is logged, so
                // the path keeps its previous ratio.
                path.setDrawingPointsRatio(ratio);
            }catch (Exception ex){
                if (LogUtil.canLogE()) {
                    LogUtil.e("SerPathRegenDrawPointsTask", "" + ex);
                }
            }
        }
        // Sits outside both the try and the lock, so the latch is counted down whether or not
        // building threw.
        latch.countDown();
    }

}
