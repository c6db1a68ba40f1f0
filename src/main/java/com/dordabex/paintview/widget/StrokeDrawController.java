/*
 * Turns pointer input into stored ink strokes, and also inserts text, bitmap and audio items and
 * deletes paths, recording each change on the manager's undo list. handleInputEvent drives one
 * stroke. A down event (action 0) builds a fresh renderer and pen tool. Moves feed the pen while
 * dirtyRect grows. The up event (action 1) runs optional shape recognition, finishStrokePath and
 * ShapeCombiner, then stores the path in pathInfo and pathInfoIndex, pushes a CreateStep and
 * notifies listeners. setPathInfo must be called before any drawing or insertion, because nearly
 * every method reads pathInfo and pathInfoIndex. mUnemptyFlag gates the work: moves, ups,
 * predicted points and updateFromPoints only draw between a down and the matching up or
 * endDrawing.
 */
package com.dordabex.paintview.widget;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Spanned;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.command.ShapeTableUtils;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.interfaces.ToolListener;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.AbstractPressurePen;
import com.dordabex.paintview.painttools.BrushPen;
import com.dordabex.paintview.painttools.FlatPen;
import com.dordabex.paintview.painttools.HighlighterPen;
import com.dordabex.paintview.painttools.MarkerPen;
import com.dordabex.paintview.painttools.PathPen;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.painttools.SmoothTaperPen;
import com.dordabex.paintview.painttools.SoftWidePen;
import com.dordabex.paintview.painttools.TaperPen;
import com.dordabex.paintview.painttools.ThinCurvePen;
import com.dordabex.paintview.painttools.WidePen;
import com.dordabex.paintview.pen.render.Renderer;
import com.dordabex.paintview.pen.render.brush.DrawToolFactory;
import com.dordabex.paintview.shape.BitmapRectShape;
import com.dordabex.paintview.shape.CurvShape;
import com.dordabex.paintview.shape.ShapeBase;
import com.dordabex.paintview.stack.CreateStep;
import com.dordabex.paintview.stack.DeleteStep;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.form.ChangeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-view stroke state: the pen for the stroke in progress, its dirty area, the recognition
 * preview, and the flags copied into every new pen.
 */
public class StrokeDrawController {
    public DrawController manager;

    public ISmartDrawTool smartDrawTool;

    public IInkCanvas canvas;

    public IInkCanvas predictCanvas;

    /**
     * Bit value 2 keeps caller-supplied pressure and orientation. When that bit is clear,
     * handleInputEvent, updateFromPoints and draDiffVisiblePredictPoints replace them with the pen
     * minimum or 0.8.
     */
    public int drawFlags = 0;

    public boolean predictPointSupport = false;

    public boolean keepShapeEnabled = false;

    /**
     * Vertical offset. The canvases are translated by -visibleTop around every pen call, and the
     * offset is passed to transformScreenSerPath and addScreenSerPath when paths are stored.
     */
    public float visibleTop = 0;

    /**
     * Recreated on every down event, with the previous one released first; drawPenPreview draws
     * the live stroke through it.
     */
    public com.dordabex.paintview.pen.render.brush.BaseBrush renderer;

    /**
     * Pen for the current stroke, rebuilt on each down event from mPenProp; insertion methods
     * build their own throwaway pens instead.
     */
    public AbstractPen penTool;

    /**
     * Set true at each down and in endDrawing while prediction is on, and cleared by the first
     * predicted draw; predictRect holds the last rect from drawPointPair and is reset to null at
     * down and up.
     */
    public Boolean predictDirty = false;
    public RectF predictRect = null;
    public RectF lastRect = null;
    /**
     * Area touched by the current stroke. Example: a down at (10,20) with a null pen rect gives
     * (10,20,10,20); a move to (30,5) also without a rect unions to (10,5,30,20).
     */
    public RectF dirtyRect = new RectF();

    public Paint paint = new Paint();

    /**
     * Scratch list reused by both delete methods, emptied before and after use; the undo step gets
     * its own copy.
     */
    public List<SerPath> selectedPaths = new ArrayList<>();
    /**
     * Reset to null at every down, so recognition at up only uses data supplied through
     * setRecognizeData during that stroke.
     */
    public RecognizeShapeData recognizeData = null;
    public SerPath recognizedPath;
    public PathInfo pathInfo;
    public PathInfoIndex pathInfoIndex;

    public PaintViewController strokeListener;

    /**
     * Passed unchanged to ShapeCombiner.combine and to ChangeData.object, so listeners can tell
     * which source produced a change.
     */
    public Object userData;


