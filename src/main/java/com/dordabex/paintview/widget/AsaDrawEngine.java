/*
 * Wraps one of two drawing engines, a DrawEngine or an AsaGlobalEngine, chosen by the engineType
 * passed to newInstance, behind a single front. Nearly every method checks the two public engine
 * fields for null and forwards to whichever is present, so a call that reaches no engine silently
 * does nothing or returns a fixed default. Licensing is the shared state that matters most:
 * onLicenseError, or an outcome passed to setListenerResultCode, can null both fields after
 * construction, and from then on the whole object answers with those defaults. Table, text and pen
 * settings go to static fields elsewhere, so they reach every instance, even one whose engines are
 * gone.
 */
package com.dordabex.paintview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.encryptionlib.EncryptionManager;
import com.dordabex.paintview.command.ShapeTableUtils;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.global.AsaGlobalEngine;
import com.dordabex.paintview.global.GlobalEngineListener;
import com.dordabex.paintview.global.GlobalStroke;
import com.dordabex.paintview.interfaces.PenColorInterface;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.path.SelectObjectUtil;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.text.texttool.AsaTextTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Front for input, drawing, selection, persistence and settings; input events fan out to both
 * engines when both are set, for example through setDrawEngine and setGlobalEngine.
 */
public class AsaDrawEngine {
    /**
     * Values for engineType in newInstance; any other value leaves both engines null.
     */
    public static final int TYPE_DRAW=1;
    public static final int TYPE_GLOBAL=2;
    /**
     * Static, so it is shared by every instance; the instance method setShowPredictedPointSupport
     * and the static getter both use this one flag.
     */
    public static boolean SHOW_PREDICTED_POINT_SUPPORT=false;
    /**
     * Public and nullable: licensing code sets it to null, so every use below checks for null
     * first.
     */
    public DrawEngine drawEngine;
    public AsaGlobalEngine globalEngine;

    /**
     * Starts license verification. The callback is built around the engine so the outcome can be
     * applied to that instance; this method itself returns nothing and does not disable anything.
     */
    public static void verifyLicense(Context context, String appId, String appKey, String license,
                                     AsaDrawEngine engine) {
        EncryptionManager manager = EncryptionManager.createManager(appId, appKey, context.getApplicationContext());
        String offlineLicense = license;
        // Offline mode is on only when a non-empty license string is given. A null or "" license
        // turns it off, and the value is passed along unchanged.
        manager.setOfflineLicense(!TextUtils.isEmpty(offlineLicense), offlineLicense);
        EngineAuthCallback callback = new EngineAuthCallback(engine);
        manager.encryption(callback);
    }

    /**
     * Clears both engines and logs an error, except when Build.MANUFACTURER exactly matches one of
     * the two listed values, in which case the engines are kept.
     */
    public static void onLicenseError(AsaDrawEngine engine){
        if(!TextUtils.equals(Build.MANUFACTURER, "HUAWEI")&&
                !TextUtils.equals(Build.MANUFACTURER, "HONOR")){
            engine.drawEngine=null;
            engine.globalEngine=null;
            if(LogUtil.canLogE()) LogUtil.e("AsaDrawEngine", "license error");
        }
    }

    /**
     * Static pass-through to DrawEngine, so it works without an instance and no matter what
     * licensing has done to any engine.
     */
    public static void getPenSampleBitmap(int type, int param, int brushType,
                                          float brushParameter1, float brushParameter2, Bitmap result) {
        DrawEngine.getPenSampleBitmap(type,param,brushType,brushParameter1,brushParameter2,result);
    }

    public static boolean isShowPredictedPointSupport(){
        return SHOW_PREDICTED_POINT_SUPPORT;
    }

    //引擎
    public static AsaDrawEngine newInstance(int width, int height, IDrawFactory drawFactory, int engineType)
            throws IllegalAccessException {
        // Only the engine matching engineType is created. For example, TYPE_GLOBAL leaves
        // drawEngine null, so draw-only methods such as undo or addText become no-ops.
        AsaDrawEngine engine=new AsaDrawEngine();
        switch (engineType){
            case TYPE_DRAW:
                engine.drawEngine=DrawEngine.newInstance(width,height,drawFactory);
                break;
            case TYPE_GLOBAL:
                engine.globalEngine = AsaGlobalEngine.createEngine(width,height,drawFactory);
                break;
        }
        //授权
        onLicenseError(engine);
        // onLicenseError has already run, so on most devices the returned object may hold no
        // engine at all.
        return engine;
    }

