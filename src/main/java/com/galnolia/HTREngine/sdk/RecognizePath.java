/*
 * Holds one handwriting stroke as an ordered list of RecognizePoint, together with a stroke id and
 * a numeric id, and turns it into an Android Path or a bounding RectF for drawing. When points are
 * present, the Path is rebuilt from them on every getPath call. The stored path field is returned
 * only when the list is empty.
 */
package com.galnolia.HTREngine.sdk;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class RecognizePath implements Serializable
{
    public static final long serialVersionUID = -5450904500938336880L;
    /** Not serialized, as Path is not serializable; getPath rebuilds it from the points. */
    public transient Path path;
    public ArrayList<RecognizePoint> mPoints = new ArrayList<>();

    //当前笔画ID
    public int strokeId = -1;

    public long mId;


    /**
     * 设置路径点组
     *
     * @param mPoints 路径点组
     */
    public void addAllPoints(ArrayList<RecognizePoint> mPoints)
    {
        // Replaces the list reference rather than adding to it; the caller's list itself is kept,
        // so later changes to it show here too.
        this.mPoints = mPoints;
    }

    /**
     * 添加一个点
     */
    public void addPoint(RecognizePoint point)
    {
        mPoints.add(point);
    }


    /**
     * 功能：清空笔迹
     */
    public void clear()
    {
        if (mPoints != null && mPoints.size() > 0)
        {
            mPoints.clear();
        }
    }


    public RecognizePoint get(int index)
    {
        // An index at or past the end returns a new default point at 0,0 instead of throwing.
        if (mPoints.size() > index)
        {
            return mPoints.get(index);
        }

        return new RecognizePoint();
    }

    public Path getPath()
    {
        if(mPoints.size()!=0)
            return obtDrawPath();

        return this.path;
    }

    /**
     * 功能：获取所有的笔迹点
     *
     * @return
     */
    public ArrayList<RecognizePoint> getPoints()
    {
        return mPoints;
    }

    public RectF getRectF()
    {
        // Starts from the first point as a zero-size rectangle and unions each later one; points
        // (2,5) and (8,1) give left 2, top 1, right 8, bottom 5. An empty list returns null.
        RectF rectF = null;
        for (int i = 0; i < mPoints.size(); i++) {
            RecognizePoint point = mPoints.get(i);
            if(rectF==null)
            {
                rectF = new RectF(point.x, point.y, point.x, point.y);
            }
            else
            {
                rectF.union(point.x, point.y);
            }
        }
        return rectF;
    }

    public int getStrokeId() {
        return strokeId;
    }

    public long getmId() {
        return mId;
    }

    public boolean isEmpty()
    {
        return mPoints==null || mPoints.size()==0;
    }


    /**
     * 获取绘画路径
     *
     * @return 绘画路径
     */
    public Path obtDrawPath()
    {
        Path path = new Path();
        float prevX = 0, prevY = 0;

        // Smooths the stroke with quadratic curves: each previous point is the control point and
        // the curve ends midway to the current point, while the last point is reached exactly. For
        // (0,0), (10,0), (20,10) this gives moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,20,10); a
        // single point gives just moveTo.
        for (int i = 0; i < mPoints.size(); i++)
        {
            RecognizePoint point = mPoints.get(i);
            if (i == 0)
            {
                path.moveTo(point.x, point.y);
            }
            else if (i == mPoints.size() - 1)
            {
                path.quadTo(prevX, prevY, point.x, point.y);
            }
            else
            {
                path.quadTo(prevX, prevY, (prevX + point.x) / 2, (prevY + point.y) / 2);
            }

            prevX = point.x;
            prevY = point.y;
        }
        return path;
    }

    public void setOffset(float offsetX,float offsetY)
    {
        // Shifts every point in place, so anyone else holding this list sees the change.
        for (RecognizePoint recognizePoint: mPoints
        ) {
            recognizePoint.offset(offsetX,offsetY);
        }
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setPoints(ArrayList<RecognizePoint> points) {
        this.mPoints = points;
    }

    public void setStrokeId(int strokeId) {
        this.strokeId = strokeId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public RecognizePath()
    {
        this.mPoints = new ArrayList<>();
        strokeId = -1;
    }

    public RecognizePath(ArrayList<RecognizePoint> mPoints, int strokeId, long id)
    {
        this.mPoints = mPoints;
        this.strokeId = strokeId;
        this.mId = id;
    }

    /**
     * Tolerates a null list and reports 0, matching isEmpty.
     */
    public int size()
    {
        return mPoints==null ? 0:mPoints.size();
    }
}
