/*
 * Drives a pen-ink canvas. It keeps the document in internal coordinates (caller coordinates
 * multiplied by a fixed scale), forwards touch, selection, paste and undo calls to a
 * DrawController, and paints through a PaintViewController renderer. A document becomes usable in
 * two steps: a loadPath method parks a PathInfo in pendingPathInfo, and a later
 * onVisibleSizeChanged with a nonzero size attaches it, builds its PathInfoIndex and clears
 * notReady. Scroll and size changes go through setVisibleParams, which may set windowPending.
 * checkVisibleRangeChange, reached from invalidate, clears windowPending once the renderer's
 * scrollable range covers the window and asks the AsaEngineListener to repaint. EngineCallbacks
 * converts controller and scale events back to caller coordinates for the listeners.
 */
package com.dordabex.paintview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.util.Log;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.command.ShapeTableUtils;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.interfaces.DrawCallback;
import com.dordabex.paintview.interfaces.PenColorInterface;
import com.dordabex.paintview.interfaces.RecognizeInitListener;
import com.dordabex.paintview.interfaces.ScaleListener;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.path.SelectObjectUtil;
import com.dordabex.paintview.pen.render.brush.BaseBrush;
import com.dordabex.paintview.pen.render.brush.DrawToolFactory;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.form.ChangeData;
import com.dordabex.paintview.widget.form.FormAndShapeControl;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Handler.Callback and Runnable both end in invalidate, so a posted message or a posted engine
 * instance triggers the same visible-range check as a direct call.
 */
public class DrawEngine implements Handler.Callback, IDrawEngine, Runnable {

    /**
     * Fixed ratio between caller and internal coordinates: scaleFloat multiplies by it on the way
     * in and unscaleFloat divides on the way out, so with scale 2 a touch at x 100 is stored at
     * 200. Only SetScale changes it, and only once away from 1.
     */
    public float scale = 1.0f; //target document scale

    /**
     * Visible window size in internal units, already multiplied by scale; getWidth and getHeight
     * divide it back. A zero in either makes checkVisibleRangeChange return early, and a zero
     * visibleWidth makes getDrawingRatio throw.
     */
    public int visibleWidth = 0;
    public int visibleHeight = 0;

    /**
     * Last scroll offset from onScrollPosChanged, stored multiplied by scale; the attach path in
     * onVisibleSizeChanged reuses it as the first visibleTop.
     */
    public int scrollTop = 0;

    /**
     * Top of the visible window in internal units; onDraw clips to
     * visibleTop..visibleTop+visibleHeight, and EngineCallbacks adds it to controller rectangles,
     * which are relative to the window.
     */
    public float visibleTop = 0;

    /**
     * Last range reported by the renderer; checkVisibleRangeChange compares against these so
     * onUpdateScrollableRange fires only when the range really moves.
     */
    public float scrollableTop;
    public float scrollableBottom;

    /**
     * Pen size as the caller gave it, before refractPenSize and the drawing ratio are applied;
     * setPenSize reapplies both whenever the width changes.
     */
    public float penSize = 10;
    /**
     * True until a pending document is attached in onVisibleSizeChanged, and set back to true by
     * every load and by close; nearly every public operation returns early while it is set.
     */
    public boolean notReady = true;
    /**
     * Guard around the load methods: a second load while this is true fails with false instead of
     * replacing pendingPathInfo.
     */
    public boolean loadingPath = false;

    /**
     * Set by setVisibleParams after an unsynced width change. While true, onDown and onMove drop
     * input. checkVisibleRangeChange clears it once the window lies inside the scrollable range.
     */
    public boolean windowPending = false;

    public EngineCallbacks callbacks;

    public ScaleHelper scaleHelper;

    /**
     * Name handed to PathInfoIndex.initPathsContainerArrayList at attach time; the file loaders
     * set it to the path and the blob loader to a fixed name.
     */
    public String pathName = "";

    /**
     * Paired with pendingPathInfo: a load sets both and a successful attach clears both, so a
     * given loaded document is attached only once.
     */
    public Boolean pathReady = false;

    /**
     * 脏矩形，用于局部刷新,注意存在缩放，使用前均需要转为缩放前的实际值
     */
    public RectF dirtyRect = null;
    /**
     * 上一个脏矩形
     */
    public RectF lastDirtyRect = null;
    /**
     * When true, invalidate(RectF) reports a partial repaint area through onRefreshWindowRectF
     * instead of a full onRefreshWindow.
     */
    public boolean refreshDirtyMode = false;
    /**
     * Set only by close and never cleared in this class; onDraw and checkVisibleRangeChange return
     * at once after it is set.
     */
    public boolean closed = false;

    /**
     * Starts as a copy of the static PenProp.enableTilt. When false, the stroke methods replace
     * device size and orientation with fixed values.
     */
    public boolean tiltEnabled = PenProp.enableTilt;
    /**
     * Bit flags from setInputToolType; the stroke methods keep device size and orientation only
     * when bit value 2 is set.
     */
    public int inputToolType = 1;
    /**
     * The background line settings are kept here as well as in renderer, because onDraw(Bitmap,
     * RectF) builds its own BaseTextTool from them.
     */
    public boolean backgroundLineVisible = false;
    public int backgroundLineColor = Color.BLACK;
    public float backgroundLineDuration = 0;

    /**
     * Set when onDown starts a stroke. It lets onUp, onCancel and setRecognizeShapeData run even
     * while the engine is disabled or a window is pending, and in that state it makes onMove close
     * the stroke.
     */
    public boolean touchActive = false;

    /**
     * Undo list size treated as the unchanged state: isChanged compares the current size against
     * it, loads reset it to 0, and resetChangedState sets it to the current size.
     */
    public int changedBaseCount = 0;

    public AsaEngineListener engineListener = null;

    /**
     * Page limit from setMaxPages; passed to PathInfo at attach, and multiplied by 1600 and the
     * drawing ratio to get the bottom of the page range.
     */
    public int maxPages;


    /**
     * Container sizes handed to PathInfoIndex.initPathsContainerArrayList at attach; both must be
     * positive or the attach is refused. The constructor fixes the height at 200, and setMaxPages
     * recomputes the count from it.
     */
    public int containerHeight;
    public int containerNumber;


    /**
     * 绘图容器，用于管理所有笔画
     */
    public PathInfo currentPathInfo;

    /**
     * 笔迹存储工具
     */
    public PathInfoIndex pathInfoIndex;
    /**
     * Bound to the main looper with this engine as callback; postInvalidate posts to it from other
     * threads and compares thread ids against its looper's thread.
     */
    public Handler handler;
    /**
     * Document that has been loaded but not yet attached; onVisibleSizeChanged moves it into
     * currentPathInfo.
     */
    public PathInfo pendingPathInfo;
    public PaintViewController renderer;

    public DrawController drawController;