    /**
     * Same as the sized overload, but the global engine starts with zero width and height, and the
     * draw engine is built without size arguments.
     */
    public static AsaDrawEngine newInstance(IDrawFactory drawFactory, int engineType)
            throws IllegalAccessException {
        AsaDrawEngine engine=new AsaDrawEngine();
        switch (engineType){
            case TYPE_DRAW:
                engine.drawEngine=DrawEngine.newInstance(drawFactory);
                break;
            case TYPE_GLOBAL:
                // A size of 0,0 here; getWidth and getHeight report 0 until the global engine's
                // own size changes.
                engine.globalEngine = AsaGlobalEngine.createEngine(0.0F,0.0F,drawFactory);
                break;
        }
        //授权
        onLicenseError(engine);
        return engine;
    }

    /**
     * Takes credentials instead of calling onLicenseError, and verifies with no offline license
     * (null), so offline mode is off. The engine is returned straight away; the license outcome
     * does not come back through the return value.
     */
    public static AsaDrawEngine newInstance(IDrawFactory drawFactory, int engineType,
                                            String appId, String key, Context context) throws IllegalAccessException {
        AsaDrawEngine engine=new AsaDrawEngine();
        switch (engineType){
            case TYPE_DRAW:
                engine.drawEngine=DrawEngine.newInstance(drawFactory);
                break;
            case TYPE_GLOBAL:
                engine.globalEngine = AsaGlobalEngine.createEngine(0.0F,0.0F,drawFactory);
                break;
        }
        //授权
        verifyLicense(context,appId,key,null,engine);
        return engine;
    }


    /**
     * Like the credential overload, but passes offLine on to verifyLicense, so any non-empty
     * string turns offline mode on.
     */
    public static AsaDrawEngine newInstance(IDrawFactory drawFactory, int engineType,
                                            String appId, String key,String offLine,Context context)
            throws IllegalAccessException {
        AsaDrawEngine engine=new AsaDrawEngine();
        switch (engineType){
            case TYPE_DRAW:
                engine.drawEngine=DrawEngine.newInstance(drawFactory);
                break;
            case TYPE_GLOBAL:
                engine.globalEngine = AsaGlobalEngine.createEngine(0.0F,0.0F,drawFactory);
                break;
        }
        //授权
        verifyLicense(context,appId,key,offLine,engine);
        return engine;
    }


    /**
     * Gives 0 when there is no draw engine, while getEngineScale gives 1 in the same case. Callers
     * that divide by the scale should prefer getEngineScale.
     */
    public float GetScale() {
        return drawEngine!=null?drawEngine.GetScale():0;
    }

    /**
     * Scale goes to both engines, unlike most setters, which reach only the draw engine.
     */
    public void SetScale(float scale) {
        if(drawEngine!=null)
            drawEngine.SetScale(scale);
        if(globalEngine!=null)
            globalEngine.setScale(scale);
    }

    public void addAudio(String file, RectF rect, int fixOrder) {
        if(drawEngine!=null)
            drawEngine.addAudio(file,rect,fixOrder);
    }

    /**
     * Returns null when no draw engine exists, so callers must handle a null ObjectData.
     */
    public ObjectData addBitmap(String paste, RectF rect) {
        return drawEngine!=null?drawEngine.addBitmap(paste,rect):null;
    }

    public ObjectData addBitmap(String paste, BitmapInfo rect) {
        return drawEngine!=null?drawEngine.addBitmap(paste,rect):null;
    }

    public ObjectData addText(RectF rect, Spanned text) {
        return drawEngine!=null?drawEngine.addText(rect,text):null;
    }

    public ObjectData addText(RectF rect, Spanned text, boolean fixOrder) {
        return drawEngine!=null?drawEngine.addText(rect,text,fixOrder):null;
    }

