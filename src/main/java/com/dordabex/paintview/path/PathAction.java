/*
 * Holds the selection state for one selected stroke while the user drags, scales, rotates or edits
 * it, and turns the gesture into a stored change plus an undo step. startAction sets the mode, and
 * the setters offset, scale and rotate only record pending values and redraw. onDraw previews
 * those values by transforming a cached bitmap of the path. stopAction applies the pending change
 * to the path data, pushes a step, then calls refreshBounds, which clears the pending values and
 * rebuilds the bitmap. rect and the bitmap are kept in view units by multiplying saved coordinates
 * by the drawing ratio, while commits convert back by multiplying by the saving ratio.
 */
package com.dordabex.paintview.path;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.stack.DeleteStep;
import com.dordabex.paintview.stack.MoveStep;
import com.dordabex.paintview.stack.PathRotateCommand;
import com.dordabex.paintview.stack.PathScaleCommand;
import com.dordabex.paintview.stack.Step;
import com.dordabex.paintview.stack.TransformStep;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.DrawController;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.DrawPointsRegenTask;
import com.dordabex.paintview.widget.DrawingState;
import com.dordabex.paintview.widget.PathTransformer;
import com.dordabex.paintview.widget.RecordedPath;
import com.dordabex.paintview.widget.SerPathRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PathAction {
    /**
     * Bounds of the selection in view units; onDraw places the bitmap's top-left corner here.
     */
    public RectF rect;
    public RectF rectWithoutRotate;

    public int objectType = 0;

    public SerPath serPath;

    public IInkBitmap bitmap;
    public IInkPaint paint;

    public PointF offset; // can be negative
    public PointF scaleFactor;
    public float rotateAngle;

    public DrawController canvasController;
    public PathInfo pathInfo;

    public Path path; // for the use of getPath ONLY;

    // 131072 while no action is running; bit 0x10000 marks an edit merged with the previous step
    public int actionMode;

    /**
     * Starts idle with an identity transform (no offset, scale 1, no rotation); rect and bitmap
     * stay unset until reset or refreshBounds runs.
     */
    public PathAction(SerPath serPath, DrawController canvasController) {
        this.serPath = serPath;
        this.canvasController = canvasController;
        pathInfo = canvasController.getPathInfo();
        actionMode = 131072;
        offset = new PointF();
        scaleFactor = new PointF(1.0f, 1.0f);
        rotateAngle = 0;
        paint = DrawManager.getDrawFactory().createPaint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Only records the mode and redraws; pending values start from whatever the last refreshBounds
     * left, normally the identity.
     */
    public final void startAction(int actionMode) {
        this.actionMode = actionMode;
        canvasController.invalidateView();
    }

    /**
     * Throws away pending values without committing: refreshBounds zeroes them and returns to
     * idle, then the path is put back in the index.
     */
    public final void cancelAction() {
        refreshBounds();
        addToIndex();
    }

    /**
     * Commit runs before refreshBounds because refreshBounds zeroes offset, scale and rotation and
     * sets the mode to idle. The merge bit is masked off so merged and plain edits dispatch the
     * same way.
     */
    public final void stopAction() {
        float saveScale = pathInfo.getSavingRatio();
        switch (actionMode & ~0x10000) {
            case 262144:
                commitTranslate(saveScale);
                break;
            case 524288:
                commitScale(saveScale);
                break;
            case 1048576:
                commitRotate(saveScale);
                break;
            case 1835008:
                commitScaleRotate(saveScale);
                break;
            case 2097152:
                onTranslateCommit();
                break;
            case 4194304:
                onScaleCommit();
                break;
            case 16777216:
                onEditCommit();
                break;
        }
        refreshBounds();
        canvasController.invalidateView();
    }

    /**
     * The offset is in view units and is turned into saved units, e.g. offset (10, -5) with saving
     * ratio 2 moves the path by (20, -10), and the same scaled offset is stored in the MoveStep. A
     * zero offset pushes no step.
     */
    public void commitTranslate(float saveScale) {
        if (offset.x != 0 || offset.y != 0) {
            PointF scaledOffset = new PointF(offset.x * saveScale, offset.y * saveScale);
            PathTransformer.translatePath(scaledOffset.x, scaledOffset.y, pathInfo, serPath);
            List<SerPath> paths = new ArrayList<>();
            paths.add(serPath);
            pushAction(new MoveStep(pathInfo, paths, scaledOffset));
        }
    }

    /**
     * The path is rotated, then scaled, about the centre of rect taken into saved units, then
     * translated. The TransformStep receives the same pivot, angle, factor and offset.
     */
    public void commitScaleRotate(float saveRatio) {
        if (scaleFactor.x != 1.0f || scaleFactor.y != 1.0f || rotateAngle != 0) {
            PointF scaledPivot = new PointF(rect.centerX() * saveRatio, rect.centerY() * saveRatio);
            PathTransformer.rotatePath(scaledPivot.x, scaledPivot.y, rotateAngle, pathInfo, serPath);
            PointF scaledFactor = new PointF(scaleFactor.x, scaleFactor.y);
            PathTransformer.scalePath(scaledPivot.x, scaledPivot.y, scaledFactor.x, scaledFactor.y,
                    pathInfo, serPath);
            PointF scaledOffset = new PointF(offset.x * saveRatio, offset.y * saveRatio);
            PathTransformer.translatePath(scaledOffset.x, scaledOffset.y, pathInfo, serPath);
            List<SerPath> paths = new ArrayList<>();
            paths.add(serPath);
            pushAction(new TransformStep(pathInfo, paths, scaledPivot, rotateAngle, scaledFactor,
                    scaledOffset));
        }
    }

    /**
     * Rotation is not applied to the points here. The path's pen rotation property is lowered by
     * the pending angle, e.g. stored 30 with pending 10 becomes 20, and getRotate then reports
     * that property.
     */
    public void commitRotate(float saveRatio) {
        if (rotateAngle != 0) {
            float resetRotate = serPath.getPenProp().getRotateAngle() - rotateAngle;
            serPath.getPenProp().setRotateAngle(resetRotate);
            pushAction(new PathRotateCommand(pathInfo, serPath, rotateAngle));
        }
    }

    /**
     * Scales the path points about the centre of rect converted to saved units, then records the
     * same pivot and factor for undo.
     */
    public void commitScale(float saveScale) {
        if (scaleFactor.x != 1.0f || scaleFactor.y != 1.0f) {
            PointF scaledPivot = new PointF(rect.centerX() * saveScale, rect.centerY() * saveScale);
            PointF scaledFactor = new PointF(scaleFactor.x, scaleFactor.y);
            PathTransformer.scalePath(scaledPivot.x, scaledPivot.y, scaledFactor.x, scaledFactor.y,
                    pathInfo, serPath);
            List<SerPath> paths = new ArrayList<>();
            paths.add(serPath);
            pushAction(new PathScaleCommand(pathInfo, paths, scaledPivot, scaledFactor));
        }
    }

    public void onScaleCommit() {
    }

    public void onTranslateCommit() {
    }

    public void onEditCommit() {
    }

    /**
     * Called after the bitmap has been drawn and the canvas restored, so subclasses draw in plain
     * view coordinates.
     */
    public void drawOverlay(IInkCanvas canvas) {
    }

    /**
     * The canvas is moved to rect's corner, so the pivot is made relative to it; e.g. rect.left
     * 100 and a form rect centred at x 150 give cx 50. In mode 16777216 nothing is drawn. In the
     * combined mode, canvas calls act on the bitmap in reverse order, so it is rotated, then
     * scaled, then shifted, as commitScaleRotate does to the points.
     */
    public final void onDraw(IInkCanvas canvas) {
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas.save();
            canvas.translate(rect.left, rect.top);
            RectF rectF = getFormRectF();
            float cx = rectF.centerX() - rect.left;
            float cy = rectF.centerY() - rect.top;
            switch (actionMode & ~0x10000) {
                case 262144:
                    canvas.translate(offset.x, offset.y);
                    break;
                case 524288:
                    canvas.scale(scaleFactor.x, scaleFactor.y, cx, cy);
                    break;
                case 1048576:
                    canvas.rotate(rotateAngle, cx, cy);
                    break;
                case 1835008:
                    canvas.translate(offset.x, offset.y);
                    canvas.scale(scaleFactor.x, scaleFactor.y, cx, cy);
                    canvas.rotate(rotateAngle, cx, cy);
                    break;
                case 16777216:
                    canvas.restore();
                    return;
                default:
                    break;
            }

            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
            drawOverlay(canvas);
        }
    }

    /**
     * The stored pen width field carries the drawing ratio and the version field carries
     * objectType. If cloning fails the path is left out, and if serialization fails the copy
     * listener is not called and an empty array is returned.
     */
    public byte[] copy() {
        DrawingState ds = new DrawingState();
        ds.penWidth = pathInfo.getDrawingRatio();
        ds.version = objectType;
        ds.pointData = new RecordedPath();
        ds.pointData.addRect(rect);
        ds.bounds.set(rect);
        try {
            ds.paths.add((SerPath) serPath.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        byte[] bytes = null;
        try {
            bytes = DrawingState.serialize(ds);
            canvasController.getPathSelectListener().onDataReceived(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bytes == null) {
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * Status 4 marks the path as deleted, which addToIndex and release respect. The empty rect
     * leaves nothing selected to draw around.
     */
    public void delete() {
        List<SerPath> serPaths = new ArrayList<>();
        serPaths.add(serPath);
        serPath.mStatus = 4; // deleted
        rect.setEmpty();
        pushAction(new DeleteStep(pathInfo, serPaths));
    }

    /**
     * Point data is regenerated first so the renderer draws current geometry. The offset by rect's
     * corner lines the path up with the bitmap's origin, which matches how onDraw positions it.
     */
    public void rasterize() {
        List<SerPath> paths = new ArrayList<>();
        paths.add(serPath);
        DrawPointsRegenTask.regenerateAllByIndex(paths, pathInfo.getPathInfoIndex());
        SerPathRenderer renderer = new SerPathRenderer(paths, bitmap, rect);
        renderer.setInvertVisible(true);
        renderer.setOffset(rect.left, rect.top);
        renderer.setDrawingRatio(pathInfo.getDrawingRatio());
        renderer.drawAll();
    }

    /**
     * Deleted paths are skipped. The status is set to 1 before addSerPath and becomes 128 after
     * it.
     */
    public void addToIndex() {
        if (serPath.mStatus != 4) {
            serPath.mStatus = 1; // can add to index
            pathInfo.getPathInfoIndex().addSerPath(serPath);
            serPath.mStatus = 128;
        }
    }

    /**
     * Pending values are committed only through stopAction, so an active action here is dropped by
     * refreshBounds. Afterwards the bitmap is recycled and nulled, so onDraw draws nothing until
     * reset builds a new one.
     */
    public final void release() {
        // Release Entry //
        addToIndex();
        if (serPath.mStatus != 4) {
            serPath.mStatus = 1;
        }
        if (actionMode != 131072) {
            refreshBounds();
        }
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        canvasController.getSelectHelper().releaseObjectSelect();
        canvasController.invalidateView();
    }

    /**
     * The saved rectangles are scaled into view units, e.g. a 0..50 width at drawing ratio 2
     * becomes 0..100, and the bitmap is sized from the truncated width and height. Any earlier
     * bitmap is recycled first.
     */
    public void reset() {
        rectWithoutRotate = serPath.getSaveRectWithoutRotate();
        rect = serPath.getSavePointsRect();
        float ratio = pathInfo.getDrawingRatio();
        rectWithoutRotate.left *= ratio;
        rectWithoutRotate.top *= ratio;
        rectWithoutRotate.right *= ratio;
        rectWithoutRotate.bottom *= ratio;
        rect.left *= ratio;
        rect.top *= ratio;
        rect.right *= ratio;
        rect.bottom *= ratio;
        path = new Path();
        path.addRect(rect, Path.Direction.CCW);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        int w = (int) rect.width();
        int h = (int) rect.height();
        bitmap = DrawManager.getDrawFactory().createBitmap(w, h);
    }

    /**
     * Called while actionMode still holds the finished mode, because the switch reads it before
     * the final reset to idle. A pure translation (262144) keeps its bitmap, since only the
     * position changed. The other listed modes rebuild it with reset and rasterize.
     */
    public void refreshBounds() {
        rect = serPath.getDrawPointsRectF();
        path = new Path();
        path.addRect(rect, Path.Direction.CCW);
        offset.set(0, 0);
        scaleFactor.set(1.0f, 1.0f);
        rotateAngle = 0;
        switch (actionMode & ~0x10000) {
            case 524288:
            case 1048576:
            case 1835008:
            case 2097152:
            case 4194304:
            case 8388608:
            case 16777216: {
                reset();
                rasterize();
                break;
            }
            default:
                break;
        }
        actionMode = 131072;
    }

    /**
     * Returns a mutable ARGB_8888 copy, so callers can change it without touching the preview
     * bitmap; it throws if the bitmap has been released.
     */
    public Bitmap getBitmap() {
        return bitmap.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }

    public int getObjectId() {
        return serPath.getID();
    }

    public int getObjectType() {
        return objectType;
    }

    public RectF getFormRectF() {
        return rect;
    }

    public Path getPath() {
        return path;
    }

    public RectF getRectWithoutRotate() {
        return rectWithoutRotate;
    }

    public RectF getRect() {
        return rect;
    }

    public float getRotate() {
        return serPath.getPenProp().getRotateAngle();
    }

    /**
     * A hidden path yields an empty list.
     */
    public List<SerPath> getSerPaths() {
        List<SerPath> serPaths = new ArrayList<>();
        if (serPath.isVisible()) {
            serPaths.add(serPath);
        }
        return serPaths;
    }

    /**
     * The offset is absolute for the whole gesture, not added to the previous call's value.
     */
    public void offset(float ox, float oy) {
        offset.set(ox, oy);
        canvasController.invalidateView();
    }

    public void rotate(float angle) {
        rotateAngle = angle;
        canvasController.invalidateView();
    }

    /**
     * A scale that would make either side under 2 view units is ignored, e.g. width 10 with scaleX
     * 0.1 gives 1, and the previous factor is kept.
     */
    public void scale(float scaleX, float scaleY) {
        if (rect.width() * scaleX < 2 || rect.height() * scaleY < 2) {
            return;
        }
        scaleFactor.set(scaleX, scaleY);
        canvasController.invalidateView();
    }

    /**
     * A new step always clears redo history. With the merge bit set and more than two steps, the
     * previous step is chained behind the new one and removed. For example [A, B, C] becomes [A,
     * C], with C linked to B, so one undo covers both.
     */
    public void pushAction(Step step) {
        canvasController.getRedoList().clear();
        canvasController.getUndoList().add(step);
        // merge this step into the previous one
        if ((actionMode & 0x10000) == 65536) {
            int size = canvasController.getUndoList().size();
            if (size > 2) {
                Step lastStep = canvasController.getUndoList().get(size - 1);
                Step lastLastStep = canvasController.getUndoList().get(size - 2);
                lastStep.setNext(lastLastStep);
                canvasController.getUndoList().remove(lastLastStep);
            }
        }
        if (canvasController.getOperationListener() != null) {
            canvasController.getOperationListener().onOperation(canvasController, 0);
        }
    }
}
