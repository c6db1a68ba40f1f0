/*
 * Redraws the ink paths of a PathInfo that fall inside a view rectangle into a bitmap, optionally
 * ruling horizontal guide lines first. redrawPaths stores the bitmap, rect and drawing ratio in
 * fields and draws the lines at the bitmap-to-rect scale. It then copies the visible paths that
 * cross the rect in width-1000 save coordinates, regenerates their points and renders them through
 * SerPathRenderer, offset by the rect's top-left corner.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.ArrayList;
import java.util.List;

public class BaseTextTool {
    public RectF rect;
    public PathInfo pathInfo;
    public float drawingRatio;
    public IInkBitmap bitmap;
    public String logTag = "DrawPathsForRect";
    public boolean linesVisible;
    public float lineDuration;
    public int lineWidth;
    public int lineColor;

    public void redrawPaths(final IInkBitmap bitmap, RectF rect) {
        if (LogUtil.canLogD()) {
            LogUtil.i(logTag, "redrawPaths rect:" + rect);
        }
        this.bitmap = bitmap;
        this.rect = rect;
        if (pathInfo != null) {
            this.drawingRatio = pathInfo.getDrawingRatio();
        }
        if (pathInfo == null
                || pathInfo.getSerPaths().size() == 0
                || bitmap == null) {
            return;
        }

        // Maps rect units to bitmap pixels: a 1000-pixel-wide bitmap for a 500-wide rect gives 2.
        float scale = bitmap.getWidth() / this.rect.width();

        // 绘制底部线条
        if (linesVisible) {
            // A spacing of zero or less would keep the loop below from advancing, so lines are
            // skipped and only an error is logged.
            if (lineDuration <= 0) {
                if (LogUtil.canLogE()) {
                    LogUtil.e(logTag, "Lines is visible, but never set the line duration");
                }
            } else {
                float y = lineWidth * drawingRatio;
                Path path = new Path();
                // 字个高度（包含行间距）
                float fontSpace = this.lineDuration * drawingRatio;
                // 字在view中的偏移
                float offset = y - rect.top % fontSpace;

                // 画线，只在view的内部画
                while (((int) offset) < rect.bottom + fontSpace) {
                    int temp = (int) (offset);
                    path.moveTo(0, temp);
                    path.lineTo(rect.width(), temp);
                    offset += fontSpace;
                }
                IInkPaint paint = DrawManager
                        .getDrawFactory().createPaint();
                paint.setStyle(IInkPaint.Style.STROKE);
                paint.setStrokeWidth(y);
                paint.setColor(lineColor);
                paint.setAntiAlias(true);

                IInkCanvas tempCanvas = DrawManager
                        .getDrawFactory().createCanvas(bitmap);
                tempCanvas.scale(scale, scale);
                tempCanvas.drawPath(path, paint);
            }
        }

        ArrayList<SerPath> paths = new ArrayList<>();

        List<SerPath> serPaths = new ArrayList<>(pathInfo.getSerPaths());
        // 转换为保存坐标（宽度归一化为1000）
        RectF saveRect = new RectF();
        // Worked example: width 500 and left 100 give 200, putting saveRect in the same width-1000
        // space that isCrossSaveRect compares against.
        saveRect.left = this.rect.left * 1000.0F / this.rect.width();
        saveRect.top = this.rect.top * 1000.0F / this.rect.width();
        saveRect.right = this.rect.right * 1000.0F / this.rect.width();
        saveRect.bottom = this.rect.bottom * 1000.0F / this.rect.width();
        for (SerPath path : serPaths) {
            if (!path.isVisible() || !path.isCrossSaveRect(saveRect)) {
                continue;
            }
            try {
                // A path that cannot be cloned is logged and left out of the render.
                paths.add((SerPath) path.clone());
            } catch (CloneNotSupportedException e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e(logTag, "" + e);
                }
            }
        }

        DrawPointsRegenTask.regenerateAllByIndex(paths, pathInfo.getPathInfoIndex());
        // 收集完成
        SerPathRenderer renderer = new SerPathRenderer(paths, bitmap, rect);
        // 偏移
        renderer.setOffset(this.rect.left, this.rect.top);
        renderer.setForceDraw(true);
        renderer.setInvertVisible(true);
        renderer.setDrawingRatio(drawingRatio);
        // Uses the same scale as the guide lines so that ink and lines line up in the bitmap.
        renderer.setScale(scale);
        renderer.drawAll();
        renderer.release();
    }

    public BaseTextTool(PathInfo pathInfo, boolean linesVisible, int lineWidth, float lineDuration, int lineColor) {
        this.pathInfo = pathInfo;
        this.linesVisible = linesVisible;
        this.lineWidth = lineWidth;
        this.lineDuration = lineDuration;
        this.lineColor = lineColor;
    }
}