    /**
     * Without a draw engine, undo and redo report false, because the global engine keeps no
     * history here.
     */
    public boolean canRedo() {
        return drawEngine!=null?drawEngine.canRedo():false;
    }

    public boolean canUndo() {
        return drawEngine!=null?drawEngine.canUndo():false;
    }

    /**
     * Clears both engines; the global engine's method is called clear, not clearAll.
     */
    public void clearAll() {
        if(drawEngine!=null)
            drawEngine.clearAll();
        if(globalEngine!=null)
            globalEngine.clear();
    }

    /**
     * 只清除画笔
     */
    public void clearAllPen() {
        // Reaches only the draw engine; a global-only instance is left as it is.
        if(drawEngine!=null){
            drawEngine.clearAllPen();
        }
    }

    public void clearStepChange() {
        if(drawEngine!=null)
            drawEngine.clearStepChange();
    }

    public void close() {
        if(drawEngine!=null)
            drawEngine.close();
    }

    public void disableSmartDrawTool() {
        if(drawEngine!=null)
            drawEngine.disableSmartDrawTool();
    }

    public SelectObjectUtil doClickSelect(float x, float y) {
        return drawEngine!=null?drawEngine.doClickSelect(x,y):null;
    }

    public void doClickSelectContent(int action) {
        if(drawEngine!=null)
            drawEngine.doClickSelectContent(action);
    }

    public SelectObjectUtil doObjectSelect(ObjectData data) {
        return drawEngine!=null?drawEngine.doObjectSelect(data):null;
    }

    public SelectObjectUtil doPaste(byte[] data, PointF center, boolean needMove) {
        return drawEngine!=null?drawEngine.doPaste(data,center,needMove):null;
    }

    public void doPaste(RectF rect, byte[] data) {
        if(drawEngine!=null)
            drawEngine.doPaste(rect,data);
    }

    public SelectObjectUtil doPathSelect(List<PointF> pointFS) {
        return drawEngine!=null?drawEngine.doPathSelect(pointFS):null;
    }

    public boolean doSelect(int type) {
        return drawEngine!=null?drawEngine.doSelect(type):false;
    }

    public void enableScale(boolean enableScale) {
        if(drawEngine!=null)
            drawEngine.enableScale(enableScale);
    }

    public void enableSmartDrawTool(ISmartDrawTool tool) {
        if(drawEngine!=null)
            drawEngine.enableSmartDrawTool(tool);
    }

    public void enableSmartForm(boolean enable) {
        if(drawEngine!=null)
            drawEngine.enableSmartForm(enable);
    }

    /**
     * Writes a static ShapeTableUtils field, so it changes table mode for every instance and still
     * works after licensing has removed the engines.
     */
    public void enableTable(boolean isEnable) {
        ShapeTableUtils.isTableMode=isEnable;
    }

    public void enableTableExpand(boolean isSnap) {
        ShapeTableUtils.isSnapping=isSnap;
    }

    public void enableTilt(boolean enableTilt) {
        if(drawEngine!=null)
            drawEngine.enableTilt(enableTilt);
    }

    public void finishSelected() {
        if(drawEngine!=null)
            drawEngine.finishSelected();
    }

    public void forceReDraw() {
        if(drawEngine!=null)
            drawEngine.forceReDraw();
    }

    public PathInfo getCurrentPathInfo() {
        return drawEngine!=null?drawEngine.getCurrentPathInfo():null;
    }

    public DrawEngine getDrawEngine() {
        return drawEngine;
    }

    public float getEngineScale() {
        return drawEngine!=null?drawEngine.getEngineScale():1;
    }

    public AsaGlobalEngine getGlobalEngine() {
        return globalEngine;
    }

    public GlobalStroke getGlobalStrokes() {
        return globalEngine!=null?globalEngine.getGlobalStrokes():null;
    }

    /**
     * Prefers the draw engine. Otherwise the global engine's float height is cut to an int, so a
     * height of 1080.7 becomes 1080. With neither engine the result is 0.
     */
    public int getHeight() {
        return drawEngine!=null?drawEngine.getHeight():
                globalEngine!=null?(int)globalEngine.getHeight():0;
    }

