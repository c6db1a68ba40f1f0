/*
 * Models a straight stroke of fixed radius between its first two points as a capsule outline: a
 * rectangle along the segment plus a circle at each end. Points are stored divided by scale, and
 * buildPath and getBounds multiply them back, so setScale only has to rebuild the cached path.
 * rotate, resize and translate edit the stored points in place and then rebuild, while getPath
 * returns the cached path and rebuilds it only when it is empty.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class CapsuleStroke {

    // 圆头矩形半径
    public float radius;
    /**
     * Factor between stored point coordinates and drawing coordinates; the radius is multiplied by
     * it as well.
     */
    public float scale;

    public float getScale() {
        return scale;
    }

    /**
     * Synchronized with getPath so the cached path is not swapped while it is being read; an
     * unchanged value skips the rebuild.
     */
    public synchronized void setScale(float scale) {
        if(scale == this.scale) return;
        this.scale = scale;
        buildPath();
    }

    public void addPoint(float x, float y) {
        // Dividing here keeps stored points scale-independent, e.g. a touch at (300, 150) with
        // scale 1.5 is stored as (200, 100).
        this.points.add(new StrokePoint(x / this.scale, y / this.scale));
    }

    /**
     * Rotates in stored coordinates; e.g. at 90 degrees a point one unit right of the centre moves
     * to one unit above it (smaller y).
     */
    public void rotate(float centerX, float centerY, double rotationInDegrees) {
        for(StrokePoint point : points) {
            float x = point.x;
            float y = point.y;
            //convert degrees to radians
            double rotationInRadians = (float)Math.toRadians(rotationInDegrees);
            float newx = (float) (((x - centerX) * Math.cos(rotationInRadians)) + ((y - centerY) * Math.sin(rotationInRadians)) + centerX);
            float newy = (float) (((x - centerX) * -Math.sin(rotationInRadians)) + ((y - centerY) * Math.cos(rotationInRadians)) + centerY);
            point.x = newx;
            point.y = newy;
        }
        this.buildPath();
    }

    public void resize(float originx, float originy, float changex, float changey) {
        for(StrokePoint point : points) {
            float newx = (point.x - originx) * changex + originx;
            float newy = (point.y - originy) * changey + originy;
            point.x = newx;
            point.y = newy;
        }
        this.buildPath();
    }

    public List<StrokePoint> points = new ArrayList<>();

    public CapsuleStroke(float radius, float scale) {
        this.radius = radius;
        this.scale = scale;
    }

    /**
     * Points and path are duplicated, so editing the copy leaves src unchanged.
     */
    public CapsuleStroke(CapsuleStroke src) {
        this.radius = src.radius;
        this.scale = src.scale;
        this.path = new Path(src.path);
        this.points = new ArrayList<>();
        for(StrokePoint point : src.points) {
            this.points.add(new StrokePoint(point));
        }
    }

    public Path path = new Path();

    public synchronized Path getPath() {
        if(path == null || path.isEmpty()) {
            return this.buildPath();
        } else {
            return path;
        }
    }

    public void translate(float x, float y) {
        for(StrokePoint point : points) {
            point.x += x;
            point.y += y;
        }
        this.buildPath();
    }

    public static class StrokePoint{

        public float x;
        public float y;

        public StrokePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public StrokePoint(StrokePoint src) {
            this.x = src.x;
            this.y = src.y;
        }
    }

    public RectF getBounds() {
        // Needs at least two points; only points 0 and 1 are read, so later points never affect
        // the bounds or the outline.
        final float startx = points.get(0).x * scale;
        final float starty = points.get(0).y * scale;
        final float endx = points.get(1).x * scale;
        final float endy = points.get(1).y * scale;
        final float radius = this.radius * scale;

        // Box around both end centres grown by the scaled radius on every side, which encloses
        // both end circles.
        return new RectF(Math.min(endx, startx) - radius, Math.min(endy, starty) - radius,Math.max(endx, startx) + radius, Math.max(endy, starty) + radius);

    }

    public final Path buildPath() {
        final float radius = this.radius * scale;

        final float startx = points.get(0).x * scale;
        final float starty = points.get(0).y * scale;
        final float endx = points.get(1).x * scale;
        final float endy = points.get(1).y * scale;

        // The offset is the radius turned perpendicular to the segment; e.g. start (0,0), end
        // (10,0), radius 2: atan2(0,-10) is pi, angle is -pi, offsetx 0, offsety -2, giving
        // corners (0,2), (10,2), (10,-2), (0,-2).
        double angle = -Math.atan2(starty - endy, startx - endx);
        float offsetx = (float)(radius * Math.sin(angle));
        float offsety = (float)(radius * Math.cos(angle));

        // 整个线
        path = new Path();
        path.moveTo(startx - offsetx, starty - offsety);
        path.lineTo(endx - offsetx, endy - offsety);
        path.lineTo(endx + offsetx, endy + offsety);
        path.lineTo(startx + offsetx, starty + offsety);
        path.close();

        // 圆头矩形两端的圆圈
        path.addCircle(startx, starty, radius, Path.Direction.CCW);
        path.addCircle(endx, endy, radius, Path.Direction.CCW);

        // Callers get a copy and cannot alter the cached path.
        return new Path(path);

    }

}
