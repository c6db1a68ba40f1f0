/*
 * Rotates, scales and translates SerPath strokes in place, changing their save points, draw points
 * and CapsuleStroke eraser strokes together, then refreshes each stroke's isOutScreen flag against
 * one rectangle. The single-path methods wrap the path in a list and delegate to the list
 * versions. Save points and eraser strokes use the anchor or offset as given, while draw points
 * use it multiplied by the PathInfo drawing ratio. The saving-ratio helpers multiply or divide
 * save-point coordinates by the PathInfo saving ratio and set mStatus to 2.
 */
package com.dordabex.paintview.widget;

import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class PathTransformer {

    public static void rotatePath(float ax, float ay, double rotateAngle, PathInfo ctx, SerPath path){
        List<SerPath> paths = new ArrayList<>();
        paths.add(path);
        rotatePaths(ax, ay, rotateAngle, ctx, paths);
    }

    /**
     * The angle is negated first, then each save point is rotated about (ax, ay) with x' =
     * cos·(x−ax) + sin·(y−ay) + ax and y' = cos·(y−ay) − sin·(x−ax) + ay. Example: 90 becomes −90,
     * so cos is 0 and sin is −1, and (ax+1, ay) maps to (ax, ay+1).
     */
    public static void rotatePaths(float ax, float ay, double rotateAngle, PathInfo ctx, List<SerPath> paths){
        //绘制点使用绘制比例下的旋转中心
        float drawingAx = ax * ctx.getDrawingRatio();
        float drawingAy = ay * ctx.getDrawingRatio();
        // One visibility rectangle serves every path in the call: origin 0,0, width 1000, height
        // 200 times getContainerSize().
        RectF scrRect = new RectF(0, 0, 1000, 200 * ctx.getPathInfoIndex().getContainerSize());
        float x, y, resX, resY;
        rotateAngle = -rotateAngle;
        float radian;
        for (SerPath p : paths){
            // Strokes whose pen shape is not 1 keep their points and only add the negated angle to
            // PenProp; this runs even for a zero angle, and their visibility flag is not
            // refreshed.
            if (p.getPenShape() != 1){
                PenProp penProp = p.getPenProp();
                penProp.setRotateAngle(penProp.getRotateAngle() + (float) rotateAngle);
                continue;
            }

            if (0 == rotateAngle){
                continue;
            }
            for(SerPoint cp : p.mSavePoints){
                x = cp.x;
                y = cp.y;
                radian = (float) Math.toRadians(rotateAngle);
                resX = (float) (Math.cos(radian) * (x - ax) + Math.sin(radian) * (y - ay) + ax);
                resY = (float) (Math.cos(radian) * (y - ay) + Math.sin(radian) * (ax - x) + ay);
                cp.x = resX;
                cp.y = resY;
            }
            for(SerPoint cp : p.getDrawPoints()){
                x = cp.x;
                y = cp.y;
                radian = (float) Math.toRadians(rotateAngle);
                resX = (float) (drawingAx + Math.cos(radian) * (x - drawingAx) + Math.sin(radian) * (y - drawingAy));
                resY = (float) (drawingAy + Math.cos(radian) * (y - drawingAy) + Math.sin(radian) * (drawingAx - x));
                cp.x = resX;
                cp.y = resY;
            }
            // Eraser strokes get the unscaled anchor, the same space as the save points.
            for (CapsuleStroke eraserPath : p.mEraserPaths) {
                eraserPath.rotate(ax, ay, rotateAngle);
            }
            //检查旋转后是否在可见区域内
            updateOutScreenFlag(scrRect, p);
        }
    }

    public static void scalePath(float ax, float ay, float scaleX, float scaleY, PathInfo ctx, SerPath path){
        List<SerPath> paths = new ArrayList<>();
        paths.add(path);
        scalePaths(ax, ay, scaleX, scaleY, ctx, paths);
    }

    /**
     * Each save point moves to scale·(p − anchor) + anchor, e.g. ax 10, scaleX 2, x 15 gives 20.
     * Draw points are not moved; the ratio is reset to 0 and all touched paths are regenerated in
     * one batch, and visibility flags are refreshed only after that.
     */
    public static void scalePaths(float ax, float ay, float scaleX, float scaleY, PathInfo ctx, List<SerPath> paths){
        RectF scrRect = new RectF(0, 0, 1000, 200 * ctx.getPathInfoIndex().getContainerSize());
        float x, y;
        List<SerPath> hostPathList = new ArrayList<>();
        for (SerPath p : paths){
            // Only both factors being zero skips a path; a single zero factor still collapses that
            // axis.
            if (0 == scaleX && 0 == scaleY){
                continue;
            }
            for(SerPoint sV : p.mSavePoints){
                x = sV.x;
                y = sV.y;
                float resultX = (scaleX * (x - ax) + ax);
                float resultY = (scaleY * (y - ay) + ay);
                sV.x = resultX;
                sV.y = resultY;
            }
            p.setDrawingPointsRatio(0);
            hostPathList.add(p);
            // Pen size follows scaleX alone: scaling by 2 and 3 turns a pen of 4 into 8.
            p.setPenSize(p.getPenSize() * scaleX);
            for (CapsuleStroke eraserPath : p.mEraserPaths) {
                eraserPath.resize(ax, ay, scaleX, scaleY);
            }
        }
        DrawPointsRegenTask.regenerateAllByIndex(hostPathList, ctx.getPathInfoIndex());
        for (SerPath p : hostPathList){
            //检查缩放后是否在可见区域内
            updateOutScreenFlag(scrRect, p);
        }
    }

    public static void translatePath(float dx, float dy, PathInfo ctx, SerPath path){
        List<SerPath> paths = new ArrayList<>();
        paths.add(path);
        translatePaths(dx, dy, ctx, paths);
    }

    /**
     * With drawing ratio 0.5 and dx 10, save points and eraser strokes move by 10 and draw points
     * by 5.
     */
    public static void translatePaths(float dx, float dy, PathInfo ctx, List<SerPath> paths){
        SerPath p;
        float x, y;
        float drawingDx = dx * ctx.getDrawingRatio();
        float drawingDy = dy * ctx.getDrawingRatio();
        RectF scrRect = new RectF(0, 0, 1000, 200 * ctx.getPathInfoIndex().getContainerSize());
        for (int i = 0; i < paths.size(); i++){
            p = paths.get(i);
            // A zero offset leaves the path untouched, visibility flag included.
            if (0 == dx && 0 == dy){
                continue;
            }
            for (SerPoint sV : p.mSavePoints){
                x = sV.x + dx;
                y = sV.y + dy;
                sV.x = x;
                sV.y = y;
            }

            for(SerPoint sV : p.getDrawPoints()){
                x = sV.x + drawingDx;
                y = sV.y + drawingDy;
                sV.x = x;
                sV.y = y;
            }
            for (CapsuleStroke eraserPath : p.mEraserPaths) {
                eraserPath.translate(dx, dy);
            }
            //检查位移后是否在可见区域内
            updateOutScreenFlag(scrRect, p);
        }
    }

    /**
     * A path for which isCrossSaveRect returns true for the rectangle is marked as on screen.
     */
    public static void updateOutScreenFlag(RectF scrRect, SerPath p) {
        p.isOutScreen = !p.isCrossSaveRect(scrRect);
    }

    /**
     * Returns before doing anything when both factors are zero. Otherwise only save points are
     * scaled; the draw list is emptied and the draw buffer dropped, and nothing here rebuilds
     * them.
     */
    public static void scaleSavePoints(SerPath path, float ax, float ay, float scaleX, float scaleY, PathInfo ctx) {
        RectF scrRect = new RectF(0, 0, 1000, 200 * ctx.getPathInfoIndex().getContainerSize());
        if (0 == scaleX && 0 == scaleY){
            return;
        }

        float x, y, resX, resY;
        for(SerPoint sV : path.mSavePoints){
            x = sV.x;
            y = sV.y;
            resX = (scaleX * (x - ax) + ax);
            resY = (scaleY * (y - ay) + ay);
            sV.x = resX;
            sV.y = resY;
        }
        //原点清空，重绘的值无效
        path.getDrawPoints().clear();
        path.setDrawBuffer(null);
        //检查缩放后是否在可见区域内
        updateOutScreenFlag(scrRect, path);
    }

    /**
     * 应用增量系数
     */
    public static void applySavingRatio(SerPath path, PathInfo ctx) {
        float savingRatio = ctx.getSavingRatio();
        // A ratio of exactly 1 changes nothing but mStatus. With ratio 2, (3, 4) becomes (6, 8)
        // and pen size 5 becomes 10.
        if (savingRatio != 1){
            for (SerPoint sV : path.mSavePoints){
                sV.x *= savingRatio;
                sV.y *= savingRatio;
            }
            path.setPenSize(path.getPenSize() * savingRatio);
        }
        path.mStatus = 2;
    }

    /**
     * 应用增量系数，笔宽不变
     */
    public static void applySavingRatioKeepPen(SerPath path, PathInfo ctx) {
        float savingRatio = ctx.getSavingRatio();
        if (savingRatio != 1){
            for (SerPoint sV : path.mSavePoints){
                sV.x *= savingRatio;
                sV.y *= savingRatio;
            }
        }
        path.mStatus = 2;
    }

    /**
     * 还原增量系数
     */
    public static void revertSavingRatio(SerPath path, PathInfo ctx) {
        float savingRatio = ctx.getSavingRatio();
        // Dividing by the same ratio takes (6, 8) back to (3, 4); pen size is not touched.
        if (savingRatio != 1){
            for (SerPoint sV : path.mSavePoints){
                sV.x /= savingRatio;
                sV.y /= savingRatio;
            }
        }
        path.mStatus = 2;
    }
}
