/*
 * Handles the preview stroke for the controller: drawAssist paints the pending points with the
 * task's tool while assistEnabled is set, and a RenderTask renders a path into a bitmap through
 * TileRenderer, after which finishTask copies that bitmap into the given layers. finishTask and
 * controller.draw lock the same assistant object, so copying and drawing never overlap. A worker
 * thread and a handler on the constructing thread are created here; stop quits the worker and
 * suppresses the repaint that finishTask posts.
 */
package com.dordabex.paintview.widget;

import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.pen.render.opengl.TileRenderer;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PaintAssistant {

    public RenderTask task;
    public final Handler workerHandler;
    public final Handler uiHandler;

    public final PaintViewController controller;
    public CountDownLatch doneLatch;
    public boolean stopped = false;

    public void drawAssist(IInkCanvas canvas) {
        if(PaintViewController.assistEnabled) {
            RenderTask current = task;
            if(current != null) {
                current.tool.drawBuffer(canvas, null, points, null);
            }
        }
    }

    public PaintAssistant(PaintViewController controller) {
        this.controller = controller;
        // 创建独立的工作线程
        HandlerThread thread = new HandlerThread("PaintViewAssistant");
        thread.start();
        workerHandler = new Handler(thread.getLooper());

        // 创建当前线程的Handler
        uiHandler = new Handler();

        DrawManager.getDrawFactory().createCanvas();
    }

    public static class RenderTask implements Runnable {
        public SerPath path;
        public ArrayList<SerPoint> points;
        public AbstractPen tool;
        public RectF dirtyRect;
        public PaintAssistant owner;
        public List<StrokeLayer> blocks;
        public IInkBitmap bitmap;
        @Override
        public void run() {
           TileRenderer.getInstance().renderPathToBitmap(path, points, dirtyRect, bitmap.getBitmap());
            owner.finishTask(blocks, bitmap, dirtyRect);
        }
    }

    public void finishTask(List<StrokeLayer> layers, IInkBitmap bitmap, RectF dirtyRect) {
        synchronized (this) {
            this.points.clear();
            for (StrokeLayer layer : layers) {
                layer.drawBitmapRegion(dirtyRect, bitmap.getBitmap());
            }
            bitmap.recycle();
        }
        // Clearing task stops drawAssist from drawing the preview; doneLatch must be assigned
        // before any task finishes.
        this.task = null;

        doneLatch.countDown();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // After stop the posted repaint does nothing.
                if (stopped) {
                    return;
                }
                controller.invalidateView();

            }
        });
    }


    public void stop() {
        stopped = true;
        workerHandler.getLooper().quitSafely();
    }

    public boolean interceptTool(RectF rect, AbstractPen tool) {
        return false;
    }

    /**
     * Shared by drawAssist and finishTask, which clears it under the assistant lock.
     */
    public final ArrayList<SerPoint> points = new ArrayList<>();
}