    /**
     * Starts idle (mUnemptyFlag true), so move or up events before the first down are ignored;
     * pathInfo stays null until setPathInfo.
     */
    public StrokeDrawController(DrawController manager, PaintViewController listener, IInkCanvas canvas) {
        this.manager = manager;
        this.strokeListener = listener;
        this.canvas = canvas;
        mUnemptyFlag = true;
        createEraserPaint();
        mPenProp = new PenProp();
    }

    /**
     * Delegates to the three-argument constructor, then stores the predicted canvas;
     * predictPointSupport still starts false.
     */
    public StrokeDrawController(DrawController manager, PaintViewController listener, IInkCanvas canvas, IInkCanvas predictedCanvas){
        this(manager,listener,canvas);
        this.strokeListener = listener;
        this.predictCanvas = predictedCanvas;
        createEraserPaint();
        mPenProp = new PenProp();
    }

    /**
     * Handles one pointer event and returns the pen's rect for it, which may be null. When idle
     * and the action is not a down, nothing is drawn and the lastRect from the earlier call is
     * returned unchanged.
     */
    public RectF handleInputEvent(int action, float mx, float my, float pressure, float orientation,
                                  long eventTime, long downTime, float drawingRatio) {

        if (LogUtil.canLogD()) {
            LogUtil.d("e", "y:" + my + " downTime:" + downTime + " visibleTop:" + visibleTop);
        }
        // Shifts the canvas so the pen draws with the scroll offset applied. The method has no
        // early return, so the matching translate at the end runs on every normal exit and leaves
        // the canvas as it was.
        canvas.translate(0, -visibleTop);

        // action 0: down
        if (action == 0) {
            // Kept so the up event can compute the stroke duration.
            mStrokeStartTime = eventTime;
            mUnemptyFlag = false;
            recognizeData = null;
            recognizedPath = null;

            if (renderer != null) {
                renderer.release();
            }
            // The renderer is built without a canvas; drawPenPreview later hands it the target
            // canvas through updateColor.
            renderer = com.dordabex.paintview.pen.render.brush.DrawToolFactory.createTool(null, paint, mPenProp, 1.0f);

            // A new pen per stroke, with strokeListener attached as its dirty listener and
            // isPredicted false.
            penTool = createPenToolWithListener(mPenProp, strokeListener, pathInfo.getDrawingRatio(), false);
            penTool.setSmartDrawTool(smartDrawTool);

            ((AbstractPressurePen) penTool).setReserved(visibleTop);

            // The new SerPath comes from pathInfo and is tied to this pen; its drawing-points
            // ratio starts at 1.
            penTool.setPath(pathInfo.createSerPath(mPenProp, penTool));
            penTool.getPath().setDrawingPointsRatio(1);

            // unless draw flag 2 is set, the given pressure is replaced
            if ((2 & drawFlags) == 0) {
                // With the flag bit clear, a down always uses the pen's minimum pressure for both
                // values, moves use 0.8 and every other action uses the minimum again.
                pressure = penTool.getMinPressure();
                orientation = penTool.getMinPressure();
            }
            lastRect = penTool.handleAction(canvas, action, mx, my, pressure, orientation,
                    eventTime, downTime, pathInfo.getDrawingRatio(), drawingRatio);
            // If the pen reports no rect, the dirty area starts as a zero-size rect at the touch
            // point.
            if (lastRect != null) {
                dirtyRect.set(lastRect);
            } else {
                dirtyRect.set(mx, my, mx, my);
            }
            // A new stroke marks the predicted layer dirty and drops the previous predicted rect.
            if (predictPointSupport == true) {
                predictDirty = true;
                predictRect = null;
            }
        } else if (!mUnemptyFlag) {
            // Only reached while a stroke is active; the branch below picks 0.8 for action 2 and
            // the pen minimum for any other code.
            if ((drawFlags & 2) == 0) {
                // action 2: move
                if (action != 2) {
                    pressure = penTool.getMinPressure();
                    orientation = penTool.getMinPressure();
                } else {
                    pressure = 0.8f;
                    orientation = 0.8f;
                }
            }
            lastRect = penTool.handleAction(canvas, action, mx, my, pressure, orientation,
                    eventTime, downTime, pathInfo.getDrawingRatio(), drawingRatio);
            if (lastRect != null) {
                dirtyRect.union(lastRect);
            } else {
                dirtyRect.union(mx, my);
            }

            // action 1: up
            if (action == 1) {
                // Duration in the caller's time units, narrowed to int; for example, a down at
                // 1000 and an up at 1450 give 450.
                int durtime = (int) (eventTime - mStrokeStartTime);
                // Set before finishing the stroke, so any later event is ignored until the next
                // down.
                mUnemptyFlag = true;
                predictRect = null;

                RectF outRect = new RectF();
                ShapeRecognizer.RecognizedShape shapeResult = null;
                // Recognition runs only if data arrived during this stroke; otherwise
                // finishStrokePath takes its plain-stroke branch.
                if (recognizeData != null) {
                    shapeResult = ShapeRecognizer.recognize(penTool, recognizeData, pathInfo);
                }
                // Returns null when the stroke lies off screen or the combiner kept no new path;
                // in the recognized branch it may also fill outRect with the area to redraw.
                SerPath serPath = finishStrokePath(shapeResult, outRect, pathInfo);

                // A kept path is added to pathInfo and to the index, given its duration, and
                // reported to the draw listener when notifications are enabled.
                if (serPath != null) {
                    serPath.durTime = durtime;
                    pathInfo.addSerPath(serPath);           // add path to pathIndex
                    pathInfoIndex.addDrawPath(serPath);

                    // notify draw rectF
                    if (!outRect.isEmpty()) {
                        pathInfoIndex.notifySavingRectF(outRect, serPath.getPenSize() );
                    }

                    // catch order stroke changed;
                    if (manager.getDrawListener() != null && changeNotifyEnabled) {
                        ChangeData data = new ChangeData();
                        data.isNewStrokes = true;
                        data.addSerPaths.add(serPath);
                        data.object = userData;
                        manager.getDrawListener().onDataChanged(data);
                    }

                } else if (shapeResult != null) {      //recognized shape may be KeepShape, it will not create SerPath.
                    if (!outRect.isEmpty()) {
                        pathInfoIndex.notifySavingRectF(outRect, shapeResult.curve.getPenSize());
                    }
                }

                // save to stack
                if (serPath != null) {
                    CreateStep step = new CreateStep(pathInfo, serPath);
                    manager.getRedoList().clear();
                    manager.getUndoList().add(step);
                }

                // notify dirtyRect to listener
                if (manager.getOperationListener() != null) {
                    manager.getOperationListener().onOperation(manager, 0);
                }

            }
        }

        canvas.translate(0, visibleTop);

        return lastRect;
    }

