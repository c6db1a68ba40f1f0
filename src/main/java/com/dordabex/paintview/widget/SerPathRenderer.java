/*
 * Renders a snapshot of SerPath items into a target bitmap for a given clip, scale and offset.
 * drawAll first sorts the paths by visibility and by shape code into image, text and audio lists,
 * then draws those on IInkCanvas objects from the draw factory. After that, only the remaining
 * visible paths are left in paths. These are drawn either by the tile renderer when assist is on,
 * or by splitting the clip into up to four columns, each drawn by a background RegionDrawTask,
 * with the caller waiting on a latch until all finish. The setters must run before drawAll. cancel
 * stops the loops through the shared CancelToken, and release empties the lists afterwards.
 */
package com.dordabex.paintview.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkTextPaint;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.pen.render.brush.BaseBrush;
import com.dordabex.paintview.pen.render.brush.DrawToolFactory;
import com.dordabex.paintview.pen.render.opengl.TileRenderer;
import com.dordabex.paintview.utils.BackgroundTaskRunner;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.text.texttool.AsaTextTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 将SerPath缓存到 bitmap中.
 */
public class SerPathRenderer {
    /**
     * Handed to the brushes and to the tile renderer when stored points are turned into strokes.
     */
    public float drawingRatio = 1.0f;
    public IInkBitmap target;

    public void drawAll() {
        //绘图相关
        imagePaths = new ArrayList<>();
        textPaths = new ArrayList<>();
        audioPaths = new ArrayList<>();
        List<SerPath> remainPaths = new ArrayList<>();
        for (SerPath path : paths) {
            boolean mbxray = (invertVisible);
            // With invertVisible set, a path counts if it is visible or selected; otherwise it
            // counts only if it is visible and not selected, so normal rendering leaves out
            // selected paths.
            boolean visible = mbxray ? (path.isVisible() || path.isSelected()) : (path.isVisible() && !path.isSelected());

            if (!visible) {
                remainPaths.add(path);
            } else {
                // Shape codes 7, 11 and 17 pick the image, text and audio lists; any other visible
                // shape joins no list and stays in paths.
                if (path.getPenShape() == 7) { // image
                    imagePaths.add(path);
                } else if (path.getPenShape() == 11) { // text
                    textPaths.add(path);
                } else if (path.getPenShape() == 17) { // audio
                    audioPaths.add(path);
                }
            }

        }
        // After these removals, paths holds only visible paths whose shape is none of the three
        // special codes, and these are what the final pass draws.
        paths.removeAll(remainPaths);
        paths.removeAll(imagePaths);
        paths.removeAll(textPaths);
        paths.removeAll(audioPaths);

        // Images and text are drawn only in inverted-visibility mode; audio, further down, is
        // drawn in both modes.
        if (invertVisible) {
            IInkCanvas imageCanvas = DrawManager.getDrawFactory().createCanvas(target);
            // Scale is applied, then translate, so a content point p lands at (p - offset) *
            // scale. With offset (100, 0) and scale 2, the point (150, 10) maps to (100, 20).
            imageCanvas.scale(scale, scale);
            imageCanvas.translate(-offsetX, -offsetY);
            if (null != clipRect) {
                imageCanvas.clipRect(clipRect);
            }

            for (SerPath serPath : imagePaths) {
                if (cancelToken.cancelled)
                    break;
                // forceDraw bypasses both the visibility flag and the clip intersection test.
                boolean drawable = forceDraw || (serPath.isVisible() && isVisibleIn(clipRect, serPath));
                if (drawable) {
                    RectF rectF = serPath.getDrawRectWithoutRotate();
                    // The bitmap is requested at the unrotated draw-rect size; when it comes back
                    // null, the image is skipped.
                    IInkBitmap imageBitmap = serPath.getBitmap((int) rectF.width(), (int) rectF.height());
                    if (null != imageBitmap) {
                        imageCanvas.save();
                        float x = (rectF.left + rectF.right) * 0.5f;
                        float y = (rectF.top + rectF.bottom) * 0.5f;
                        // Rotates by the negated pen-prop angle about the rect's center, so the
                        // content is laid out in its unrotated rect and turned into place.
                        imageCanvas.rotate(-serPath.getPenProp().getRotateAngle(), x, y);
                        Point point = serPath.getBitmapRound(imageBitmap.getWidth(), imageBitmap.getHeight());
                        imageCanvas.drawRoundBitmap(imageBitmap, point.x, point.y, null, rectF);
                        imageCanvas.restore();
                    }
                }
            }
            IInkCanvas textCanvas = DrawManager.getDrawFactory().createCanvas(target);
            textCanvas.scale(scale, scale);
            textCanvas.translate(-offsetX, -offsetY);
            if (null != clipRect) {
                textCanvas.clipRect(clipRect);
            }
            for (SerPath serPath : textPaths) {
                if (cancelToken.cancelled)
                    break;
                boolean drawable = forceDraw || (serPath.isVisible() && isVisibleIn(clipRect, serPath));
                if (drawable) {
                    if (null == serPath.spanned)
                        continue;
                    textCanvas.save();
                    RectF rectF = serPath.getDrawRectWithoutRotate();
                    float x = (rectF.left + rectF.right) * 0.5f;
                    float y = (rectF.top + rectF.bottom) * 0.5f;
                    textCanvas.rotate(-serPath.getPenProp().getRotateAngle(), x, y);
                    IInkTextPaint paint =   DrawManager.getDrawFactory().createTextPaint();
                    // The spanned is copied and rescaled by the path's current drawing ratio
                    // before it is laid out in the unrotated rect.
                    textCanvas.drawTextByLayout(AsaTextTool.getRatioSpanned(AsaTextTool.getNewSpanned(serPath.spanned), serPath.getCurDrawingRatio()),
                            new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom), paint);
                    textCanvas.restore();
                }
            }
        }
        IInkCanvas audioCanvas = DrawManager.getDrawFactory().createCanvas(target);
        audioCanvas.scale(scale, scale);
        audioCanvas.translate(-offsetX, -offsetY);
        if (null != clipRect) {
            audioCanvas.clipRect(clipRect);
        }