    /**
     * A null factory throws IllegalAccessException when error logging is enabled and otherwise
     * returns null; constructor exceptions are not wrapped here, unlike in the one-argument
     * newInstance.
     */
    public static DrawEngine newInstance(int width, int height, IDrawFactory factory) throws IllegalAccessException {
        if (factory == null) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine", "IDrawFactory must be not null");
                throw new IllegalAccessException("IDrawFactory must be not null");
            }
            return null;
        }
        return new DrawEngine(factory);
    }

    public DrawEngine(IDrawFactory drawFactory){
        // The factory goes into the static DrawManager holder before anything else is built, so
        // later calls such as getDrawFactory, getSelectBitmap and getPenSampleBitmap reach it
        // through DrawManager.
        DrawManager.setDrawFactory(drawFactory);
        scale = 1;
        visibleWidth = 0;
        visibleHeight = 0;
        scrollTop = 0;
        visibleTop = 0;
        penSize = 10;
        notReady = true;
        loadingPath = false;
        engineListener = null;
        // EngineCallbacks is created before ScaleHelper and DrawController because both register
        // it as their listener right away.
        callbacks = new EngineCallbacks(this);
        pathName = "";
        pathReady = false;
        scaleHelper = new ScaleHelper(this);
        scaleHelper.setScaleCanvasListener(callbacks);
        renderer = new PaintViewController(this);
        drawController = new DrawController(this,renderer);
        // Renderer and controller start with top 0 and height 0; real values arrive through
        // setVisibleParams.
        renderer.setVisibleParams(visibleTop, visibleHeight);
        drawController.setVisibleParams(visibleTop, visibleHeight);
        drawController.setPathSelectListener(callbacks);
        drawController.setOperationListener(callbacks);
        drawController.setDrawListener(callbacks);
        drawController.setPredictPointSupport(false);
        renderer.setShowLines(false);
        renderer.setLocked(false);
        maxPages = 0;
        containerNumber = 0;
        containerHeight = 0;
        // With maxPages still 0 at this point, the ternary always picks 50 containers of height
        // 200 until setMaxPages recomputes the count.
        containerHeight = 200;
        containerNumber = maxPages > 0 ? maxPages * 1600 / containerHeight : 50;
        currentPathInfo = null;
        pathInfoIndex = null;
        pendingPathInfo = null;
        handler = new Handler(Looper.getMainLooper(),this);
        if(LogUtil.canLogI()){
            LogUtil.i("AsaDrawEngine", "Init AsaDrawEngine successful,version : versionName \"3.00.01.31603\"");
        }
    }

    public final void clearPlaceholder() {
    }

    /**
     * The caller's rect is scaled in place before it is passed on, so after the call it holds
     * internal coordinates; nothing happens while the engine is disabled.
     */
    public void addAudio(String path, RectF rectF, int type) {
        if (isEnable()) {
            DrawController controller = this.drawController;
            scaleRect(rectF);
            controller.addText(path, rectF, type);
        }
    }

    /**
     * Returns null while disabled; like addAudio, it rewrites the caller's rect into internal
     * coordinates.
     */
    public ObjectData addBitmap(String path, RectF rectF) {
        if (isEnable()) {
            DrawController controller = this.drawController;
            scaleRect(rectF);
            return controller.addStringObject(path, rectF);
        }
        return null;
    }

    /**
     * The location is read, scaled and written back into info, so info carries internal
     * coordinates afterward.
     */
    public ObjectData addBitmap(String path, BitmapInfo info) {
        if (isEnable()) {
            RectF location = info.getLocation();
            scaleRect(location);
            info.setLocation(location);
            return drawController.addBitmapObject(path, info);
        }
        return null;
    }

    /**
     * Both addText overloads scale the caller's rect in place and return null while disabled.
     */
    public ObjectData addText(RectF rectF, Spanned spanned) {
        if (isEnable()) {
            DrawController controller = this.drawController;
            scaleRect(rectF);
            return controller.addTextObject(rectF, spanned);
        }
        return null;
    }

    public ObjectData addText(RectF rectF, Spanned spanned, boolean flag) {
        if (isEnable()) {
            DrawController controller = this.drawController;
            scaleRect(rectF);
            return controller.addTextObjectEx(rectF, spanned, flag);
        }
        return null;
    }

    /**
     * canRedo and canUndo ask the controller directly, without checking notReady.
     */
    public boolean canRedo() {
        return drawController.canRedo();
    }

    public boolean canUndo() {
        return drawController.canUndo();
    }

    /**
     * Clears the controller's canvas, then drops the renderer's cached blocks so nothing stale is
     * painted afterwards.
     */
    public void clearAll() {
        if (notReady){
            return;
        }
        drawController.clearCanvas(true);
        renderer.recycleBlocks();
    }

    public void clearAllPen() {
        if (notReady){
            return;
        }
        drawController.redrawAll();
    }


    public void clearFboCache() {
        renderer.resetGlobals();
    }

    /**
     * Marks the current undo count in the controller; this is separate from changedBaseCount,
     * which is what isChanged reads.
     */
    public void clearStepChange() {
        if (notReady){
            return;
        }
        drawController.markUndoCount();
    }

    /**
     * Order matters: notReady and closed are set first so input and drawing stop. Then renderer
     * and controller are released, the index is flagged closed before the path info is cleaned,
     * and finally the index is cleared. closed is never reset, so a closed engine stays closed.
     */
    public void close() {
        notReady = true;
        closed = true;
        renderer.release();
        drawController.release();
        if(currentPathInfo != null) {
            if(pathInfoIndex != null) {
                pathInfoIndex.setCloseFlag(true);
            }
            currentPathInfo.clean();
            currentPathInfo = null;
        }
        if(pathInfoIndex != null) {
            pathInfoIndex.clear();
            pathInfoIndex = null;
        }
    }

    /**
     * Ends the path drawer's current stroke without adding a final point; does nothing while
     * disabled.
     */
    @Override
    public void deleteTouchEvent() {
        if (notReady){
            return ;
        }
        drawController.getPathDrawer().endDrawing();
    }

    public void disableSmartDrawTool() {
        this.smartDrawTool = null;
        drawController.getPathDrawer().setSmartDrawTool(null);
        invalidate();
    }

    /**
     * The point is converted to internal coordinates before hit-testing; returns null while
     * disabled.
     */
    public SelectObjectUtil doClickSelect(float x, float y) {
        if (notReady){
            return null;
        }
        return drawController.getSelectHelper().doClickSelect(this.scaleFloat(x), this.scaleFloat(y));
    }

    public void doClickSelectContent(int contentIndex) {
        if (notReady){
            return ;
        }
        drawController.getSelectHelper().setClickContent(contentIndex);
    }

    public SelectObjectUtil doObjectSelect(ObjectData text) {
        if (notReady){
            return null;
        }
        return drawController.getSelectHelper().doObjectSelect(text);
    }

    /**
     * Copies the point into internal coordinates and leaves the caller's PointF untouched. A null
     * argument, a disabled engine or any exception gives null.
     */
    public SelectObjectUtil doPaste(byte[] serObject,PointF pointF, boolean isFromOutSide) {
        try {
            if (notReady){
                return null;
            }
            if (serObject == null || pointF == null) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("AsaDrawEngine","doPaste info or pointF is null");
                }
                return null;
            }
            PointF pointScale = new PointF(scaleFloat(pointF.x),scaleFloat(pointF.y));
            return drawController.getSelectHelper().onPathPaste(serObject,pointScale, isFromOutSide);

        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",""+e);
            }
        }
        return null;
    }

    /**
     * Builds a new scaled rect rather than changing the caller's; null arguments and exceptions
     * are only logged.
     */
    public void doPaste(RectF rectF, byte[] serObject) {
        try {
            if (notReady){
                return;
            }
            if (serObject == null || rectF == null) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("AsaDrawEngine","doPaste info or rectF is null");
                }
                return;
            }
            RectF rf = new RectF(scaleFloat(
                            rectF.left), scaleFloat(rectF.top), scaleFloat(
                            rectF.right),
                    scaleFloat(rectF.bottom));
            drawController.getSelectHelper().onPathPaste(rf, serObject);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",""+e);
            }
        }
    }



    /**
     * Builds a new list of scaled points, so the caller's lasso points stay in caller coordinates;
     * a null list throws.
     */
    public SelectObjectUtil doPathSelect(List<PointF> pointFs) {
        if (notReady){
            return null;
        }
        List<PointF> pointFList = new ArrayList<PointF>(pointFs.size());
        for (PointF pointF : pointFs) {
            pointFList.add(new PointF(scaleFloat(pointF.x), scaleFloat(pointF.y)));
        }
        return drawController.getSelectHelper().doPathSelect(pointFList);
    }

    /**
     * The selection helper acts first; the return value only classifies the low 16 bits of
     * operation. For example, 0x10004 masks to 4 and returns true, while 3 returns false. If
     * onActionClick throws, the result stays false.
     */
    public boolean doSelect(int operation) {
        boolean result = false;
        try {
            if (notReady){
                return result;
            }
            drawController.getSelectHelper().onActionClick(operation);
            int op = operation & 0xFFFF;
            result = (op == 4 || op == 8 || op == 16 || op == 10 || op == 1 || op == 32 || op == 64 || op == 2);

        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",""+e);
            }
        }
        return result;

    }

    /**
     * 设置是否开启缩放
     * @param enable
     */
    public void enableScale(boolean enable) {
        this.scaleHelper.setEnable(enable);
    }

    /**
     * 启用绘图工具
     * @param smartDrawTool
     */
    public void enableSmartDrawTool(ISmartDrawTool smartDrawTool) {
        // A null tool is ignored, so disableSmartDrawTool is the only way to clear it. The tool
        // gets the unscaled visible top and size, and its scale field is set to 1.
        if (null == smartDrawTool) {
            return;
        }
        this.smartDrawTool = smartDrawTool;
        drawController.getPathDrawer().setSmartDrawTool(this.smartDrawTool);
        this.smartDrawTool.setVisibleTop(this.getVisibleTop());
        this.smartDrawTool.visibleScale = 1.0f;
        this.smartDrawTool.setVisibleSize(this.getWidth(), this.getHeight(),false,scaleHelper);
        invalidate();

    }

    public void enableSmartForm(boolean enable) {
        drawController.getPathDrawer().setChangeNotifyEnabled(enable);
        drawController.getTouchDispatcher().setNotifyChanges(enable);
    }

    /**
     * 启用插入表格
     * @param enable
     */
    public void enableTable(boolean enable) {
        // ShapeTableUtils.isTableMode is a static field, so this switches table mode for every
        // engine in the process.
        ShapeTableUtils.isTableMode = enable;
    }

    /**
     * 设置是否开启笔的倾斜
     * @param enableTilt
     */
    public void enableTilt(boolean enableTilt) {
        // Updates this engine's flag, which the stroke methods read, and the static
        // PenProp.enableTilt, then asks the current pen properties to reread it.
        this.tiltEnabled = enableTilt;
        PenProp.enableTilt = enableTilt;
        drawController.getPathDrawer().getPenProp().setEnableTilt();
    }

    public void finishSelected() {
        try {
            if (notReady){
                return ;
            }
            drawController.getSelectHelper().doSelectFinish();
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }

    }

    /**
     * Cancels work the renderer has queued, then runs the same visible-range check as invalidate;
     * does nothing while disabled.
     */
    public void forceReDraw() {
        if (notReady){
            return ;
        }
        renderer.cancelPending();
        invalidate();
    }

    /**
     *
     * @param visibleTop 代表重绘的顶部距离 需要已文档为基准，不需要使用缩放后的像素值
     * @param expectedWidth
     * @param expectedHeight
     */
    public void forceRedrawInScale(float visibleTop, float expectedWidth,
                                   float expectedHeight) {
        // Passes the expected size as a synced size change, which also attaches a pending document
        // if there is one. The top is truncated to int and one is added before the synced scroll
        // change. Because both calls are synced, a negative top is clamped to 0 and windowPending
        // is not set.
        this.onVisibleSizeChanged((int) expectedWidth, (int) expectedHeight,0,0,true);
        this.onScrollPosChanged(0, (int) visibleTop + 1, 0, 0,true);
        this.forceReDraw();
    }


    @Override
    public float getEngineBaseScale() {
        return GetScale();
    }

    @Override
    public float GetScale() {
        return this.scale;
    }

    /**
     * Scale can leave 1 exactly once: SetScale(2) from 1 succeeds, and a later SetScale(3) or
     * SetScale(1) only logs an error. Fields already stored in internal units are not rescaled
     * here.
     */
    public void SetScale(float zoom) {
        if(this.scale == 1 && this.scale != zoom) {
            this.scale = zoom;
            if(LogUtil.canLogI()) {
                LogUtil.i("AsaDrawEngine","SetScale to scale ="+zoom);
            }
        }else{
            if(LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine","SetScale fail, can not change scale any more");
            }
        }
    }

    public Context getContext() {
        return null;
    }

    @Override
    public PathInfo getCurrentPathInfo() {
        return currentPathInfo;
    }

    public IDrawFactory getDrawFactory() {
        return DrawManager.getDrawFactory();
    }

    /**
     * Returns the ScaleHelper's live zoom, unlike GetScale, which returns the fixed document
     * scale.
     */
    public float getEngineScale() {
        return this.scaleHelper.getScale();
    }

    /**
     * Visible width in internal units divided by 1000: a width of 1440 gives 1.44. Throws
     * IllegalArgumentException until the first nonzero size arrives.
     */
    public final float getDrawingRatio() {
        float width = this.visibleWidth;
        if (width == 0.0f) {
            throw new IllegalArgumentException("get getDrawingRatio has Error! engine width must set be larger than 0");
        }
        return width / 1000.0f;
    }

    /**
     * The unscale methods divide by scale to go from internal to caller coordinates; the int form
     * truncates, so with scale 3, unscaleInt(10) is 3.
     */
    public float unscaleFloat(float value) {
        return value / this.scale;
    }

    public int unscaleInt(int value) {
        return (int) (value / this.scale);
    }

    /**
     * The scale methods multiply by scale; the int form truncates, so with scale 1.5, scaleInt(5)
     * is 7.
     */
    public float scaleFloat(float value) {
        return value * this.scale;
    }

    public int scaleInt(int value) {
        return (int) (value * this.scale);
    }

    /**
     * Multiplies all four edges in place and returns the same object, so callers' rectangles
     * change.
     */
    public final RectF scaleRect(RectF rectF) {
        float left = rectF.left;
        float scale = this.scale;
        rectF.left = left * scale;
        rectF.top *= scale;
        rectF.right *= scale;
        rectF.bottom *= scale;
        return rectF;
    }

    public int getHeight() {
        return this.unscaleInt(this.visibleHeight);
    }

    /**
     * Returns visibleTop in internal units, whereas getVisibleTop divides it by scale.
     */
    public float getInnerVisibleTop() {
        return this.visibleTop;
    }

    /**
     * Returns a fresh empty list, not null, while disabled.
     */
    public List<ObjectData> getObjectList(int pointIndex) {
        if (notReady){
            return new ArrayList<ObjectData>();
        }
        return drawController.getSelectHelper().getObjectList(pointIndex);
    }

    /**
     * Needs a nonzero width, because getDrawingRatio throws otherwise and the catch returns (0,0).
     * The size is the serialized bounds times drawingRatio / state.penWidth / scale: bounds 500x200
     * with ratio 1.44, a stored penWidth of 1.2 and scale 1 give 600x240.
     */
    public PointF getPasteContentSize(byte[] serObject) {
        try {
            DrawingState state = DrawingState.deserialize(serObject);
            float ratio = getDrawingRatio() / state.penWidth/this.scale;
            return new PointF(state.bounds.width()* ratio, state.bounds.height()* ratio);
        } catch (Exception e) {
            return new PointF();
        }
    }

    /**
     * Returns the raw size times the document's drawing ratio, without the refractPenSize step
     * that setPenSize applies. With no attached document, or a zero view width, the ratio is 1.
     */
    public float getPenSize() {
        float relPenSize = 1.0f;
        if(this.currentPathInfo != null) {
            if(this.currentPathInfo.getViewWidth() > 0) {
                relPenSize = this.currentPathInfo.getDrawingRatio();
            }
        }
        return this.penSize * relPenSize;
    }

    public boolean getPredictPointSupport() {
        if (drawController != null) {
            return drawController.isPredictPointSupport();
        } else {
            return false;
        }
    }

    public boolean getRefreshDirtyModeSupport() {
        return refreshDirtyMode;
    }

    public ScaleHelper getScaleHelper() {
        return scaleHelper;
    }

    /**
     * ScaleHelper keeps offsets in internal units, so both are divided by scale before returning.
     */
    public PointF getScaleOffset() {
        float x = scaleHelper.getOffsetX();
        float y = scaleHelper.getOffsetY();
        PointF pointF = new PointF(this.unscaleFloat(x), this.unscaleFloat(y));
        return pointF;
    }

    /**
     * Draws the selection into the caller's bitmap, stretched on each axis separately: a 400x400
     * selection into a 200x100 target uses ratios 0.5 and 0.25. Returns false while disabled or
     * when nothing is selected.
     */
    public boolean getSelectBitmap(Bitmap target) {
        if (notReady){
            return false;
        }
        IInkBitmap selectBitmap = drawController.getSelectHelper().getSelectBitmap();
        if (selectBitmap != null) {
            IInkCanvas c = DrawManager.getDrawFactory().createCanvas(DrawManager.getDrawFactory().createBitmap(target));
            float xRatio = target.getWidth() * 1.0f / selectBitmap.getWidth();
            float yRatio = target.getHeight() * 1.0f / selectBitmap.getHeight();
            c.scale(xRatio, yRatio);
            c.drawBitmap(selectBitmap, 0, 0, null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * While disabled the size stays (0,0); otherwise the helper's internal size is divided by
     * scale.
     */
    public PointF getSelectBitmapSize() {
        PointF pointF = new PointF();
        if (isEnable()){
            pointF = drawController.getSelectHelper().getSelectBitmapSize();
        }
        pointF.x = this.unscaleFloat(pointF.x);
        pointF.y = this.unscaleFloat(pointF.y);
        return pointF;
    }

    public float getVisibleTop() {
        return this.unscaleFloat(this.visibleTop);
    }

    @Override
    public int getWidth() {
        return this.unscaleInt(this.visibleWidth);
    }


    /**
     * Every message, whatever its what, triggers invalidate; returning false lets the Handler's
     * own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        invalidate();
        return false;
    }

    /**
     * A null rectangle means a full repaint in checkVisibleRangeChange and also ends any
     * dirty-rect chain.
     */
    @Override
    public void invalidate() {
        checkVisibleRangeChange(null);
    }

    /**
     * Renders the current document into an off-screen bitmap with a fresh BaseTextTool built
     * from the stored background line settings, independent of the on-screen renderer. rectF is
     * scaled in place to internal units, and errors are only logged.
     */
    public void onDraw(Bitmap bitmap, RectF rectF) {
        try {
            IInkBitmap inkBitmap = DrawManager.getDrawFactory().createBitmap(bitmap);
            long now = System.nanoTime();
            if (isEnable()) {
                BaseTextTool bitmapRenderer = new BaseTextTool(getCurrentPathInfo(),
                        isBackgroundLineVisible(), (int) renderer.lineWidthRatio, this.backgroundLineDuration,
                        this.backgroundLineColor);
                scaleRect(rectF);
                bitmapRenderer.redrawPaths(inkBitmap, rectF);
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","onDraw to bitmap end with " + (System.nanoTime() - now));
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
    }

    /**
     * Draws one frame: stored content, then live strokes and the optional pen preview, all under
     * the scale transforms, then the smart draw tool outside them.
     */
    @Override
    public void onDraw(IInkCanvas canvas) {
        if(closed) {
            return;
        }
        try {
            long now = System.nanoTime();
            canvas.save();
            // Internal coordinates are scale times caller coordinates, so the canvas is shrunk by
            // 1/scale to land on caller pixels.
            if(this.scale != 1.0f) {
                canvas.scale(1.0f/this.scale,1.0f/this.scale);
            }
            //动态缩放
            this.scaleHelper.preCanvas(canvas);
            // Clipping to the visible window is skipped during an interactive zoom, so content
            // outside the window can show while scaling.
            if(!this.scaleHelper.isScaling()) {
                if(this.dirtyRect == null) {
                    canvas.clipRect(0, this.visibleTop, this.visibleWidth, this.visibleHeight + this.visibleTop);
                }else{
                    canvas.clipRect(0, this.visibleTop, this.visibleWidth, this.visibleHeight + this.visibleTop);
                }
            }
            // The renderer paints stored content first; the controller then draws live strokes and
            // selection on top.
            renderer.draw(canvas, this.scaleHelper.isScaling());
            drawController.onDraw(canvas);
            if(drawController.isPredictPointSupport()) {
                drawController.getPathDrawer().drawPenPreview(canvas);
            }
            // The scale helper's transform is undone before the canvas's own restore, the reverse
            // of the order in which they were applied.
            scaleHelper.restoreCanvas(canvas);
            canvas.restore();
            // The smart draw tool draws after restore, in unscaled canvas coordinates.
            if(this.smartDrawTool != null) {
                this.smartDrawTool.onDraw(canvas);
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","onDraw to screen end with " + (System.nanoTime() - now));
            }
        }catch (Exception e) {
            e.printStackTrace();
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
    }

    @Override
    public void invalidate(RectF rectF) {
        checkVisibleRangeChange(rectF);
    }

    public boolean isBackgroundLineVisible() {
        return backgroundLineVisible;
    }
    /**
     * 判断内容是否有改变
     *
     * @return
     */
    public boolean isChanged() {
        try {
            // Example: after resetChangedState at 3 undo entries, one more stroke makes 4 and
            // returns true, and undoing back to 3 returns false. No attached document, or an
            // exception, gives false.
            return (currentPathInfo != null && (drawController.getUndoList().size() != this.changedBaseCount));
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",""+e);
            }
        }
        return false;
    }

    /**
     * 判断当前文档是否空白
     * @return
     */
    public boolean isEmpty() {
        // With neither an attached nor a pending document this returns false, not true. A pending
        // document is empty when it has no SerPaths; an attached one is empty when its content
        // rect has top and bottom both 0.
        if (currentPathInfo == null) {
            if (pendingPathInfo == null) {
                return false;
            }else{
                return (pendingPathInfo.getSerPaths().size() == 0);
            }
        } else {
            Rect contentRect = this.transformMaxContentRange();
            if (contentRect.top == 0 && contentRect.bottom == 0) {
                return true;
            }else{
                return false;
            }
        }
    }
    /**
     * Returns whether the engine is ready for use.
     */

    public boolean isEnable() {
        return !notReady;
    }

    /**
     * 判断当前是否存在选中笔迹
     *
     * @return true 为存在，false为不存在
     */
    public boolean isSelectMode() {
        return drawController.isSelectMode();
    }

    public boolean loadPathInfo() {
        // An empty path makes loadPathFromFile create a new blank PathInfo.
        return loadPathInfo("");
    }

    /**
     *
     * @param loadPath
     * @return
     */
    public boolean loadPathInfo(String loadPath) {
        // Any failure, including a missing file, is logged and returns false, and changedBaseCount
        // is reset to 0 even then. The document is only parked; it becomes current at the next
        // onVisibleSizeChanged with a nonzero size.
        boolean result = false;
        try {
            if (LogUtil.canLogI()) {
                LogUtil.i("AsaDrawEngine","loadPathInfo called loadPath=" + loadPath + ",Thread ID =" + Thread.currentThread().getId());
            }
            result = loadPathSynced(loadPath);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
        changedBaseCount = 0;
        return result;
    }

    /**
     * @param path
     * @return
     */
    public boolean loadPathInfoFromEnt(String path) {
        // Same flow as loadPathInfo(String), reading through loadPathFromEnt.
        boolean result = false;
        try {
            if (LogUtil.canLogI()) {
                LogUtil.i("AsaDrawEngine","loadPathInfo called loadPath=" + path + ",Thread ID =" + Thread.currentThread().getId());
            }
            result = loadPathFromEnt(path);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
        changedBaseCount = 0;
        return result;
    }

    /**
     * Runs under the engine lock through loadPathBlobSynced; exceptions from parsing are logged
     * and give false.
     */
    public boolean loadPathInfo(byte[] PathBlob) {
        boolean result = false;
        if (LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine","loadPathInfo called pathBlob");
        }
        try {
            changedBaseCount = 0;
            result = loadPathBlobSynced(PathBlob);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
        return result;
    }

    /**
     * Uses the same loadingPath guard as the other loaders but takes the object as it is. A null
     * pathInfo throws FileNotFoundException inside the try and returns false. pathName is left
     * unchanged.
     */
    public boolean loadPathInfo(PathInfo pathInfo) {
        if (LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine","loadPathInfo called pathBlob");
        }
        boolean result = true;
        try {
            if (loadingPath) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("AsaDrawEngine","loadPathImp by path fail, previous file is loading: " + pathName);
                }
                result = false;
            } else {
                loadingPath = true;
                notReady = true;
                if (pathInfo == null) {
                    loadingPath = false;
                    throw new FileNotFoundException("Path is not exist");
                }
                pendingPathInfo = pathInfo;
                pathReady = true;
                if (LogUtil.canLogD()) {
                    LogUtil.d("AsaDrawEngine","loadPathImp by path successfully \uff0cpath is :" + pathName);
                }
                loadingPath = false;
            }
        } catch (Exception e) {
            result = false;
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
        changedBaseCount = 0;
        return result;
    }

    /**
     * Java precedence groups the condition as (enabled and not pending) or touchActive, so a
     * stroke in progress can still be cancelled after the engine was disabled.
     */
    public void onCancel(float x, float y) {
        try {
            if (isEnable() && !this.windowPending || touchActive) {
                x = scaleFloat(x);
                y = scaleFloat(y);
                drawController.cancelDrawing(x,y);
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }

    }

    public void onDown(float x, float y, float pressure) {
        onDown(x,y,pressure, 0);
    }

    public void onDown(float x, float y, float pressure, float size) {
        onDown(x,y,pressure,size,0);
    }

    /**
     * Device size and orientation are kept only when tilt is enabled and bit value 2 of
     * inputToolType is set; otherwise they become 0.5 and PI/4. Input is dropped while disabled or
     * while a window is pending.
     */
    public void onDown(float x, float y, float pressure, float size, float orientation) {
        try {
            if (isEnable() && !this.windowPending) {
                if (!tiltEnabled) {
                    size = 0.5f;
                    orientation = (float)(Math.PI / 4);
                }
                if ((inputToolType & 2) == 0) {
                    size = 0.5f;
                    orientation = (float)(Math.PI / 4);
                }
                drawController.startStroke(scaleFloat(x),scaleFloat(y),pressure,size,orientation);
                touchActive = true;
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","onDown (x:" + x + ",y:" + y +") ");
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }

    }

    /**
     * average onMove time, logged every 100 calls
     */
    public long totalTime = 0;

    /**
     * Call count and summed nanoseconds for the five-argument onMove; after 100 calls the average
     * is logged and both are reset.
     */
    public int countTime = 0;
    public long lastMoveTime;
    public void onMove(float x, float y, float pressure) {
        onMove(x, y, pressure, 0);
    }

    public void onMove(float x, float y, float pressure, float size) {
        onMove(x,y,pressure,size,0);
    }

    /**
     * Applies the same size and orientation override as onDown. If input is no longer accepted but
     * a stroke is active, this point ends the stroke through onUp.
     */
    public void onMove(float x, float y, float pressure, float size, float orientation) {
        lastMoveTime = System.nanoTime();
        try {
            long now = System.nanoTime();
            if (isEnable() && !this.windowPending) {
                if (!tiltEnabled) {
                    size = 0.5f;
                    orientation = (float)(Math.PI / 4);
                }
                if ((inputToolType & 2) == 0) {
                    size = 0.5f;
                    orientation = (float)(Math.PI / 4);
                }
                drawController.moveStroke(scaleFloat(x),scaleFloat(y),pressure,size,orientation);
            } else if (touchActive) {
                onUp(x, y);
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","onMove (x:" + x + ",y:" + y + ") used time:" + (System.nanoTime()
                        - now));
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
        // Timing runs even when the input was dropped or threw: 100 calls totalling 50,000,000 ns
        // log an average of 500,000.
        countTime ++;

        totalTime = System.nanoTime() - lastMoveTime + totalTime;

        if (countTime >= 100) {
            Log.d("four_time", " onMove average " +totalTime/countTime);
            countTime = 0;
            totalTime = 0;
        }
    }

    /**
     * With tilt off, size and predictSize become 0.5 and orientation PI/4. Separately, when bit
     * value 2 of inputToolType is clear, the orientation sent is 0 and the sizes stay as given,
     * unlike the non-predicted overloads. Both current and predicted points are scaled.
     */
    public void onMove(float x, float y, float pressure, float size, float predictX, float predictY,
                       float predictSize, float orientation) {
        try {
            long now = System.nanoTime();
            if (isEnable() && !this.windowPending) {
                if (!tiltEnabled) {
                    orientation = (float)(Math.PI / 4);
                    size = 0.5f;
                    predictSize = 0.5f;
                }
                float realOrientation = (inputToolType & 2) == 0 ? 0.0f : orientation;
                drawController.moveStrokeWithPrediction(scaleFloat(x), scaleFloat(y), pressure, size,
                        scaleFloat(predictX), scaleFloat(predictY), predictSize, realOrientation);
            } else if (touchActive) {
                onUp(x, y);
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","onMove (x:" + x + ",y:" + y + ") used time:" + (System.nanoTime()
                        - now));
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
    }

    /**
     * xs and ys are rewritten in place with internal coordinates, up to the shorter length, so
     * callers see scaled values afterwards. Sizes and orientation follow the predicted
     * single-point overload.
     */
    public void onMove(float[] xs, float[] ys, float pressure, float size, float orientation, float predictX,
                       float predictY, float predictSize) {
        try {
            long now = System.nanoTime();
            if (isEnable() && !this.windowPending) {
                if (!tiltEnabled) {
                    orientation = (float)(Math.PI / 4);
                    size = 0.5f;
                    predictSize = 0.5f;
                }
                for (int index = 0; index < xs.length && index < ys.length; index++) {
                    xs[index] = scaleFloat(xs[index]);
                    ys[index] = scaleFloat(ys[index]);
                }
                float realOrientation = (inputToolType & 2) == 0 ? 0.0f : orientation;
                drawController.moveStrokeBatch(xs, ys, pressure, size, scaleFloat(predictX),
                        scaleFloat(predictY), predictSize, realOrientation);
            } else if (touchActive) {
                // This branch runs before any scaling, so the stroke is closed with the last point
                // in caller coordinates.
                onUp(xs[xs.length - 1], ys[ys.length - 1]);
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","onMove (x:" + xs[xs.length - 1] + ",y:" + ys[ys.length - 1]
                        + ") used time:" + (System.nanoTime() - now));
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",e.getMessage());
            }
        }
    }

    public void onScrollPosChanged(int l, int t, int oldl, int oldt) {
        onScrollPosChanged(l, t, oldl, oldt,false);
    }

    /**
     * Only t is used: with scale 2, t 300 becomes scrollTop 600 and, if enabled, the new
     * visibleTop, with width and height unchanged. scrollTop is stored even while disabled, so a
     * later attach starts from it.
     */
    public void onScrollPosChanged(int l, int t, int oldl, int oldt, boolean isSync) {
        if(LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine","onScrollPosChanged l ="+l+", t="+t);
        }
        this.scrollTop = scaleInt(t);
        if(this.isEnable()) {
            float newTop = this.scrollTop;
            int width = this.visibleWidth;
            int height = this.visibleHeight;
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","setVisibleParamsForScrollChange oldVT = "+this.visibleTop+",oldVH = "+this.visibleHeight +
                        ",newVT = "+newTop+",newVH ="+height);
            }
            this.setVisibleParams(newTop,width,height,false,isSync);
        }
    }

    /**
     * The condition groups as in onCancel, so a started stroke is finished even after the engine
     * was disabled. The result comes from drawController.pickObject at the scaled point; it is
     * null when the branch is skipped or throws.
     */
    public ObjectData onUp(float x, float y) {
        try {
            if (isEnable() && !this.windowPending || this.touchActive) {
                long now = System.nanoTime();
                ObjectData objectData = drawController.pickObject(this.scaleFloat(x), this.scaleFloat(y));
                if (LogUtil.canLogD()) {
                    LogUtil.d("AsaDrawEngine", "onUp (x:" + x + ",y:" + y + ") used time:" + (System.nanoTime()
                            - now));
                }
                this.touchActive = false;
                return objectData;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine", e.getMessage());
            }
        }
        this.touchActive = false;
        return null;

    }

    /**
     * Entry point for view size changes. The width is multiplied by the ScaleHelper's zoom before
     * it reaches the engine, for example 800 at zoom 1.5 becomes 1200, while the height is passed
     * as is. visibleSizeChanged sees the still-old visibleWidth, because the five-argument call
     * that updates it runs afterwards. This path is unsynced, so a width change sets
     * windowPending.
     */
    public void onVisibleSizeChanged(int w, int h, int oldw, int oldh) {
        scaleHelper.setOrigin(w, h);
        int scaledWidth = (int) (scaleHelper.getScale() * w);
        scaleHelper.visibleSizeChanged(this.visibleWidth, scaleInt(scaledWidth));
        onVisibleSizeChanged(scaledWidth,h,oldw,oldh,false);
    }

    /**
     * Attaches a pending document when both sizes are positive; otherwise, if enabled, it only
     * applies the new window size. In either case the smart draw tool gets the size in caller
     * units.
     */
    public void onVisibleSizeChanged(int w, int h, int oldw, int oldh, boolean isSync) {
        if(LogUtil.canLogE()) {
            // Warning only; the tall size is still used.
            if (h > w * 4) {
                LogUtil.e("AsaDrawEngine","Warning! onVisibleSizeChanged,Visible height is bigger than 4 times of width,width ="+w+",height="+h);
            }
        }
        if (w > 0 && h > 0 && this.pathReady && this.pendingPathInfo != null) {
            String path = pathName;
            int scaledWidth = this.scaleInt(w);
            int scaledHeight = this.scaleInt(h);
            boolean result = false;
            if(LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","setPathInfo isEnable is "+this.isEnable());
            }
            // The attach also fails when containers are not configured. notReady then stays set
            // and the document stays pending, so a later size change retries.
            if (this.containerHeight > 0 && this.containerNumber > 0) {
                //尝试建立索引.
                if (scaledWidth > 0 && scaledHeight > 0 && this.containerNumber > 0) {
                    result = true;
                    // The view size must be on the PathInfo before setPenSize reads its drawing
                    // ratio. The PathInfo gets its index before the recognizer sees it, and the
                    // index gets the PathInfo before the renderer and controller do.
                    this.currentPathInfo = this.pendingPathInfo;
                    this.currentPathInfo.setViewWidth(scaledWidth);
                    this.currentPathInfo.setViewHeight(scaledHeight);
                    //记录最大页数
                    this.currentPathInfo.setMaxPage(this.maxPages);
                    //设置缩放后的笔画粗细
                    this.setPenSize(this.penSize);
                    this.pathInfoIndex = PathInfoIndex.newInstance();
                    this.pathInfoIndex.initPathsContainerArrayList(this.containerHeight, this.containerNumber,
                            path);
                    this.currentPathInfo.setPathInfoIndex(this.pathInfoIndex);
                    if(this.recognizeInitListener != null){
                        this.recognizeInitListener.initRecognize(this.currentPathInfo);
                    }
                    this.pathInfoIndex.setPathInfo(this.currentPathInfo);
                    // From here the engine accepts input and drawing.
                    this.notReady = false;

                    if(LogUtil.canLogI()) {
                        LogUtil.i("AsaDrawEngine","loadPathInfoIndex called containerHeight =" + this.containerHeight
                                + "containerNumber = " + this.containerNumber);
                    }
                    renderer.setPathInfo(this.currentPathInfo, this.containerHeight);
                    drawController.setPathInfo(this.currentPathInfo);
                } else{
                    if(LogUtil.canLogE()) {
                        LogUtil.e("AsaDrawEngine","Has Error! setPathInfo is fail, width and height must not 0， width："+scaledWidth+","
                                +
                                "height:"+scaledHeight);
                    }
                }
            } else {
                if(LogUtil.canLogE()) {
                    LogUtil.e("AsaDrawEngine","Has Error ,need to set max page first, each container must not 0, mContainerHeight:"
                            +this.containerHeight+"mContainerNumber:"+this.containerNumber);
                }
            }
            // Pending state is cleared only on success. The first window starts at scrollTop and
            // is forced to count as a size change, so the renderer reloads its data.
            if (result) {
                this.pathReady = false;
                this.pendingPathInfo = null;
                float oldVisblaeTop = this.scrollTop;
                setVisibleParamsForVisibleSizeChange(oldVisblaeTop,this.scaleInt(w),this.scaleInt(h),true,isSync);
            }

        } else if(this.isEnable()) {
            // No document to attach: keep the current top and apply the new size.
            float newScrollTop = this.visibleTop;
            this.setVisibleParamsForVisibleSizeChange(newScrollTop,this.scaleInt(w),this.scaleInt(h),false,isSync);
        }

        if(this.smartDrawTool != null) {
            this.smartDrawTool.setVisibleSize(w, h,isSync,scaleHelper);
        }

    }

    /**
     * Only velocity is converted, in place; velocityDir and rotationAngle pass through unchanged.
     */
    public void operateObjects(int[] objectIds, int operateType, PointF velocity, PointF velocityDir, float rotationAngle) {
        if (notReady){
            return ;
        }
        velocity.x = scaleFloat(velocity.x);
        velocity.y = scaleFloat(velocity.y);
        drawController.getSelectHelper().operateObjects(objectIds,operateType,velocity,velocityDir,rotationAngle);
    }

    @Override
    public void postInvalidate() {
        postInvalidate(null);
    }


    /**
     * On the main looper thread this runs inline. From any other thread it posts a FutureTask and
     * blocks the caller until the main thread has run invalidate. An interrupt or execution error
     * is logged and the call returns.
     */
    @Override
    public void postInvalidate(final RectF r) {
        if (Thread.currentThread().getId() == this.handler.getLooper().getThread().getId()) {
            invalidate(r);
        } else {
            FutureTask<Integer> futureTask = new FutureTask<Integer>(new Runnable() {
                @Override
                public void run() {
                    invalidate(r);
                }
            }, null);
            handler.post(futureTask);
            try {
                futureTask.get();
            }catch (ExecutionException | InterruptedException e) {
                if(LogUtil.canLogE()) {
                    LogUtil.e("AsaDrawEngine",""+e);
                }
            }
        }
    }

    public void redo(){
        if (notReady){
            return ;
        }
        try {
            drawController.redo();
        } catch(Exception e) {
            if(LogUtil.canLogE()) {
                LogUtil.d("AsaDrawEngine","redo="+e);
            }
        }
    }

    /**
     * Call after a save so that isChanged compares against the undo list size at that point.
     */
    public void resetChangedState() {
        changedBaseCount = drawController.getUndoList().size();
    }

    public void resetScale() {
        scaleHelper.reset();
    }

    public void restore() {
        drawController.snapshotAndClear();

    }

    @Override
    public void run() {
        invalidate();
    }

    /**
     * Bumps the document's save version code by one, passes the new value to the index, forces the
     * index to save now, then writes the paths to savePath. Returns false while disabled or on any
     * exception.
     */
    public boolean savePathInfo(String savePath) {
        try {
            if (notReady){
                return false;
            }
            //变updateCode
            pathInfoIndex.setVersionCode(currentPathInfo.setSaveVersionCode(currentPathInfo.getSaveVersionCode()+1));
            //立即触发并执行存储
            pathInfoIndex.doSave();
            return this.currentPathInfo.savePaths(savePath);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine" , e.getMessage());
            }
        }
        return false;
    }

    /**
     * Same steps as savePathInfo, but returns an empty array, not null, while disabled or on
     * failure.
     */
    public byte[] savePathInfoBlob() {
        try {
            if (notReady){
                return new byte[0];
            }
            //变updateCode
            pathInfoIndex.setVersionCode(currentPathInfo.setSaveVersionCode(currentPathInfo.getSaveVersionCode()+1));
            //立即触发并执行存储
            pathInfoIndex.doSave();
            return this.currentPathInfo.saveBlob();
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine" , e.getMessage());
            }
        }
        return new byte[0];
    }

    /**
     * @param savePath
     * @return
     */
    public boolean savePathInfoToEnt(String savePath) {

        //变updateCode
        pathInfoIndex.setVersionCode(currentPathInfo.setSaveVersionCode(currentPathInfo.getSaveVersionCode()+1));
        //立即触发并执行存储
        pathInfoIndex.doSave();
        // Same steps as savePathInfo, but with no ready check or catch, so it needs an attached
        // document and lets exceptions reach the caller.
        return this.currentPathInfo.savePathsEnt(savePath);

    }

    /**
     * for test
     */
    public boolean savePathInfoToEntTest(String savePath,HashMap<String,String> md5Encode) {

        //变updateCode
        pathInfoIndex.setVersionCode(currentPathInfo.setSaveVersionCode(currentPathInfo.getSaveVersionCode()+1));
        //立即触发并执行存储
        pathInfoIndex.doSave();
        // Same steps as savePathInfoToEnt, with the extra map passed on to savePathsEntText.
        return this.currentPathInfo.savePathsEntText(savePath,md5Encode);

    }

    /**
     * 设置背景线颜色
     * @param color
     */
    public void setBackgroundLineColor(int color){
        // The color is stored locally too, so onDraw(Bitmap, RectF) draws lines in the same color.
        renderer.setPaintColor(color);
        backgroundLineColor = color;
    }

    /**
     * 设置背景线间距
     * @param duration
     */
    public void setBackgroundLineDuration(float duration){
        // The interval is stored locally too, for the off-screen BaseTextTool.
        renderer.setLineInterval(duration);
        backgroundLineDuration = duration;
    }

    /**
     * 设置背景线是否可见
     * @param visible
     */
    public void setBackgroundLineVisible(boolean visible){
        // Visibility is stored locally too, for the off-screen BaseTextTool.
        renderer.setShowLines(visible);
        backgroundLineVisible = visible;
    }

    /**
     * 设置背景线粗细
     * @param width
     */
    public void setBackgroundLineWidth(float width){
        renderer.setLineWidthRatio(width);
    }

    /**
     * 设置背景文字是否可见
     *
     * @param visible
     */
    public void setBackgroundTextVisible(boolean visible) {
        renderer.setLocked(visible);
    }

    /**
     * turn on or turn off curv scale limit
     * @param flag
     * @param limit
     */
    public void setCurvScaleLimit(boolean flag, Map<Integer,Float[]> limit) {
        // Exceptions from the selection helper are logged and otherwise ignored.
        try {
            drawController.getSelectHelper().setScaleLimit(flag, limit);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",""+e);
            }
        }
    }

    /**
     * 设置debug level
     * @param debugLevel
     */
    public void setDebugLevel(int debugLevel) {
        // LogUtil's level is set through a static call, so it applies to every engine.
        LogUtil.setDebugLevel(debugLevel);
    }

    /**
     * Two references are kept: this field drives the scroll-range and repaint notifications in
     * checkVisibleRangeChange, and the copy inside callbacks drives selection, scale and step
     * events. Setting null silences both, and checkVisibleRangeChange then returns before any
     * repaint request.
     */
    public void setEngineListener(AsaEngineListener engineListener) {
        this.engineListener = engineListener;
        if (this.callbacks != null) {
            this.callbacks.setEngineListener2(engineListener);
        }
    }

    /**
     * 设置擦除模式
     * @param mode
     */
    public void setEraserMode(int mode) {
        drawController.getTouchDispatcher().setMode(mode);
    }

    /**
     * 设置擦除精度
     * @param revisePixel 缩放前的像素值
     */
    public void setEraserRatio(int revisePixel) {
        // The pixel value is converted to internal units and becomes the eraser radius: with
        // scale 2, 5 becomes 10.
        drawController.setTool(this.scaleInt(revisePixel));
    }

    public void setFormListener(AsaShapeNoteListener formReviseListener) {
        if (null != this.callbacks) {
            this.callbacks.setShapeNoteListener(formReviseListener);
        }

    }

    /**
     * 设置输入工具类型
     * @param flags
     */

    public void setInputToolType(int flags) {
        // Bit value 2 turns smoothing on and shape recognition off; otherwise bit values 1 or 4 do
        // the reverse; with none of these bits both settings stay as they were. The flags also go
        // to the path drawer and are read again by the stroke methods.
        this.inputToolType = flags;
        if ((flags & 2) != 0) {
            this.setSmartDrawEnabled(true);
            this.setSmartShapeEnabled(false);
        } else if ((flags & 1) != 0 || (flags & 3) != 0 || (flags & 4) != 0) {
            this.setSmartDrawEnabled(false);
            this.setSmartShapeEnabled(true);
        }
        drawController.getPathDrawer().setDrawFlags(flags);
    }


    /**
     * 设置文档最大页数
     *
     * @param maxPages	最多页数
     */
    public void setMaxPages(int heightPixel, int maxPages) {
        // Only maxPages and containerNumber change here; an attached document keeps its index, so
        // this matters for the next attach. Example: 10 pages with the 200 height give
        // 10*1.05*1600/200 = 84 containers; 0 pages give 0, which is raised to 1.
        this.maxPages = maxPages;
        //计算容器数量
        if(this.containerHeight > 0) {
            this.containerNumber = (int)(maxPages*1.05f * 1600/this.containerHeight);
            if(this.containerNumber == 0) {
                containerNumber++;
            }
        }
        if(LogUtil.canLogI()) {
            LogUtil.i("AsaDrawEngine","setMaxPages called wPage = "+heightPixel+ ",hPages= "+maxPages);
        }
    }
    /**
     * 缩放方法，使用的参数为 相对原文档的坐标
     */
    public void setMoveScale(float zoom, PointF anchorPoint, PointF offset) {
        // Anchor and offset arrive in caller coordinates and are converted; zoom passes through
        // unchanged.
        this.scaleHelper.setCurrentScale(zoom, this.scaleFloat(anchorPoint.x), this.scaleFloat(anchorPoint.y), this.scaleFloat(offset.x), this.scaleFloat(offset.y));
    }

    public void setPenAlpha(int alpha) {
        // Alpha is a 0 to 100 percentage mapped to 0 to 255 and truncated: 50 gives 127.
        drawController.getPathDrawer().getPenProp().setAlpha((int)(alpha*255/100f));
    }

    public void setPenColor(int color) {
        drawController.getPathDrawer().getPenProp().setColor(color);
    }

    /**
     * set color get UI method for plugin
     * @param penColorInterface
     */
    public void setPenColorGetter(PenColorInterface penColorInterface)
    {
        DrawManager.getDrawFactory().setPenColorInterface(penColorInterface);
    }

    /**
     * The index is passed to setPenColor as a color value, and 0 is always returned.
     */
    public int setPenColorIndex(int index) {
        this.setPenColor(index);
        return 0;
    }

    /**
     * Non-positive sizes return false without touching the pen; otherwise the given type is mapped
     * to the internal pen type first.
     */
    public boolean setPenMiniSize(float size, int type) {
        float penMiniSize = size;
        if (penMiniSize > 0) {

            type = drawController.getPathDrawer().getPenProp().getInternalPenType(type);
            return drawController.getPathDrawer().setPenTypeValue(penMiniSize, type);
        }
        return false;
    }

    /**
     * The caller size is first mapped by refractPenSize for the current pen type, then multiplied
     * by the drawing ratio when an attached document has a nonzero view width. Example: if
     * refractPenSize gives 8 and the width is 1440, the pen gets 8*1.44 = 11.52. This runs again
     * at attach and on every width change.
     */
    public void setPenSize(float penSize) {
        this.penSize = penSize;
        float relpenSize = PenProp.refractPenSize(this.penSize,this.drawController.getPathDrawer().getPenProp().getType(),true);
        float penScaleSize = 1.0f;
        if (this.currentPathInfo != null) {
            if (this.currentPathInfo.getViewWidth() > 0) {
                penScaleSize = this.currentPathInfo.getDrawingRatio();

            }
        }
        relpenSize = relpenSize * penScaleSize;
        drawController.getPathDrawer().getPenProp().setSize(relpenSize);
        if(LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine","setPenSize RelPenSize = "+relpenSize+", penSize = "+this.penSize);
        }
    }
    public void setPenType(int type) {
        drawController.getPathDrawer().getPenProp().setType(type);
    }

    /**
     * 设置是否开启笔迹预测功能
     *
     * @param flag
     */
    public void setPredictPointSupport(boolean flag) {
        this.drawController.setPredictPointSupport(flag);
    }

    public void setRecognizeInitListener(RecognizeInitListener recognizeInitListener) {
        this.recognizeInitListener = recognizeInitListener;
    }

    /**
     * Grouped like onUp's condition, so recognition data is still applied to an active stroke
     * after the engine was disabled.
     */
    public void setRecognizeShapeData(RecognizeShapeData recognizeShapeData) {
        if (isEnable() && !this.windowPending || this.touchActive) {
            drawController.applyRecognizedShape(recognizeShapeData);
        }
    }

    /**
     * 设置是否开启局部刷新模式
     *
     * @param flag
     */
    public void setRefreshDirtyModeSupport(Boolean flag) {
        // The flag also switches the controller's smooth mode. Turning it off drops both dirty
        // rectangles, so switching it back on starts a new union.
        this.refreshDirtyMode = flag;
        this.drawController.setSmooth(flag.booleanValue());
        if (!this.refreshDirtyMode) {//由局部刷新改为全局刷新
            dirtyRect = null;
            lastDirtyRect = null;
        }
    }
    public void setReviseAngle(float angle) {
        drawController.setReviseAngle(angle);
    }
    public void setScaleRange(float minScale, float maxScale) {
        this.scaleHelper.setMaxMinScale(maxScale, minScale);
    }
    /**
     * 设置选中模式
     * @param isSelectMode true 为选中，false取消选中
     */
    public void setSelectMode(boolean isSelectMode) {
        try {
            if (notReady){
                return ;
            }
            drawController.setSelectMode(isSelectMode);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine",""+e);
            }
        }
    }

    /**
     * sets the tag attached to drawn paths
     *
     * @param anchor
     */
    public void setSerPathTag(Object anchor) {
        drawController.getPathDrawer().setUserData(anchor);
    }

    public void setShowPredictedPointSupport(boolean showPredictedPoint) {
        SHOW_PREDICTED_POINT_SUPPORT = showPredictedPoint;
    }

    /**
     * 设置是否启用平滑笔迹功能
     *
     * @param smartDrawEnabled
     */
    public void setSmartDrawEnabled(boolean smartDrawEnabled) {
        drawController.getPathDrawer().setSmoothEnabled(smartDrawEnabled);
    }

    /**
     * 设置是否开启绘制最新一笔的时候进行判断是否需要形状化
     *
     * @param smartShape
     */
    public void setSmartShapeEnabled(boolean smartShape) {
        drawController.getPathDrawer().setBrushFlag(smartShape);
    }


    /**
     * 设置是否需要加载单页
     */
    public void setSinglePage(boolean isSinglePage) {
        if(this.renderer != null) {
            this.renderer.setReverseFill(isSinglePage);
        }
    }

    /**
     * 更新缩放
     */
    public void setUpScale() {
        this.scaleHelper.update();
    }

    /**
     * 是否开启alpha混合
     *
     * @param used
     */
    public void setUseAlpha(boolean used) {
        // PaintViewController.debugEnabled is static, so this affects every engine in the process.
        PaintViewController.debugEnabled = used;
    }



    /**
     * 是否使用OpenGL绘图
     *
     * @param used
     */
    public void setUseOpenGL(boolean used) {
        // PaintViewController.assistEnabled is static, so this affects every engine in the
        // process.
        PaintViewController.assistEnabled = used;
    }

    /**
     * Content range in caller coordinates: top and bottom are the index content bounds times the
     * drawing ratio, divided by scale; left is 0 and right is the unscaled width. A non-empty
     * selection rect, converted from internal units in place, widens it by union, and only then is
     * the result clamped. Example at scale 1: content 100..500 and width 1000 give
     * (0,100,1000,500), and a selection (50,600,300,900) makes it (0,100,1000,900). Returns an
     * empty Rect while disabled.
     */
    public Rect transformMaxContentRange() {
        Rect rectF = new Rect();
        if (!isEnable()) {
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","transformMaxContentRange engine is not ready");
            }
            rectF.setEmpty();
            return rectF;
        }

        float baseBottom = 0;
        float baseTop = 0;
        if (isEnable()) {
            baseTop = this.currentPathInfo.getPathInfoIndex().getContentTop();
            baseTop = unscaleFloat(this.currentPathInfo.getDrawingRatio() * baseTop);
        }

        int left = 0;
        int top = (int) baseTop;
        int right = this.unscaleInt(this.visibleWidth);
        if (isEnable()) {
            baseBottom = this.currentPathInfo.getPathInfoIndex().getContentBottom();
            baseBottom = unscaleFloat(this.currentPathInfo.getDrawingRatio() * baseBottom);

        }
        float bottom = baseBottom;
        rectF.set(left, top, right, (int) bottom);
        if (LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine"," base rectF:" + rectF);
        }

        Rect slectRectF = this.drawController.getSelectHelper().getContentRect();
        if (LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine"," selectRect rectF:" + slectRectF);
        }
            if (slectRectF != null && !slectRectF.isEmpty()) {
                slectRectF.left = unscaleInt(slectRectF.left);
                slectRectF.top = unscaleInt(slectRectF.top);
                slectRectF.right = unscaleInt(slectRectF.right);
                slectRectF.bottom = unscaleInt(slectRectF.bottom);
                if (!slectRectF.isEmpty()) {
                    if (rectF.isEmpty()) {
                        rectF.top = slectRectF.top;
                        rectF.bottom = slectRectF.bottom;
                        rectF.left = slectRectF.left;
                        rectF.right = slectRectF.right;
                    } else {
                        if (rectF.top > slectRectF.top) {
                            rectF.top = slectRectF.top;
                        }
                        if (rectF.bottom < slectRectF.bottom) {
                            rectF.bottom = slectRectF.bottom;
                        }
                        if (rectF.left > slectRectF.left) {
                            rectF.left = slectRectF.left;
                        }
                        if (rectF.right < slectRectF.right) {
                            rectF.right = slectRectF.right;
                        }
                    }
                    if (rectF.top < 0) {
                        rectF.top = 0;
                    }
                    if (rectF.left < 0) {
                        rectF.left = 0;
                    }
                    // The page limit is maxPages*1600 times the drawing ratio, unscaled: with
                    // width 1000, scale 1 and 2 pages the bottom is capped at 3200.
                    float offsetFix = getDrawingRatio();
                    float pathBottom = unscaleFloat(this.maxPages * 1600.0f * offsetFix);
                    if (rectF.bottom > pathBottom) {
                        rectF.bottom = (int) pathBottom;
                    }
                }
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","transformMaxContentRange MaxWidth = " + rectF.right + ",MaxHeight:" + rectF.bottom);
            }
        return rectF;

    }

    /**
     * Example: an internal width of 2000 at scale 2 gives drawing ratio 2; 3 pages make 3*1600*2 =
     * 9600, unscaled to bottom 4800, with right 1000. The result is empty when width, height or
     * maxPages is not positive.
     */
    public Rect transformMaxPageRange() {
        Rect rectF = new Rect();
        rectF.setEmpty();
        if (this.visibleWidth <= 0 || this.visibleHeight <= 0 || this.maxPages <= 0) {
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","transformMaxPageRange fail , Hight or width is 0");
            }
            return rectF;
        }
        int top = 0;
        int left = 0;
        int right = this.unscaleInt(this.visibleWidth);
        int bottom = 0;
        float pageHeight = this.maxPages * 1600;
        float bottomHeight = this.getDrawingRatio() * pageHeight;
        bottom = (int) bottomHeight;
        bottom = unscaleInt(bottom);
        rectF.set(left, top, right, bottom);
        if (LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine","transformMaxPageRange rect = " + rectF);
        }
        return rectF;
    }

    /**
     * @return 已经使用缩放获取到输出结果
     */
    public Rect transformSinglePageRange() {
        // Same as transformMaxPageRange with a single 1600 unit and no maxPages check: width 1000
        // at scale 1 gives (0,0,1000,1600).
        Rect rectF = new Rect();
        rectF.setEmpty();
        if (this.visibleWidth <= 0 || this.visibleHeight <= 0) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine","transformSinglePageRange fail , mVisibleWidth:" + this.visibleWidth+",mVisibleHeight:"+this.visibleHeight);
            }
            return rectF;
        }
        int top = 0;
        int left = 0;
        int right = this.unscaleInt(this.visibleWidth);
        int bottom = 0;
        float bottomHeight = this.getDrawingRatio() * 1600.0f;
        bottom = (int) bottomHeight;
        bottom = unscaleInt(bottom);
        rectF.set(left, top, right, bottom);
        if (LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine","transformMaxPageRange Rect = " + rectF);
        }
        return rectF;
    }

    /**
     * 已经使用缩放获取到输出结果
     *
     * @return
     */
    public Rect transformVisibleRange() {
        //transform point to store point
        int top = (int) this.unscaleFloat(this.visibleTop);
        // Each edge is divided by scale and truncated: with scale 2, visibleTop 600 and height
        // 1600 give top 300 and bottom 1100.
        int left = 0;
        int right = (int) this.unscaleFloat(this.visibleWidth);
        int bottom = (int) this.unscaleFloat(this.visibleTop + this.visibleHeight);
        return new Rect(left, top, right, bottom);
    }

    public void undo() {
        if (notReady){
            return ;
        }
        try {
            drawController.undo();
        } catch(Exception e) {
            if(LogUtil.canLogE()) {
                LogUtil.d("AsaDrawEngine","undo="+e);
            }
        }
    }

    /**
     * Reports scroll range changes to the listener and refreshes the window once
     * the visible area lies inside the loaded range.
     */
    public final void checkVisibleRangeChange(RectF rectF) {
        // The renderer recomputes its range even when no listener is set, but everything after
        // that needs engineListener.
        if (this.closed || this.visibleWidth == 0 || this.visibleHeight == 0) {
            return;
        }
        renderer.initRange();
        if (this.engineListener == null) {
            return;
        }
        float top = renderer.getRangeTop();
        float bottom = renderer.getRangeBottom();
        if (LogUtil.canLogD()) {
            LogUtil.d("AsaDrawEngine","checkVisibleRangeChange visibleTop=" + this.visibleTop + ",visibleHeight = "
                    + this.visibleHeight + ",top =" + top + ",Bottom =" + bottom);
        }
        // Range changes are reported once per change, then cached.
        if (top != this.scrollableTop || bottom != this.scrollableBottom) {
            this.scrollableTop = top;
            this.scrollableBottom = bottom;
            this.engineListener.onUpdateScrollableRange(this, this.scrollableTop, this.scrollableBottom);
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","checkVisibleRangeChange mIsLoadingAllDate = true");
            }
        }
        float currentTop = this.visibleTop;
        // Example: scrollable 0..1600 with visibleTop 1000 and height 800 ends at 1800, outside
        // the range, so nothing is refreshed and windowPending stays set. Once the renderer's
        // range reaches 1800, the window is announced as loaded and repainted.
        if (currentTop >= this.scrollableTop && currentTop + this.visibleHeight <= this.scrollableBottom) {
            if (this.windowPending) {
                this.windowPending = false;
                this.engineListener.onLoadedCurrentWindow(this);
                if (LogUtil.canLogD()) {
                    LogUtil.d("AsaDrawEngine","checkVisibleRangeChange onLoadedCurrentWindow");
                }
            }
            if (this.refreshDirtyMode) {
                if (rectF == null) {
                    this.engineListener.onRefreshWindow(this);
                } else {
                    // The reported area covers the previous and the current rectangle: previous
                    // (0,0,10,10) and current (20,20,30,30) at scale 2 report (0,0,15,15), shifted
                    // by the unscaled ScaleHelper offset. The first rect of a chain is reported
                    // alone.
                    if (this.lastDirtyRect != null) {
                        this.dirtyRect.set(this.lastDirtyRect);
                        this.dirtyRect.union(rectF);
                        this.lastDirtyRect = rectF;
                    } else {
                        this.dirtyRect = rectF;
                    }
                    RectF refreshRect = new RectF(unscaleFloat(this.dirtyRect.left), unscaleFloat(this.dirtyRect.top),
                            unscaleFloat(this.dirtyRect.right), unscaleFloat(this.dirtyRect.bottom));
                    refreshRect.offset(unscaleFloat(scaleHelper.getOffsetX()), unscaleFloat(scaleHelper.getOffsetY()));
                    this.engineListener.onRefreshWindowRectF(this, refreshRect);
                }
                // Remembering this rect seeds the next union; a full-repaint call stores null and
                // ends the chain.
                this.lastDirtyRect = rectF;
            } else {
                // Full-refresh mode keeps no dirty state.
                this.dirtyRect = null;
                this.engineListener.onRefreshWindow(this);
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","checkVisibleRangeChange invalidate Window");
            }
        }
    }

    public final void setVisibleParamsForVisibleSizeChange(float newTop,int width,int height,boolean isSizeChanged,boolean isSync){
        if (LogUtil.canLogI()) {
            LogUtil.i("AsaDrawEngine","setVisibleParamsForVisibleSizeChange oldW = "+this.visibleWidth+",oldH = "+this.visibleHeight
                    +",newW = "+width+",newH ="+height);
        }
        this.setVisibleParams(newTop,width,height,isSizeChanged,isSync);
    }

    /**
     * Central update for size and scroll; width, height and newTop are internal units. If the size
     * is unchanged, the incoming isSizeChanged decides whether data reloads; if it changed, the
     * flag is recomputed as whether the width differs. Example: only height 800 to 900 reloads
     * data without windowPending. Width 1000 to 1200, unsynced, reloads data, sets windowPending
     * and calls onSizeChanged(1200, 1000).
     */
    public final void setVisibleParams(float newTop,int width,int height,boolean isSizeChanged,boolean isSync){
        // Negative tops are clamped only on synced calls; an unsynced scroll can leave visibleTop
        // negative.
        if (newTop < 0 && isSync) {
            newTop = 0;
        }
        boolean isChanged;
        int oldWidth = this.visibleWidth;
        if(this.visibleHeight == height && width == oldWidth) {
            isChanged = isSizeChanged;
        } else {
            // from here on the flag tells whether the width changed
            isSizeChanged = width != this.visibleWidth;
            this.visibleWidth = width;
            this.visibleHeight = height;
            if(LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","setVisibleParams data changed this.visibleWidth ="+this.visibleWidth+",this.visibleHeight ="+this.visibleHeight);
            }
            // A new width changes the drawing ratio, so the pen size is recomputed for the
            // attached document.
            if(this.currentPathInfo != null) {
                this.currentPathInfo.setViewWidth(this.visibleWidth);
                this.currentPathInfo.setViewHeight(this.visibleHeight);
                this.setPenSize(this.penSize);
            }
            // Renderer and controller get the new height together with newTop here, even though
            // visibleTop itself is updated just below.
            this.renderer.setVisibleParams(newTop, this.visibleHeight);
            this.drawController.setVisibleParams(newTop, this.visibleHeight);
            isChanged = true;
        }
        if(this.visibleTop != newTop) {
            this.visibleTop = newTop;
            this.renderer.setVisibleParams(this.visibleTop, this.visibleHeight);
            this.drawController.setVisibleParams(this.visibleTop, this.visibleHeight);
            if(this.smartDrawTool != null) {
                this.smartDrawTool.setVisibleTop(getVisibleTop());
            }
            isChanged = true;
        }
        // The data reload runs only when enabled; with a width change it also needs the renderer
        // to have a path index.
        if(isChanged && isEnable()) {
            // a width change without a path index leaves the data untouched
            if (!isSizeChanged || this.renderer.getPathInfoIndex() != null) {
                if (isSizeChanged) {
                    this.renderer.getPathInfoIndex().getPathInfo();
                    this.clearPlaceholder();
                    this.setPenSize(this.penSize);
                }
                renderer.dataChanged(isSizeChanged, isSync);
                // An unsynced width change blocks input until checkVisibleRangeChange sees the
                // window inside the new scrollable range.
                if(isSizeChanged && !isSync) {
                    this.windowPending = true;
                }
            }
        }
        // Runs whether or not the engine is enabled, with the width from before this call.
        if(isSizeChanged) {
            this.drawController.onSizeChanged(width, oldWidth);
        }
    }



    /**
     * Synchronized on the engine, so two threads cannot interleave the loadingPath check and set
     * inside loadPathFromFile.
     */
    public final synchronized boolean loadPathSynced(String path)
            throws FileNotFoundException {
        return loadPathFromFile(path);
    }

    /**
     * Synchronized on the engine for the same reason as loadPathSynced.
     */
    public final synchronized boolean loadPathBlobSynced(byte[] pathBlob) {
        return loadPathFromBlob(pathBlob);
    }

    /**
     * Disables the engine, records path as pathName, and reads it with PathInfo.loadPaths; an
     * empty path gives a new blank PathInfo. A missing file resets loadingPath and throws
     * FileNotFoundException with notReady still set, so the engine stays disabled until a later
     * load succeeds and a size change attaches it. Returns false without throwing when another
     * load is in progress.
     */
    public final boolean loadPathFromFile(String path) throws FileNotFoundException {

        boolean loaded = true;
        if (!loadingPath) {
            loadingPath = true;
            notReady = true;

            pathName = path;
            PathInfo pInfo = null;
            if (!"".equals(path)) {
                if (new File(path).exists()) {
                    try {
                        pInfo = PathInfo.loadPaths(path);
                    } finally {
                        loadingPath = false;
                    }
                } else {
                    loaded = false;
                    loadingPath = false;
                    throw new FileNotFoundException("Path is not exist");
                }
            } else {
                pInfo = new PathInfo();
            }
            pendingPathInfo = pInfo;
            pathReady = true;
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","loadPathImp by path successfully ，path is :" + pathName);
            }
            loadingPath = false;
        } else {
            loaded = false;
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine","loadPathImp by path fail, previous file is loading: " + pathName);
            }
        }
        return loaded;
    }

    /**
     * 加载一个笔迹blob
     * @param content
     * @return
     */
    public final boolean loadPathFromBlob(byte[] content) {
        // Same guard as loadPathFromFile. The blob is parsed by PathInfo.loadBlob, and pathName
        // gets a fixed name that the index receives at attach.
        boolean loaded = true;
        if (!loadingPath) {
            loadingPath = true;
            notReady = true;
            try {
                pendingPathInfo = PathInfo.loadBlob(content);
            } finally {
                loadingPath = false;
            }
            pathReady = true;
            pathName = "empty_path";
            if (LogUtil.canLogI()) {
                LogUtil.i("AsaDrawEngine","loadPathImp by Blob successfully width = " + visibleWidth + ",height =" + visibleHeight);
            }
            loadingPath = false;
        } else {
            loaded = false;
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine","loadPathImp by Blob fail, previous file is loading ");
            }
        }
        return loaded;
    }

    /**
     * Same as loadPathFromFile, but reads with PathInfo.loadPathsEnt and is synchronized itself.
     */
    public final synchronized boolean loadPathFromEnt(String path) throws FileNotFoundException {
        boolean loaded = true;
        if (!loadingPath) {
            loadingPath = true;
            notReady = true;

            pathName = path;
            PathInfo pInfo = null;
            if (!"".equals(path)) {
                if (new File(path).exists()) {
                    try {
                        pInfo = PathInfo.loadPathsEnt(path);
                    } finally {
                        loadingPath = false;
                    }
                } else {
                    loaded = false;
                    loadingPath = false;
                    throw new FileNotFoundException("Path is not exist");
                }
            } else {
                pInfo = new PathInfo();
            }
            pendingPathInfo = pInfo;
            pathReady = true;
            if (LogUtil.canLogD()) {
                LogUtil.d("AsaDrawEngine","loadPathImp by path successfully ，path is :" + pathName);
            }
            loadingPath = false;
        } else {
            loaded = false;
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaDrawEngine","loadPathImp by path fail, previous file is loading: " + pathName);
            }
        }
        return loaded;
    }

    /**
     * Draws a single sample stroke into target: six points from 10% to 90% of the width, wavering
     * around the midline. Example: a 400x200 target at displayScale 2 gives w 200 and midline h
     * 50; penSize 10 makes adjust (50-10)/2 = 20, so the points sit at y 50, 30, 50, 70, 50, 50.
     */
    public static void getPenSampleBitmap(int penType, int penAlpha, int penColor, float penSize, float displayScale, Bitmap target) {
        DrawManager.getDrawFactory().createBitmap(target);

        float w = target.getWidth()/displayScale,h = target.getHeight()/displayScale*0.5f;
        // adjust is clamped at 0, so a pen thicker than the midline height draws a flat line.
        float adjust = (h - penSize) * 0.5f;
        if (adjust < 0) {
            adjust = 0;
        }
        SerPath path = new SerPath();
        path.mSavePoints.add(new SerPoint(w*0.1f,h,0f,0,0, (float)(Math.PI / 2)));
        path.mSavePoints.add(new SerPoint(w*0.3f,h - adjust,0.5f,0.5f,0,(float)(Math.PI/2)));
        path.mSavePoints.add(new SerPoint(w*0.5f,h,0.75f,1,0,(float)(Math.PI/2)));
        path.mSavePoints.add(new SerPoint(w*0.7f,h + adjust,0.75f,0.75f,0,(float)(Math.PI/2)));
        path.mSavePoints.add(new SerPoint(w*0.9f,h,0.5f,0.5f,0, (float)(Math.PI / 2)));
        // The last point repeats the fifth point's position with zeros where the fifth has 0.5.
        path.mSavePoints.add(new SerPoint(w*0.9f,h,0f,0,0, (float)(Math.PI / 2)));
        path.setPenColor(penColor);
        path.setPenSize(penSize);
        path.setPenType(penType);
        path.setPenShape(1);
        path.getPenProp().setAlpha((int)(penAlpha * 255/100f));
        List<SerPath> list = new ArrayList<SerPath>();
        list.add(path);
        // regenerateAll builds the draw points that brush.drawPoints later reads through
        // getDrawPoints.
        DrawPointsRegenTask.regenerateAll(list, displayScale);
        BaseBrush brush = DrawToolFactory.createTool(new Canvas(target), new Paint(), path.getPenProp(),displayScale);
        brush.drawPoints(null, path.getDrawPoints());
        brush.release();
    }

    /**
     * Static, so setShowPredictedPointSupport on any engine changes it for all of them.
     */
    public static boolean SHOW_PREDICTED_POINT_SUPPORT;

    /**
     * used for develop ,get status if draw predicted point on path
     *
     * @return true draw
     */
    public static boolean isShowPredictedPointSupport() {
        return SHOW_PREDICTED_POINT_SUPPORT;
    }

    /**
     * Optional overlay tool: when set, onDraw draws it last, and size and scroll changes keep its
     * visible top and size in caller units.
     */
    public ISmartDrawTool smartDrawTool;

    /**
     * Constructor exceptions are rethrown as IllegalAccessException with the same message. A null
     * factory throws only when error logging is enabled and otherwise returns null.
     */
    public static DrawEngine newInstance(IDrawFactory factory) throws IllegalAccessException{
        DrawEngine drawEngine = null;
        if (factory == null){
            if (LogUtil.canLogE()){
                LogUtil.e("AsaDrawEngine","IDrawFactory must be not null");
                throw new IllegalAccessException("IDrawFactory must be not null");
            }
        }else{
            try {
                drawEngine = new DrawEngine(factory);
            }catch (Exception e){
                throw new IllegalAccessException(e.getMessage());
            }
        }
        return drawEngine;
    }


    /**
     * Single adapter registered with ScaleHelper and DrawController. It converts window-relative
     * internal coordinates to caller document coordinates and forwards each event to the engine
     * listener or the shape note listener, doing nothing when the matching listener is null.
     */
    public class EngineCallbacks implements DrawCallback, ScaleListener,
            DrawController.DrawListener, DrawController.OperationListener {
        /**
         * Set through setEngineListener2; inside this class it shadows the outer engine's field of
         * the same name.
         */
        public AsaEngineListener engineListener;
        public DrawEngine engine;

        public EngineCallbacks(DrawEngine engine) {
            this.engine = engine;
        }

        /**
         * area and targetPath are relative to the visible window in internal units, so visibleTop
         * is added and the sum is divided by scale. Example: visibleTop 400 and scale 2 turn the
         * point (100,50) into (50,225). offset is only divided by scale, and the path is
         * transformed into a copy, leaving the controller's path unchanged.
         */
        @Override
        public void onPathAdded(int action, RectF area, Path targetPath, PointF offset, float zoom, float rotate) {
            if (null != this.engineListener) {
                PointF offsetF = new PointF(DrawEngine.this.unscaleFloat(offset.x),
                        DrawEngine.this.unscaleFloat(offset.y));
                RectF areaF = new RectF(DrawEngine.this.unscaleFloat(area.left),
                        DrawEngine.this.unscaleFloat(area.top + DrawEngine.this.visibleTop),
                        DrawEngine.this.unscaleFloat(area.right),
                        DrawEngine.this.unscaleFloat(area.bottom + DrawEngine.this.visibleTop));
                // postTranslate followed by postScale applies the shift first, matching the rect
                // conversion above.
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, DrawEngine.this.visibleTop);
                matrix.postScale(1.0f / DrawEngine.this.scale, 1.0f / DrawEngine.this.scale);
                Path copyPath = new Path();
                targetPath.transform(matrix, copyPath);
                this.engineListener.onSelectActionDoing(action, areaF, copyPath, offsetF, zoom, rotate);
                if (LogUtil.canLogD()) {
                    LogUtil.d("AsaDrawEngine","onSelectActionDoing rectF:" + areaF
                            +" offset:"+offsetF+" scaleRatio:"+zoom+" rotateAngle:"+rotate);
                }
            }

        }

        /**
         * Same conversion as onPathAdded; the listener also receives the owning engine.
         */
        @Override
        public void onObjectDrawn(ObjectData serPath, RectF rectF, Path path) {
            if (null != this.engineListener) {
                RectF selectedRect = new RectF(DrawEngine.this.unscaleFloat(rectF.left),
                        DrawEngine.this.unscaleFloat(rectF.top + DrawEngine.this.visibleTop),
                        DrawEngine.this.unscaleFloat(rectF.right),
                        DrawEngine.this.unscaleFloat(rectF.bottom + DrawEngine.this.visibleTop));
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, DrawEngine.this.visibleTop);
                matrix.postScale(1.0f / DrawEngine.this.scale, 1.0f / DrawEngine.this.scale);
                Path copyPath = new Path();
                path.transform(matrix, copyPath);
                this.engineListener.onPathSelected(this.engine, serPath, selectedRect, copyPath);
                if (LogUtil.canLogD()) {
                    LogUtil.d("AsaDrawEngine", "onPathSelected rectF:" + selectedRect);
                }
            }
        }

        /**
         * 形状识别系统用
         */
        public AsaShapeNoteListener shapeNoteListener;

        /**
         * Without a shape note listener the controller gets 1.
         */
        @Override
        public int onFormShape(FormAndShapeControl formControl) {
            if (null != this.shapeNoteListener) {
                return this.shapeNoteListener.getNoteOperation(formControl);
            }
            return 1;
        }

        @Override
        public void onStateChanged(int index, int currentTier, int yValue) {
            if (null != this.engineListener) {
                this.engineListener.onFormRanksNumberOverstep(index, currentTier, yValue);
            }
        }

        public void setEngineListener2(AsaEngineListener engineListener2) {

            this.engineListener = engineListener2;
        }

        public void setShapeNoteListener(AsaShapeNoteListener formReviseListener) {
            this.shapeNoteListener = formReviseListener;

        }

        @Override
        public void onScaleChanged(ScaleInfo info) {
            if (engineListener != null) {
                engineListener.onScaleChange(info);
            }
        }


        @Override
        public void onDataChanged(ChangeData data) {
            if (shapeNoteListener != null) {
                shapeNoteListener.onSerPathChanged(data);
            }
        }


        /**
         * Forwards the controller's operation code to onStepChanged together with the owning
         * engine.
         */
        @Override
        public void onOperation(DrawController mDrawController, int operation) {
            if (this.engineListener != null) {
                this.engineListener.onStepChanged(engine, operation);
            }
        }

        @Override
        public void onFlagChanged(boolean flag) {
            if (this.engineListener != null) {
                this.engineListener.onHandleSelected(engine,flag);
            }
        }

        @Override
        public void onDataReceived(byte[] serPaths) {
            if (null != engineListener) {
                engineListener.onPathCopied(serPaths);
            }
        }

        /**
         * Without a shape note listener this returns true.
         */
        @Override
        public boolean onRecognized(int target, RecognizeShapeData recognizeShapeData) {
            if (null != shapeNoteListener) {
                return shapeNoteListener.getShapePreview(target, recognizeShapeData);
            }
            return true;
        }
    }

    /**
     * Called once per attach with the new PathInfo, after the PathInfo gets its index and before
     * the index is given the PathInfo.
     */
    public RecognizeInitListener recognizeInitListener;

}