    /**
     * Same translate-draw-restore pattern as handleInputEvent, but on predictCanvas, which must be
     * non-null here.
     */
    public RectF drawPredictPoints(float x, float y, float pressure, float orientation, float newX, float newY, float newPressure, long time, long timeInMs, float drawingRatio) {
        if (LogUtil.canLogD()) {
            LogUtil.d("e", "y:" + y + " downTime:" + timeInMs + " visibleTop:" + visibleTop);
        }

        predictCanvas.translate(0, -visibleTop);
        RectF rect = draDiffVisiblePredictPoints(x, y, pressure, orientation, newX, newY, time, timeInMs, drawingRatio);
        predictCanvas.translate(0, visibleTop);
        return rect;
    }

    /**
     * Returns null while idle. Otherwise it draws the segment from (x,y) to (newX,newY) on
     * predictCanvas and stores the rect in predictRect. The same pressure value is sent for both
     * ends.
     */
    public final RectF draDiffVisiblePredictPoints(float x, float y, float pressure, float orientation, float newX,
                                              float newY, long time, long timeInMs, float drawingRatio) {
        if (mUnemptyFlag) {
            return null;
        }
        if (predictDirty == true) {
            predictDirty = false;
        }

        // With the flag bit clear, predicted points always use 0.8 for pressure and orientation.
        if ((drawFlags & 2) == 0) {
            pressure = 0.8f;
            orientation = 0.8f;
        }
        predictRect = penTool.drawPointPair(predictCanvas, x, y, pressure, orientation, newX, newY, pressure, time, timeInMs, pathInfo.getDrawingRatio(), drawingRatio);

        return predictRect;
    }

    /**
     * Returns a new rect with every edge multiplied by ratio; for example, (10,20,30,40) with
     * ratio 0.5 gives (5,10,15,20). The input rect is not modified.
     */
    public final RectF scaleRect(RectF rect, float ratio) {
        RectF newRect = new RectF();
        newRect.set(rect.left * ratio, rect.top * ratio, rect.right * ratio, rect.bottom * ratio);
        return newRect;
    }

    /**
     * Ends a stroke without the up-event work: no recognition, no stored path, no undo step and no
     * change notification. It marks the controller idle, clears predicted points, lets the
     * listener refresh for the pen's path, and releases the pen.
     */
    public void endDrawing() {
        mUnemptyFlag = true;

        if (predictPointSupport) {
            // predictRect is reset only when the dirty flag was not already set.
            if (!predictDirty) {
                predictDirty = true;
                predictRect = null;
            }
            if (penTool != null) {
                penTool.onReset();
            }
        }

        if (penTool != null && penTool.getPath() != null && strokeListener != null) {
            strokeListener.updateForPath(penTool.getPath());
        }
        if (penTool != null) {
            penTool.release();
        }
    }

