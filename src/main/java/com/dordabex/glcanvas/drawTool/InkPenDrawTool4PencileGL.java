/*
 * GL pencil tool that stamps a texture along the stroke, with each vertex carrying its drawing
 * direction. The constructor loads small and big texture arrays once into shared static fields,
 * and init picks the array for the stroke's scaled size. prepareDrawBuffer turns the point list
 * into a VertextObject of x, y, pressure and orientation. The inherited drawStroke then draws that
 * buffer.
 */
package com.dordabex.glcanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.glcanvas.glEngine.VertextObject;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;

/**
 * 铅笔
 */
public class InkPenDrawTool4PencileGL extends InkPenDrawToolGL {

    public static IInkBitmap[] smallBitmaps;
    public static String[] smallBitmapRes;
    public static IInkBitmap[] bigBitmaps;
    public static String[] bigBitmapRes;

    /**
     * Set only when both arrays load fully; otherwise the next constructor retries.
     */
    public static boolean bitmapsLoaded = false;

    public static float sizeLimit = 12;

    public static final Object lock = new Object();
    /**
     * Array selected by pen size; the constructor binds its first entry as the bitmap.
     */
    public IInkBitmap[] currentBitmaps = null;

    public InkPenDrawTool4PencileGL(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        setHighlighted(true);
        if (!bitmapsLoaded) {
            synchronized (lock) {
                if (!bitmapsLoaded) {
                    setFilterBitmapRes();

                    smallBitmaps = new IInkBitmap[1];
                    boolean allLoaded = true;
                    for (int i = 0; i < 1; i++) {
                        smallBitmaps[i] = loadBitmap(smallBitmapRes[i]);
                        if (smallBitmaps[i] == null) {
                            allLoaded = false;
                            break;
                        }
                    }
                    bigBitmaps = new IInkBitmap[1];
                    boolean allLoaded2 = true;
                    for (int i = 0; i < 1; i++) {
                        bigBitmaps[i] = loadBitmap(bigBitmapRes[i]);
                        if (bigBitmaps[i] == null) {
                            allLoaded2 = false;
                            break;
                        }
                    }

                    if (allLoaded && allLoaded2) {
                        bitmapsLoaded = true;
                    }
                }
            }
        }
        currentBitmaps = smallBitmaps;
        setBitmap(currentBitmaps[0]);

        paint.setDither(false);
        paint.setAntiAlias(false);

        paint.setAlpha(150);
    }

    @Override
    public void init(SerPath path) {
        super.init(path);

        // e.g. (8 + 2) * 1.25 = 12.5 rounds up to 13, which is at or over sizeLimit 12, so
        // bigBitmaps is selected.
        int currentPenSize = (int)Math.ceil((baseSize + sizeOffset) * scale);
        if (currentPenSize < sizeLimit) {
            currentBitmaps = smallBitmaps;
        } else {
            currentBitmaps = bigBitmaps;
        }
    }

    @Override
    public IInkPenDrawBuffer prepareDrawBuffer(SerPoint before, ArrayList<SerPoint> pathList) {
        IInkPenDrawBuffer pencilDrawBuffer = new InkPenDrawBufferGL();

        // Capacity equals the point count, which matches the vertices added: one per point, with
        // the first deferred when before is null. A single point with no before yields no vertex
        // at all.
        VertextObject vertextObject = new VertextObject(pathList.size());

        SerPoint lastPoint = before;

        // 没有前一个点时，第一个点用下一段的方向补上
        boolean hasPreBefore = false;
        for (int i = 0; i < pathList.size(); i++) {
            SerPoint currentNew = pathList.get(i);

            // Each vertex gets the Math.atan2 angle, in radians, of the segment arriving at it.
            // Example: with before null and points (0,0), (1,1), the first pass adds nothing. The
            // second pass then adds (0,0) and (1,1), both at pi/4.
            if (lastPoint != null) {
                float orientation = (float) Math.atan2(currentNew.y - lastPoint.y, currentNew.x - lastPoint.x);
                if (hasPreBefore) {
                    addVertex(vertextObject, lastPoint.x, lastPoint.y, lastPoint.pressure, orientation);
                    hasPreBefore = false;
                }
                addVertex(vertextObject, currentNew.x, currentNew.y, currentNew.pressure, orientation);
            } else {
                hasPreBefore = true;
            }
            lastPoint = currentNew;
        }

        pencilDrawBuffer.setBuffer(vertextObject);

        return pencilDrawBuffer;
    }

    /**
     * Packs the four per-vertex values in this order: x, y, pressure, orientation.
     */
    public final void addVertex(VertextObject vertexObject, float x, float y, float pressure, float orientation) {
        vertexObject.shaderCalculateVertexBufferAdd(new float[]{x, y, pressure, orientation});
    }

    /**
     * Both arrays name the same asset, so small and big sizes differ only in which array reference
     * init selects.
     */
    public void setFilterBitmapRes() {
        smallBitmapRes = new String[1];
        smallBitmapRes[0] = "/assets/all_pencil_brush.png";
        bigBitmapRes = new String[1];
        bigBitmapRes[0] = "/assets/all_pencil_brush.png";
    }
}