    /**
     * Returns a new empty list when there is no engine, never null, so callers can iterate without
     * a check.
     */
    public List<ObjectData> getObjectList(int type) {
        return drawEngine!=null?drawEngine.getObjectList(type):new ArrayList<>();
    }

    public PointF getPasteContentSize(byte[] pasteInfo) {
        return drawEngine!=null?drawEngine.getPasteContentSize(pasteInfo):new PointF();
    }

    public float getPenSize() {
        return drawEngine!=null?drawEngine.getPenSize():0;
    }

    public boolean getPredictPointSupport() {
        return drawEngine!=null?drawEngine.getPredictPointSupport():false;
    }

    public boolean getRefreshDirtyModeSupport() {
        return drawEngine!=null?drawEngine.getRefreshDirtyModeSupport():false;
    }

    public ScaleHelper getScaleHelper() {
        return drawEngine!=null?drawEngine.getScaleHelper():null;
    }

    /**
     * Falls back to a new zero offset, so callers may change the returned PointF without affecting
     * any engine.
     */
    public PointF getScaleOffset() {
        return drawEngine!=null?drawEngine.getScaleOffset():new PointF(0,0);
    }

    public boolean getSelectBitmap(Bitmap bitmap) {
        return drawEngine!=null?drawEngine.getSelectBitmap(bitmap):false;
    }

    public PointF getSelectBitmapSize() {
        return drawEngine!=null?drawEngine.getSelectBitmapSize():new PointF();
    }

    public int getWidth() {
        return drawEngine!=null?drawEngine.getWidth():
                globalEngine!=null?(int)globalEngine.getWidth():0;
    }

    public boolean isChanged() {
        return drawEngine!=null?drawEngine.isChanged():false;
    }

    /**
     * With no draw engine the canvas counts as empty (true), and isChanged counts as false.
     */
    public boolean isEmpty() {
        return drawEngine!=null?drawEngine.isEmpty():true;
    }

    public boolean isEnable() {
        return drawEngine!=null?drawEngine.isEnable():false;
    }

    /**
     * Stores its argument in ShapeTableUtils.isDirty, a static field shared across instances.
     */
    public void isRTL(boolean isRTL) {
        ShapeTableUtils.isDirty=isRTL;
    }

    public boolean isSelectMode() {
        return drawEngine!=null?drawEngine.isSelectMode():false;
    }

    public boolean loadPathInfo() {
        return drawEngine!=null?drawEngine.loadPathInfo():false;
    }

    public boolean loadPathInfo(PathInfo pathInfo) {
        return drawEngine!=null?drawEngine.loadPathInfo(pathInfo):false;
    }

    public boolean loadPathInfo(String path) {
        return drawEngine!=null?drawEngine.loadPathInfo(path):false;
    }

    public boolean loadPathInfo(byte[] data) {
        return drawEngine!=null?drawEngine.loadPathInfo(data):false;
    }

    public boolean loadPathInfoFromEnt(String path) {
        return drawEngine!=null?drawEngine.loadPathInfoFromEnt(path):false;
    }

    public void onCancel(float x, float y) {
        if(drawEngine!=null)
            drawEngine.onCancel(x,y);
    }

    /**
     * Shorter overloads fill in 0 for tilt and then for orientation before reaching the full form.
     */
    public void onDown(float x, float y, float width) {
        onDown(x,y,width,0);
    }

    public void onDown(float x, float y, float width, float tilt) {
        onDown(x,y,width,tilt,0);
    }

    /**
     * Both engines receive the same down event; the draw engine goes first.
     */
    public void onDown(float x, float y, float width, float tilt, float orientation) {
        if(drawEngine!=null)
            drawEngine.onDown(x,y,width,tilt,orientation);
        if(globalEngine!=null){
            globalEngine.onDown(x,y,width,tilt,orientation);
        }
    }

    public void onDraw(Bitmap bitmap, RectF rect) {
        if(drawEngine!=null)
            drawEngine.onDraw(bitmap,rect);
    }

    public void onDraw(IInkCanvas canvas) {
        if(drawEngine!=null)
            drawEngine.onDraw(canvas);
        if(globalEngine!=null)
            globalEngine.onDraw(canvas);
    }