    /**
     * update from pen signal
     */
    public RectF updateFromPoints(float[] xs, float[] ys, float pressure, float orientation,
                                  long time, long TimeInMs, float drawingRatio) {
        canvas.translate(0, -visibleTop);
        if ((drawFlags & 2) == 0) {
            pressure = 0.8f;
            orientation = 0.8f;
        }
        if (!mUnemptyFlag) {
            lastRect = penTool.finishPoints(canvas, xs, ys, pressure, orientation, time, TimeInMs, pathInfo.getDrawingRatio(), drawingRatio);
            if (lastRect != null) {
                dirtyRect.union(lastRect);
            } else {
                for (int k = 0; k < xs.length && k < ys.length; k++) {
                    dirtyRect.union(xs[k], ys[k]);
                }
            }
        }
        canvas.translate(0, visibleTop);

        return lastRect;
    }

    /**
     * Returns the live property object; each down and each insertion clones it, so later edits
     * affect only strokes and items created afterwards.
     */
    public PenProp getPenProp() {
        return mPenProp;
    }

    public void setSmartDrawTool(ISmartDrawTool smartDrawTool) {
        this.smartDrawTool = smartDrawTool;
    }

    /**
     * Must run before any drawing or insertion; it also caches the index used by the rest of the
     * class.
     */
    public void setPathInfo(PathInfo info) {
        this.pathInfo = info;
        pathInfoIndex = info.getPathInfoIndex();
    }

    /**
     * 修改画笔某些画笔的默认粗细
     */
    public boolean setPenTypeValue(float value, int mPenTypeToChange) {
        switch (mPenTypeToChange) {
            case 1: {
                SmoothTaperPen.defaultMinSize = value;
                break;
            }
            case 2: {
                TaperPen.defaultMinSize = value;
                break;
            }
            case 3: {
                SoftWidePen.defaultMinSize = value;
                break;
            }

            case 4:
            case 8:
            case 9: {
                FlatPen.defaultMinSize = value;
                break;
            }

            case 5: {
                MarkerPen.defaultMinSize = value;
                break;
            }

            case 6: {
                HighlighterPen.defaultMinSize = value;
                break;
            }
            case 7: {
                WidePen.defaultMinSize = value;
                break;
            }
            case 10: {
                ThinCurvePen.defaultMinSize = value;
                break;
            }
            default: {
                if (LogUtil.canLogE()) {
                    LogUtil.e("e", "Has Error! unknown pen type! type is " + mPenProp.getType());
                }
                return false;
            }

        }
        return true;
    }

    /**
     * Static, so shared by all controllers; copied into each pen when createPenToolWithListener
     * builds it.
     */
    public static boolean sSmoothEnabled = true;

    /**
     * Draws the stroke that is currently being drawn.
     */
    public void drawPenPreview(IInkCanvas canvas) {
        // Nothing is drawn without a pen or for internal pen type 8; otherwise the live points are
        // drawn only while the pen reports that it is drawing.
        if (penTool == null || penTool.getPenProp().getInternalPenType() == 8) {
            return;
        }
        if (penTool.drawing) {
            if (AsaDrawEngine.SHOW_PREDICTED_POINT_SUPPORT) {
                // When the engine's predicted-point display switch is on, the live stroke is drawn
                // in red instead of the pen color.
                renderer.updateColor(Color.RED, canvas.getCanvas());
            } else {
                renderer.updateColor(penTool.getColor(), canvas.getCanvas());
            }
            renderer.drawPoints(null, penTool.getPoints());
        }
    }

    /**
     * Only paths with status 1 or 2 are set to status 4 and collected; any other path is skipped.
     * If none qualify, nothing happens: no index change, no undo step and no notification. The
     * draw listener is only told when an operation listener also exists.
     */
    public void deleteSerPaths(List<SerPath> erasePaths) {
        selectedPaths.clear();
        for (SerPath path : erasePaths) {
            if (path.mStatus == 1 || path.mStatus == 2) {
                path.mStatus = 4;
                selectedPaths.add(path);
            }
        }

        // refresh when has erased paths
        if (selectedPaths.size() > 0) {
            // Calls doClear on the index rather than removing individual paths, unlike
            // deleteShapePaths.
            pathInfo.getPathInfoIndex().doClear();

            // The step gets a copy because selectedPaths is cleared right after and reused.
            DeleteStep step = new DeleteStep(pathInfo, new ArrayList<>(selectedPaths));
            manager.getUndoList().add(step);
            selectedPaths.clear();
            manager.getRedoList().clear();
            if (manager.getOperationListener() != null) {
                manager.getOperationListener().onOperation(manager, 0);
                if (manager.getDrawListener() != null && changeNotifyEnabled ) {
                    ChangeData data = new ChangeData();
                    data.isNewStrokes = true;
                    manager.getDrawListener().onDataChanged(data);
                }
            }
        }
    }

