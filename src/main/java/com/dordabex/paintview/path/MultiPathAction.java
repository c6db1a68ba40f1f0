/*
 * Extends the single-path selection to several paths that are moved, scaled, rotated, copied or
 * deleted together. A RecordedPath outline (transform) in saved units is kept in step with the
 * paths on every commit and supplies the pivot and outline used for drawing. rect is the union of
 * the paths' bounds and sizes the bitmap, while boundsRect comes from the outline and serves as
 * the form rectangle and pivot. With uniform scaling, clampScale limits the factor so that each
 * pen size stays within the limits given per pen type.
 */
package com.dordabex.paintview.path;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.stack.DeleteStep;
import com.dordabex.paintview.stack.MoveStep;
import com.dordabex.paintview.stack.PathRotateAllCommand;
import com.dordabex.paintview.stack.PathScaleCommand;
import com.dordabex.paintview.stack.TransformStep;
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
import java.util.Map;

public class MultiPathAction extends PathAction {
    public List<SerPath> serPaths;
    public RecordedPath transform;
    public RectF boundsRect;
    public boolean uniformScale = false;
    /**
     * Per pen type: element 0 is the largest and element 1 the smallest scaled pen size allowed by
     * clampScale.
     */
    public Map<Integer, Float[]> penLimits;

    public MultiPathAction(RecordedPath transform, List<SerPath> serPaths,
            DrawController canvasController, boolean uniformScale,
            Map<Integer, Float[]> penLimits) {
        // The first path stands in as serPath for base members, so the list must not be empty. The
        // list is copied, so later changes to the caller's list do not reach this action.
        super(serPaths.get(0), canvasController);
        this.serPaths = new ArrayList<>(serPaths);
        objectType = 32;
        this.transform = transform;
        this.uniformScale = uniformScale;
        this.penLimits = penLimits;
    }

    @Override
    public void commitTranslate(final float saveScale) {
        if (offset.x != 0 || offset.y != 0) {
            float offX = offset.x * saveScale;
            float offY = offset.y * saveScale;
            // The outline is moved by the same saved-unit offset so it keeps framing the moved
            // paths.
            transform.offset(offX, offY);
            PointF scaledOffset = new PointF(offX, offY);
            PathTransformer.translatePaths(scaledOffset.x, scaledOffset.y, pathInfo, serPaths);
            pushAction(new MoveStep(pathInfo, serPaths, scaledOffset));
        }
    }

    @Override
    public void commitScaleRotate(float saveRatio) {
        if (scaleFactor.x != 1.0f || scaleFactor.y != 1.0f || rotateAngle != 0) {
            // The pivot is the centre of the outline's bounds, not of rect.
            PointF scaledPivot = new PointF(boundsRect.centerX() * saveRatio, boundsRect.centerY() * saveRatio);
            transform.rotate(rotateAngle, scaledPivot.x, scaledPivot.y);
            PathTransformer.rotatePaths(scaledPivot.x, scaledPivot.y, rotateAngle, pathInfo, serPaths);
            PointF scaledFactor = new PointF(scaleFactor.x, scaleFactor.y);
            // The outline, the paths and the undo step all use the clamped single value.
            if (uniformScale) {
                final float scale = clampScale(scaledFactor, serPaths);
                scaledFactor.set(scale, scale);
            }
            transform.scale(scaledPivot.x, scaledPivot.y, scaledFactor.x, scaledFactor.y);
            PathTransformer.scalePaths(scaledPivot.x, scaledPivot.y, scaledFactor.x, scaledFactor.y,
                    pathInfo, serPaths);
            // This step always carries a zero offset.
            PointF scaledOffset = new PointF(0, 0);
            pushAction(new TransformStep(pathInfo, serPaths, scaledPivot, rotateAngle,
                    scaledFactor, scaledOffset));
        }
    }

    @Override
    public void addToIndex() {
        List<SerPath> canAddToIndex = new ArrayList<>();
        for (SerPath path : serPaths) {
            if (path.mStatus != 4) {
                path.mStatus = 1; // can add to index
                canAddToIndex.add(path);
            }
        }
        pathInfo.getPathInfoIndex().addSerPaths(canAddToIndex);
    }

    @Override
    public void commitRotate(final float saveRatio) {
        if (rotateAngle != 0) {
            PointF scaledPivot = new PointF(boundsRect.centerX() * saveRatio, boundsRect.centerY() * saveRatio);
            transform.rotate(rotateAngle, scaledPivot.x, scaledPivot.y);
            PathTransformer.rotatePaths(scaledPivot.x, scaledPivot.y, rotateAngle, pathInfo, serPaths);
            // Rotation is baked into the points, which is why getRotate reports 0 for a group.
            pushAction(new PathRotateAllCommand(pathInfo, serPaths, scaledPivot, rotateAngle));
        }
    }

