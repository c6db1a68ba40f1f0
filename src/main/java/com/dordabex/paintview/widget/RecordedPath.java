/*
 * Keeps an android Path and a parallel list of its vertices in step, so the same shape can be
 * drawn and also written out as bytes. Every moveTo and lineTo goes to both the Path and the list.
 * rotate, offset and scale transform the Path through its own API and apply the same math to the
 * points by hand, so the list always describes the transformed path. toBytes writes the points as
 * flat records, and fromBytes replays them as moveTo and lineTo calls.
 */
package com.dordabex.paintview.widget;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordedPath {
    public Path path; // 原有的Path对象
    /**
     * Holds one entry per vertex, in call order; isMove marks where a new contour begins.
     */
    public List<PathPoint> points = new ArrayList<>(); // 保存点坐标

    /**
     * Reads 9-byte records (two big-endian floats and one boolean byte) until the buffer is used
     * up. If the length is not a multiple of 9, the partial read throws EOFException. An empty
     * array yields a path with no points that is only closed.
     */
    public static RecordedPath fromBytes(byte[] arr) throws IOException {
        RecordedPath rp = new RecordedPath();
        ByteArrayInputStream bais = new ByteArrayInputStream(arr);
        DataInputStream dis = new DataInputStream(bais);
        while (dis.available() > 0) {
            float pointX = dis.readFloat();
            float pointY = dis.readFloat();
            boolean isMove = dis.readBoolean();
            if (isMove) {
                rp.moveTo(pointX, pointY);
            } else {
                rp.lineTo(pointX, pointY);
            }
        }
        // The close reaches only the Path; the point list keeps no close marker, so calling
        // toBytes on the result writes back the same records that were read.
        rp.close();
        return rp;
    }

    public static byte[] toBytes(RecordedPath rp) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(baos);
        for (PathPoint point : rp.points) {
            w.writeFloat(point.pointX);
            w.writeFloat(point.pointY);
            w.writeBoolean(point.isMove);
        }
        byte[] arr = baos.toByteArray();
        return arr;
    }

    public RecordedPath() {
        path = new Path();
    }

    public Path getPath() {
        return path;
    }

    public void rotate(double angle, float centerX, float centerY) {
        Matrix pathMatrix = new Matrix();
        pathMatrix.setRotate((float) angle, centerX, centerY);
        path.transform(pathMatrix);

        // 修正点集合的数据
        float red = (float) Math.toRadians(-angle);

        for (PathPoint point : points) {
            float x = point.pointX;
            float y = point.pointY;
            // Rotates each point about the center by hand to match Matrix.setRotate. With r =
            // -angle, these expand to x' = dx·cos(angle) - dy·sin(angle) and y' = dx·sin(angle) +
            // dy·cos(angle). Example: angle 90, center (0,0), point (1,0) becomes (0,1), the same
            // place the Path vertex moves to.
            float newX = (float) ((y - centerY) * Math.sin(red) + (x - centerX) * Math.cos(red) + centerX);
            float newY = (float) ((y - centerY) * Math.cos(red) - (x - centerX) * Math.sin(red) + centerY);
            point.pointX = newX;
            point.pointY = newY;
        }
    }

    public void offset(float x, float y) {
        path.offset(x, y);

        // 修正点集合的数据
        for(PathPoint point:points){
            point.pointX = point.pointX+x;
            point.pointY = point.pointY+y;
        }
    }

    public void scale(float pivotX, float pivotY, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX,scaleY,pivotX,pivotY);
        path.transform(matrix);
        for (PathPoint point:points){
            // Uses the same pivot scaling as Matrix.setScale(sx, sy, px, py): with pivot 10 and
            // scale 2, x = 15 becomes (15-10)·2+10 = 20.
            point.pointX = (point.pointX-pivotX)*scaleX+pivotX;
            point.pointY = (point.pointY-pivotY)*scaleY+pivotY;
        }

    }

    /**
     * Records the rectangle as five vertices ending back at the top-left corner and does not close
     * the contour, so the closing edge is stored as an ordinary line.
     */
    public void addRect(RectF newClipRect){
        moveTo(newClipRect.left,newClipRect.top);
        lineTo(newClipRect.right,newClipRect.top);
        lineTo(newClipRect.right,newClipRect.bottom);
        lineTo(newClipRect.left,newClipRect.bottom);
        lineTo(newClipRect.left,newClipRect.top);
    }

    public void computeBounds(RectF rect,boolean exact){
        path.computeBounds(rect,exact);
    }

    public void copyFrom(RecordedPath checkPath) {
        // Makes a deep copy: a new Path built from the source and fresh PathPoint objects, so
        // later transforms on either object leave the other untouched.
        path = new Path(checkPath.path);
        points.clear();
        for (PathPoint point:checkPath.points){
            points.add(new PathPoint(point.pointX,point.pointY,point.isMove));
        }
    }

    public void close() {
        path.close();
    }

    public static class PathPoint {
        public float pointX;
        public float pointY;
        public boolean isMove;

        public PathPoint(float pointX, float pointY, boolean isMove) {
            this.pointX = pointX;
            this.pointY = pointY;
            this.isMove = isMove;
        }
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        points.add(new PathPoint(x, y, true));
    }

    /**
     * Clears the Path and the points together so the two stay in step.
     */
    public void reset() {
        path.reset();
        points.clear();
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        points.add(new PathPoint(x, y, false));
    }

}