        for (SerPath serPath : audioPaths) {
            if (cancelToken.cancelled)
                break;
            boolean drawable = forceDraw || (serPath.isVisible() && isVisibleIn(clipRect, serPath));
            if (drawable) {
                if (null == serPath.audio)
                    continue;
                audioCanvas.save();
                RectF rectF = serPath.getDrawRectWithoutRotate();
                float x = (rectF.left + rectF.right) * 0.5f;
                float y = (rectF.top + rectF.bottom) * 0.5f;
                audioCanvas.rotate(-serPath.getPenProp().getRotateAngle(), x, y);
                // Audio is drawn by the factory's pen-color interface from the audio data, its
                // duration and the rect.
                DrawManager.getDrawFactory().getPenColorInterface().drawAudioPath(serPath.audio, rectF, serPath.audioDur, audioCanvas);
                audioCanvas.restore();
            }
        }


        // With assist enabled, the remaining paths go to the tile renderer on this thread, and the
        // column split below is not used.
        if (PaintViewController.assistEnabled){
            drawOpenGl();
        } else {

            // 按宽度把剪裁区域分成若干列并行绘制
            int nRegionNum = 1;
            float eachSize = 0;
            // This branch reads clipRect without a null check, so unlike the passes above it needs
            // a non-null clip.
            float width = clipRect.width();
            // Example: a clip 300 wide becomes 4 columns of 75, one 80 wide becomes 2 columns of
            // 40, and one 30 wide stays whole.
            if (width < 50) {
                nRegionNum = 1;
            } else if (width < 100) {
                nRegionNum = 2;
            } else {
                nRegionNum = 4;
            }
            eachSize = clipRect.width() * 1.0f / nRegionNum;
            CountDownLatch latch = new CountDownLatch(nRegionNum);
            RectF[] regions = new RectF[nRegionNum];
            float height = clipRect.height();
            for (int i = 0; i < nRegionNum; i++) {
                // The columns share the clip's top and height and tile its width side by side.
                regions[i] = new RectF(clipRect.left + i * eachSize, clipRect.top, clipRect.left + i * eachSize + eachSize, clipRect.top + height);

                // Every task gets the same paths list and cancel token, and each task copies the
                // list before iterating.
                RegionDrawTask regionDrawTask = new RegionDrawTask(offsetX, offsetY, scale, regions[i], target, paths, drawingRatio, latch, cancelToken, clipPath);
                BackgroundTaskRunner.getInstance().execute(regionDrawTask);
            }
            try {
                // Blocks until every column task has counted down. If the wait is interrupted, the
                // error is logged and drawAll returns without waiting for the rest.
                latch.await();
            } catch (InterruptedException e) {
                if (LogUtil.canLogE()) LogUtil.e("SerPathDrawUtil", e + "");
            }

        }
    }

    public void cancel() {
        // Sets the flag that every loop in drawAll and each RegionDrawTask checks before its next
        // path; strokes already drawn stay in the bitmap.
        cancelToken.cancelled = true;
    }

    public SerPathRenderer(List<SerPath> paths, IInkBitmap targetCanvas, RectF clipRect) {
        this.target = targetCanvas;
        this.clipRect = clipRect;
        // Copied so that the removals in drawAll leave the caller's list unchanged.
        this.paths = new ArrayList<>(paths);
    }

    public static boolean isVisibleIn(RectF viewportInfo, SerPath serPath) {
        // A null viewport means no clipping, so every path counts as inside it.
        return viewportInfo == null ? true : serPath.isCrossScreenRect(viewportInfo);
    }

    /**
     * 为 true 时包含被选中的路径，并绘制图片和文字。
     */
    public boolean invertVisible = false;

    public void setDrawingRatio(float drawingRatio) {
        this.drawingRatio = drawingRatio;
    }

    public Path clipPath; // 页面的clipPath

    public RectF clipRect;

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float offsetX, offsetY;

    /**
     * A mutable flag object; because the tasks share one instance, a single cancel reaches all of
     * them.
     */
    public static class CancelToken {
        public volatile boolean cancelled = false;
    }

    public CancelToken cancelToken = new CancelToken();

    /**
     * Draws the shape-code-1 paths of a list into one column of the target bitmap, then counts
     * down the latch it was given.
     */
    public static class RegionDrawTask implements Runnable {

        public Canvas canvas;
        public List<SerPath> paths;
        public float ratio;
        public CountDownLatch latch;
        public CancelToken cancelToken;
        public RectF region;

        public Path clipPath;

        public RegionDrawTask(float offsetX, float offsetY, float scale, RectF region, IInkBitmap targetCanvas, List<SerPath> paths, float ratio, CountDownLatch latch,
                       CancelToken token, Path path) {
            // Each task builds its own Canvas on the shared bitmap and applies the same
            // scale-then-translate mapping as drawAll.
            this.canvas = new Canvas(targetCanvas.getBitmap());
            canvas.scale(scale, scale);
            canvas.translate(-offsetX, -offsetY);

            this.paths = paths;
            this.ratio = ratio;
            this.latch = latch;
            // The region and the clip path are copied, so later changes by the caller do not reach
            // a running task.
            this.region = new RectF(region);
            if (null != path) {
                clipPath = new Path(path);
            }
            this.cancelToken = token;
        }

        @Override
        public void run() {
            List<SerPath> list = new ArrayList<>(this.paths);
            // Applied after the transform, so region and clipPath are in content coordinates; the
            // clip keeps this task's output inside its own column.
            canvas.clipRect(region);
            if (null!=clipPath){
                canvas.clipPath(clipPath);
            }
            Paint paint = new Paint();
            for (SerPath serPath : list) {
                if (cancelToken.cancelled)
                    break;
                // 只绘制笔迹
                if (serPath.getPenShape() != 1)
                    continue;

                canvas.save();

                float rotateAngle = serPath.getPenProp().getRotateAngle();
                RectF dstChecked;
                if (rotateAngle != 0){
                    Path path = new Path();
                    path.addRect(region, Path.Direction.CCW);
                    Matrix matrix  =  new Matrix();
                    matrix.setRotate(serPath.getPenProp().getRotateAngle(),(region.left+region.right)/2f,(region.top+region.bottom)/2f);
                    path.transform(matrix);
                    RectF newRegion = new RectF();
                    path.computeBounds(newRegion,false);
                   dstChecked = serPath.getCheckRectF(newRegion,true);
                }else {
                    dstChecked = serPath.getCheckRectF(region,true);
                }
                // The brush paints from the path's check rect for this region, taken from the
                // region's turned bounds for a turned pen, and a copy of its draw points, then is
                // released. The save/restore pair keeps one path's canvas state from leaking into
                // the next.
                BaseBrush brush = DrawToolFactory.createTool(canvas, paint, serPath.getPenProp(), ratio);
                brush.drawPoints(dstChecked, new ArrayList<>(serPath.getDrawPoints()));
                brush.release();
                canvas.restore();

            }
            // Detaches the bitmap before counting down, so the Canvas no longer refers to it once
            // drawAll's wait ends.
            canvas.setBitmap(null); // 解除canvas与bitmap的关联
            latch.countDown();
        }
    }

    public List<SerPath> paths;

    public void setClipPath(Path path) {
        this.clipPath = path;
    }

    public void setPenTool(AbstractPen penTool) {
        this.penTool = penTool;
    }

    public AbstractPen penTool = null;
    public void setForceDraw(boolean value) {
        this.forceDraw = value;
    }
    /**
     * After release the lists are null, so drawAll must not be called again on this instance.
     */
    public void release() {
        imagePaths.clear();
        imagePaths = null;
        textPaths.clear();
        textPaths = null;
        paths.clear();
        paths = null;
        clipPath = null;
    }

    public List<SerPath> imagePaths;
    public List<SerPath> textPaths;
    public List<SerPath> audioPaths;

    public void setScale(float scale) {
        this.scale = scale;
    }


    public float scale = 1.0f;

    public void setInvertVisible(boolean invertVisible) {
        this.invertVisible = invertVisible;
    }

    /**
     * Synchronized on this renderer. It draws the current paths, which after drawAll's removals
     * hold only the visible paths outside the image, text and audio codes.
     */
    public final synchronized void  drawOpenGl(){
        TileRenderer.getInstance().renderPathsBatched(paths,target.getBitmap(), clipRect,scale,offsetX,offsetY,drawingRatio,penTool);
    }

    public boolean forceDraw =false;

}