    /**
     * keep shape while drawing
     */
    public void setKeepShapeEnabled(boolean bKeep) {
        keepShapeEnabled = bKeep;
    }

    public boolean getKeepShapeEnabled() {
        return keepShapeEnabled;
    }

    /**
     * support predict point while drawing
     */
    public void setPredictPointSupport(boolean enable, IInkCanvas predictedCanvas) {
        if (predictPointSupport != enable) {
            predictPointSupport = enable;

            if (predictPointSupport) {
                if (predictedCanvas != null) {
                    this.predictCanvas = predictedCanvas;
                } else {
                    LogUtil.d("e", "Error, setPredictPointSupport is enable, but predictedCanvas is NULL");
                }
            } else {
                predictCanvas = null;
            }
        }
    }

    public void setVisibleTop(float top) {
        visibleTop = top;
    }

    public void setDrawFlags(int flags) {
        drawFlags = flags;
    }

    /**
     * Builds a new antialiased fill paint with PorterDuff CLEAR, so anything drawn with it makes
     * pixels transparent; each call returns a separate paint.
     */
    public final IInkPaint createEraserPaint() {
        IInkPaint paint = DrawManager.getDrawFactory().createPaint();
        paint.setStrokeWidth(0);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(IInkPaint.Style.FILL);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        return paint;
    }

    /**
     * Stores a text item as a two-point path (top-left, bottom-right) that carries the spanned
     * text. Unlike addTextPath, it keeps the path even when it lands off screen, and it records an
     * undo step only when saveStack is true. Throws if PenProp cannot be cloned.
     */
    public SerPath addTextPathOptionalStack(RectF rectF, Spanned textContent, boolean saveStack) throws CloneNotSupportedException {
        PenProp prop = (PenProp) mPenProp.clone();
        prop.setShape(11);

        SerPath path = pathInfo.createSerPath(prop, createPenTool(prop, pathInfo.getDrawingRatio(), false));
        path.addSavePoint(new SerPoint(rectF.left, rectF.top));
        path.addSavePoint(new SerPoint(rectF.right, rectF.bottom));
        path.spanned = textContent;

        // addScreenSerPath returns the path to keep, which may be a different object, so the
        // variable is reassigned before use.
        path = pathInfo.addScreenSerPath(path, visibleTop);
        path.setDrawingPointsRatio(pathInfo.getDrawingRatio());
        path.mStatus = 1;

        List<SerPath> addedPaths = new ArrayList<>();
        addedPaths.add(path);

        pathInfoIndex.addSerPaths(addedPaths);

        if (saveStack) {
            CreateStep step = new CreateStep(pathInfo, path);
            manager.getRedoList().clear();
            manager.getUndoList().add(step);
        }
        // notify dirtyRect to listener
        if (manager.getOperationListener() != null) {
            manager.getOperationListener().onOperation(manager, 0);
        }
        return path;
    }

    /**
     * Like addTextPathOptionalStack, but it returns null and adds nothing when the path falls off
     * screen, it always records an undo step, and it records that step before adding to the index.
     */
    public SerPath addTextPath(RectF rectF, Spanned textContent) throws CloneNotSupportedException {
        PenProp prop = (PenProp) mPenProp.clone();
        prop.setShape(11);

        SerPath path = pathInfo.createSerPath(prop, createPenTool(prop, pathInfo.getDrawingRatio(), false));
        path.addSavePoint(new SerPoint(rectF.left, rectF.top));
        path.addSavePoint(new SerPoint(rectF.right, rectF.bottom));
        path.spanned = textContent;

        path = pathInfo.addScreenSerPath(path, visibleTop);
        if (path.isOutScreen) {
            return null;
        }
        path.setDrawingPointsRatio(pathInfo.getDrawingRatio());
        path.mStatus = 1;

        List<SerPath> addedPaths = new ArrayList<>();
        addedPaths.add(path);

        // save to stack
        CreateStep step = new CreateStep(pathInfo, path);
        manager.getRedoList().clear();
        manager.getUndoList().add(step);

        pathInfoIndex.addSerPaths(addedPaths);

        // notify dirtyRect to listener
        if (manager.getOperationListener() != null) {
            manager.getOperationListener().onOperation(manager, 0);
        }
        return path;
    }

