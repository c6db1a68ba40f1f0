/*
 * Holds one stroke or shape: its pen properties, status, the save points that get stored, the draw
 * points built from them at a display ratio, eraser strokes and an optional image file. While a
 * current save point is set, draw points added through addDrawPoint are grouped under it in
 * saveToDrawMap. The hit tests use that grouping to go from a coarse save-point match to precise
 * draw points. Shape 1 is handled point by point, and every other shape uses save points 0 and 1
 * as opposite corners of a box rotated by the pen angle. serialize and deserialize carry save
 * points only, so draw points must be rebuilt after loading.
 */
package com.dordabex.paintview.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Spanned;

import androidx.annotation.NonNull;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.paintview.painttools.FlatPen;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.painttools.SoftWidePen;
import com.dordabex.paintview.serializer.SerializerFactory;
import com.dordabex.paintview.utils.FloatFormatter;
import com.dordabex.paintview.utils.GloabalConfig;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.widget.CapsuleStroke;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.text.texttool.AsaTextTool;

import shared.util.text.builder.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 路径绘图
 */

public class SerPath  implements Cloneable {

    public static boolean DEBUG;

    public final Object lock = new Object();

    public int id = -1;
    public int subId = -1;

    public int durTime = 0;

    //绘画手写板状态记录
    public int mStatus = 1;

    //出界状态
    public boolean isOutScreen = false;
    //笔属性
    public PenProp penProp = new PenProp();

    //记录绘画点
    public ArrayList<SerPoint> drawPoints = new ArrayList<>();
    //记录保存点
    public ArrayList<SerPoint> mSavePoints = new ArrayList<>();
    //记录橡皮擦点
    public ArrayList<CapsuleStroke> mEraserPaths = new ArrayList<>();

    //绘制缓存
    public IInkPenDrawBuffer drawBuffer = null;
    //绘制点的缩放比例，为1.0即原比例
    public float curDrawingRatio = 0.0f;

    public static final String  BITMAP_DEFAULT_ID = "00000000000000000000000000000000";
    /**
     * Fallback image file path that getBitmap decodes when the file named by bitmap gives no
     * dimensions; if this one fails too, getBitmap returns null.
     */
    public static String defaultBitmap;

    //bitmap 文件路径
    public String bitmap = null;

    public String audio = null;
    public int audioDur = 0;

    public Spanned spanned = null;


    public SerPath() {
    }

    /**
     * Adopts both lists by reference without copying, so later changes by the caller show here;
     * saveToDrawMap starts empty, so for shape 1 needReGenDrawingPoint reports true until draw
     * points are grouped again.
     */
    public SerPath(ArrayList<SerPoint> drawPoints, ArrayList<SerPoint> mSavePoints) {
        this.drawPoints = drawPoints;
        this.mSavePoints = mSavePoints;
    }

    //记录保存点对应的绘图点 作为查找的缓存使用
    public HashMap<SerPoint, List<SerPoint>> saveToDrawMap = new HashMap<SerPoint, List<SerPoint>>();