    /**
     * The dark bitmap is used only by the global engine; the draw engine draws exactly as in the
     * single-argument overload.
     */
    public void onDraw(IInkCanvas canvas,IInkBitmap darkBitmap) {
        if(drawEngine!=null)
            drawEngine.onDraw(canvas);
        if(globalEngine!=null)
            globalEngine.onDraw(canvas,darkBitmap);
    }

    public void onMove(float x, float y, float width) {
        onMove(x,y,width,0);
    }

    public void onMove(float x, float y, float width, float tilt) {
        onMove(x,y,width,tilt,0);
    }

    public void onMove(float x, float y, float width, float tilt, float orientation) {
        if(drawEngine!=null)
            drawEngine.onMove(x,y,width,tilt,orientation);
        if(globalEngine!=null){
            globalEngine.onMove(x,y,width,tilt,orientation);
        }
    }

    /**
     * The z values are used as the width and previous width, and tilt and orientation default to
     * 0.
     */
    public void onMove(float x, float y, float z, float preX, float preY, float preZ) {
        onMove(x,y,z,0,preX,preY,preZ,0);
    }

    public void onMove(float x, float y, float width, float tilt, float preX, float preY, float preW) {
        onMove(x,y,width,tilt,preX,preY,preW,0);
    }

    /**
     * The draw engine takes the previous point in one call. The global engine moves to the current
     * point first and then gets onPredict with the previous point; that order must be kept.
     */
    public void onMove(float x, float y, float width, float tilt, float preX, float preY, float preW,
                       float orientation) {
        if(drawEngine!=null)
            drawEngine.onMove(x,y,width,tilt,preX,preY,preW,orientation);
        if(globalEngine!=null){
            globalEngine.onMove(x,y,width,tilt,orientation);
            globalEngine.onPredict(x,y,width,tilt,orientation,preX,preY,preW);
        }
    }

    /**
     * The arrays must be non-empty, because the global path reads index length-1 to get the newest
     * point, which then becomes the x,y passed to onPredict after onMove.
     */
    public void onMove(float[] pointX, float[] pointY, float point, float predictX, float predictY,
                       float eraserRect, float width, float angle) {
        if(drawEngine!=null)
            drawEngine.onMove(pointX,pointY,point,predictX,predictY,eraserRect,width,angle);
        if(globalEngine!=null){
            float x=pointX[pointX.length-1],y=pointY[pointY.length-1];
            globalEngine.onMove(pointX,pointY,point,predictX,predictY);
            globalEngine.onPredict(x,y,point,predictX,predictY,eraserRect,width,angle);
        }
    }

    public void onScrollPosChanged(int x, int y, int oldX, int oldY) {
        if(drawEngine!=null)
            drawEngine.onScrollPosChanged(x,y,oldX,oldY);
        if(globalEngine!=null)
            globalEngine.onScrollPosChanged(x,y,oldX,oldY);
    }

    /**
     * When a draw engine exists its result is returned and the global engine is skipped. The
     * global engine is reached only without a draw engine, gets 0 as its third argument, and null
     * is returned.
     */
    public ObjectData onUp(float x, float y) {
        if(drawEngine!=null)
            return drawEngine.onUp(x,y);
        if(globalEngine!=null)
            globalEngine.onUp(x,y,0);
        return null;
    }

    /**
     * The draw engine's FBO cache is cleared after each resize, so no cached surface from the old
     * size is reused.
     */
    public void onVisibleSizeChanged(int w, int h, int oldX, int oldY) {
        if(drawEngine!=null){
            drawEngine.onVisibleSizeChanged(w,h,oldX,oldY);
            drawEngine.clearFboCache();
        }
        if(globalEngine!=null)
            globalEngine.onVisibleSizeChanged(w,h);
    }

    /**
     * Forwarded to the draw engine's operateObjects; checkedArrays, scaleCenter, totalTranslation
     * and scale are passed through unchanged.
     */
    public void operatePaths(int[] checkedArrays, int action, PointF scaleCenter,
                             PointF totalTranslation, float scale) {
        if(drawEngine!=null){
            drawEngine.operateObjects(checkedArrays,action,scaleCenter,totalTranslation,scale);
        }
    }