    /**
     * Turns the finished stroke, or the shape recognized from it, into the path to keep.
     */
    public final SerPath finishStrokePath(ShapeRecognizer.RecognizedShape shapeResult, RectF outRect, PathInfo info) {
        RectF notifyRect = outRect;
        SerPath path = null;
        if (shapeResult != null) {
            // An off-screen result returns null before the combiner runs, so nothing is stored or
            // notified.
            SerPath screenPath = info.transformScreenSerPath(shapeResult.source, visibleTop);
            if (screenPath.isOutScreen) {
                return null;
            }
            int result = ShapeTableUtils.recognizeAndSave(info, shapeResult.screenCurve, screenPath, manager, pathInfoIndex,
                    shapeResult.shapeData, shapeResult.bounds, userData);
            if (result == 0) {
                shapeResult.bounds.union(screenPath.getSavePointsRect());
                pathInfoIndex.notifySavingRectF(scaleRect(shapeResult.bounds, info.getSavingRatio()),
                        shapeResult.screenCurve.getPenSize());
            } else if (result == 3) {
                outRect.set(scaleRect(shapeResult.boundsCopy, info.getSavingRatio()));
            } else if (result == 2) {
                outRect.set(scaleRect(shapeResult.bounds, info.getSavingRatio()));
                path = screenPath;
            } else if (result == 1) {
                path = shapeResult.screenCurve;
                outRect.set(scaleRect(shapeResult.bounds, info.getSavingRatio()));
            }
        } else {
            // Without recognition the pen's own path is converted, and the pen is released before
            // combining. Result 0 notifies the path's saved-point rect; 3 notifies the unchanged
            // outRect passed in; 1 and 2 return the path with no notify here; any other value
            // returns null.
            SerPath screenPath = info.transformScreenSerPath(penTool.getPath(), visibleTop);
            if (screenPath.isOutScreen) {
                return null;
            }
            RectF checkRectF = screenPath.getCheckRectF(screenPath.getSavePointsRect(), true);
            penTool.release();
            int result = ShapeTableUtils.recognizeAndSave(info, screenPath, screenPath, manager, pathInfoIndex,
                    null, checkRectF, userData);
            if (result == 0) {
                notifyRect = screenPath.getSavePointsRect();
            } else if (result != 3) {
                if (result == 2 || result == 1) {
                    path = screenPath;
                }
                return path;
            }
            pathInfoIndex.notifySavingRectF(notifyRect, screenPath.getPenSize());
        }
        return path;
    }

    /**
     * Like deleteSerPaths, but a path must also have pen shape 1, and the index is updated with
     * removeSerPaths instead of doClear.
     */
    public void deleteShapePaths(List<SerPath> erasePaths) {
        selectedPaths.clear();
        for (SerPath path : erasePaths) {
            if ((path.mStatus == 1 || path.mStatus == 2)
                    && path.getPenShape() == 1) {
                path.mStatus = 4;
                selectedPaths.add(path);
            }
        }

        // refresh when has erased paths
        if (selectedPaths.size() > 0) {
            pathInfo.getPathInfoIndex().removeSerPaths(selectedPaths);

            DeleteStep step = new DeleteStep(pathInfo, new ArrayList<>(selectedPaths));
            manager.getUndoList().add(step);
            selectedPaths.clear();
            manager.getRedoList().clear();
            if (manager.getOperationListener() != null) {
                manager.getOperationListener().onOperation(manager, 0);

                if (manager.getDrawListener() != null && changeNotifyEnabled) {
                    ChangeData data = new ChangeData();
                    data.isNewStrokes = true;
                    manager.getDrawListener().onDataChanged(data);
                }
            }
        }
    }

    /**
     * Same as addBitmapRotated with no rotation.
     */
    public SerPath addBitmap(String mBitmapUrl, RectF mLocation) throws CloneNotSupportedException {
        return addBitmapRotated(mBitmapUrl, mLocation, 0);
    }

    public SerPath addBitmapByInfo(String mBitmapUrl, BitmapInfo mBitmapInfo) throws CloneNotSupportedException {
        return addBitmapRotated(mBitmapUrl, mBitmapInfo.getLocation(), mBitmapInfo.getRotateAngle());
    }

