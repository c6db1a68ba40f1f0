/*
 * Draws strokes as a textured mark along their points, sending only x and y pairs, with no
 * pressure, to a GLRenderCache together with one bitmap, colour and size. obtain keeps one static
 * instance, loads the mark bitmap once when that instance is created, and refreshes the pen fields
 * and the SimpleWidthCalculator on every call. drawPath and drawPointList each draw one source in
 * a single batch. drawPathRange splits a run of paths into groups by ID and sends each group
 * through drawPathSegment, which merges that group's points into one buffer.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.brush.DrawToolFactory;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.pen.render.opengl.utils.BufferUtil;
import com.dordabex.paintview.pen.stroke.SimpleWidthCalculator;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PaintViewController;

import java.nio.FloatBuffer;
import java.util.List;

public class PathMarkRenderer {

    /**
     * Shared instance; the mark bitmap is loaded once, and the other fields are overwritten by
     * each obtain.
     */
    public static PathMarkRenderer instance = null;
    public float minWidth;
    public float sizeRange;
    public float penScale;
    public int penColor;
    public float alpha;
    public boolean fading = false;
    public Bitmap brushBitmap;
    public SimpleWidthCalculator dynamics;
    public float minFactor = 0.2360784f;
    /**
     * Creates the instance and reads its bitmap only on first use, then copies the pen's size,
     * colour, scale and alpha into it.
     */
    public static PathMarkRenderer obtain(PenProp penProp, float effectiveScale, boolean erase) {
        if (instance == null) {
            instance = new PathMarkRenderer();
            instance.brushBitmap = instance.loadBitmap(instance.getBitmapPath());
        }
        instance.dynamics = new SimpleWidthCalculator(penProp, effectiveScale);
        instance.sizeRange = penProp.getMaxSize() - penProp.getMinSize();
        instance.minWidth = penProp.getMinSize();
        instance.penColor = penProp.getColor();
        instance.penScale = effectiveScale;
        instance.alpha = penProp.getAlpha();
        instance.fading = erase;

        return instance;
    }

    /**
     * Makes one retry when the first read returns null; the result is still null if both reads
     * fail.
     */
    public Bitmap loadBitmap(String brushPath) {
        Bitmap brushBitmap = readBitmap(brushPath);
        return brushBitmap != null ? brushBitmap : readBitmap(brushPath);
    }

    public String getBitmapPath() {
        return "/assets/path_mark_58_2.png";
    }

    /**
     * Writes two floats per kept point straight into the buffer. The capacity counts every point,
     * so skipped points leave unused room at the end.
     */
    public void drawPath(GLRenderCache drawCanvas, SerPath path,RectF boundRect, float scale, boolean erase) {
        drawCanvas.setOffset(0,0);

        FloatBuffer buffer  = BufferUtil.createFloatBuffer(path.getDrawPoints().size() * 2);
        buffer.clear();
        buffer.position(0);

        drawCanvas.setBitmap(brushBitmap);
        float r = ((penColor >> 16) & 0xFF) / 255.0f; // r
        float g = ((penColor >> 8) & 0xFF) / 255.0f; // g
        float b = (penColor & 0xFF) / 255.0f; // b
        float a = (penColor >>> 24) / 255.0f;

        // One unscaled base size for the whole stroke, taken from the calculator built in obtain.
        float penSize = instance.dynamics.computeSize(0, 0);
        for (SerPoint point : path.getDrawPoints()) {
            if(point!= null && point.getStatusFlag() != 1){
                buffer.put(point.x);
                buffer.put(point.y);
            }
        }

        drawCanvas.setPointsScaled(new float[]{r, g, b,a}/*color*/, penSize/*size*/);
        // The colour's alpha fraction is passed to setScale, e.g. a top byte of 0x80 gives about
        // 0.502.
        drawCanvas.setScale(a);

        // The pen alpha is applied only while the debug flag is set.
        if (PaintViewController.debugEnabled) {
            drawCanvas.setAlpha(alpha / 255f);
        }

        drawCanvas.drawBlendMark(buffer , erase);
        drawCanvas.setOffset(0,0);
        buffer.clear();
    }

    /**
     * Walks the inclusive range, growing the current group while IDs match its first path and
     * flushing it when they differ. The last index is always drawn on its own. For IDs A, A, B
     * over 0..2, segments 0..1 and then 2..2 are drawn. For A, B, B they are 0..0, 1..1 and 2..2.
     */
    public void drawPathRange(GLRenderCache drawCanvas, List<SerPath> list, int startIndex, int endIndex, RectF boundRect) {
        int i = startIndex;
        int startSubIndex = i;
        int endSubIndex = i;

        // Consecutive paths sharing the same ID are drawn together in one segment
        for(; i<= endIndex; i++){
            if(i == endIndex){
                drawPathSegment(drawCanvas, list, startSubIndex, endSubIndex, boundRect);
                // With a single-path range, the group call above already covers endIndex, so it is
                // not drawn twice.
                if(startIndex != endIndex)
                    drawPathSegment(drawCanvas, list, endIndex, endIndex, boundRect);
            }else{
                if(list.get(startSubIndex).getID() == list.get(i).getID()){
                    endSubIndex = i;
                }else{
                    drawPathSegment(drawCanvas, list, startSubIndex, endSubIndex, boundRect);
                    startSubIndex = i;
                    endSubIndex = i;
                }
            }
        }
    }

    /**
     * Draws a loose point list in one batch with the same colour, size and scale setup as
     * drawPath; null entries and points flagged 1 are dropped.
     */
    public void drawPointList(GLRenderCache drawCanvas, List<SerPoint> list, RectF boundRect, boolean erase) {
        drawCanvas.setOffset(0,0);

        FloatBuffer buffer  = BufferUtil.createFloatBuffer(list.size() * 2);
        buffer.clear();
        buffer.position(0);

        drawCanvas.setBitmap(brushBitmap);
        float r = ((penColor >> 16) & 0xFF) / 255.0f; // r
        float g = ((penColor >> 8) & 0xFF) / 255.0f; // g
        float b = (penColor & 0xFF) / 255.0f; // b
        float a = (penColor >>> 24) / 255.0f;


        float penSize = instance.dynamics.computeSize(0, 0);

        for (SerPoint pp : list) {
            if(pp!= null && pp.getStatusFlag() != 1){
                buffer.put(pp.x);
                buffer.put(pp.y);
            }
        }

        drawCanvas.setPointsScaled(new float[]{r, g, b,a}/*color*/, penSize/*size*/);
        drawCanvas.setScale(a);
        if (PaintViewController.debugEnabled) {
            drawCanvas.setAlpha(alpha / 255f);
        }

        drawCanvas.drawBlendMark(buffer , erase);
        drawCanvas.setOffset(0,0);
        buffer.clear();
    }

    /**
     * Returns null for a null or empty path, a missing resource, or data BitmapFactory cannot
     * decode.
     */
    public final Bitmap readBitmap(String imagePath){
        if (imagePath == null || imagePath.equals("")) {
            return null;
        }
        return DrawToolFactory.loadBitmap(imagePath);
    }


    /**
     * Merges the paths from startIndex to endIndex inclusive into one buffer and draws it with
     * erase false. Unlike the other draw methods, it never applies the debug alpha.
     */
    public void drawPathSegment(GLRenderCache drawCanvas, List<SerPath> list, int startIndex, int endIndex, RectF boundRect) {
        drawCanvas.setOffset(0,0);

        int sum = 0;
        for(int i = startIndex; i <= endIndex; i++){
            // Counts all points, including null or flagged ones that are not written, so the
            // buffer may have spare room.
            sum += list.get(i).getDrawPoints().size();
        }

        FloatBuffer buffer  = BufferUtil.createFloatBuffer(sum * 2);
        buffer.clear();
        buffer.position(0);

        drawCanvas.setBitmap(brushBitmap);
        float r = ((penColor >> 16) & 0xFF) / 255.0f; // r
        float g = ((penColor >> 8) & 0xFF) / 255.0f; // g
        float b = (penColor & 0xFF) / 255.0f; // b
        float a = (penColor >>> 24) / 255.0f;


        float penSize = instance.dynamics.computeSize(0, 0);

        for(int i = startIndex; i <= endIndex; i++){
            SerPath path = list.get(i);
            for (SerPoint point : path.getDrawPoints()) {
                if(point!= null && point.getStatusFlag() != 1){
                    buffer.put(point.x);
                    buffer.put(point.y);
                }
            }
        }

        drawCanvas.setPointsScaled(new float[]{r, g, b,a}/*color*/, penSize/*size*/);
        drawCanvas.setScale(a);
        drawCanvas.drawBlendMark(buffer , false);
        drawCanvas.setOffset(0,0);
        buffer.clear();
    }
}