    public void redo() {
        if(drawEngine!=null)
            drawEngine.redo();
    }

    public void resetChangedState() {
        if(drawEngine!=null)
            drawEngine.resetChangedState();
    }

    public void resetScale() {
        if(drawEngine!=null)
            drawEngine.resetScale();
    }

    public void restore() {
        if(drawEngine!=null)
            drawEngine.restore();
    }

    /**
     * Any exception from saving, checked or not, is replaced by an IOException with no message or
     * cause. A missing draw engine returns false and does not throw.
     */
    public boolean savePathInfo(String pngPath) throws IOException{
        try {
            return drawEngine!=null?drawEngine.savePathInfo(pngPath):false;
        }catch (Exception e){
            throw new IOException();
        }
    }

    /**
     * Returns an empty array, not null, when there is no draw engine.
     */
    public byte[] savePathInfoBlob() {
        return drawEngine!=null?drawEngine.savePathInfoBlob():new byte[0];
    }

    /**
     * Same wrapping as savePathInfo: any failure becomes a bare IOException.
     */
    public boolean savePathInfoToEnt(String path) throws IOException{
        try{
            return drawEngine!=null?drawEngine.savePathInfoToEnt(path):false;
        }catch (Exception e){
            throw new IOException();
        }
    }

    public boolean savePathInfoToEntTest(String path, HashMap<String, String> map) {
        return drawEngine!=null?drawEngine.savePathInfoToEntTest(path,map):false;
    }

    /**
     * If a license result came in before any listener was set, it is replayed now through
     * setListenerResultCode, so a late listener still gets exactly one notification of the stored
     * code.
     */
    public void setAsaAuthenticationListener(AsaAuthenticationListener listener){
        authenticationListener=listener;
        if(resultCode!=null){
            setListenerResultCode(resultCode);
        }
    }

    public void setBackgroundLineColor( int color) {
        if(drawEngine!=null)
            drawEngine.setBackgroundLineColor(color);
    }

    public void setBackgroundLineDuration( float duration) {
        if(drawEngine!=null)
            drawEngine.setBackgroundLineDuration(duration);
    }

    public void setBackgroundLineVisible( boolean visible) {
        if(drawEngine!=null)
            drawEngine.setBackgroundLineVisible(visible);
    }

    public void setBackgroundLineWidth( float width) {
        if(drawEngine!=null)
            drawEngine.setBackgroundLineWidth(width);
    }

    public void setBackgroundTextVisible( boolean visible) {
        if(drawEngine!=null)
            drawEngine.setBackgroundTextVisible(visible);
    }

    public void setCurScaleLimit( boolean scaleLimit, Map<Integer, Float[]> scaleMap) {
        if(drawEngine!=null)
            drawEngine.setCurvScaleLimit(scaleLimit,scaleMap);
    }

    public void setDebugLevel(int level){
        LogUtil.setDebugLevel(level);
    }

    /**
     * The static SerPath.defaultBitmap is set only while this instance has a draw engine, yet once
     * set it applies to all instances.
     */
    public void setDefaultBitmap(String defaultBitmap) {
        if(drawEngine!=null){
            SerPath.defaultBitmap=defaultBitmap;
        }
    }

    public void setDrawEngine(DrawEngine drawEngine) {
        this.drawEngine = drawEngine;
    }

    public void setEngineListener(AsaEngineListener engineListener) {
        if(drawEngine!=null)
            drawEngine.setEngineListener(engineListener);
    }

    public void setEraserMode(int mode) {
        if(drawEngine!=null)
            drawEngine.setEraserMode(mode);
    }

    public void setEraserRatio(int ratio) {
        if(drawEngine!=null)
            drawEngine.setEraserRatio(ratio);
    }

    public void setFormListener(AsaShapeNoteListener shapeNoteListener) {
        if(drawEngine!=null)
            drawEngine.setFormListener(shapeNoteListener);
    }

    public void setGlobalEngine(AsaGlobalEngine globalEngine) {
        this.globalEngine = globalEngine;
    }

    public void setGlobalEngineListener(GlobalEngineListener engineListener) {
        if(globalEngine!=null)
            globalEngine.setGlobalEngineListener(engineListener);
    }