    /**
     * Inserts an image as a two-point path with size 0 and shape 7, which
     * createPenToolWithListener pairs with a BitmapRectShape. Returns null and adds nothing if the
     * bitmap cannot be produced at the location's int-truncated size, or if the path falls off
     * screen. The rotation angle is set after the undo step is recorded.
     */
    public final SerPath addBitmapRotated(String mBitmapUrl, RectF mLocation, float rotateAngle) throws CloneNotSupportedException {
        PenProp tmpProp = (PenProp) mPenProp.clone();
        tmpProp.setSize(0);
        tmpProp.setShape(7);

        SerPath path = pathInfo.createSerPath(tmpProp, createPenTool(tmpProp, pathInfo.getDrawingRatio(), false));
        path.addSavePoint(new SerPoint(mLocation.left, mLocation.top));
        path.addSavePoint(new SerPoint(mLocation.right, mLocation.bottom));
        path.bitmap = mBitmapUrl;

        if (path.getBitmap((int) mLocation.width(), (int) mLocation.height()) == null) {
            return null;
        }
        path = pathInfo.addScreenSerPath(path, visibleTop);
        if (path.isOutScreen) {
            return null;
        }
        path.setDrawingPointsRatio(pathInfo.getDrawingRatio());
        path.mStatus = 1;

        List<SerPath> addedPaths = new ArrayList<>();
        addedPaths.add(path);

        pathInfoIndex.addSerPaths(addedPaths);

        CreateStep step = new CreateStep(pathInfo, path);
        manager.getRedoList().clear();
        manager.getUndoList().add(step);

        path.getPenProp().setRotateAngle(rotateAngle);
        if (manager.getOperationListener() != null) {
            manager.getOperationListener().onOperation(manager, 0);
        }

        return path;
    }

    // true while no stroke is being drawn
    public boolean mUnemptyFlag;
    /**
     * Event time of the last down, read at up to compute durTime.
     */
    public long mStrokeStartTime;

    /**
     * Sets the shape recognition data for the current stroke.
     * @param data recognized result data
     */
    public void setRecognizeData(RecognizeShapeData data) {
        this.recognizeData = data;
        if (penTool != null) {      //reload recognized shape
            if (data == null || data.getPathResult() == null) {
                recognizedPath = null;
            } else {
                if (penTool.getPath() == null || penTool.getPath().mSavePoints == null || penTool.getPath().mSavePoints.size() <= 0) {
                    return;
                }
                ShapeRecognizer.RecognizedShape reShape = ShapeRecognizer.recognize(penTool, data, pathInfo);
                recognizedPath = reShape.screenCurve;
            }
        }
    }

    public void drawRecognizedShape(IInkCanvas canvas) {
        if (recognizedPath == null) {
            return;
        }
        // if need notice user to accept recognize result, thus should notify by mCallback
        if (manager.getDrawListener() == null || (manager.getDrawListener() != null && manager.getDrawListener().onRecognized(recognizeData.getRecognCurveType(), recognizeData))) {
            drawRecognizedPath(canvas);
        }
    }

    /**
     * Draws the preview inside a saved layer that is restored at the end. The path's prop is
     * marked dark only while drawing, and a new renderer is built on this canvas at the current
     * drawing ratio on every call.
     */
    public final void drawRecognizedPath(IInkCanvas canvas) {
        int layer = canvas.saveLayer(null, null, android.graphics.Canvas.ALL_SAVE_FLAG);

        PenProp tmpProp = recognizedPath.getPenProp();
        tmpProp.setDark(true);
        DrawPointsRegenTask.regenerate(recognizedPath, pathInfo.getDrawingRatio());    //重新将点序列按照当前画布的尺寸拉伸,才能够在这个个画布进行绘制
        Renderer recognizeRenderer = DrawToolFactory.createTool(canvas.getCanvas(), paint, tmpProp, pathInfo.getDrawingRatio());
        recognizeRenderer.drawPoints(null, recognizedPath.getDrawPoints());
        tmpProp.setDark(false);

        canvas.restoreToCount(layer);
    }

    /**
     * notify data is changed when add & delete paths.
     * @param changeNotifyEnabled true to enable notify, false to disable notify
     */
    public void setChangeNotifyEnabled(boolean changeNotifyEnabled) {
        this.changeNotifyEnabled = changeNotifyEnabled;
    }

    /**
     * Starts false, so no onDataChanged calls happen until setChangeNotifyEnabled(true).
     */
    public boolean changeNotifyEnabled;

    /**
     * Inserts an audio item as a two-point path with size 0 and shape 17, carrying the file string
     * and duration. If the path falls off screen it returns without adding anything; otherwise it
     * adds to the index first, then records the undo step.
     */
    public void addAudioPath(String pathStr, RectF locationRectF, int dur) throws CloneNotSupportedException {
        PenProp tmpProp = (PenProp) mPenProp.clone();
        tmpProp.setSize(0);
        tmpProp.setShape(17);

        SerPath path = pathInfo.createSerPath(tmpProp, createPenTool(tmpProp, pathInfo.getDrawingRatio(), false));
        path.addSavePoint(new SerPoint(locationRectF.left, locationRectF.top));
        path.addSavePoint(new SerPoint(locationRectF.right, locationRectF.bottom));
        path.audio = pathStr;
        path.audioDur = dur;

        path = pathInfo.addScreenSerPath(path, visibleTop);
        if (path.isOutScreen) {
            return;
        }
        path.setDrawingPointsRatio(pathInfo.getDrawingRatio());
        path.mStatus = 1;

        List<SerPath> addedPaths = new ArrayList<>();
        addedPaths.add(path);
        pathInfoIndex.addSerPaths(addedPaths);

        CreateStep step = new CreateStep(pathInfo, path);
        manager.getRedoList().clear();
        manager.getUndoList().add(step);
        if (manager.getOperationListener() != null) {
            manager.getOperationListener().onOperation(manager, 0);
        }
    }

