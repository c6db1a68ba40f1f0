/*
 * Draws a rotatable straightedge over the canvas, lets one finger slide it or two fingers rotate
 * and move it, and snaps pen samples that reach it onto its top or bottom edge. The ruler centre
 * lives in the scroll X/Y values, with the visible top added for screen Y. setSelectLocal derives
 * the axis-aligned rulerRect and the wider selectRect from that centre, and all hit tests and
 * snapping compare points against them after rotating the points back by -rotation. onSizeChanged
 * must run first because it builds the paints, the length and the tick paths. onTouchEvent resets
 * per-gesture state on ACTION_DOWN and feeds moves to dragRuler, while converTouchPoint runs once
 * per pen sample and keeps pinning samples to the chosen edge until the next down or cancel.
 */
package com.dordabex.paintview.widget;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.core.TouchPoint;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.FlatPen;
import com.dordabex.paintview.painttools.MarkerPen;
import com.dordabex.paintview.painttools.SmoothTaperPen;
import com.dordabex.paintview.painttools.SoftWidePen;
import com.dordabex.paintview.painttools.TaperPen;
import com.dordabex.paintview.painttools.WidePen;
import com.dordabex.paintview.utils.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class XiaoMiRulerView extends ISmartDrawTool {
    public String tag = "RulerView";

    /**
     * Controls whether setRotate and setMoveCentent call invalidate.
     */
    public boolean isSelect = true;
    //尺子高度
    public int rulerHeight = 200;
    //尺子旋转角度 [-180，180]
    public int rotation = -60;

    /**
     * Offset added to the ruler centre's Y so the angle text is vertically centred on it;
     * setTextSize computes it.
     */
    public float textOffset;

    //刻度间隔
    public int scaleInterval = 12;
    //尺子长度
    public int rulerLength = 800;
    //刻度条数
    public int tickCount = 40;
    //文字大小
    public int textSize = 52;
    //选择区域
    public RectF selectRect = new RectF();
    //尺子区域
    public RectF rulerRect = new RectF();

    public IInkPaint borderPaint;
    public IInkPaint textPaint;
    public IInkPaint tickPaint;
    public IInkPaint fillPaint;
    public IInkPaint gradientPaint;
    public IInkPaint backgroundPaint;

    //吸附区域扩大系数
    public int adsorbentSize = 50;
    public IInkPaint highlightPaint;
    public IInkPaint shadowPaint;

    //尺子拖动初始角度
    public double startAngle = 0.0;
    //尺子初始旋转角度
    public float startRotation = 0.0f;

    public Path topTickPath = new Path();
    public Path bottomTickPath = new Path();
    //按下点是否再绘制区域内
    public boolean pressedOnRuler;
    /**
     * Becomes true when a stroke segment first meets selectRect and stays true until ACTION_DOWN
     * or ACTION_CANCEL, so every later sample of that stroke is pinned.
     */
    public boolean adsorbed;
    //开始吸附时的触摸点
    public TouchPoint downPoint = null;
    /**
     * Raw screen position of the gesture's first touch; converTouchPoint pairs it with each sample
     * to build the segment tested against selectRect.
     */
    public float downX;
    public float downY;
    //是否找到中心点
    public int initState;
    public float startCenterX;
    public float startCenterY;
    /**
     * Zero means no anchor yet; dragRuler fills it on its first call after a down or pointer-down
     * and then offsets the centre from it.
     */
    public float anchorX;
    public float anchorY;

    //吸附锁定的每个点的pressure值
    public ArrayList<Float> recentValues = new ArrayList<>();
    /**
     * Zero means no lock, so converTouchPoint uses the incoming pressure; once snapping starts it
     * holds the value used for every later width calculation.
     */
    public float lockedValue;
    /**
     * Edge chosen at the moment of snapping, reused for the rest of the stroke.
     */
    public boolean attachedBottom;
    public boolean twoFinger;
    //有手指抬起后不再处理双指操作
    public boolean pointerLifted;
    /**
     * Current sample (1) and down point (2) in the ruler's unrotated frame, where its edges are
     * the horizontal lines rulerRect.top and rulerRect.bottom; deviationCoordinate reads
     * rotatedX1/rotatedY1.
     */
    public float rotatedX1;
    public float rotatedY1;
    public float rotatedX2;
    public float rotatedY2;

    public XiaoMiRulerView(IDrawEngine engine) {
        super(engine);
        new Path();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Twice the diagonal, so the ruler spans the view at any angle; the cast truncates before
        // doubling, e.g. 1080x1920 gives 2202 and then 4404, and with interval 12 the tick count
        // is ceil(367.0) = 367.
        rulerLength = (int) Math.sqrt(h * h + w * w) * 2;
        tickCount = (int) Math.ceil((float) rulerLength / getScaleInterval());
        // Paints are recreated on every size change; alphas are 255 times a fraction, truncated,
        // e.g. 0.05 gives 12 and 0.4 gives 102.
        borderPaint = DrawManager.getDrawFactory().createPaint();
        borderPaint.setStyle(IInkPaint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);
        borderPaint.setColor(Color.argb((int) (255f * 0.05f), 0x00, 0x00, 0x00));
        borderPaint.setAntiAlias(true);

        tickPaint = DrawManager.getDrawFactory().createPaint();
        tickPaint.setStyle(IInkPaint.Style.STROKE);
        tickPaint.setStrokeWidth(1f);
        tickPaint.setColor(Color.argb((int) (255f * 0.4f), 0x00, 0x00, 0x00));
        tickPaint.setAntiAlias(true);

        textPaint = DrawManager.getDrawFactory().createPaint();
        textPaint.setStyle(IInkPaint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(IInkPaint.Align.CENTER);
        textPaint.setAntiAlias(true);
        setTextSize(textSize);

        fillPaint = DrawManager.getDrawFactory().createPaint();
        fillPaint.setStyle(IInkPaint.Style.FILL);
        fillPaint.setColor(Color.argb((int) (255f * 0.1f), 0xff, 0xff, 0xff));
        fillPaint.setAntiAlias(true);

        int gradientColor = Color.argb((int) (255f * 0.5f), 0xfb, 0xfb, 0xfb);
        int gradientColor2 = Color.argb((int) (255f * 0.5f), 0xf5, 0xf5, 0xf5);

        gradientPaint = DrawManager.getDrawFactory().createPaint();
        gradientPaint.setStyle(IInkPaint.Style.FILL);
        //渐变1
        Shader gradient = new LinearGradient(
                0, 0, 0, rulerHeight, gradientColor, gradientColor2, Shader.TileMode.MIRROR);
        gradientPaint.setAntiAlias(true);
        // The gradient runs over the ruler height in local coordinates, because onDraw fills after
        // translating and rotating the canvas.
        gradientPaint.setShader(gradient);

        shadowPaint = DrawManager.getDrawFactory().createPaint();
        shadowPaint.setStyle(IInkPaint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(gradientColor2);
        shadowPaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));

        highlightPaint = DrawManager.getDrawFactory().createPaint();
        highlightPaint.setStyle(IInkPaint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(0x80ffffff);
        highlightPaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));

        backgroundPaint = DrawManager.getDrawFactory().createPaint();
        backgroundPaint.setStyle(IInkPaint.Style.FILL);
        backgroundPaint.setColor(Color.argb((int) (255f * 0.1f), 0xff, 0xff, 0xff));
        backgroundPaint.setAntiAlias(true);

        // When an earlier centre exists on both axes, the scroll values are rescaled by
        // visibleScale, multiplying one axis and dividing the other to two decimals; e.g. scroll
        // (100, 200), scale 1.5, h <= w gives (150.00, 133.33).
        if (!fitToView) {
            if (getScrollX() != 0 && getScrollY() != 0) {
                if (visibleScale > 1) {
                    if (h <= w) {
                        setScrollX(
                            BigDecimal.valueOf(getScrollX()).multiply(BigDecimal.valueOf(visibleScale))
                                .setScale(2, BigDecimal.ROUND_UP).floatValue());
                        setScrollY(
                            BigDecimal.valueOf(getScrollY())
                                .divide(BigDecimal.valueOf(visibleScale), 2, BigDecimal.ROUND_HALF_UP)
                                .setScale(2, BigDecimal.ROUND_UP).floatValue());
                    } else {
                        setScrollX(
                            BigDecimal.valueOf(getScrollX())
                                .divide(BigDecimal.valueOf(visibleScale), 2, BigDecimal.ROUND_HALF_UP)
                                .setScale(2, BigDecimal.ROUND_UP).floatValue());
                        setScrollY(
                            BigDecimal.valueOf(getScrollY()).multiply(BigDecimal.valueOf(visibleScale))
                                .setScale(2, BigDecimal.ROUND_UP).floatValue());
                    }
                } else {
                    // A zero scale is forced to 1 because BigDecimal.divide by zero throws
                    // ArithmeticException.
                    if (visibleScale == 0) {
                        visibleScale = 1.0f;
                    }
                    if (h >= w) {
                        setScrollX(
                            BigDecimal.valueOf(getScrollX()).multiply(BigDecimal.valueOf(visibleScale))
                                .setScale(2, BigDecimal.ROUND_UP).floatValue());
                        setScrollY(
                            BigDecimal.valueOf(getScrollY())
                                .divide(BigDecimal.valueOf(visibleScale), 2, BigDecimal.ROUND_HALF_UP)
                                .setScale(2, BigDecimal.ROUND_UP).floatValue());
                    } else {
                        setScrollX(
                            BigDecimal.valueOf(getScrollX()).divide(BigDecimal.valueOf(visibleScale), 2,
                                BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_UP).floatValue());
                        setScrollY(
                            BigDecimal.valueOf(getScrollY()).multiply(BigDecimal.valueOf(visibleScale))
                                .setScale(2,
                                    BigDecimal.ROUND_UP).floatValue());
                    }
                }
                // Rectangles must follow the rescaled centre.
                setSelectLocal();
            }
        }
        // Tick paths depend on the new tickCount, so they are rebuilt here.
        init();

        // Places the ruler centre at the middle of the view, which also refreshes both rectangles.
        setMoveCentent(w / 2f, h / 2f);
    }

    @Override
    public void onDraw(IInkCanvas canvas) {
        // Draws a small circle at the centre, then the body in a rotated frame, then the angle
        // label in screen space.
        canvas.save();
        //绘制中心圆点
        RectF ovalRect = new RectF(getScrollX() - 10, getScrollY() + getVisiblbTop() - 10,
                getScrollX() + 10,
                getScrollY() + getVisiblbTop() + 10);
        canvas.drawOval(ovalRect, borderPaint);

        //绘制外框线 以中心点为坐标原点，因为其旋转坐标系
        canvas.translate(
                getScrollX() - (float) rulerLength / 2,
                getScrollY() + getVisiblbTop() - (float) rulerHeight / 2);
        // Pivot is the local centre, which after the translate is the ruler centre on screen.
        canvas.rotate(rotation, rulerLength / 2f, rulerHeight / 2f);
        //画渐变背景
        canvas.drawRect(0, 0, rulerLength, rulerHeight, gradientPaint);
        // Inner band inset 45 px from each long edge over the gradient.
        canvas.drawRect(0, 45, rulerLength, rulerHeight - 45, backgroundPaint);
        //上下直线
        canvas.drawLine(0, 0, rulerLength, 0, borderPaint);
        canvas.drawLine(0, rulerHeight, rulerLength, rulerHeight, borderPaint);
        canvas.drawPath(topTickPath, tickPaint);
        canvas.drawPath(bottomTickPath, tickPaint);

        //恢复旋转画布
        canvas.restore();
        canvas.save();
        // The label shows only while a two-finger gesture holds the ruler; e.g. rotation -60
        // prints "60°".
        if (pressedOnRuler && twoFinger) { //双指旋转尺子时显示角度
            String angle = Math.abs(rotation % 180) + "°";
            canvas.drawText(angle, getScrollX(), getScrollY() + getVisiblbTop() + textOffset, textPaint);
            canvas.translate(getScrollX(), getScrollY() + getVisiblbTop());
        }
        canvas.restore();
    }

    /**
     * Moves and rotates the ruler from finger positions; points holds screen coordinates of two
     * pointers, oldPoints the same pointers rotated into the ruler frame. For a single finger both
     * pairs are equal, atan2(0, 0) is 0, and the angle never changes, so it only translates.
     */
    public final void dragRuler(float[] points, float[] oldPoints, Matrix matrix, boolean twoFinger) {
        this.twoFinger = twoFinger;
        // Manipulation is ignored while the unrotated rectangle pokes past the visible top or
        // bottom or the centre is within half the ruler height of a side; ACTION_UP then pushes it
        // back inside.
        if (rulerRect.top > getVisiblbTop() && rulerRect.bottom < getVisiblbTop() + visibleHeight && getScrollX() >= rulerHeight / 2f && getScrollX() <= visibleWidth - rulerHeight / 2f) {
            // First call of a gesture or after a pointer-down records the finger angle and
            // midpoint as the baseline.
            if (initState == 0) {
                startAngle = Math.atan2(points[2] - points[0], points[3] - points[1]);
                startCenterX = (points[2] + points[0]) / 2;
                startCenterY = (points[3] + points[1]) / 2;
                initState += 1;
            }

            double currentAngle = Math.atan2(points[2] - points[0], points[3] - points[1]);
            // Rotation is relative to the angle at down; e.g. startRotation -60 and fingers turned
            // so start minus current is 30 degrees gives -30. The remainder keeps it within (-180,
            // 180) and the cast truncates.
            rotation = (int) ((startRotation + Math.toDegrees(startAngle - currentAngle)) % 180);

            // X is the finger midpoint along the ruler axis, Y the centreline, so rotating back
            // gives the point on the ruler's axis under the fingers.
            float[] centerPoint = new float[]{(oldPoints[2] + oldPoints[0]) / 2, rulerRect.centerY()};
            matrix.setRotate(rotation, getScrollX(), getScrollY() + getVisiblbTop());
            matrix.mapPoints(centerPoint);
            // On the first move the centre jumps to that axis point and becomes the anchor;
            // anchorY keeps the visible top, which is why it is subtracted when setting scroll Y.
            if (anchorX == 0) {
                //设置中心点
                setScrollX(centerPoint[0]);
                setScrollY(centerPoint[1] - getVisiblbTop());
                anchorX = centerPoint[0];
                anchorY = centerPoint[1];
            } else {
                // Later moves shift the centre by the midpoint's travel since the baseline,
                // starting from the anchor.
                setScrollX((points[2] + points[0]) / 2 - startCenterX + anchorX);
                setScrollY((points[3] + points[1]) / 2 - startCenterY + anchorY - getVisiblbTop());
            }
            // Re-applies the same centre to refresh rectangles and redraw.
            setMoveCentent(getScrollX(), getScrollY());
        }
    }

    /**
     * Adjusts one pen sample: while not snapped it returns the sample unchanged unless the segment
     * from the down point reaches selectRect; once snapped it moves the sample onto the chosen
     * edge, offset by half the stroke width so the ink lies outside the ruler.
     */
    @Override
    public TouchPoint converTouchPoint(TouchPoint touchPoint, float pressure, int pc, int pc2,
        AbstractPen penTool) {
        float p = lockedValue == 0 ? pressure : lockedValue;
        // Keeps at most five recent values; once full, new values go to the front and the last is
        // dropped, which does not change the minimum used below.
        if (recentValues.size() > 4) {
            recentValues.add(0, p);
            recentValues.remove(recentValues.size() - 1);
        } else {
            recentValues.add(p);
        }

        //normalWidth 为沿尺子方向的偏移宽度，bottomWidth 为垂直尺子方向的偏移宽度
        float normalWidth;
        float bottomWidth;
        // When pc and pc2 differ, one width is scaled by their ratio rounded to two decimals; e.g.
        // pc 10, pc2 5, p 8 gives bottomWidth 0.50 * 8 = 4 and normalWidth 8.
        if (pc != pc2) {
            if (pc2 <= pc) {
                bottomWidth = BigDecimal.valueOf(pc2).divide(BigDecimal.valueOf(pc), 2, BigDecimal.ROUND_HALF_UP)
                    .multiply(
                        BigDecimal.valueOf(p)).setScale(2, BigDecimal.ROUND_UP).floatValue();
                normalWidth = p;
            } else {
                normalWidth = BigDecimal.valueOf(pc2)
                    .divide(BigDecimal.valueOf(pc), 2, BigDecimal.ROUND_HALF_UP)
                    .multiply(BigDecimal.valueOf(
                        p)).setScale(2, BigDecimal.ROUND_UP).floatValue();
                // e.g. pc 5, pc2 10, p 8: normalWidth 2.00 * 8 = 16 minus 4 * 0.80 = 12.8, and
                // bottomWidth 8 minus 6 * 0.80 = 3.2.
                if (penTool instanceof FlatPen) {
                    normalWidth -= new BigDecimal("4").multiply(BigDecimal.valueOf(p)
                        .divide(BigDecimal.valueOf(pc2), 2, BigDecimal.ROUND_HALF_UP)).floatValue();
                    bottomWidth =
                        p - new BigDecimal("6").multiply(BigDecimal.valueOf(p).divide(BigDecimal.valueOf(pc2), 2,
                            BigDecimal.ROUND_HALF_UP)).floatValue();
                } else {
                    bottomWidth = p;
                }
            }
        } else if (penTool instanceof MarkerPen) {
            normalWidth = p - new BigDecimal("4").multiply(BigDecimal.valueOf(p)
                .divide(BigDecimal.valueOf(pc), 2, BigDecimal.ROUND_HALF_UP)).floatValue();
            bottomWidth =
                p - new BigDecimal("22").multiply(BigDecimal.valueOf(p).divide(BigDecimal.valueOf(pc2), 2,
                    BigDecimal.ROUND_HALF_UP)).floatValue();
        } else {
            normalWidth = p;
            bottomWidth = p;
        }

        // Sample is converted out of engine units with torRealF; the down point is already in
        // screen units.
        float[] moveAndDown = {torRealF(touchPoint.x), torRealF(touchPoint.y), downX, downY};
        float[] newPoint = new float[4];
        Matrix matrix = new Matrix();
        // Rotating by -rotation about the ruler centre brings both points into the frame where
        // rulerRect and selectRect are axis-aligned.
        matrix.setRotate(-rotation, getScrollX() - scaleHelper.getOldOffsetX(),
            getScrollY() + getVisiblbTop());
        matrix.mapPoints(newPoint, moveAndDown);
        rotatedX1 = newPoint[0];
        rotatedY1 = newPoint[1];
        rotatedX2 = newPoint[2];
        rotatedY2 = newPoint[3];
        // Already snapped: rotatedY1 moves half the perpendicular width beyond the edge, targetX
        // moves half the along-edge width, and its direction flips outside rotation [0, 90).
        if (adsorbed) {
            float targetX;
            float targetY;
            if (attachedBottom) {
                rotatedY1 = rulerRect.bottom + torRealF(bottomWidth) / 2;
                targetX = rotation >= 0 && rotation < 90 ?
                    rotatedX1 + torRealF(normalWidth) / 2 :
                    rotatedX1 - torRealF(normalWidth) / 2;
                targetY = rulerRect.bottom;
            } else {
                rotatedY1 = rulerRect.top - torRealF(bottomWidth) / 2;
                targetX = rotation >= 0 && rotation < 90 ?
                    rotatedX1 - torRealF(normalWidth) / 2 :
                    rotatedX1 + torRealF(normalWidth) / 2;
                targetY = rulerRect.top;
            }
            float[] result = deviationCoordinate(matrix, targetX, targetY, penTool);
            touchPoint.x = toEngineF(result[0]);
            touchPoint.y = toEngineF(result[1]);
            //吸附期间沿用吸附时的压力和倾斜
            touchPoint.pressure = downPoint.pressure;
            touchPoint.tilt = downPoint.tilt;
            if (rulerListener != null) {
                rulerListener.isAdsorbent(true);
            }
        } else {
            // Bounding box of the segment from down point to sample; any overlap with the enlarged
            // selectRect starts snapping.
            float left = rotatedX2 > rotatedX1 ? rotatedX1 : rotatedX2;
            float right = rotatedX2 <= rotatedX1 ? rotatedX1 : rotatedX2;
            float top = rotatedY2 > rotatedY1 ? rotatedY1 : rotatedY2;
            float bottom = rotatedY2 <= rotatedY1 ? rotatedY1 : rotatedY2;
            RectF lineRect = new RectF(left, top, right, bottom);
            if (RectF.intersects(selectRect, lineRect)) {
                adsorbed = true;
                downPoint = new TouchPoint(touchPoint.x, touchPoint.y, touchPoint.pressure, touchPoint.tilt,
                    touchPoint.downTime);
                // SmoothTaperPen locks to the smallest of the last five values; other pens lock
                // the current value.
                lockedValue = penTool instanceof SmoothTaperPen ?
                    Collections.min(recentValues) : p;
                float targetX;
                float targetY;
                // A down point below the centre line snaps to the bottom edge, otherwise the top.
                if (rotatedY2 > selectRect.centerY()) {
                    rotatedY1 = rulerRect.bottom + torRealF(bottomWidth) / 2;
                    targetX = rotation >= 0 && rotation < 90 ?
                        rotatedX1 + torRealF(normalWidth) / 2 :
                        rotatedX1 - torRealF(normalWidth) / 2;
                    targetY = rulerRect.bottom;
                    attachedBottom = true;
                } else {
                    rotatedY1 = rulerRect.top - torRealF(bottomWidth) / 2;
                    targetX = rotation >= 0 && rotation < 90 ?
                        rotatedX1 - torRealF(normalWidth) / 2 :
                        rotatedX1 + torRealF(normalWidth) / 2;
                    targetY = rulerRect.top;
                    attachedBottom = false;
                }

                float[] result = deviationCoordinate(matrix, targetX, targetY, penTool);
                touchPoint.x = toEngineF(result[0]);
                touchPoint.y = toEngineF(result[1]);
                if (rulerListener != null) {
                    rulerListener.isAdsorbent(true);
                }
            }
        }
        return touchPoint;
    }

    /**
     * Rotates (rotatedX1, rotatedY1) and the edge point back to screen by +rotation, overwriting
     * the passed matrix. The four listed pens get this four-value array, sample first. Other pens
     * get a two-value array: the sample rotated about the edge point by the ruler angle folded
     * into (-90, 90) and negated, e.g. 120 gives 60, -120 gives 60, 30 gives -30. Callers read
     * only the first two values.
     */
    public float[] deviationCoordinate(Matrix matrix, float x, float y, AbstractPen penTool) {
        float dx = x;
        float dy = y;
        float[] newPoint = {rotatedX1, rotatedY1, dx, dy};
        float[] moveAndDown = new float[4];
        matrix.setRotate(rotation, getScrollX() - scaleHelper.getOldOffsetX(),
            getScrollY() + getVisiblbTop());
        matrix.mapPoints(moveAndDown, newPoint);

        //这些笔不进行视觉偏差运算
        if (penTool instanceof SmoothTaperPen ||
            penTool instanceof SoftWidePen ||
            penTool instanceof TaperPen ||
            penTool instanceof WidePen) {
            return moveAndDown;
        }
        float[] pro = new float[2];
        float[] proMoveAndDown = new float[]{moveAndDown[0], moveAndDown[1]};
        if (rotation >= 90) {
            matrix.setRotate(180 - rotation, moveAndDown[2], moveAndDown[3]);
            matrix.mapPoints(pro, proMoveAndDown);
        } else if (rotation <= -90) {
            matrix.setRotate(rotation + 180, moveAndDown[2], moveAndDown[3]);
            matrix.mapPoints(pro, proMoveAndDown);
        } else {
            matrix.setRotate(-rotation, moveAndDown[2], moveAndDown[3]);
            matrix.mapPoints(pro, proMoveAndDown);
        }

        if (rulerListener != null) {
            rulerListener.isAdsorbent(true);
        }
        return pro;
    }

    /**
     * Rotates the event point back about the ruler centre and tests it against the unrotated
     * rectangle.
     */
    @Override
    public boolean isDownInRuler(MotionEvent event) {
        float[] points = {event.getX(), event.getY()};
        float[] newPoints = new float[2];
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, getScrollX(), getScrollY() + getVisiblbTop());
        matrix.mapPoints(newPoints, points);
        return rulerRect.contains(newPoints[0], newPoints[1]);
    }

    /**
     * Returns true only while the gesture manipulates the ruler, so other events stay with
     * drawing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every new gesture clears snapping, anchors and recent values, and snapshots rotation so
        // dragRuler rotates relative to it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adsorbed = false;
            initState = 0;
            startAngle = 0.0;
            startRotation = rotation;
            anchorX = 0;
            anchorY = 0;
            pressedOnRuler = false;
            downX = event.getX();
            downY = event.getY();
            pointerLifted = false;
            downPoint = null;
            lockedValue = 0;
            recentValues.clear();

            float[] point = new float[]{event.getX(), event.getY()};
            float[] inverse = new float[2];

            Matrix matrix = new Matrix();
            matrix.setRotate(-rotation, getScrollX(), getScrollY() + getVisiblbTop());
            matrix.mapPoints(inverse, point);

            if (rulerRect.contains(inverse[0], inverse[1])) {
                pressedOnRuler = true;
                return true;
            }
        }

        // A second finger clears the baseline so dragRuler re-captures angle and midpoint for the
        // pair.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            anchorX = 0;
            anchorY = 0;
            initState = 0;
        }
        // Once any finger lifts, the ruler is released and the two-finger branch is blocked until
        // the next down.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            pressedOnRuler = false;
            pointerLifted = true;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            adsorbed = false;
            initState = 0;
            startAngle = 0.0;
            startRotation = rotation;
            downPoint = null;
            lockedValue = 0;
            anchorX = 0;
            anchorY = 0;

            pressedOnRuler = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pressedOnRuler = false;
            //超出上下边界回弹
            invalidate();
            // Pushes the centre so the unrotated rectangle sits 1 px inside; e.g. visible top 0,
            // rect top -30, scroll Y 70 gives 101.
            if (rulerRect.top <= getVisiblbTop()) {
                setMoveCentent(getScrollX(),
                    getVisiblbTop() - rulerRect.top + 1 + getScrollY());
            } else if (rulerRect.bottom >= getVisiblbTop() + visibleHeight) {
                setMoveCentent(getScrollX(),
                    getScrollY() - (rulerRect.bottom - (getVisiblbTop() + visibleHeight) + 1));
            }
            //超出左右边界回弹
            if (getScrollX() < 0 + rulerHeight / 2f) {
                setMoveCentent(1 + rulerHeight / 2f, getScrollY());
            } else if (getScrollX() > visibleWidth - rulerHeight / 2f) {
                setMoveCentent(visibleWidth - rulerHeight / 2f - 1, getScrollY());
            }
        }
        //单指拖动尺子
        if (event.getPointerCount() == 1 && pressedOnRuler) {
            float[] points = {event.getX(), event.getY(), event.getX(), event.getY()};
            float[] oldPoints = new float[4];
            Matrix inverse = new Matrix();
            inverse.setRotate(-rotation, getScrollX(), getScrollY() + getVisiblbTop());
            inverse.mapPoints(oldPoints, points);
            dragRuler(points, oldPoints, inverse, false);
            return true;
        } else if (event.getPointerCount() == 2 && !pointerLifted) {
            float[] points = {event.getX(), event.getY(), event.getX(1), event.getY(1)};
            float[] oldPoints = new float[4];
            Matrix inverse = new Matrix();
            inverse.setRotate(-rotation, getScrollX(), getScrollY() + getVisiblbTop());
            inverse.mapPoints(oldPoints, points);
            if (pressedOnRuler) {
                dragRuler(points, oldPoints, inverse, true);
                return true;
            } else {
                //两个手指都放在 ruler矩形上时，认为双指旋转 并捕获事件
                if (!pressedOnRuler) {
                    if (rulerRect.contains(oldPoints[0], oldPoints[1])) {
                        if (rulerRect.contains(oldPoints[2], oldPoints[3])) {
                            pressedOnRuler = true;
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public int getScaleInterval() {
        return scaleInterval;
    }

    /**
     * 设置吸附区域大小
     */
    @Override
    public void setAdsorbentSize(int size) {
        if (size != 0) {
            this.adsorbentSize = size;
            setSelectLocal();
        }
    }

    /**
     * Builds ticks every scaleInterval px from x 0, tickCount + 1 in all; every tenth is 28 px
     * long, every fifth 16, others 8, with the bottom set mirrored from the lower edge.
     */
    public void init() {
        topTickPath.reset();
        bottomTickPath.reset();
        int px = 0;
        for (int i = 0; i <= tickCount; i++) {
            topTickPath.moveTo(px, 2);
            bottomTickPath.moveTo(px, rulerHeight - 2);
            if (i % 10 == 0) {
                //突出所有长刻度
                topTickPath.lineTo(px, 30);
                bottomTickPath.lineTo(px, rulerHeight - 30);
            } else if (i % 5 == 0) {
                //短刻度
                topTickPath.lineTo(px, 18);
                bottomTickPath.lineTo(px, rulerHeight - 18);
            } else {
                //极短刻度
                topTickPath.lineTo(px, 10);
                bottomTickPath.lineTo(px, rulerHeight - 10);
            }
            px += getScaleInterval();
        }
    }

    /**
     * 设置刻度间隔
     */
    public void setScaleInterval(int raw) {
        if (raw != 0) {
            this.scaleInterval = raw;
            tickCount = (int) Math.ceil((float) rulerLength / getScaleInterval());
            init();
        } else {
            if (LogUtil.canLogI()) {
                LogUtil.i(tag, "scaleInterval must not equel 0");
            }
        }
    }

    /**
     * Zero is ignored; ticks are rebuilt because the bottom ones hang from this height.
     */
    public void setRulerHeight(int rulerHeight) {
        if (rulerHeight != 0) {
            this.rulerHeight = rulerHeight;
            init();
            setSelectLocal();
        }
    }

    /**
     * 设置尺子旋转角度
     */
    public void setRotate(int rotation) {
        this.rotation = rotation;
        startRotation = rotation;
        if (isSelect) {
            invalidate();
        }
    }

    public void setIsSelect(boolean select) {
        this.isSelect = select;
    }


    /**
     * 移动Visible中心点
     */
    public void setMoveCentent(float x, float y) {
        setScrollX(x);
        setScrollY(y);
        setSelectLocal();
        if (isSelect) {
            invalidate();
        }
    }

    @Override
    public void setVisibleTop(float visibleTop) {
        super.setVisibleTop(visibleTop);
        setSelectLocal();
    }

    public void setContentScale(float scale, float x, float y) {
    }

    /**
     * 根据尺子中心点更新吸附区域和尺子区域
     */
    public void setSelectLocal() {
        selectRect.set(getScrollX() - (float) rulerLength / 2 - adsorbentSize,
                getScrollY() + getVisiblbTop() - (float) rulerHeight / 2 - adsorbentSize,
                getScrollX() + (float) rulerLength / 2 + adsorbentSize,
                getScrollY() + getVisiblbTop() + (float) rulerHeight / 2 + adsorbentSize);
        rulerRect.set(getScrollX() - (float) rulerLength / 2,
                getScrollY() + getVisiblbTop() - (float) rulerHeight / 2,
                getScrollX() + (float) rulerLength / 2,
                getScrollY() + getVisiblbTop() + (float) rulerHeight / 2);
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        if (textSize != 0) {
            this.textSize = textSize;
            textPaint.setTextSize(textSize);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            textOffset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        }
    }

    /**
     * Told isAdsorbent(true) whenever a sample is snapped; may be null.
     */
    public IRulerLinstener rulerListener;

    @Override
    public void setIRulerListener(IRulerLinstener listener) {
        this.rulerListener = listener;
    }
}
