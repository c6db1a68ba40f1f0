/*
 * Implements DrawInterface on top of an AsaDrawEngine that EngineRegistry creates and keys by this
 * model. create() must run first: it registers the engine, builds the touch processor at the
 * display's dpi, sets the ready flag and rebuilds the helper objects. Nearly every other method
 * checks isReady() and otherwise does nothing or returns an empty default. Objects the engine adds
 * are wrapped by DataObjectFactory at the current scale and reported through the registry's
 * listener. Pen properties are resolved through a converter, where the shared color stack's
 * override takes priority over this model's own converter.
 */
package com.telsario.penEngine.sdk.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;

import com.dordabex.andrCanvas.InkCanvasAndr;
import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.dordabex.paintview.widget.BitmapInfo;
import com.telsario.penEngine.impl_android.entity.FileInkPage;
import com.telsario.penEngine.impl_android.entity.PenEntFactory;
import com.telsario.penEngine.sdk.draw.CurveCutOffListener;
import com.telsario.penEngine.sdk.draw.DataObject;
import com.telsario.penEngine.sdk.draw.DrawInterface;
import com.telsario.penEngine.sdk.draw.DrawModelListener;
import com.telsario.penEngine.sdk.draw.EstimatedCallBack;
import com.telsario.penEngine.sdk.draw.EstimatedParams;
import com.telsario.penEngine.sdk.draw.PenProp;
import com.telsario.penEngine.sdk.draw.PenPropConvertInterface;
import com.telsario.penEngine.sdk.draw.SpannedData;
import com.telsario.penEngine.sdk.draw.TableParams;
import com.telsario.penEngine.sdk.ent.EntInkPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrawModel implements DrawInterface {
    public Context context;                     // Android Context
    public String dataDir;
    public String fileName;
    public String resourcePath;
    /**
     * Set only by create() and cleared by destroy() and release(); isReady() also needs a live
     * engine.
     */
    public boolean ready = false;               // 初始化完成标志
    public AsaDrawEngine drawEngine;
    /**
     * These field initializers give usable helpers before create(), which replaces each of them
     * with a fresh instance.
     */
    public EditModel editModel = new EditModel(this);    // 每个 DrawModel 拥有一个 EditModel
    public PenProp penProp;                // 当前笔属性
    public PenPropConvertInterface penPropConverter;    // 笔类型转换器（引用）
    public NoOpCanvas history = new NoOpCanvas();
    /**
     * Null until create() builds it. setCustomerEstimatedAlgorithm and setEstimatedParams use it
     * without the readiness check, so create() must have run before either is called.
     */
    public TouchStrokeProcessor touchInput;
    public SmartDrawTool gestureTracker = new SmartDrawTool(this);

    public DrawModel(Context ctx, String dataDir, String fileName, String resourceDir) {
        this.context = ctx;
        this.dataDir = dataDir;
        this.fileName = fileName;
        this.resourcePath = resourceDir;
    }

    public final boolean isReady() {
        // After destroy() nulls drawEngine, this is false, so every guarded method falls back to
        // its default instead of touching the engine.
        return ready && null != drawEngine && drawEngine.getDrawEngine() != null;
    }

    @Override
    public void addBitmap(String bitmapKey, RectF path) {
        if (!isReady()) {
            return;
        }

        // The listener is looked up per call; without one, the engine is never asked to add
        // anything.
        DrawModelEngineListener listener = EngineRegistry.getDrawListener(this);
        if (null == listener) {
            return;
        }

        // Deferral is switched on before the engine call, and the new object is then reported
        // explicitly through notifyStepChanged.
        listener.enableDeferStepChanges();

        ObjectData objectData = drawEngine.addBitmap(bitmapKey,path);
        // A null result means the engine added nothing, so no step is reported.
        if(null == objectData) return;

        DataObjectBase data = DataObjectFactory.createDataObject(objectData,drawEngine.GetScale());
        listener.notifyStepChanged(data);

    }

    @Override
    public void addBitmap(String bitmapKey, BitmapInfo info) {
        if (!isReady()) {
            return;
        }

        DrawModelEngineListener listener = EngineRegistry.getDrawListener(this);
        if (null == listener) {
            return;
        }

        listener.enableDeferStepChanges();

        ObjectData objectData = drawEngine.addBitmap(bitmapKey,info);
        if(null == objectData) return;

        DataObjectBase data = DataObjectFactory.createDataObject(objectData,drawEngine.GetScale());
        listener.notifyStepChanged(data);
    }

    @Override
    public void addText(SpannedData spandata) {
        if(!isReady())
            return;

        DrawModelEngineListener listener = EngineRegistry.getDrawListener(this);
        if (null == listener) {
            return;
        }

        listener.enableDeferStepChanges();

        // Both the text and its rectangle come from the SpannedData, typically one built by
        // createSpannedData.
        Spanned spanned = spandata.getSpanned();
        RectF location = spandata.getLocation();
        ObjectData textObjectData = drawEngine.addText(location,spanned);
        listener.notifyStepChanged(DataObjectFactory.createDataObject(textObjectData,drawEngine.GetScale()));
    }

    public NoOpCanvas getHistory() {
        return history;
    }

    public EditModel getEditModel() {
        return editModel;
    }

    @Override
    public boolean canRedo() {
        if (!isReady()) {
            return false;
        }

        return drawEngine.canRedo();
    }

    @Override
    public boolean canUndo() {
        if (!isReady()) {
            return false;
        }

        return drawEngine.canUndo();
    }
    @Override
    public void cancelTouchEvent() {
        if (!isReady()) {
            return;
        }

        // The touch processor is reset before the engine cancels, so no queued points from the
        // aborted stroke reach the engine.
        touchInput.reset();
        drawEngine.onCancel(0, 0);
    }

    @Override
    public void clear() {
        if (!isReady()) {
            return;
        }

        drawEngine.clearAll();
    }

    @Override
    public void create() {
        // Order matters: the registry must create the engine before getDrawEngine can return it,
        // and the touch processor is built around that engine.
        EngineRegistry.createDrawEngine(context, dataDir, fileName,resourcePath, this);
        drawEngine = EngineRegistry.getDrawEngine(this);
        touchInput = new TouchStrokeProcessor(drawEngine);
        touchInput.setDpi(context.getResources().getDisplayMetrics().densityDpi);
        // The helpers are rebuilt after the flag is set, so ones detached by an earlier destroy()
        // are replaced rather than reused.
        ready = true;
        editModel = new EditModel(this);
        history = new NoOpCanvas();
        gestureTracker = new SmartDrawTool(this);
    }

    @Override
    public SpannedData createSpannedData(RectF location) {
        if (!isReady()) {
            return null;
        }
        AsaDrawEngine drawEngine = this.drawEngine;
        PathInfo pathInfo = drawEngine.getCurrentPathInfo();
        // Text data can only be built while the engine has current path info; otherwise the caller
        // gets null.
        if (null == pathInfo) {
            return null;
        }
        // The EditData captures the target rectangle, the engine's path info and the current
        // scale, and is wrapped so addText can read the spanned text and location back.
        EditData editData = EditData.createEditDate(location,
                pathInfo,
                drawEngine.GetScale());
        SpannedEditData spData = new SpannedEditData(editData);
        return spData;
    }

    public SmartDrawTool getGestureTracker() {
        return gestureTracker;
    }

    @Override
    public void destroy() {
        // 关闭绘图引擎
        if (null != drawEngine) {
            drawEngine.close();
        }
        // Nulling the engine right after closing it makes isReady() false for any call that
        // arrives during the rest of teardown.
        drawEngine = null;

        // 从注册表中移除
        EngineRegistry.removeDrawEngine(this);

        // The touch processor is released but kept, and the next create() replaces it.
        if (null != touchInput) {
            touchInput.release();
        }

        if (null != editModel) {
            editModel.detach();
        }

        if (null != gestureTracker) {
            gestureTracker.detachDrawInterface();
        }

        ready = false;
        // The converter is dropped, so after a later create() applyPenProp does nothing until a
        // converter is set again or the shared stack supplies an override.
        penPropConverter = null;
        history = null;
    }

    public boolean shouldForceMove() {
        if (!isReady()) {
            return false;
        }
        return touchInput.hasPendingRecog();
    }

    @Override
    public void enableCurveCutOff(long timeout, CurveCutOffListener listener) {
        if (!isReady()) {
            return;
        }
        // Negative timeouts are clamped, so -5 reaches the touch processor as 0.
        if (timeout < 0) {
            timeout = 0;
        }
        touchInput.setCurveCutOff(timeout, listener);
    }

    @Override
    public void enableEstimated(boolean enable, int timeout) {
        if (!isReady()) {
            return;
        }
        // The engine's prediction flag and the touch processor's estimation setting are changed
        // together so that they stay in step.
        drawEngine.setPredictPointSupport(enable);
        touchInput.setEstimatedEnabled(enable, timeout);
    }

    @Override
    public void enableShapeRecognize(boolean enabled, int timeout, float angle) {
        if (!isReady()) {
            return;
        }

        touchInput.setShapeRecog(enabled, timeout, angle);
    }

    @Override
    public void enableSmartTable(boolean enabled, TableParams params) {
        if (!isReady()) {
            return;
        }

        // 智能表格支持
        drawEngine.enableTable(enabled);
        // 设置表格参数
        drawEngine.setTableParams(
                params.getMiniRowHeight(),
                params.getMiniColumnWidth(),
                params.getCellMarginHorizontal(),
                params.getCellMarginVertical());
        drawEngine.setTableParamsMax(params.getMaxRowHeight(), params.getMaxColumnWidth());

        drawEngine.setTableCell(params.getMaxRowNumber(), params.getMaxColumnNumber());

        // 限制在屏幕范围内
        drawEngine.setTableWithinScreen(params.isCanTableOutScreen());

    }

    @Override
    public void enableSmartTableExpand(boolean enabled) {
        if (!isReady()) {
            return;
        }

        drawEngine.enableTableExpand(enabled);
    }

    @Override
    public void enableTraceReplenish(boolean enabled, int offset) {
        if (!isReady()) {
            return;
        }

        touchInput.setDelayedRecog(enabled, offset);
    }

    /**
     * Unlike destroy(), release() leaves the engine open and registered and only drops the
     * references this model holds.
     */
    public void release() {

        this.context = null;

        this.history = null;

        // The touch processor is released and dropped here, so a later create() must rebuild it.
        if (null != touchInput) {
            touchInput.release();
            touchInput = null;
        }

        if (null != editModel) {
            editModel.detach();
            editModel = null;
        }

        if (null != gestureTracker) {
            gestureTracker.detachDrawInterface();
            gestureTracker = null;
        }

        ready = false;
    }

    @Override
    public void forceRedraw() {
        if (!isReady()) {
            return;
        }

        drawEngine.forceReDraw();
    }


    /**
     * The engine comes from the registry rather than the field. A converter override on the shared
     * color stack wins over this model's converter, and nothing is applied unless both a pen
     * property and a converter exist.
     */
    public final void applyPenProp() {
        AsaDrawEngine engine = EngineRegistry.getDrawEngine(DrawModel.this);
        PenPropConvertInterface colorConverter = EngineRegistry.getSharedColorStack().getPenOverride();
        if (colorConverter == null) {
            colorConverter = penPropConverter;
        }

        if (penProp != null && colorConverter != null) {
            // The SDK pen type index is mapped through the converter before PenEntFactory applies
            // it to the engine.
            int penIndex = colorConverter.convertTypeIndex(penProp.getPenTypeIndex());
            PenEntFactory.applyPenProp(engine, penProp, penIndex);
        }
    }

    @Override
    public RectF getContentRange() {
        if (!isReady()) {
            return new RectF();
        }

        // A new RectF is returned, so callers can change it without affecting the engine's range.
        return new RectF(drawEngine.transformMaxContentRange());
    }

    @Override
    public List<DataObject> getDataObjects(int type) {
        if (!isReady()) {
            return new ArrayList<DataObject>();
        }

        List<ObjectData> list;
        // Only codes 2, 4, 16 and 32 are queried; any other code yields an empty list.
        switch (type) {
            case 2:
                list = drawEngine.getObjectList(2);
                break;
            case 4:
                list = drawEngine.getObjectList(4);
                break;
            case 16:
                list = drawEngine.getObjectList(16);
                break;
            case 32:
                // type 32 is listed by the engine as type 1
                list = drawEngine.getObjectList(1);
                break;
            default:
                list = new ArrayList<>();
                break;
        }

        // An empty engine list returns a fresh list without reading the scale.
        if (list.isEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<DataObject> dataObjects = new ArrayList<>();
        for (ObjectData objectData : list) {
            // Every object is wrapped with the same current engine scale.
            DataObject object = DataObjectFactory.createDataObject(objectData, drawEngine.GetScale());
            dataObjects.add(object);
        }

        return dataObjects;
    }

    @Override
    public float getDrawScale() {
        if (isReady()) {
            // When not ready, the scale defaults to 1, meaning no scaling.
            return drawEngine.GetScale();
        }else return 1;
    }

    @Override
    public RectF getMaxPageRange() {
        if (!isReady()) {
            return new RectF();
        }
        return new RectF(drawEngine.transformMaxPageRange());
    }

    @Override
    public RectF getVisibleRange() {
        if(!isReady()) return new RectF();
        return new RectF(drawEngine.transformVisibleRange());
    }

    @Override
    public boolean isDataChanged() {
        if (!isReady()) {
            return false;
        }

        return drawEngine.isChanged();
    }

    @Override
    public boolean isIdle() {
        // Reports idle unconditionally, and waitForIdle returns at once, so callers never block on
        // this model.
        return true;
    }

    @Override
    public boolean loadPathInfo(EntInkPage inkpage) {
        if (!isReady()) {
            return false;
        }
        try {
            // A page that is not a FileInkPage throws a ClassCastException, which is caught and
            // logged. A page without path info makes the engine run its no-argument load.
            FileInkPage inkPage = (FileInkPage) inkpage;
            PathInfo pathInfo = inkPage.getPathInfo();
            if(pathInfo != null)
                return drawEngine.loadPathInfo(pathInfo);
            else
                return drawEngine.loadPathInfo();
        }catch (Exception e){
            if(LogUtil.canLogE())LogUtil.e("DrawModel",e.toString());
        }
        return false;
    }

    @Override
    public boolean loadPathInfo(String filename) {
        if (!isReady()) {
            return false;
        }

        // A null name or a missing file falls back to the engine's no-argument load and returns
        // its result. Only an existing file is read through loadPathInfoFromEnt.
        if (filename == null) {
            return drawEngine.loadPathInfo();
        }
        File file = new File(filename);
        if (!file.exists())
            return drawEngine.loadPathInfo();

        try {
            return drawEngine.loadPathInfoFromEnt(filename);
        } catch (RuntimeException e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("DrawModel", e.toString());
            }
        }

        return false;
    }

    @Override
    public boolean loadPathInfo(byte[] data) {
        if (!isReady()) {
            return false;
        }
        Log.e("DrawModel", "loadPathInfo is developing ");
        return false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!isReady()) {
            return false;
        }

        // Hover events are queued as move events, and false is returned so the event is not
        // consumed.
        touchInput.queueMoveEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady()) {
            return false;
        }

        touchInput.onTouch(event);
        // Every touch is consumed while the model is ready.
        return true;
    }

    @Override
    public void redo() {
        if (!isReady()) {
            return;
        }

        drawEngine.redo();
    }

    @Override
    public void rendSampleToBitmap(PenProp props, Bitmap bitmap) {

        // Same converter choice as in applyPenProp: the shared override first, then this model's
        // converter. Without either, nothing is drawn.
        PenPropConvertInterface colorConverter;
        colorConverter = EngineRegistry.getSharedColorStack().getPenOverride();

        if (colorConverter == null) {
            colorConverter = penPropConverter;
        }

        if (isReady() && null != colorConverter) {
            // The size factor is the engine width over 1000, so a width of 1080 gives 1.08.
            float factor = drawEngine.getWidth() * 1.0f / 1000;
            int penIndex = colorConverter.convertTypeIndex(props.getPenTypeIndex());
            // The sample uses the converted pen type and the caller's color index and pen size,
            // and it is drawn into the given bitmap.
            AsaDrawEngine.getPenSampleBitmap(PenEntFactory.toEnginePen(penIndex),100,props.getColorIndex(),props.getPenSize(),factor,bitmap);

        }
    }

    @Override
    public void rendToBitmap(Bitmap bitmap, RectF pageRecF) {
        if (!isReady()) {
            return;
        }
        RectF r = pageRecF;
        // A null page rectangle means the currently visible range is rendered.
        if (pageRecF == null) {
            r = new RectF(getVisibleRange());
        }

        drawEngine.onDraw(bitmap, r);
    }

    @Override
    public void rendToCanvas(Canvas canvas, RectF pageRecF) {
        if (!isReady()) {
            return;
        }
        if (pageRecF == null) {
            // With no page rectangle, the Android canvas is wrapped in InkCanvasAndr so the engine
            // can draw on it directly.
            InkCanvasAndr inkCanvas = new InkCanvasAndr(canvas);
            drawEngine.onDraw(inkCanvas);
        } else {
            Log.e("DrawModel", "rendToCanvas is developing ");
        }
    }

    @Override
    public void resetDataChangedState() {
        if (!isReady()) {
            return;
        }

        drawEngine.resetChangedState();
    }

    @Override
    public boolean savePathInfo(String filename) {
        // A null file name returns false without calling the engine, and an IOException while
        // saving also ends in false.
        if (!isReady()
                || null == filename) {
            return false;
        }
        try {

            return drawEngine.savePathInfoToEnt(filename);
        } catch (IOException e) {

        }


        return false;
    }

    @Override
    public byte[] savePathInfo() {
        if (!isReady()) {
            return null;
        }
        Log.e("DrawModel", "savePathInfo is developing ");
        return null;
    }

    @Override
    public void setCustomerEstimatedAlgorithm(EstimatedCallBack callback) {
        touchInput.setEstimatedCallback(callback);
    }

    @Override
    public void setDefaultBitmap(String bitmapKey) {
        // A null key is ignored, leaving the previous default bitmap in place.
        if (!isReady() || null == bitmapKey) {
            return;
        }
        drawEngine.setDefaultBitmap(bitmapKey);
    }

    @Override
    public void setDrawModelListener(DrawModelListener listener) {
        if (!isReady()) {
            return;
        }

        // The caller's listener is attached to the registry's engine listener, the same one
        // addBitmap and addText notify.
        DrawModelEngineListener modelEngineListener = EngineRegistry.getDrawListener(DrawModel.this);
        if (null != modelEngineListener) {
            modelEngineListener.setListener(listener);
        }
    }

    @Override
    public void setEstimatedParams(EstimatedParams params) {
        touchInput.setEstimatedParams(params);
    }

    @Override
    public void setMaxPage(int count) {

        if (!isReady()) {
            return;
        }
        // The first argument is fixed at 1, and only the count comes from the caller.
        drawEngine.setMaxPages(1, count);
    }

    @Override
    public void setPenProp(PenProp props) {
        if (!isReady()) {
            return;
        }

        // The property is kept so that a later converter change can apply it again.
        penProp = props;

        this.applyPenProp();
    }

    @Override
    public void setPenPropConvertInterface(PenPropConvertInterface convertInterface) {
        if (!isReady()) {
            return;
        }

        // The converter is kept as the fallback for applyPenProp and pushed onto this model's
        // color stack, and the current pen is then reapplied with the new mapping.
        penPropConverter = convertInterface;

        PenColorStack penStack = EngineRegistry.getDrawColorStack(this);
        if (null != penStack) {
            penStack.push(convertInterface);
        }

        this.applyPenProp();
    }

    @Override
    public void setShapeLineMiniLength(float minLength) {
        if (!isReady()) {
            return;
        }

        touchInput.setMinCurveLength(minLength);
    }

    @Override
    public void setVisibleSize(float width, float height) {
        if (!isReady()) {
            return;
        }

        // Sizes are truncated to int, so 1079.9 becomes 1079, and the previous-size arguments are
        // passed as 0.
        drawEngine.onVisibleSizeChanged((int) width, (int) height, 0, 0);
    }

    @Override
    public void setVisibleTop(float y) {
        if (!isReady()) {
            return;
        }
        // Only vertical scrolling is set; the x position is always 0, and y is truncated to int.
        drawEngine.onScrollPosChanged(0, (int) y, 0, 0);
    }

    @Override
    public void showEstimated(boolean show) {
        if (!isReady()) {
            return;
        }

        drawEngine.setShowPredictedPointSupport(show);
    }

    @Override
    public void undo() {
        if (!isReady()) {
            return;
        }

        drawEngine.undo();
    }

    @Override
    public void waitForIdle() {
    }
}