    public void setInputToolType(final int toolType) {
        if(drawEngine!=null)
            drawEngine.setInputToolType(toolType);
        if(globalEngine!=null){
            globalEngine.setCurrentToolType(toolType);
        }
    }

    /**
     * Stays null until an outcome is stored; setAsaAuthenticationListener replays it only when it
     * is non-null.
     */
    public String resultCode=null;
    public AsaAuthenticationListener authenticationListener;
    /**
     * Any code other than the single accepted value, null included, clears both engines. The
     * listener is told after the clearing, so anything it reads from this object already shows the
     * disabled state.
     */
    public void setListenerResultCode(String resultCode){
        this.resultCode=resultCode;
        if(!TextUtils.equals("0080",resultCode)){
            drawEngine=null;
            globalEngine=null;
        }
        if(authenticationListener!=null)
            authenticationListener.onResultCode(resultCode);
    }

    public void setMaxPages(int maxPage,int currentPage) {
        if(drawEngine!=null)
            drawEngine.setMaxPages(maxPage,currentPage);
    }

    /**
     * Reaches only the global engine; setPointHideMode below works the same way.
     */
    public void setMaxPoints(int maxPoint) {
        if(globalEngine!=null)
            globalEngine.setMaxPoints(maxPoint);
    }

    public void setMoveScale(float scale, PointF scaleCenter, PointF totalTranslation) {
        if(drawEngine!=null)
            drawEngine.setMoveScale(scale,scaleCenter,totalTranslation);
    }

    public void setMultiShapeTolerance(float tolerance) {
    }

    public void setPenAlpha(int alpha) {
        if(drawEngine!=null)
            drawEngine.setPenAlpha(alpha);
    }

    public void setPenColor(int color) {
        if(drawEngine!=null)
            drawEngine.setPenColor(color);
        if(globalEngine!=null)
            globalEngine.setPenColor(color);
    }

    /**
     * Goes through DrawManager's static draw factory, not through either engine, so it takes
     * effect even when no engine is present.
     */
    public void setPenColorGetter(final PenColorInterface pi) {
        DrawManager.getDrawFactory().setPenColorInterface(pi);
    }

    /**
     * The return value is always 0, whatever the index and whether or not a draw engine exists.
     */
    public int setPenColorIndex(int index ) {
        if (drawEngine!=null)
            drawEngine.setPenColorIndex(index);
        return 0;
    }

    public void setPenMiniSize(float width, int normalWidthPx) {
        if(drawEngine!=null)
            drawEngine.setPenMiniSize(width,normalWidthPx);
    }

    /**
     * Pen size, color and type reach both engines, so both stay in step.
     */
    public void setPenSize(float width) {
        if(drawEngine!=null)
            drawEngine.setPenSize(width);
        if(globalEngine!=null)
            globalEngine.setPenSize(width);
    }

    public void setPenType(int type) {
        if(drawEngine!=null)
            drawEngine.setPenType(type);
        if(globalEngine!=null){
            globalEngine.setPenType(type);
        }
    }

    public void setPointHideMode(int hideMode) {
        if(globalEngine!=null)
            globalEngine.setPointHideMode(hideMode);
    }

    public void setPredictPointSupport( boolean needSupport) {
        if(drawEngine!=null)
            drawEngine.setPredictPointSupport(needSupport);
    }

    public void setRecognizeShapeData(RecognizeShapeData data) {
        if(drawEngine!=null)
            drawEngine.setRecognizeShapeData(data);
    }

    public void setRefreshDirtyModeSupport(Boolean need) {
        if(drawEngine!=null)
            drawEngine.setRefreshDirtyModeSupport(need);
    }

    public void setReviseAngle(float angle) {
        if(drawEngine!=null)
            drawEngine.setReviseAngle(angle);
    }

    public void setScaleRange(final float minRange, final float maxRange) {
        if(drawEngine!=null)
            drawEngine.setScaleRange(minRange,maxRange);
    }

    public void setSelectMode(boolean isSelectMode) {
        if(drawEngine!=null)
            drawEngine.setSelectMode(isSelectMode);
    }

