/*
 * Routes pen input for a paint view to one of three handlers and repaints after each event. Select
 * mode sends every event to selectHelper; erase-tool modes 1 to 4 send it to touchDispatcher;
 * anything else goes to the stroke drawer, which returns a dirty rectangle. The class owns a main
 * canvas and an optional prediction canvas, both shifted down by 100 pixels, and onDraw undoes
 * that shift. Undo and redo move Step objects between pathInfo's undoList and redoList and report
 * to OperationListener and DrawListener. Most history methods read pathInfo directly, so
 * setPathInfo must run before them.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.view.MotionEvent;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.interfaces.DrawCallback;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.path.PathAction;
import com.dordabex.paintview.path.StrokePathAction;
import com.dordabex.paintview.path.TableExSelectObject;
import com.dordabex.paintview.path.TextEditAction;
import com.dordabex.paintview.stack.CompositeCommand;
import com.dordabex.paintview.stack.CreateStep;
import com.dordabex.paintview.stack.DeleteStep;
import com.dordabex.paintview.stack.MoveStep;
import com.dordabex.paintview.stack.PointEraseCommand;
import com.dordabex.paintview.stack.ReplaceStep;
import com.dordabex.paintview.stack.Step;
import com.dordabex.paintview.command.PathTable;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.form.ChangeData;
import com.dordabex.paintview.widget.form.FormAndShapeControl;

import java.util.ArrayList;
import java.util.List;

public class DrawController {
    public String logTag = "DrawView";
    /**
     * The initializer runs before the constructor body, so the constructor always builds the
     * drawer without a prediction canvas. Prediction is turned on only later, through
     * setPredictPointSupport.
     */
    public Boolean predictPointSupport = false;
    public IInkBitmap mainBitmap;
    public IInkBitmap predictBitmap;
    public IInkCanvas predictCanvas;
    public IInkCanvas mainCanvas;
    public IDrawEngine drawEngine;
    public PaintViewController drawConfig;
    public StrokeDrawController pathDrawer;
    public EraseTool touchDispatcher;
    public SelectHelper selectHelper;
    public PathInfo pathInfo;
    public OperationListener operationListener;
    public DrawListener drawListener;
    /**
     * While true, every touch method forwards only to selectHelper and does no drawing or erasing.
     */
    public boolean selectMode = false;
    /**
     * Vertical scroll offset. It goes to the drawer as its visible top and is used in onDraw to
     * undo the canvas offset.
     */
    public float scrollY = 0;
    public float visibleHeight = 0;
    public float visibleWidth = 0;
    /**
     * Size of the undo list when markUndoCount last ran. canUndo treats a list of exactly this
     * size as having nothing to undo.
     */
    public int savedUndoCount = 0;
    /**
     * Set once per stroke on ACTION_DOWN. Every later move and the up event pass it as the
     * stroke's start time.
     */
    public long lastTouchTime;

    /**
     * Time of the previous move event. The gap since then is added to the current time to get the
     * timestamp for predicted points.
     */
    public long lastPredictTime = 0;

    /**
     * Handles the down event of a stroke. It picks the handler in the same order as the other
     * touch methods: selection first, then the erase-tool modes, then the stroke drawer.
     */
    public void startStroke(final float x, final float y, float fromMinor, float fromMajor, float stamp) {
        if (selectMode) {
            selectHelper.onTouch(x, y, MotionEvent.ACTION_DOWN);
            return;
        }
        // Erase-tool modes 1 to 4 take the event themselves. Their result is not a rectangle, so
        // the whole view is repainted.
        if (touchDispatcher.getMode() == 2 ||
                touchDispatcher.getMode() == 4 ||
                touchDispatcher.getMode() == 1 ||
                touchDispatcher.getMode() == 3) {
            touchDispatcher.dispatchEvent(MotionEvent.ACTION_DOWN, x, y);
            invalidateView();
        } else {
            // Both timestamps start at the down time, so the first move measures its prediction
            // gap from the touch itself.
            lastTouchTime = System.currentTimeMillis();
            lastPredictTime = lastTouchTime;
            // The down time is passed as both the event time and the stroke start time.
            RectF rect = pathDrawer.handleInputEvent(MotionEvent.ACTION_DOWN, x, y, fromMinor, fromMajor, lastTouchTime, lastTouchTime, stamp);
            if (predictPointSupport) {
                // At touch-down the predicted point is the touch point itself. Its dirty area is
                // merged into the stroke's rectangle so both are repainted together.
                rect.union(pathDrawer.drawPredictPoints(x, y, fromMinor, fromMajor, x, y, fromMinor, lastTouchTime, lastTouchTime, stamp));
            }
            // With keep-shape enabled only the dirty rectangle is repainted; otherwise the whole
            // view is repainted.
            if (pathDrawer.getKeepShapeEnabled()) {
                invalidateArea(rect);
            } else {
                invalidateView();
            }
        }

    }




    /**
     * Handles the up event of a stroke. If finishing the stroke added exactly one table to
     * pathInfo, it returns that table wrapped as a selectable object; otherwise it returns null.
     */
    public ObjectData pickObject(float x, float y) {
        if (selectMode) {
            selectHelper.onTouch(x, y, MotionEvent.ACTION_UP);
            return null;
        }
        // The table count is taken before the up event, so the count after it shows whether this
        // stroke created a table.
        int beforeUpSize = pathInfo.tableManage.getLayers().size();
        if (touchDispatcher.getMode() == 2 ||
                touchDispatcher.getMode() == 4 ||
                touchDispatcher.getMode() == 1 ||
                touchDispatcher.getMode() == 3) {
            touchDispatcher.dispatchEvent(MotionEvent.ACTION_UP, x, y);
            invalidateView();
        } else {
            // The up event carries no pressure, so the value stored by the last move is reused.
            // Minor and major are passed as 0.
            RectF rect = pathDrawer.handleInputEvent(MotionEvent.ACTION_UP, x, y, 0, 0, System.currentTimeMillis(), lastTouchTime, pressure);
            if (pathDrawer.getKeepShapeEnabled()) {
                invalidateArea(rect);
            } else {
                invalidateView();
            }
            int afterUpSize = pathInfo.tableManage.getLayers().size();
            // Only a growth of exactly one counts. The new table is read at index beforeUpSize;
            // for example, 3 tables before and 4 after reads index 3. Zero or several new tables
            // return null.
            if (afterUpSize - beforeUpSize == 1) {
                PathTable pathTable = (PathTable) pathInfo.tableManage.getLayers().get(beforeUpSize);
                TableExSelectObject tableExSelectObject = new TableExSelectObject(pathTable, this);
                return new ObjectData(tableExSelectObject);
            }

        }
        return null;
    }

    /**
     * Move handler for a single point that also draws predicted points ahead of the pen when
     * isPredictSupported allows it.
     */
    public void moveStrokeWithPrediction(final float x, final float y, float fromMinor, float fromMajor, float predictX, float predictY, float predictMinor, float stamp) {
        if (selectMode) {
            selectHelper.onTouch(x, y, MotionEvent.ACTION_MOVE);
            return;
        }
        if (touchDispatcher.getMode() == 2 ||
                touchDispatcher.getMode() == 4 ||
                touchDispatcher.getMode() == 1 ||
                touchDispatcher.getMode() == 3) {
            touchDispatcher.dispatchEvent(MotionEvent.ACTION_MOVE, x, y);
            invalidateView();
        } else {
            long current = System.currentTimeMillis();
            // Stored so pickObject can reuse the last pressure value when the pen lifts.
            pressure = stamp;
            RectF rect = pathDrawer.handleInputEvent(MotionEvent.ACTION_MOVE, x, y, fromMinor, fromMajor, current, lastTouchTime, stamp);
            if (isPredictSupported()) {
                if (touchDispatcher.getMode() != 3) {
                    // The predicted timestamp extends the last gap past now. A move at 1000 ms
                    // after one at 984 ms predicts for 1016 ms.
                    RectF predictRect = pathDrawer.drawPredictPoints(x, y, fromMinor, fromMajor, predictX, predictY, predictMinor, current + (current - lastPredictTime), lastTouchTime, stamp);
                    // Either rectangle may be null. They are merged when both exist, and otherwise
                    // the prediction's rectangle is used alone.
                    if (rect != null && predictRect != null) {
                        rect.union(predictRect);
                    } else if (predictRect != null) {
                        rect = predictRect;
                    }
                }
            } else {
                if (LogUtil.canLogD())
                    LogUtil.d(logTag, "Has Error PREDICTED_POINT_SUPPORT must be TRUE");
            }
            // Updated on every drawing move, even when no prediction was drawn, so the next gap
            // covers only one event.
            lastPredictTime = current;
            if (pathDrawer.getKeepShapeEnabled()) {
                invalidateArea(rect);
            } else {
                invalidateView();
            }
        }

    }


    /**
     * Same routing as moveStrokeWithPrediction but without prediction. It does not touch
     * lastPredictTime, so a later predicting move measures its gap from an older time.
     */
    public void moveStroke(final float x, final float y, float fromMinor, float fromMajor, float stamp) {
        if (selectMode) {
            selectHelper.onTouch(x, y, MotionEvent.ACTION_MOVE);
            return;
        }
        if (touchDispatcher.getMode() == 2 ||
                touchDispatcher.getMode() == 4 ||
                touchDispatcher.getMode() == 1 ||
                touchDispatcher.getMode() == 3) {
            touchDispatcher.dispatchEvent(MotionEvent.ACTION_MOVE, x, y);
            invalidateView();
        } else {
            long current = System.currentTimeMillis();
            pressure = stamp;
            RectF rect = pathDrawer.handleInputEvent(MotionEvent.ACTION_MOVE, x, y, fromMinor, fromMajor, current, lastTouchTime, stamp);
            if (pathDrawer.getKeepShapeEnabled()) {
                invalidateArea(rect);
            } else {
                invalidateView();
            }
        }

    }

    /**
     * Last pressure value received on a move. It is read back by pickObject on the up event.
     */
    public float pressure = 0;

    /**
     * Move handler for a batch of points. Both arrays must be non-empty, because selection,
     * erasing and prediction all read only the last element.
     */
    public void moveStrokeBatch(final float[] x, final float[] y, float fromMinor, float fromMajor, float predictX, float predictY, float predictMinor, float stamp) {
        if (selectMode) {
            final float lastX = x[x.length - 1];
            final float lastY = y[y.length - 1];
            selectHelper.onTouch(lastX, lastY, MotionEvent.ACTION_MOVE);
            return;
        }
        if (touchDispatcher.getMode() == 2 ||
                touchDispatcher.getMode() == 4 ||
                touchDispatcher.getMode() == 1 ||
                touchDispatcher.getMode() == 3) {
            touchDispatcher.dispatchEvent(MotionEvent.ACTION_MOVE, x[x.length - 1], y[y.length - 1]);
            invalidateView();
        } else {
            long current = System.currentTimeMillis();
            pressure = stamp;
            // The whole batch goes to the drawer in one call, which returns one dirty rectangle
            // for all the points.
            RectF rect = pathDrawer.updateFromPoints(x, y, fromMinor, fromMajor, current, lastTouchTime, stamp);
            if (isPredictSupported()) {
                if (touchDispatcher.getMode() != 3) {
                    RectF predictRect = pathDrawer.drawPredictPoints(x[x.length - 1], y[y.length - 1], fromMinor, fromMajor, predictX, predictY, predictMinor, current + (current - lastPredictTime), lastTouchTime, stamp);
                    // A null stroke rectangle is replaced by the prediction's rectangle, which may
                    // itself be null.
                    if (rect == null) rect = predictRect;
                    else if (predictRect != null) rect.union(predictRect);
                }
            } else {
                if (LogUtil.canLogD())
                    LogUtil.d(logTag, "Has Error PREDICTED_POINT_SUPPORT must be TRUE");
            }
            lastPredictTime = current;
            if (pathDrawer.getKeepShapeEnabled()) {
                invalidateArea(rect);
            } else {
                invalidateView();
            }
        }
    }

    /**
     * Creates the main canvas and the helpers that share it: the stroke drawer, the erase tool and
     * the select helper.
     */
    public DrawController(IDrawEngine drawEngine, PaintViewController drawConfig) {
        this.drawEngine = drawEngine;
        this.drawConfig = drawConfig;
        mainCanvas = DrawManager.getDrawFactory().createCanvas();
        // Every canvas gets this 100-pixel downward offset, and onDraw subtracts it again.
        mainCanvas.translate(0, 100);

        if (predictPointSupport) {
            predictCanvas = DrawManager.getDrawFactory().createCanvas();
            predictCanvas.translate(0, 100);
            pathDrawer = new StrokeDrawController(this, drawConfig, mainCanvas, predictCanvas);
        } else {
            pathDrawer = new StrokeDrawController(this, drawConfig, mainCanvas);
        }
        touchDispatcher = new EraseTool(this);
        selectHelper = new SelectHelper(this, mainCanvas);
        new Path();
        new Region();
        new Region();
    }

    public int getVisibleWidth() {
        return (int) visibleWidth;
    }

    public final IInkBitmap createBitmap() {
        return null;
    }

    /**
     * Asks the drawer to create a text path from styled text and wraps it as an editable text
     * object. Returns null if the drawer returns null or throws; the exception is only logged.
     */
    public ObjectData addTextObject(RectF rectF, Spanned spanned) {
        try {
            SerPath serPath = pathDrawer.addTextPath(rectF, spanned);
            if (serPath != null) {
                TextEditAction editAction = new TextEditAction(serPath, this);
                return new ObjectData(editAction);
            }
        } catch (Exception e) {
            if (LogUtil.canLogE())
                LogUtil.e(logTag, e.getMessage());
        }
        return null;
    }

    /***
     * 添加文本路径
     *
     * @param isUndoRedo 是否添加到堆栈中
     */
    public ObjectData addTextObjectEx(RectF rectF, Spanned spanned, boolean isUndoRedo) {
        try {
            SerPath serPath = pathDrawer.addTextPathOptionalStack(rectF, spanned, isUndoRedo);
            if (serPath != null) {
                TextEditAction editAction = new TextEditAction(serPath, this);
                return new ObjectData(editAction);
            }
        } catch (Exception e) {
            if (LogUtil.canLogE())
                LogUtil.e(logTag, e.getMessage());
        }
        return null;
    }


    /**
     * The string goes to the drawer's addBitmap, and the resulting path is wrapped as a stroke
     * object. Any failure is logged and null is returned.
     */
    public ObjectData addStringObject(String string, RectF _rectF) {
        try {
            SerPath serPath = pathDrawer.addBitmap(string, _rectF);
            if (serPath != null) {

                StrokePathAction tableExDoodleAction = new StrokePathAction(serPath, this);
                return new ObjectData(tableExDoodleAction);
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) LogUtil.e(logTag, e.getMessage());
        }
        return null;
    }

    /**
     * Same wrapping as addStringObject, with the path built from an image path and a BitmapInfo.
     */
    public ObjectData addBitmapObject(String imgPath, BitmapInfo bitmapInfo) {
        try {
            SerPath serPath = pathDrawer.addBitmapByInfo(imgPath, bitmapInfo);
            if (serPath != null) {

                StrokePathAction tableExDoodleAction = new StrokePathAction(serPath, this);
                return new ObjectData(tableExDoodleAction);
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) LogUtil.e(logTag, e.getMessage());
        }
        return null;
    }


    public void setReviseAngle(float reviseAngle) {
        selectHelper.setReviseAngle(reviseAngle);
    }

    /**
     * Applies a new scroll offset and visible height. The width comes from pathInfo's view width
     * once pathInfo is set, and from the draw engine before that.
     */
    public void setVisibleParams(float _scrollY, float visibleHeight) {
        //粉白板父控件宽度 单位为像素
        int w = 0;
        if (this.pathInfo == null) {
            w = this.drawEngine.getWidth();
        } else {
            w = this.pathInfo.getViewWidth();
        }
        float realWidth = w;

        // Nothing happens unless the width, the scroll or the height differs from the stored
        // values.
        if (realWidth != this.visibleWidth
                || _scrollY != this.scrollY
                || visibleHeight != this.visibleHeight) {
            // A zero width exits before anything is stored, so the same call is treated as a
            // change again next time.
            if (w == 0) {
                return;
            }
            // A zero height releases both bitmaps and their canvases and stores the sizes, but it
            // leaves scrollY and the helpers' visible parameters unchanged.
            if (visibleHeight == 0) {
                if (mainBitmap != null) {
                    mainBitmap.recycle();
                    mainBitmap = null;
                    mainCanvas = null;
                }
                if (predictBitmap != null) {
                    predictBitmap.recycle();
                    predictBitmap = null;
                    predictCanvas = null;
                }
                this.visibleHeight = visibleHeight;
                this.visibleWidth = realWidth;
                return;
            }
            // The scroll offset is pushed to the drawer and the select helper on any change. The
            // bitmaps are rebuilt only when the width or height changed.
            this.scrollY = _scrollY;
            pathDrawer.setVisibleTop(scrollY);
            selectHelper.setVisibleParams(scrollY, visibleHeight);
            try {
                // A scroll-only change skips this block, so the existing bitmaps are kept.
                if (this.visibleHeight != visibleHeight
                        || this.visibleWidth != realWidth) {
                    this.visibleHeight = visibleHeight;
                    this.visibleWidth = realWidth;
                    if (mainBitmap != null) {
                        mainBitmap.recycle();
                    }
                    if (LogUtil.canLogD()) {
                        LogUtil.d("DrawView", "setVisibleParams w:" + w);
                    }
                    mainBitmap = createBitmap();
                    mainCanvas.setBitmap(mainBitmap);
                    if (Build.VERSION.SDK_INT >= 11) {
                    }

                    mainCanvas.translate(0,100);
                    if (predictPointSupport) {
                        if (predictBitmap != null) {
                            predictBitmap.recycle();
                        }
                        if (predictCanvas == null) {
                            predictCanvas = DrawManager.getDrawFactory().createCanvas();
                            predictCanvas.translate(0, 100);
                        }
                        predictBitmap = createBitmap();
                        predictCanvas.setBitmap(predictBitmap);
                        if (Build.VERSION.SDK_INT >= 11) {
                        }
                        predictCanvas.translate(0, 100);
                    }
                }
            } catch (Exception exp) {
                if (LogUtil.canLogE()) {
                    LogUtil.e(logTag, "" + exp);
                }
            }
            invalidateView();
        }
    }

    public void setTool(int type) {
        touchDispatcher.setEraserRadius(type);
    }


    /**
     * invalidate may only be called on the main thread, so other threads use postInvalidate.
     */
    public void invalidateArea(RectF rectF) {
        //在主线程
        if (Looper.getMainLooper() == Looper.myLooper()) {
            drawEngine.invalidate(rectF);
        } else {
            drawEngine.postInvalidate(rectF);
        }
    }

    /**
     * The translations cancel out. With scrollY 200 the canvas first moves by 100. In select mode
     * it then moves by another 100 to 200, where the selection path is drawn, and then by -200
     * back to 0 for the selected object. Outside select mode it moves by -100 straight back to 0.
     */
    public void onDraw(IInkCanvas canvas) {
        canvas.save();
        canvas.translate(0, scrollY - 100);
        if (selectMode) {
            canvas.translate(0, 100);
            selectHelper.drawSelectPath(canvas);
            //恢复画布到不滚动的状态
            canvas.translate(0, -scrollY);
            PathAction selectObject = selectHelper.selectObject;
            if (selectObject != null) {
                selectObject.onDraw(canvas);
            }
        } else {
            canvas.translate(0, 100 - scrollY);
            PathAction selectObject = selectHelper.selectObject;
            if (selectObject != null) {
                selectObject.onDraw(canvas);
            }
            if (pathDrawer != null) {
                pathDrawer.drawRecognizedShape(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Passes recognition data to the drawer. In select mode or any erase-tool mode the data is
     * replaced by null, which clears any pending recognized shape instead.
     */
    public void applyRecognizedShape(RecognizeShapeData data) {
        if (selectMode) {
            data = null;
        }
        if (touchDispatcher.getMode() == 2 ||
                touchDispatcher.getMode() == 4 ||
                touchDispatcher.getMode() == 1 ||
                touchDispatcher.getMode() == 3) {
            data = null;
        }
        pathDrawer.setRecognizeData(data);
        invalidateView();
    }


    public void setPathSelectListener(DrawCallback pathSelectListener) {
        selectHelper.setPathSelectListener(pathSelectListener);
    }


    /**
     * Hands the path store to all three helpers and clears the main canvas so the new page's
     * content is drawn fresh.
     */
    public void setPathInfo(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
        pathDrawer.setPathInfo(pathInfo);
        touchDispatcher.setPathInfo(pathInfo);
        selectHelper.setPathInfo(pathInfo);
        mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidateView();
    }

    public void setDrawListener(DrawListener listener) {
        this.drawListener = listener;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }


    public void addText(String text, RectF textRectF, int lineIndex) {
        try {
            pathDrawer.addAudioPath(text, textRectF, lineIndex);
        } catch (Exception e) {
            if (LogUtil.canLogE())
                LogUtil.e(logTag, e.getMessage());
        }
    }

    /**
     * Leaving select mode cancels the current selection and repaints before the flag changes.
     * Entering it only sets the flag.
     */
    public void setSelectMode(boolean selectMode) {
        if (!selectMode) {
            selectHelper.cancelSelectStatus();
            invalidateView();
        }
        this.selectMode = selectMode;
    }

    public int getVisibleHeight() {
        return (int) visibleHeight;
    }

    /**
     * Acts only when the value changes. Enabling creates the prediction canvas if needed;
     * disabling drops it, and the drawer is told in both cases.
     */
    public void setPredictPointSupport(boolean b) {
        if (predictPointSupport != b) {
            predictPointSupport = b;
            if (predictPointSupport) {
                if (predictBitmap != null) {
                    predictBitmap.recycle();
                }
                if (predictCanvas == null) {
                    predictCanvas = DrawManager.getDrawFactory().createCanvas();
                    predictCanvas.translate(0, 100);
                }
                // While the view size is still unknown no bitmap is made. setVisibleParams creates
                // it once a size arrives.
                if (visibleWidth > 0 && visibleHeight > 0) {
                    predictBitmap = createBitmap();
                    predictCanvas.setBitmap(predictBitmap);
                    if (Build.VERSION.SDK_INT >= 11) {
                    }
                    predictCanvas.translate(0, 100);
                }
                if (LogUtil.canLogD())
                    LogUtil.d(logTag, "setPredictPointSupport visibleWidth =" + visibleWidth + ",visibleHeight=" + visibleHeight);
                pathDrawer.setPredictPointSupport(true, predictCanvas);
            } else {
                if (predictBitmap != null) {
                    predictBitmap.recycle();
                }
                predictCanvas = null;
                pathDrawer.setPredictPointSupport(false, null);
            }
        }

    }

    /**
     * Repaints the whole view, using the same thread rule as invalidateArea.
     */
    public void invalidateView() {
        //在主线程
        if (Looper.getMainLooper() == Looper.myLooper()) {
            drawEngine.invalidate();
        } else {
            drawEngine.postInvalidate();
        }
    }

    /**
     * Ends any stroke in progress, commits pending erase work and clears the selection, then
     * repaints.
     */
    public void cancelDrawing(float x, float y) {
        pathDrawer.endDrawing();
        touchDispatcher.commitPending();
        selectHelper.cancelSelectStatus();
        invalidateView();
    }

    public void setSmooth(boolean smooth) {
        pathDrawer.setKeepShapeEnabled(smooth);
    }

    public IDrawEngine getDrawEngine() {
        return drawEngine;
    }

    public void onSizeChanged(float width, float height) {
        selectHelper.onWidthChanged(width, height);
    }

    /**
     * Clears the cached canvases. With isBtn true, every path is passed to the drawer for
     * deletion; with false, the paths are kept and only the undo and redo histories are emptied.
     */
    public void clearCanvas(boolean isBtn) {
        //清除画布
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        if (predictPointSupport && predictBitmap != null && !predictBitmap.isRecycled()) {
            predictCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        if (pathInfo != null) {
            if (isBtn) {
                pathDrawer.deleteSerPaths(pathInfo.getSerPaths());
            } else {
                pathInfo.redoList.clear();
                pathInfo.undoList.clear();
            }
        }
        if (LogUtil.canLogD()) {
            LogUtil.d(logTag, "clear isBtn:" + isBtn);
        }
        invalidateView();
    }

    public PaintViewController getDrawConfig() {
        return drawConfig;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    public DrawCallback getPathSelectListener() {
        return selectHelper.getPathSelectListener();
    }

    public boolean isPredictPointSupport() {
        return predictPointSupport;
    }

    public StrokeDrawController getPathDrawer() {
        return pathDrawer;
    }

    public SelectHelper getSelectHelper() {
        return selectHelper;
    }

    public EraseTool getTouchDispatcher() {
        return touchDispatcher;
    }

    /**
     * The history must also differ in size from the marked baseline. With savedUndoCount 5, a list
     * of 5 gives false and a list of 6 gives true.
     */
    public boolean canUndo() {
        if (pathInfo != null && pathInfo.undoList != null && pathInfo.undoList.size() > 0) {
            return pathInfo.undoList.size() != savedUndoCount;
        }
        return false;
    }

    public boolean canRedo() {
        if (pathInfo != null && pathInfo.redoList != null && pathInfo.redoList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Undoes the newest step and reports it as operation 1. When change notification is on, it
     * also sends DrawListener the inverse of what the step did.
     */
    public void undo() {
        if (pathInfo != null && pathInfo.undoList != null) {
            // The list must not be empty, because index -1 would throw. Callers should check
            // canUndo first.
            int beaforSize = pathInfo.undoList.size() - 1;
            Step pathAction = pathInfo.undoList.get(beaforSize);
            // The step moves to the redo list before its undo() runs, so the lists are already
            // updated when the step executes.
            pathInfo.undoList.remove(pathAction);
            pathInfo.redoList.add(pathAction);
            pathAction.undo();
            if (operationListener != null) {
                operationListener.onOperation(this, 1);
                if (getPathDrawer().getChangeNotifyEnabled() && drawListener != null) {
                    ChangeData changeData = new ChangeData();
                    // Each step's effect is reversed in the report: undoing a creation reports its
                    // paths deleted, and undoing a deletion reports them added.
                    if (pathAction instanceof CreateStep) {
                        changeData.deleteSerPaths.addAll(((CreateStep) pathAction).getPaths());
                    }
                    if (pathAction instanceof MoveStep) {
                        changeData.updateSerPaths.addAll(((MoveStep) pathAction).getPaths());
                    }
                    if (pathAction instanceof DeleteStep) {
                        changeData.addSerPaths.addAll(((DeleteStep) pathAction).getPaths());
                    }
                    // Undoing a point erase brings back each source path and removes the fragments
                    // the erase had created.
                    if (pathAction instanceof PointEraseCommand) {
                        List<PathProvider> items = ((PointEraseCommand) pathAction).getItems();
                        for (PathProvider item : items) {
                            changeData.addSerPaths.add(item.getCurrentPath());
                            changeData.deleteSerPaths.addAll(item.getPaths());
                        }
                    }
                    if (pathAction instanceof ReplaceStep) {
                        changeData.addSerPaths.add(((ReplaceStep) pathAction).getOldPath());
                        changeData.deleteSerPaths.add(((ReplaceStep) pathAction).getNewPath());
                    }

                    drawListener.onDataChanged(changeData);
                }

            }
            // The cached main canvas is cleared so the next draw rebuilds it from the updated path
            // list.
            if (mainCanvas != null) {
                mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
        }
    }


    /**
     * Mirror of undo. It moves the newest redo step back to the undo list, re-applies it and
     * reports operation 2 with the forward changes.
     */
    public void redo() {
        if (pathInfo != null && pathInfo.redoList != null) {
            int beaforSize = pathInfo.redoList.size() - 1;
            Step pathAction = pathInfo.redoList.get(beaforSize);
            pathInfo.redoList.remove(pathAction);
            pathInfo.undoList.add(pathAction);
            pathAction.redo();
            if (operationListener != null) {
                operationListener.onOperation(this, 2);
                // The ChangeData is built whenever notification is enabled, but it is sent only if
                // a DrawListener is set.
                if (getPathDrawer().getChangeNotifyEnabled()) {
                    ChangeData changeData = new ChangeData();
                    if (pathAction instanceof CreateStep) {
                        changeData.addSerPaths.addAll(((CreateStep) pathAction).getPaths());

                    }
                    if (pathAction instanceof MoveStep) {
                        changeData.updateSerPaths.addAll(((MoveStep) pathAction).getPaths());
                    }
                    if (pathAction instanceof DeleteStep) {
                        changeData.deleteSerPaths.addAll(((DeleteStep) pathAction).getPaths());
                    }
                    if (pathAction instanceof PointEraseCommand) {
                        List<PathProvider> items = ((PointEraseCommand) pathAction).getItems();
                        for (PathProvider item : items) {
                            changeData.deleteSerPaths.add(item.getCurrentPath());
                            changeData.addSerPaths.addAll(item.getPaths());
                        }
                    }
                    if (pathAction instanceof ReplaceStep) {
                        changeData.deleteSerPaths.add(((ReplaceStep) pathAction).getOldPath());
                        changeData.addSerPaths.add(((ReplaceStep) pathAction).getNewPath());
                    }
                    if (drawListener != null) {
                        drawListener.onDataChanged(changeData);
                    }
                }

            }
            if (mainCanvas != null) {
                mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
        }

    }


    /**
     * Requires pathInfo to be set. The live list is returned, so changes made by the caller change
     * the history.
     */
    public List<Step> getUndoList() {
        return pathInfo.undoList;
    }

    public List<Step> getRedoList() {
        return pathInfo.redoList;
    }


    /**
     * Recycles both bitmaps and detaches their canvases, then releases the drawer and closes the
     * select helper. The canvases are null afterwards.
     */
    public void release() {
        if (mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
            mainCanvas.setBitmap(null);
            mainCanvas = null;
        }
        if (predictBitmap != null) {
            predictBitmap.recycle();
            predictBitmap = null;
            predictCanvas.setBitmap(null);
            predictCanvas = null;
        }
        pathDrawer.release();
        selectHelper.close();
    }

    /**
     * Reverts the whole page as one step. A copy of the undo list is wrapped in a CompositeCommand
     * and undone. The undo list is then emptied and the composite is pushed onto the redo list, so
     * one redo restores everything. Existing redo entries stay beneath it.
     */
    public void snapshotAndClear() {
        ArrayList<Step> undoList = new ArrayList<>(pathInfo.undoList);
        CompositeCommand compositeCommand = new CompositeCommand(this, pathInfo, undoList);
        compositeCommand.undo();
        pathInfo.undoList.clear();
        pathInfo.redoList.add(compositeCommand);
        if (operationListener != null) {
            // Operation 0 tells the listener the history changed through a clear.
            operationListener.onOperation(this, 0);
        }
    }


    public interface OperationListener {
        /***
         * 当操作的可操作状态发生变化时调用
         *
         * @param operation      操作类型：0 清空，1 撤销，2 重做
         */
        void onOperation(DrawController drawController, int operation);
    }

    /**
     * Passes every path in pathInfo to the drawer's deleteShapePaths, then repaints the whole
     * view.
     */
    public void redrawAll() {
        pathDrawer.deleteShapePaths(pathInfo.getSerPaths());
        invalidateView();
    }

    /**
     * Records the current undo size as the baseline for canUndo and clears the drawer's strokes.
     */
    public void markUndoCount() {
        savedUndoCount = pathInfo.undoList.size();
        pathDrawer.clearStrokes();
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    public DrawListener getDrawListener() {
        return drawListener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Prediction is drawn only when it is enabled, a pen property exists and the internal pen type
     * is 1 or 2.
     */
    public final boolean isPredictSupported() {
        if (!predictPointSupport) return false;
        PenProp penProp = pathDrawer.getPenProp();
        if (penProp == null) {
            return false;
        }
        return penProp.getInternalPenType() == 1 || penProp.getInternalPenType() == 2;
    }


    public interface DrawListener {
        void onStateChanged(int status, int oldShapeType, int shapeType);

        boolean onRecognized(int status, RecognizeShapeData data);

        int onFormShape(FormAndShapeControl control);

        /**
         * Receives the paths that undo and redo add, delete or update, so the caller can keep its
         * own copy of the page in step.
         */
        void onDataChanged(ChangeData data);
    }
}