    public void setBrushFlag(boolean brushFlag) {
        sBrushFlag = brushFlag;
    }

    /**
     * Static and shared by all controllers; pens of internal type 5 ignore it and always get true.
     */
    public static boolean sBrushFlag;

    public void setSmoothEnabled(boolean smoothEnabled) {
        sSmoothEnabled = smoothEnabled;
    }

    public boolean getSmoothEnabled() {
        return sSmoothEnabled;
    }

    public boolean getBrushFlag() {
        return sBrushFlag;
    }

    public PenProp mPenProp;
    /**
     * Builds a pen from a clone of the given props; if cloning fails, it falls back to a default
     * PenProp. The pen class is chosen by internal type, a dirty listener is attached, a shape
     * object is chosen, and the static smooth and brush settings are applied.
     */
    public static AbstractPen createPenToolWithListener(PenProp mPenProp, PaintViewController strokeListener,float drawingRatio,boolean isPredicted) {
        PenProp tmpProp;
        try {
            tmpProp = (PenProp) mPenProp.clone();
        } catch (CloneNotSupportedException e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("e", "" + e);
            }
            tmpProp = new PenProp();
        }

        PathPen penTool;
        switch (tmpProp.getInternalPenType()) {
            default: {
                if (LogUtil.canLogE()) {
                    LogUtil.e("e", "Has Error! unknown pen type! type is " + tmpProp.getInternalPenType());
                }
            }
            // unknown pen types fall through to type 1
            case 1: {
                penTool = SmoothTaperPen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 2: {
                penTool = TaperPen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 3: {
                penTool = SoftWidePen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 4:
            case 8: {
                penTool = FlatPen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 5: {
                penTool = MarkerPen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 6: {
                penTool = HighlighterPen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 7: {
                penTool = WidePen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 9: {
                penTool = BrushPen.create2(tmpProp,drawingRatio,isPredicted);
                break;
            }
            case 10: {
                penTool = ThinCurvePen.create(tmpProp,drawingRatio,isPredicted);
                break;
            }
        }


        // A null strokeListener, as passed by createPenTool, leaves the pen without a dirty
        // listener.
        if (penTool instanceof PathPen) {
            penTool.setDirtyListener(strokeListener);
        }

        int penShapeNeedCreated = tmpProp.getShape();
        if (penTool instanceof ToolListener) {
            ShapeBase newShape;
            // Shape 7 gets a BitmapRectShape with no bitmap; shape 1 and every other value get a
            // CurvShape.
            switch (penShapeNeedCreated) {
                case 1:
                    newShape = new CurvShape(penTool);
                    break;
                case 7:
                    newShape = new BitmapRectShape(penTool, null);
                    break;
                default:
                    newShape = new CurvShape(penTool);
                    if (LogUtil.canLogI()) {
                        LogUtil.i("e", "unknown pen shape!");
                    }
            }
            penTool.onToolSelected(newShape);
        }

        penTool.setSmoothEnabled(sSmoothEnabled);
        // Type 5 always gets brush flag true, whatever sBrushFlag holds.
        if (tmpProp.getInternalPenType() == 5) {
            penTool.setBrushFlag(true);
        } else {
            penTool.setBrushFlag(sBrushFlag);
        }

        return penTool;
    }

    /**
     * Builds a pen with no dirty listener; the insertion methods use it only to create their
     * SerPath.
     */
    public static AbstractPen createPenTool(PenProp mPenProp, float drawingRatio, boolean isPredicted) {
        return createPenToolWithListener(mPenProp, null, drawingRatio,isPredicted);
    }

    /**
     * Clears only the redo list and reports operation code 3; the undo list and the stored paths
     * are not touched here.
     */
    public void clearStrokes() {
        manager.getRedoList().clear();
        if (manager.getOperationListener() != null) {
            manager.getOperationListener().onOperation(manager, 3);
        }
        if (manager.getDrawListener() != null && changeNotifyEnabled) {
            ChangeData data = new ChangeData();
            data.isNewStrokes = true;
            manager.getDrawListener().onDataChanged(data);
        }
    }

    public boolean getChangeNotifyEnabled() {
        return changeNotifyEnabled;
    }

    /**
     * Drops the manager and canvas references; later drawing or undo calls on this controller find
     * them null.
     */
    public void release() {
        manager = null;
        predictCanvas = null;
        canvas = null;
        smartDrawTool = null;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

}