    /**
     * Copies the list by writing it through Java object serialization into memory and reading it
     * back, so every element and everything it references must be Serializable or writeObject
     * throws NotSerializableException; the result shares no objects with the input.
     */
    @SuppressWarnings("all")
    public static <T> List<T> deepCopy(List<T> list) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new ObjectOutputStream(baos).writeObject(list);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return (List<T>) new ObjectInputStream(bais).readObject();
    }

    //当前保存点，新加入的绘图点归入其下
    public SerPoint curSavePoint = null;

    public PointF downPoint = null;

    /**
     * Recycles the image still reachable through the weak reference, if it has not been collected,
     * and drops the reference; it shares the instance lock with getBitmap, so the two never run at
     * once on the same path.
     */
    public synchronized void releaseWeakBitmap() {
        if(bitmapRef != null) {
            IInkBitmap lastBitmap = bitmapRef.get();
            if(lastBitmap != null) {
                lastBitmap.recycle();
            }
            bitmapRef.clear();
            bitmapRef = null;
        }
    }

    public Path edgePath = null;

    /**
     * For shape 1, regeneration is needed when the requested ratio differs from the one the draw
     * points were built at, or when there are no draw points or no grouping, as right after
     * deserialize. Other shapes keep no draw points, so the ratio is recorded into curDrawingRatio
     * as a side effect and false is returned.
     */
    public Boolean needReGenDrawingPoint(float ratio) {
        if(getPenShape() == 1) {
            return !(curDrawingRatio == ratio) || (drawPoints.size() == 0) || (saveToDrawMap.isEmpty());
        }else {
            curDrawingRatio = ratio;
            return false;
        }
    }

    /**
     * Only shape 1 with internal pen type 3 keeps a cached draw buffer; it must be rebuilt when
     * the ratio changed or no buffer is set, and every other combination returns false.
     */
    public Boolean needReGenDrawingBuffer(float ratio) {
        if(getPenShape() == 1) {
            switch (penProp.getInternalPenType()) {
                case 3:
                    return !(curDrawingRatio == ratio) || (getDrawBuffer() == null);
                default:
                    return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Takes ownership of the new buffer and recycles the previous one unless it is already
     * recycled, so callers must not keep using an old buffer after replacing it; passing null just
     * releases the current one.
     */
    public void setDrawBuffer(IInkPenDrawBuffer drawingBuffer) {
        if(this.drawBuffer != null && !this.drawBuffer.isRecycle()) {
            this.drawBuffer.recycle();
        }
        this.drawBuffer = drawingBuffer;
    }

    public IInkPenDrawBuffer getDrawBuffer() {
        return drawBuffer;
    }

    public ArrayList<SerPoint> getDrawPoints() {
        return drawPoints;
    }

    /**
     * Eraser strokes are rescaled only when the ratio actually changes. Because this updates
     * curDrawingRatio, needReGenDrawingPoint and needReGenDrawingBuffer must be asked before this
     * call, or they see the new ratio as already applied.
     */
    public void setDrawingPointsRatio(float ratio){
        if(curDrawingRatio != ratio) {
            curDrawingRatio = ratio;
            for (CapsuleStroke stroke : mEraserPaths) {
                stroke.setScale(ratio);
            }
        }
    }
    public float getCurDrawingRatio() {
        return curDrawingRatio;
    }

    /**
     * Builds a fresh Path on each call by appending every eraser stroke's path, so editing the
     * result does not change the strokes.
     */
    public Path getEraserPath() {
        Path path = new Path();
        for (CapsuleStroke stroke : mEraserPaths) {
            path.addPath(stroke.getPath());
        }
        return path;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getSubID() {
        return subId;
    }

    public void setSubID(int subId) {
        this.subId = subId;
    }

    /**
     * Status 4 is the only value treated as deleted; isVisible hides it as well.
     */
    public boolean isDelete() {
        final int status = this.mStatus;
        return status == 4;
    }

    /**
     * Any of the status values 128, 8, 32 or 16 counts as selected; the default status 1 does not.
     */
    public boolean isSelected() {
        final int status = this.mStatus;
        return status == 128
                || status == 8
                || status == 32
                || status == 16;
    }

    /**
     * Visible unless the path is flagged out of screen or its status is 256 or 4; a new path, with
     * status 1 and isOutScreen false, is visible.
     */
    public boolean isVisible() {
        if (!isOutScreen) {
            final int status = this.mStatus;
            if (status != 256 && status != 4) {
                return true;
            }
        }
        return false;
    }

    private static final String TAG = "SerPath";

    /**
     * Sets the point's owner back-reference to this path before appending and returns the new list
     * size, so the first point added yields 1. Any exception is logged and swallowed; a null
     * point, for example, leaves the list unchanged and the unchanged size is returned.
     */
    public final int appendPoint(ArrayList<SerPoint> array, SerPoint point) {
        try {
            point.serPath = this;
            array.size();
            array.add(point);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e(TAG, "" + e);
            }
        }

        return array.size();
    }

    /**
     * Groups the point under curSavePoint before appending; with no current save point the point
     * is still appended but stays out of saveToDrawMap, so getCrossDrawPoints can never reach it.
     */
    public int addDrawPoint(SerPoint point) {
        saveDrawPointToMap(point);
        return appendPoint(drawPoints, point);
    }
    /**
     * Appends without grouping, so the point is drawn and counted in bounds but cannot be found
     * through a save point.
     */
    public int addDrawPointNotToMap(SerPoint point) {
        return appendPoint(drawPoints, point);
    }
    public int addSavePoint(SerPoint point) {
        return appendPoint(mSavePoints, point);
    }

    /**
     * Replaces both lists by reference and leaves saveToDrawMap and curSavePoint as they were, so
     * any old grouping still refers to save points from the previous lists.
     */
    public void setPath(ArrayList<SerPoint> drawPoints, ArrayList<SerPoint> savePoints) {
        this.drawPoints = drawPoints;
        this.mSavePoints = savePoints;
    }

    @NonNull
    @Override
    public String toString() {
        // Renders the save points through buildPathString, which gives an empty string for fewer
        // than three points.
        return "" + buildPathString(this);
    }

    public String getPathString() {
        return "" + buildPathString(this);
    }
    /**
     * One closed outline string per draw-point segment; see buildPressureSegments.
     */
    public ArrayList<String> getPathStrPressureSegment(){
        return buildPressureSegments(this);
    }
    /**
     * Delegates XML output to whichever serializer SerializerFactory selects for this path.
     */
    public void getPathStringPressure(XmlSerializer serializer){
        SerializerFactory.getSerializer(this).serialize(this, serializer);
    }

    /**
     * Each grouped draw-point list is emptied before the map itself, so a list obtained earlier
     * from saveToDrawMap is left empty too; curSavePoint, eraser strokes and the draw buffer are
     * not reset.
     */
    public void clear() {
        mSavePoints.clear();
        drawPoints.clear();
        try {
            for (List<SerPoint> value : saveToDrawMap.values()) {
                value.clear();
            }
        }catch (Exception e){
        }
        saveToDrawMap.clear();
    }

    public void setPenColor(int color) {
        penProp.setColor(color);
    }

    public void setPenShape(int shape) {
        penProp.setShape(shape);
    }

    public int getPenShape() {
        return penProp.getShape();
    }

    public PenProp getPenProp() {
        return penProp;
    }

    public int getPenColor() {
        return penProp.getColor();
    }

    public int getPenColorIndex() {
        return penProp.getColorIndex();
    }

    /**
     * Stores a clone so later edits to the caller's PenProp do not reach this path; if cloning is
     * refused the path falls back to default properties rather than sharing the object.
     */
    public void setPenProp(PenProp penProp) {
        try {
            this.penProp = (PenProp) penProp.clone();
        } catch (CloneNotSupportedException e) {
            this.penProp = new PenProp();
        }
    }

    public void setPenSize(float penSize) {
        penProp.setSize(penSize);
    }

    public float getPenSize() {
        return penProp.getSize();
    }

    public void setPenType(int type) {
        penProp.setType(type);
    }

    public int getPenType() {
        return penProp.getType();
    }

    public int getInternalPenType() {
        return penProp.getInternalPenType();
    }

    /**
     * True for any internal pen type other than 1, 2, 3, 4, 5, 7 and 9.
     */
    public boolean typeNotKnown() {
        int ty = getInternalPenType();
        return ty != 2 && ty != 5 && ty != 4 && ty != 1
                && ty != 7 && ty != 3 && ty != 9;
    }

    public void setCurSavePoint(SerPoint curSavePoint) {
        this.curSavePoint = curSavePoint;
    }

    // 空矩形向四周各扩大一个像素
    public final void expandEmptyRect(Rect resultRect) {
        // Rect.isEmpty is true when width or height is zero, which happens when a point box
        // truncates to no area. Region.op with such a rect yields an empty region and would always
        // report no hit, so (5,5,5,5) becomes (4,4,6,6).
        if (resultRect.isEmpty()) {
            resultRect.left--;
            resultRect.top--;
            resultRect.right++;
            resultRect.bottom++;
        }
    }

    /**
     * Returns false and records nothing when no save point is current; otherwise it creates the
     * group list on first use and appends, keeping draw points in insertion order.
     */
    public boolean saveDrawPointToMap(SerPoint drawPoint) {
        final SerPoint curSavePoint = this.curSavePoint;
        if(curSavePoint == null) return false;
        List<SerPoint> list = saveToDrawMap.get(curSavePoint);
        if (list == null) {
            list = new ArrayList<SerPoint>();
            saveToDrawMap.put(this.curSavePoint, list);
        }
        list.add(drawPoint);
        return true;
    }

    /**
     * Also makes the given save point current, so draw points added afterwards through
     * addDrawPoint join the same group; the list is appended to, not replaced, so calling twice
     * with the same points stores them twice.
     */
    public boolean saveDrawPointsToMap(SerPoint SavePoint, List<SerPoint> drawPoints) {

        curSavePoint = SavePoint;
        List<SerPoint> list = saveToDrawMap.get(curSavePoint);
        if (list == null) {
            list = new ArrayList<SerPoint>();
            saveToDrawMap.put(curSavePoint, list);
        }
        list.addAll(drawPoints);
        return true;
    }

    // 判断保存点是否落在矩形框内
    public boolean isCrossSaveRect(RectF mComparePrimaryRect) {

        // Passes false so the pen half-size is taken at ratio 1, matching save points, which are
        // stored unscaled.
        final RectF checkRectF = getCheckRectF(mComparePrimaryRect, false);

        boolean isCross = false;
        // Shape 1 hits when any single save point lies inside the expanded rect; other shapes
        // compare their rotated corner box against it.
        if(getPenShape() == 1) {
            for (int l = 0; l < mSavePoints.size(); l++) {
                SerPoint point = mSavePoints.get(l);
                if (checkRectF.contains(point.x, point.y)) {
                    isCross = true;
                    break;
                }
            }
        }else {
            isCross = RectF.intersects(checkRectF, getSavePointsRect());
        }

        return isCross;
    }

    // 判断绘图点是否落在矩形框内
    public boolean isCrossScreenRect(RectF mComparePrimaryRect) {
        // Passes true so the pen half-size is scaled by curDrawingRatio, matching draw points,
        // which are in scaled coordinates.
        final RectF checkRectF = getCheckRectF(mComparePrimaryRect, true);

        boolean isCross = false;
        if(getPenShape() == 1){
            for (int i = 0; i < drawPoints.size(); i++) {
                SerPoint point = drawPoints.get(i);
                if (checkRectF.contains(point.x, point.y)) {
                    isCross = true;
                    break;
                }
            }
        }else {
            isCross = RectF.intersects(checkRectF, getDrawPointsRectF());
        }
        return isCross;
    }

    /**
     * Rotates the rectangle outline about its own centre and writes the axis-aligned bounds of the
     * result back into bounds. At 45 degrees, a 10 by 10 square at (0,0,10,10) has a half-diagonal
     * of about 7.07 and becomes about (-2.07,-2.07,12.07,12.07).
     */
    public final void rotateBoundsInPlace(RectF bounds, float rotate) {
        Path path = new Path();
        path.addRect(bounds, Path.Direction.CCW);

        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, (bounds.left + bounds.right) / 2.0f, (bounds.top + bounds.bottom) / 2.0f); //以矩形中心为旋转中心
        path.transform(matrix);
        path.computeBounds(bounds, false);
    }

    /**
     * Treats save points 0 and 1 as opposite corners in either order and normalises them, so left
     * never exceeds right even for a shape dragged up and to the left; at least two save points
     * are required.
     */
    public RectF getSaveRectWithoutRotate() {
        float startX = mSavePoints.get(0).x;
        float startY = mSavePoints.get(0).y;
        float endX = mSavePoints.get(1).x;
        float endY = mSavePoints.get(1).y;

        return new RectF(
                Math.min(startX, endX),
                Math.min(startY, endY),
                Math.max(startX, endX),
                Math.max(startY, endY)
        );
    }

    /**
     * Shape 1 unions the first 500000 save points at most into a box, and with no points the
     * result is an empty RectF. Other shapes take the two-corner box and grow it to its bounds
     * after rotation by the pen angle.
     */
    public RectF getSavePointsRect() {

        RectF drawRect = null;

        if(getPenShape() == 1) {
            int len = Math.min(mSavePoints.size(), 500000);
            for (int l = 0; l < len; l++) {
                if (drawRect == null) {
                    drawRect = new RectF(mSavePoints.get(l).x, mSavePoints.get(l).y, mSavePoints.get(l).x, mSavePoints.get(l).y);
                } else {
                    drawRect.union(mSavePoints.get(l).x, mSavePoints.get(l).y);
                }
            }
        }
        else {
            drawRect = getSaveRectWithoutRotate();
            rotateBoundsInPlace(drawRect, getPenProp().getRotateAngle());
        }

        return drawRect == null ? new RectF() : drawRect;
    }

    /**
     * Scales the corner box by curDrawingRatio into drawing coordinates, e.g. corners (10,20) and
     * (30,40) at ratio 2 give (20,40,60,80); while the ratio is still its initial 0 the box
     * collapses to the origin.
     */
    public RectF getDrawRectWithoutRotate() {

        float startX = mSavePoints.get(0).x * curDrawingRatio;
        float startY = mSavePoints.get(0).y * curDrawingRatio;
        float endX = mSavePoints.get(1).x * curDrawingRatio;
        float endY = mSavePoints.get(1).y * curDrawingRatio;

        return new RectF(
                Math.min(startX , endX),
                Math.min(startY, endY),
                Math.max(startX, endX),
                Math.max(startY, endY)
        );
    }

    /**
     * Draw-space counterpart of getSavePointsRect: shape 1 unions the draw points themselves, and
     * other shapes use the scaled, rotated two-corner box.
     */
    public RectF getDrawPointsRectF() {
        RectF drawRect = null;

        if(getPenShape() == 1) {
            for (SerPoint drawPoint : drawPoints) {
                if (drawRect == null) {
                    drawRect = new RectF(drawPoint.x, drawPoint.y, drawPoint.x, drawPoint.y);
                } else {
                    drawRect.union(drawPoint.x, drawPoint.y);
                }
            }
        }
        else {
            drawRect = getDrawRectWithoutRotate();
            rotateBoundsInPlace(drawRect, getPenProp().getRotateAngle());
        }

        return drawRect == null ? new RectF() : drawRect;
    }

    /**
     * Tests the path against a region after shifting it by minus (dx, dy). Shape 1 tests a pen
     * half-size box around each scaled save point and stops at the first hit; other shapes test
     * the scaled two-corner box without rotation.
     */
    public Boolean isCrossRegion(Region primaryRegion, float dx, float dy) {

        final boolean isDot = getPenShape() == 1;
        if(isDot) { // 非框绘类型
            PointF size = getCheckSize(true);
            float pct = curDrawingRatio;
            float dw = size.x, dh = size.y;
            Rect bounds = new Rect();
            for (int l = 0; l < mSavePoints.size(); l++) {
                final float x = mSavePoints.get(l).x * pct;
                final float y = mSavePoints.get(l).y * pct;
                // With ratio 2, save point (10,5), half-size 3 and no shift, the box is
                // (17,7,23,13) after truncation to int.
                bounds.set((int)( x - dw - dx), (int)(y - dh - dy), (int)(x + dw - dx), (int)(y + dh - dy));
                expandEmptyRect(bounds);
                // Region.op changes the region it is called on, so a fresh copy is made for each
                // test to keep primaryRegion intact; op returns true when the intersection is
                // non-empty.
                boolean r = (new Region(primaryRegion)).op(bounds, Region.Op.INTERSECT);
                if (r) return true;
            }
            return false;
        }
        else {
            int startX = (int) (mSavePoints.get(0).x * curDrawingRatio - dx);
            int startY = (int) (mSavePoints.get(0).y * curDrawingRatio - dy);
            int endX = (int) (mSavePoints.get(1).x * curDrawingRatio - dx);
            int endY = (int) (mSavePoints.get(1).y * curDrawingRatio - dy);

            Rect checkRect = new Rect(Math.min(startX , endX),Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
            expandEmptyRect(checkRect);
            final Region newRegion = new Region(primaryRegion);
            return newRegion.op(checkRect, Region.Op.INTERSECT);
        }
    }

    // 检测范围的半宽(x)与半高(y)
    public PointF getCheckSize(boolean isOrig) {
        // Half of the pen size, scaled by curDrawingRatio when isOrig is true and by 1 otherwise;
        // size 10 at ratio 2 gives 10 for both halves. Internal type 4 divides only the width by
        // FlatPen.flatRatio.
        int ty = getInternalPenType();
        final float pct = isOrig ? curDrawingRatio : 1.0f;
        float wh = getPenSize() * pct / 2.0f;

        float w = wh, h = wh;

        // 判断平边笔
        if(ty == 4) {
            w = w / FlatPen.flatRatio;
        }

        return new PointF(w, h);
    }

    //获取与区域相交的绘图点
    public List<SerPoint> getCrossDrawPoints(Region primaryRegion, float dx, float dy) {
        // Works in two passes. First, each save point with statusFlag 0 gets a box widened by 4
        // units per side before scaling, plus the pen half-size, and if that box meets the shifted
        // region its grouped draw points are gathered. Then each gathered draw point with
        // statusFlag 0 is tested alone with a half-size box, and the hits are returned.
        List<SerPoint> points = new ArrayList<SerPoint>();

        Rect mRect = new Rect();
        List<SerPoint> drawPoints = new ArrayList<>();
        PointF wh = getCheckSize(true);

        for (int i = 0; i < mSavePoints.size(); i++) {
            SerPoint serP = mSavePoints.get(i);
            if (serP.statusFlag != 0) continue;
            final float x = serP.x;
            final float y = serP.y;

            float ratio = curDrawingRatio;
            float w = wh.x, h = wh.y;
            // Margin in unscaled units, so at ratio 2 it adds 8 per side before the half-size; for
            // save point (10,10), half-size 3 and no shift, the box is (9,9,31,31).
            final float gpo = 4f;
            // 扩大检测
            final RectF reg = new RectF((x - gpo) * ratio - w - dx, (y - gpo) * ratio - h - dy, (x + gpo) * ratio + w - dx,
                    (y + gpo) * ratio + h - dy);

            mRect.set((int)reg.left, (int)reg.top, (int)reg.right, (int)reg.bottom);
            expandEmptyRect(mRect);

            Region r = new Region(primaryRegion);
            final boolean retain = r.op(mRect, Region.Op.INTERSECT);

            if (retain) {
                List<SerPoint> list = saveToDrawMap.get(serP);
                if (list != null) {
                    drawPoints.addAll(list);
                }
            }
        }

        // Draw points are not multiplied by the ratio here because they are already in drawing
        // coordinates.
        for (int i = 0; i < drawPoints.size(); i++) {
            SerPoint serP = drawPoints.get(i);
            if (serP.statusFlag != 0) continue;
            final float x = serP.x, y = serP.y;
            float w = wh.x, h = wh.y;
            mRect.set((int)(x - w - dx), (int)(y - h - dy), (int)(x + w - dx), (int)(y + h - dy));
            expandEmptyRect(mRect);

            Region r = new Region(primaryRegion);
            final boolean retain = r.op(mRect, Region.Op.INTERSECT);
            if (retain) {
                points.add(serP);
            }
        }

        return points;
    }

    //点比对的扩展范围，并合并笔的旋转区域
    public RectF getCheckRectF(@NonNull RectF compareRect, boolean isOrig) {
        // Other shapes get a plain copy. Shape 1 grows the rect by the pen half-size, then unions
        // it with the bounds of that grown rect rotated by the pen angle, so it never shrinks;
        // (0,0,10,10) with half-size 2 becomes (-2,-2,12,12), and at 45 degrees about
        // (-4.9,-4.9,14.9,14.9).
        int type = getPenShape();

        if (type != 1) {
            return new RectF(compareRect);
        }
        PointF wh  = getCheckSize(isOrig);
        float h = wh.y, w = wh.x;
        RectF checkRectF = new RectF(
                compareRect.left - w,
                compareRect.top - h,
                compareRect.right + w,
                compareRect.bottom + h
        );
        //获取旋转角度
        final float rotate = getPenProp().getRotateAngle();
        RectF checkRectF1 = new RectF(checkRectF);
        //获取旋转后的外接框
        rotateBoundsInPlace(checkRectF1, rotate);
        checkRectF.union(checkRectF1);
        return checkRectF;
    }

    /**
     * Other shapes get a plain copy. For shape 1 with internal type 3, top moves down and bottom
     * moves up by penSize times SoftWidePen.alphaFactor while left and right stay put; other
     * internal types keep the rect unchanged.
     */
    public RectF getCheckRectFTable(@NonNull RectF compareRect) {
        int type = getPenShape();

        if (type != 1) {
            return new RectF(compareRect);
        }

        float left = compareRect.left, top = compareRect.top, right = compareRect.right, bottom = compareRect.bottom;

        int ty = getInternalPenType();
        if(ty == 3){
            top += getPenSize() * SoftWidePen.alphaFactor;
            bottom -= getPenSize() * SoftWidePen.alphaFactor;
        }

        RectF checkRectF = new RectF(
                left,
                top,
                right,
                bottom
        );

        return checkRectF;
    }

    /**
     * Holds the last decoded image weakly so getBitmap can reuse it while it is still referenced
     * elsewhere; it is touched under the instance lock in getBitmap and releaseWeakBitmap.
     */
    public WeakReference<IInkBitmap> bitmapRef = null;

    /**
     * 获取笔记中bitmap
     */
    public synchronized IInkBitmap getBitmap(int width, int height) {

        // First decodes only the bounds of the bitmap file, falling back to defaultBitmap, and
        // returns null if neither gives a size. The sample size is the larger integer ratio of
        // image size to requested size: a 1000 by 800 image for 250 by 400 gives ratios 4 and 2
        // and decodes at a quarter. Width and height must be non-zero or the division throws.
        BitmapFactory.Options options = new BitmapFactory.Options();
        boolean usedDef = true;
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = GloabalConfig.CONFIG;

        BitmapFactory.decodeFile(bitmap, options);

        if (options.outWidth > 0 && options.outHeight > 0) {
            usedDef = false;
        } else {
            BitmapFactory.decodeFile(defaultBitmap, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
        }

        int widthRatio = options.outWidth / width;
        int heightRatio = options.outHeight / height;

        // The cached image is reused when either its width ratio or its height ratio matches the
        // one just computed, so repeated calls at the same size skip decoding.
        if(bitmapRef != null) {
            IInkBitmap lastBitmap = bitmapRef.get();
            if(lastBitmap != null && !lastBitmap.isRecycled()) {
                final int wR = options.outWidth / lastBitmap.getWidth();
                final int hR = options.outHeight / lastBitmap.getHeight();
                if(wR == widthRatio || hR == heightRatio) {
                    return lastBitmap;
                }
            }
        }

        // A sample size of 0 or 1, as when the request is larger than the image, decodes at full
        // size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(widthRatio, heightRatio);

        Bitmap bitmapTmp = BitmapFactory.decodeFile(usedDef ? defaultBitmap : bitmap, options);

        // The previous image is recycled before the new one is published, so callers must not keep
        // drawing with a bitmap from an earlier call.
        if(bitmapRef != null) {
            IInkBitmap lastBitmap = bitmapRef.get();
            if(lastBitmap != null) {
                lastBitmap.recycle();
                bitmapRef.clear();
            }
        }

        // Wraps the decoded Android bitmap through the draw factory and remembers it only weakly.
        if (bitmapTmp != null) {
            IInkBitmap d = DrawManager.getDrawFactory().createBitmap(bitmapTmp);
            bitmapRef = new WeakReference<>(d);
            return d;
        } else {
            return null;
        }
    }

    /**
     * Delegates to the factory's pen color interface when one is registered, otherwise reports (0,
     * 0).
     */
    public Point getBitmapRound(int width, int height) {
        if(DrawManager.getDrawFactory().getPenColorInterface() != null) {
            return DrawManager.getDrawFactory().getPenColorInterface().getBitmapRound(width, height);
        }else {
            return new Point(0, 0);
        }
    }

    /**
     * Sums the draw points' hashes, so the value ignores point order and changes whenever draw
     * points are added, rebuilt or cleared; a path used as a hash key must keep its draw points
     * unchanged while stored.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (SerPoint point : drawPoints) {
            hash += point.hashCode();
        }
        return hash;
    }

    /**
     * Reads the layout written by serialize, in this order: point count, id, subId, status, pen
     * type, max and min size, color, shape, style ordinal, 12 padding bytes, the save points, and
     * for shape 7 a length-prefixed file path. A negative count or length, or an out-of-range
     * style index, aborts with IOException.
     */
    public static SerPath deserialize(DataInputStream in) throws IOException {
        SerPath path = new SerPath();

        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Invalid point count: " + len);
        }
        path.id = in.readInt();
        path.subId = in.readInt();

        path.mStatus = in.readInt();

        path.penProp.setType(in.readInt());

        path.penProp.setMaxSize(in.readFloat());
        path.penProp.setMinSize(in.readFloat());

        path.penProp.setColor(in.readInt());
        path.penProp.setShape(in.readInt());

        final IInkPaint.Style[] styles = IInkPaint.Style.values();
        final int styleIndex = in.readInt();
        if (styleIndex < 0 || styleIndex >= styles.length) {
            throw new IOException("Invalid style: " + styleIndex);
        }
        path.penProp.setStyle(styles[styleIndex]);
        // Skips the 12 zero bytes that serialize writes after the style, keeping the point data
        // aligned.
        in.skipBytes(12);

        ArrayList<SerPoint> serPoints = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            serPoints.add(SerPoint.deserialize(in));
        }
        // Points come back as save points with empty draw points and no grouping, so for shape 1
        // needReGenDrawingPoint reports true and draw points must be rebuilt before drawing or hit
        // testing.
        path.setPath(new ArrayList<SerPoint>(), serPoints);
        if(path.getPenShape() == 7) {
            final int length = in.readInt();
            if (length < 0) {
                throw new IOException("Invalid bitmap length: " + length);
            }
            final byte[] bitmapData = readBytes(in, length);
            // Decoded with the platform default charset, the same one serialize uses through
            // getBytes, so both sides must share that default.
            path.bitmap = new String(bitmapData);
        }
        return path;
    }

    /**
     * Reads up to length bytes in 8192-byte chunks, with the initial buffer capped at one chunk so
     * a large declared length allocates nothing up front; at end of stream it stops early and
     * returns fewer bytes instead of throwing.
     */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        final byte[] chunk = new byte[8192];
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            final int r = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (r < 0) {
                break;
            }
            buffer.write(chunk, 0, r);
            remaining -= r;
        }
        return buffer.toByteArray();
    }

    /**
     * Writes only save points, so draw points, eraser strokes, audio and spanned text are not
     * stored. The color goes out through getColorForSerialize and comes back through setColor. For
     * shape 7 the bitmap field must be non-null or getBytes throws.
     */
    public void serialize(DataOutputStream out) throws IOException {
        int len = mSavePoints.size();
        out.writeInt(len);
        out.writeInt(id);
        out.writeInt(subId);

        out.writeInt(mStatus);

        out.writeInt(penProp.getType());

        out.writeFloat(penProp.getMaxSize());
        out.writeFloat(penProp.getMinSize());
        out.writeInt(penProp.getColorForSerialize());
        out.writeInt(penProp.getShape());

        out.writeInt(penProp.getStyle().ordinal());
        out.write(new byte[12], 0, 12);

        for (int i = 0; i < len; i++) {
            mSavePoints.get(i).serialize(out);
        }
        if(getPenShape() == 7) {
            final byte[] bitmapData = bitmap.getBytes();
            out.writeInt(bitmapData.length);
            out.write(bitmapData);
        }
    }

    /**
     * Starts from a shallow field copy, then gives the copy new point lists, a new grouping map
     * and cloned pen properties. Each save point is cloned, and its grouped draw points are cloned
     * and re-added under the cloned save point, so the copy's map keys are its own save points;
     * draw points outside any group are not copied. Fields not reassigned here, such as eraser
     * strokes, draw buffer and bitmapRef, still refer to the source's objects.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SerPath stroke = (SerPath) super.clone();
        stroke.saveToDrawMap = new HashMap<>();
        stroke.setPenProp((PenProp) penProp.clone());
        stroke.drawPoints = new ArrayList<>();
        stroke.mSavePoints = new ArrayList<>();

        stroke.curDrawingRatio = this.curDrawingRatio;
        stroke.bitmap = this.bitmap;
        // The shallow copy carried over the source's spanned reference, so when one is present the
        // copy gets the result of AsaTextTool.getNewSpanned instead.
        if(stroke.spanned != null) {
            stroke.spanned = AsaTextTool.getNewSpanned(spanned);
        }

        if(mSavePoints != null) {
            for (SerPoint mSavePoint : mSavePoints) {
                SerPoint savePoint = (SerPoint) mSavePoint.clone();
                stroke.addSavePoint(savePoint);
                List<SerPoint> serPoints = saveToDrawMap.get(mSavePoint);
                if(serPoints != null) {
                    stroke.setCurSavePoint(savePoint);
                    for (SerPoint serPoint : serPoints) {
                        stroke.addDrawPoint((SerPoint) serPoint.clone());
                    }
                }
            }
        }
        return stroke;
    }

    /**
     * Builds path text from the save points: M at the first point, one Q entry per middle point, L
     * at the last. Fewer than three save points give an empty string.
     */
    public final String buildPathString(SerPath s) {
        final ArrayList<SerPoint> points = s.mSavePoints;
        StringBuilder builder = new StringBuilder();
        final int len = points.size();
        if(len < 3) return "";

        SerPoint point;

        // build path
        point = points.get(0);
        builder.append(StringUtils.newBuilder("M").append(point.x).append(",").append(point.y).toString());
        builder.append(" ");

        for (int i = 1; i < len - 1; i++) {
            point = points.get(i);
            final float x = point.x;
            final float y = point.y;
            builder.append("Q" + x + "," + y + "," + (x + points.get(i + 1).x) / 2 + "," + (y + points.get(i + 1).y) / 2);
            builder.append(",");
        }

        point = points.get(len - 1);

        builder.append(StringUtils.newBuilder("L").append(point.x).append(",").append(point.y).toString());

        return builder.toString();
    }

    // 按压力生成每一段的闭合轮廓路径字符串
    public final ArrayList buildPressureSegments(SerPath s) {
        // Reads draw points at ratio 1 with no offset. For n draw points it returns n minus 2
        // closed outlines, one per loop pass plus a tail ending at the last point, and fewer than
        // three points give an empty list. Each outline runs with cubic curves along one side of
        // the stroke to the segment end, turns across it, returns along the other side and closes
        // around the start.
        final ArrayList<String> lst = new ArrayList<>();
        final float pct = 1.0f;
        final float offsetX = 0.0f, offsetY = 0.0f;

        Path path = new Path();
        final ArrayList<SerPoint> points = s.drawPoints;
        int len = points.size();

        if (len >= 3) {
            path.rewind();
            float wh = getPenSize();

            float prevX = points.get(0).x * pct + offsetX + 0.1f;
            float prevY = points.get(0).y * pct + offsetY;
            float startPressure = points.get(0).pressure;
            float curX = points.get(1).x * pct + offsetX + 0.1f;
            float curY = points.get(1).y * pct + offsetY;
            float curPressure = points.get(1).pressure;

            float A = curX - prevX;
            float B = curY - prevY;
            // The 0.0001 keeps k above zero when two points coincide. Because k is twice the
            // distance, dir is the unit direction times half of penSize times pressure; for prev
            // (0,0), cur (10,0), size 4 and pressure 1, dir is (2,0) and the outline starts at
            // (0.1,-2).
            float k = (float) Math.sqrt(B * B + A * A + 0.0001f) * 2.0f;
            float dirX = A / k * wh * startPressure;
            float negDirX = -dirX;
            float dirY = B / k * wh * startPressure;

            // Stops before the last point, which the tail segment after the loop uses as its end.
            for (int i = 2; i < points.size() - 1; i++) {
                StringBuilder builder = new StringBuilder();

                float nextX = points.get(i).x * pct + offsetX;
                float nextY = points.get(i).y * pct + offsetY;
                float nextPressure = points.get(i).pressure;

                // Each segment ends at the midpoint between the current and next point, using
                // their average pressure, so neighbouring outlines meet halfway.
                float midX = (curX + nextX) / 2.0f;
                float midY = (curY + nextY) / 2.0f;
                float midPressure = (curPressure + nextPressure) / 2.0f;

                float backX = curX - midX;
                float backY = curY - midY;
                float span = (float) Math.sqrt(backY * backY + backX * backX + 0.0001f) * 2.0f;
                // The back vector points from the midpoint to the current point, so (negBackDirY,
                // backDirX) is an offset on the same side as the start offset (dirY, negDirX).
                float backDirX = backX / span * wh * midPressure;
                float backDirY = backY / span * wh * midPressure;
                float negBackDirY = -backDirY;

                path.rewind();
                float startX = prevX + dirY;
                float startY = prevY + negDirX;
                path.moveTo(startX, startY);
                builder.append("M" + FloatFormatter.format(startX) + "," + FloatFormatter.format(startY));
                builder.append(" ");

                float c1x = curX + dirY;
                float c1y = curY + negDirX;
                float c2x = curX + negBackDirY;
                float c2y = curY + backDirX;
                float e1x = midX + negBackDirY;
                float e1y = midY + backDirX;
                path.cubicTo(c1x, c1y, c2x, c2y, e1x, e1y);
                builder.append(
                        StringUtils.newBuilder("C").append(FloatFormatter.format(c1x)).append(",").append(FloatFormatter.format(c1y)).append(",")
                                .append(FloatFormatter.format(c2x)).append(",").append(FloatFormatter.format(c2y)).append(",")
                                .append(FloatFormatter.format(e1x)).append(",").append(FloatFormatter.format(e1y)).toString()).append(",");

                float c3x = e1x - backDirX;
                float c3y = e1y - backDirY;
                float e2x = midX - negBackDirY;
                float c4x = e2x - backDirX;
                float e2y = midY - backDirX;
                float c4y = e2y - backDirY;
                path.cubicTo(c3x, c3y, c4x, c4y, e2x, e2y);
                builder.append(
                        StringUtils.newBuilder("C").append(FloatFormatter.format(c3x)).append(",").append(FloatFormatter.format(c3y)).append(",")
                                .append(FloatFormatter.format(c4x)).append(",").append(FloatFormatter.format(c4y)).append(",")
                                .append(FloatFormatter.format(e2x)).append(",").append(FloatFormatter.format(e2y)).toString()).append(",");

                float c5x = curX - negBackDirY;
                float c5y = curY - backDirX;
                float c6x = curX - dirY;
                float c6y = curY - negDirX;
                float e3x = prevX - dirY;
                float e3y = prevY - negDirX;
                path.cubicTo(c5x, c5y, c6x, c6y, e3x, e3y);
                builder.append(
                        StringUtils.newBuilder("C").append(FloatFormatter.format(c5x)).append(",").append(FloatFormatter.format(c5y)).append(",")
                                .append(FloatFormatter.format(c6x)).append(",").append(FloatFormatter.format(c6y)).append(",")
                                .append(FloatFormatter.format(e3x)).append(",").append(FloatFormatter.format(e3y)).toString()).append(",");

                float c7x = e3x - dirX;
                float c7y = e3y - dirY;
                float c8x = startX - dirX;
                float c8y = startY - dirY;
                path.cubicTo(c7x, c7y, c8x, c8y, startX, startY);
                lst.add(builder.append(
                        StringUtils.newBuilder("C").append(FloatFormatter.format(c7x)).append(",").append(FloatFormatter.format(c7y)).append(",")
                                .append(FloatFormatter.format(c8x)).append(",").append(FloatFormatter.format(c8y)).append(",")
                                .append(FloatFormatter.format(startX)).append(",").append(FloatFormatter.format(startY)).toString()).toString());

                // The next segment starts at this midpoint, and its forward direction is the
                // negated back vector scaled by the midpoint pressure, so consecutive outlines
                // share their edge points.
                dirX = -backDirX;
                negDirX = backDirX;
                curY = nextY;
                curX = nextX;
                prevX = midX;
                prevY = midY;
                curPressure = nextPressure;
                dirY = negBackDirY;
            }

            // 最后一段，以末点收尾
            StringBuilder builder = new StringBuilder();
            // len now indexes the last point; the tail uses that point's own pressure rather than
            // a midpoint average.
            len--;
            float lastX = points.get(len).x * pct + offsetX;
            float lastY = offsetY + points.get(len).y * pct;
            float lastPressure = points.get(len).pressure;

            float backX = curX - lastX;
            float backY = curY - lastY;
            float span = (float) Math.sqrt(backY * backY + backX * backX + 0.0001f) * 2.0f;
            float backDirX = backX / span * wh * lastPressure;
            float backDirY = lastPressure * (backY / span * wh);
            float negBackDirY = -backDirY;

            path.rewind();
            float startX = prevX + dirY;
            float startY = prevY + negDirX;
            path.moveTo(startX, startY);

            float c1x = curX + dirY;
            float c1y = curY + negDirX;
            float c2x = curX + negBackDirY;
            float c2y = curY + backDirX;
            float e1x = lastX + negBackDirY;
            float e1y = lastY + backDirX;
            path.cubicTo(c1x, c1y, c2x, c2y, e1x, e1y);

            float c3x = e1x - backDirX;
            float c3y = e1y - backDirY;
            float e2x = lastX - negBackDirY;
            float c4x = e2x - backDirX;
            float e2y = lastY - backDirX;
            float c4y = e2y - backDirY;
            path.cubicTo(c3x, c3y, c4x, c4y, e2x, e2y);

            float c5x = curX - negBackDirY;
            float c5y = curY - backDirX;
            float c6x = curX - dirY;
            float c6y = curY - negDirX;
            float e3x = prevX - dirY;
            float e3y = prevY - negDirX;
            path.cubicTo(c5x, c5y, c6x, c6y, e3x, e3y);

            float c7x = e3x - dirX;
            float c7y = e3y - dirY;
            float c8x = startX - dirX;
            float c8y = startY - dirY;
            path.cubicTo(c7x, c7y, c8x, c8y, startX, startY);

            // Unlike the loop, which appends while it builds, the tail assembles its whole string
            // at once; the format is the same, M followed by four comma-joined C commands.
            lst.add(builder.append(StringUtils.newBuilder("M").append(FloatFormatter.format(startX)).append(",")
                            .append(FloatFormatter.format(startY)).toString()).append(" ")
                    .append("C" + FloatFormatter.format(c1x) + "," + FloatFormatter.format(c1y)
                            + "," + FloatFormatter.format(c2x) + "," + FloatFormatter.format(c2y) + ","
                            + FloatFormatter.format(e1x) + "," + FloatFormatter.format(e1y)).append(",")
                    .append("C" + FloatFormatter.format(c3x) + "," + FloatFormatter.format(c3y)
                            + "," + FloatFormatter.format(c4x) + "," + FloatFormatter.format(c4y) + ","
                            + FloatFormatter.format(e2x) + "," + FloatFormatter.format(e2y)).append(",")
                    .append("C" + FloatFormatter.format(c5x) + "," + FloatFormatter.format(c5y)
                            + "," + FloatFormatter.format(c6x) + "," + FloatFormatter.format(c6y) + ","
                            + FloatFormatter.format(e3x) + "," + FloatFormatter.format(e3y)).append(",")
                    .append("C" + FloatFormatter.format(c7x) + "," + FloatFormatter.format(c7y)
                            + "," + FloatFormatter.format(c8x) + "," + FloatFormatter.format(c8y) + ","
                            + FloatFormatter.format(startX) + "," + FloatFormatter.format(startY)).toString());
        }
        return lst;
    }
}