    public void setSerPathTag(Object tag) {
        if(drawEngine!=null)
            drawEngine.setSerPathTag(tag);
    }

    /**
     * An instance method that writes the static flag, so it changes the setting for every
     * instance.
     */
    public void setShowPredictedPointSupport(boolean show){
        SHOW_PREDICTED_POINT_SUPPORT=show;
    }

    public void setSinglePage(boolean enable) {
        if(drawEngine!=null)
            drawEngine.setSinglePage(enable);
    }

    public void setTableAlign(boolean isAlign) {
        ShapeTableUtils.isLocked=isAlign;
    }

    /**
     * Both limits are stored in static ShapeTableUtils fields and shared across all instances.
     */
    public void setTableCell(int maxWidthMap, int maxHeightMap) {
        ShapeTableUtils.maxHorizontalLines=maxWidthMap;
        ShapeTableUtils.maxVerticalLines=maxHeightMap;
    }

    /**
     * The same tolerance is used for both snap offsets; for example, 8 gives snapOffsetX =
     * snapOffsetY = 8.
     */
    public void setTableParams(float width, float height, float tolerance) {
        setTableParams(width,height,tolerance,tolerance);
    }

    public void setTableParams(float widthDistance, float heightDistance,float snapOffsetX, float snapOffsetY) {
        ShapeTableUtils.defaultWidth=widthDistance;
        ShapeTableUtils.defaultHeight=heightDistance;
        ShapeTableUtils.snapOffsetX=snapOffsetX;
        ShapeTableUtils.snapOffsetY=snapOffsetY;
    }

    public void setTableParamsDistance(float distance) {
        ShapeTableUtils.tableInset=distance;
    }

    public void setTableParamsMax(float maxWidth, float maxHeight) {
        ShapeTableUtils.maxCacheWidth=maxWidth;
        ShapeTableUtils.maxCacheHeight=maxHeight;
    }

    /**
     * Stores the flag in ShapeTableUtils.isAutoRecognize; like the other table setters, it needs
     * no engine.
     */
    public void setTableScaleLimit(boolean isEnable) {
        ShapeTableUtils.isAutoRecognize=isEnable;
    }

    public void setTableTolerance(float tolerance) {
        ShapeTableUtils.mergeDistance=tolerance;
    }

    public void setTableWithinScreen(boolean isCut) {
        ShapeTableUtils.isCropping=isCut;
    }

    @Deprecated
    public void setTextParams(boolean enableDraw){
        AsaTextTool.enableDraw=enableDraw;
    }

    public void setUpScale() {
        if(drawEngine!=null)
            drawEngine.setUpScale();
    }

    public void setUseAlpha(boolean useAlpha) {
        if(drawEngine!=null)
            drawEngine.setUseAlpha(useAlpha);
    }

    /**
     * Writes the static PaintViewController.recycling, so it works without an engine and applies
     * everywhere.
     */
    public void setUseCircleMarkPen(boolean use) {
        PaintViewController.recycling=use;
    }

    public void setUseOpenGL( boolean can) {
        if(drawEngine!=null)
            drawEngine.setUseOpenGL(can);
    }

    /**
     * Copies the engine's rectangle into a new Rect, so callers may change the result. Without a
     * draw engine the Rect stays at 0,0,0,0; the other transform methods below work the same way.
     */
    public Rect transformMaxContentRange() {
        Rect rect=new Rect();
        if(drawEngine!=null)
            rect.set(drawEngine.transformMaxContentRange());
        return rect;
    }

    public Rect transformMaxPageRange() {
        Rect rect=new Rect();
        if(drawEngine!=null)
            rect.set(drawEngine.transformMaxPageRange());
        return rect;
    }

    public Rect transformSinglePageRange() {
        Rect rect=new Rect();
        if(drawEngine!=null)
            rect.set(drawEngine.transformSinglePageRange());
        return rect;
    }

    public Rect transformVisibleRange() {
        Rect rect=new Rect();
        if(drawEngine!=null)
            rect.set(drawEngine.transformVisibleRange());
        return rect;
    }

    public void undo() {
        if(drawEngine!=null)
            drawEngine.undo();
    }
}