    @Override
    public byte[] copy() {
        DrawingState ds = new DrawingState();
        ds.penWidth = pathInfo.getDrawingRatio();
        ds.version = objectType;
        ds.pointData = new RecordedPath();
        ds.pointData.copyFrom(transform);
        ds.pointData.scale(0, 0, ds.penWidth, ds.penWidth);
        RectF tempBounds = new RectF();
        ds.pointData.computeBounds(tempBounds, false);
        ds.bounds.set(tempBounds);
        for (SerPath path : serPaths) {
            try {
                ds.paths.add((SerPath) path.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        byte[] bytes = null;
        try {
            bytes = DrawingState.serialize(ds);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bytes == null) {
            bytes = new byte[0];
        }
        return bytes;
    }

    @Override
    public void rasterize() {
        DrawPointsRegenTask.regenerateAllByIndex(serPaths, pathInfo.getPathInfoIndex());
        SerPathRenderer renderer = new SerPathRenderer(serPaths, bitmap, rect);
        renderer.setInvertVisible(true);
        renderer.setOffset(rect.left, rect.top);
        renderer.setDrawingRatio(pathInfo.getDrawingRatio());
        renderer.drawAll();
    }

    @Override
    public void commitScale(final float saveRatio) {
        if (scaleFactor.x != 1.0f || scaleFactor.y != 1.0f) {
            PointF scaledPivot = new PointF(boundsRect.centerX() * saveRatio, boundsRect.centerY() * saveRatio);
            PointF scaledFactor = new PointF(scaleFactor.x, scaleFactor.y);
            if (uniformScale) {
                final float scale = clampScale(scaledFactor, serPaths);
                scaledFactor.set(scale, scale);
            }
            transform.scale(scaledPivot.x, scaledPivot.y, scaledFactor.x, scaledFactor.y);
            PathTransformer.scalePaths(scaledPivot.x, scaledPivot.y, scaledFactor.x, scaledFactor.y,
                    pathInfo, serPaths);
            pushAction(new PathScaleCommand(pathInfo, serPaths, scaledPivot, scaledFactor));
        }
    }

    @Override
    public void delete() {
        for (SerPath serPath : serPaths) {
            serPath.mStatus = 4;
        }
        pathInfo.getPathInfoIndex().removeSerPaths(serPaths);
        rect.setEmpty();
        pushAction(new DeleteStep(pathInfo, serPaths));
    }

    @Override
    public void refreshBounds() {
        super.refreshBounds();
        updateBounds();
    }

    @Override
    public void reset() {
        updateBounds();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        int w = (int) rect.width();
        int h = (int) rect.height();
        bitmap = DrawManager.getDrawFactory().createBitmap(w, h);
    }

    /**
     * The first path sets rect and the rest are united into it, so an empty list leaves rect at
     * zero size. All three results (rect, boundsRect and path) are scaled from saved into view
     * units by the drawing ratio.
     */
    public final void updateBounds() {
        rect = new RectF();
        int i = 0;
        for (SerPath serPath : serPaths) {
            if (i != 0) {
                RectF insideRect = serPath.getCheckRectF(serPath.getSavePointsRect(), false);
                rect.union(insideRect);
            } else {
                rect.set(serPath.getCheckRectF(serPath.getSavePointsRect(), false));
                i = 1;
            }
        }
        float ratio = pathInfo.getDrawingRatio();
        rect.left *= ratio;
        rect.top *= ratio;
        rect.right *= ratio;
        rect.bottom *= ratio;

        boundsRect = new RectF();
        transform.computeBounds(boundsRect, false);
        boundsRect.left *= ratio;
        boundsRect.top *= ratio;
        boundsRect.right *= ratio;
        boundsRect.bottom *= ratio;
        path = new Path(transform.getPath());
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio, 0.0f, 0.0f);
        path.transform(matrix);
    }

    @Override
    public RectF getFormRectF() {
        return boundsRect;
    }

    @Override
    public int getObjectId() {
        return -1;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public RectF getRectWithoutRotate() {
        return boundsRect;
    }

    @Override
    public float getRotate() {
        return 0;
    }

    @Override
    public List<SerPath> getSerPaths() {
        return serPaths;
    }

    /**
     * Returns one factor. When shrinking it starts from the smaller axis and is raised so no pen
     * drops below its minimum. When enlarging it starts from the larger axis and is lowered so no
     * pen exceeds its maximum. Example: scale (0.5, 0.8), pen size 4, minimum 3 gives 4*0.5 = 2 <
     * 3, so the result is 0.75. Scale (2, 1.5), pen size 4, maximum 6 gives 1.5. Pen types without
     * limits are ignored.
     */
    public final float clampScale(PointF scale, List<SerPath> serPaths) {
        float f = 0f;
        float result = 0f;
        if ((f = Math.min(scale.x, scale.y)) < 1.0f) {
            result = f;
            for (SerPath serPath : serPaths) {
                if (penLimits == null || !penLimits.containsKey(serPath.getPenType())
                        || penLimits.get(serPath.getPenType()) == null) {
                    continue;
                }
                float limit = penLimits.get(serPath.getPenType())[1];
                if (serPath.getPenSize() * f < limit) {
                    float maxScaling = limit / serPath.getPenSize();
                    if (result < maxScaling) {
                        result = maxScaling;
                    }
                }
            }
        } else if ((f = Math.max(scale.x, scale.y)) > 1.0f) {
            result = f;
            for (SerPath serPath : serPaths) {
                if (penLimits == null || !penLimits.containsKey(serPath.getPenType())
                        || penLimits.get(serPath.getPenType()) == null) {
                    continue;
                }
                float limit = penLimits.get(serPath.getPenType())[0];
                if (serPath.getPenSize() * f > limit) {
                    float maxScaling = limit / serPath.getPenSize();
                    if (result > maxScaling) {
                        result = maxScaling;
                    }
                }
            }
        } else {
            // Reached only when both axes equal 1, so the result is 1.
            result = f;
        }
        return result;
    }

}
