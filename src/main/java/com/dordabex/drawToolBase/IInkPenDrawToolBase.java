/*
 * Shared base for pen drawing tools: it builds the paints a stroke is drawn with, holds the pen's
 * texture bitmap, and turns pressure, tilt and position into a size, texture extent, angle and
 * alpha for each point. The constructor creates paint and, when predicted points are shown, a
 * separate predictedPaint; every later setter compares the two by identity, so a shared paint is
 * changed only once. setBitmap caches the bitmap's width and height, which calFinalTextureSize and
 * the highlighted branch of the filter size getters then read. The random factor and the texture
 * angle both come from the distance between the stroke's start and the current point.
 */
package com.dordabex.drawToolBase;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.dordabex.paintview.widget.DrawManager;

import java.io.InputStream;

/** 画笔工具的父类,可以减少子类的实现代码*/
public abstract class IInkPenDrawToolBase extends IInkPenDrawTool {
    public String tag = IInkPenDrawToolBase.class.getSimpleName();
    /** 笔的画笔对象*/
    public IInkPaint paint;
    /** 预测点的画笔对象*/
    public IInkPaint predictedPaint;
    /** 备用画笔对象*/
    public IInkPaint sparePaint;
    /** 笔的位图*/
    public IInkBitmap bitmap;
    /** 笔的位图宽度*/
    public float filterBitmapWidth = 0f;
    /** 笔的位图高度*/
    public float filterBitmapHeight = 0f;
    /** 工具是否被高亮显示*/
    public boolean highlighted = false;
    /**
     * 由子类实现
     * */
    public void onPenChanged(int position) {

    }
    public IInkPenDrawToolBase(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        paint = DrawManager.getDrawFactory().createPaint();
        paint.setAlpha(getPenAlpha());
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(IInkPaint.Style.FILL);
        // predictedPaint is its own object only when predicted-point display is enabled and
        // absoluteSize is false; otherwise it is the very same object as
        // paint, which the identity checks in setPenAlpha and setHighlighted rely on.
        if(AsaDrawEngine.SHOW_PREDICTED_POINT_SUPPORT && !absoluteSize){
            predictedPaint = DrawManager.getDrawFactory().createPaint();
            predictedPaint.setAlpha(getPenAlpha());
            predictedPaint.setDither(true);
            predictedPaint.setAntiAlias(true);
        }else{
            predictedPaint = paint;
        }

    }

    /**
     * 加载位图资源，首次加载失败时重试一次
     * */
    public IInkBitmap loadBitmap(String penRes) {
        IInkBitmap bmp = loadBitmapResource(penRes);
        // The second attempt's result is returned even if it is also null, so callers must still
        // check for null.
        if (bmp == null)
            bmp = loadBitmapResource(penRes);
        return bmp;
    }
    /**
     * Returns null for a null or empty resource name, for a resource that cannot be found, or when
     * the factory cannot build a bitmap from the stream; each failure is logged only if error
     * logging is enabled.
     */
    public final IInkBitmap loadBitmapResource(String penRes) {
        IInkBitmap bitmap = null;
        if (penRes != null&&!penRes.equals("")) {
            // The name goes to Class.getResourceAsStream on the runtime subclass, so a name
            // without a leading slash resolves relative to that subclass's package.
            InputStream is = getClass().getResourceAsStream(penRes);
            if (is == null){
                if (LogUtil.canLogE()) {
                    LogUtil.e(tag, "penRes = " + penRes);
                    LogUtil.e(tag, "is == null, can not get file asset" + " for pen bitmap res");
                }
                return bitmap;
            }
            bitmap = DrawManager.getDrawFactory().createBitmap(is);
            if (bitmap == null) {
                if (LogUtil.canLogE()) {
                    LogUtil.e(tag, "mBitmap == null, can not get file asset" + " for pen bitmap res");
                }
            }
        }
        return bitmap;
    }

    /**
     * 通过起笔点和当前点的距离，计算一个随机因子
     */
    public long calRandomFactor(float x, float y) {
        // The distance is already scaled by 100π in calDistance and is reduced modulo 313; a
        // remainder of 0 becomes 313, so the factor lies in 1..313. Example: distance 1000 gives
        // 1000 % 313 = 61, while distance 626 or an empty stroke (0) gives 313.
        int dis = ((int)(float)calDistance(x, y))% 313;
        dis = dis > 0 ?  dis : 313;
        return (long) (1f * dis);
    }

    /**
     * 计算起笔点和当前点的距离,用于产生随机因子
     */
    public final long calDistance(float x, float y){
        // An empty stroke has no start point, so the distance is 0.
        if(strokePath.getDrawPoints().size() ==0){
            return 0;
        }else {
            // downPoint is preferred; when it is unset, the first recorded draw point serves as
            // the start.
            PointF first = strokePath.downPoint;
            if (first == null) {
                first = new PointF();
                first.x = ((SerPoint) strokePath.getDrawPoints().get(0)).x;
                first.y = ((SerPoint) strokePath.getDrawPoints().get(0)).y;
            }
            float dx = first.x - x;
            float dy = first.y - y;
            // Both offsets are multiplied by 100π before the length is taken, so small moves still
            // give large, fast-changing values; for example dx=3, dy=4 gives 5·100π ≈ 1570.8,
            // which is truncated to 1570.
            double scaledDx = dx * Math.PI * 100;
            double scaledDy = dy * Math.PI * 100;

            return (long) Math.sqrt(scaledDy * scaledDy + scaledDx * scaledDx);
        }
    }
    /**
     * 计算笔画的实际笔尖粗细
     */
    @Override
    public float calFinalPenSize(float currentPressure, float tiltDegree){
        float pf;
        if(scaleEnabled){
            pf = this.sizeScale;
        }else{
            pf = 1f;
        }
        // Groups 1, 5 and 7 grow linearly with pressure, group 3 also widens with tilt, and every
        // other group ignores pressure and always uses the full pressureSizeRange; every result is
        // floored at minPenSize. Example: basePenSize 2, pressureSizeRange 4, pressure 0.5 and pf
        // 1 give 4 for groups 1, 5 and 7.
        switch (penGroup){
            case 1:
            case 7:
            case 5:
                return Math.max(this.minPenSize, (this.basePenSize + pressureSizeRange*currentPressure)*pf);
            case 3:
                // Tilt below π/4 leaves the size as it is (sin 0 = 0, factor 1); above it the
                // excess is doubled, so a tilt of π/2 maps to π/2, sin is 1 and the size is
                // tripled.
                tiltDegree = tiltDegree < Math.PI/4 ? 0 : (float) (tiltDegree-Math.PI/4)*2;
                float finalPenSize = (float) ((this.basePenSize + pressureSizeRange*currentPressure)*( Math.sin(tiltDegree)*2+1)*pf);
                return Math.max(this.minPenSize, finalPenSize);
            default:
                return Math.max(this.minPenSize, (this.basePenSize + pressureSizeRange)*pf);
        }
    }
    /**
     * 计算纹理图像的尺寸
     */
    @Override
    public RectF calFinalTextureSize(float currentPressure, float tiltDegree){
        RectF rectF = new RectF();
        float finalPenSize = calFinalPenSize(currentPressure, tiltDegree);
        // Without a texture the extent is a square the size of the pen; with one, the cached
        // filter dimensions are scaled so the height equals the pen size, and then both sides are
        // doubled. Example: a 20×40 texture and pen size 10 give ratio 0.25, then 5×10, then a
        // result of 10×20.
        if(bitmap == null) {
            rectF.right = finalPenSize;
            rectF.bottom = finalPenSize;
        }else{
            float ratio = finalPenSize / filterBitmapHeight;
            float right = filterBitmapWidth*ratio;
            float bottom = filterBitmapHeight*ratio;
            rectF.right = 2*right;
            rectF.bottom = 2*bottom;
        }
        return rectF;
    }
    /**
     * 计算绘制笔画时的参数，在此只计算纹理图像时需要的参数
     */
    @Override
    public DrawParam calDrawPointParams(float x, float y, float currentPressure, float tiltDegree){
        DrawParam drawParam = new DrawParam();
        drawParam.x = x;
        drawParam.y = y;
        drawParam.size = calFinalPenSize(currentPressure, tiltDegree);
        // Only groups 7 and 3 get a texture angle, the start-to-point distance modulo 360, so the
        // stamp's rotation changes along the stroke; other groups keep DrawParam's default angle.
        if(penGroup == 7 || penGroup == 3) {
            long distance = calDistance(x, y);
            drawParam.angle = (int) (distance % 360);
        }
        drawParam.alpha = calPressureAlpha(currentPressure);
        return drawParam;

    }
    /**
     * 获取滤镜图片的高度
     */
    @Override
    public int getFilterBitmapHeight(){
        // While highlighted, the cached texture height is reported; otherwise the filter is a
        // square whose side is the largest pressure-driven size, basePenSize + pressureSizeRange,
        // truncated to an int.
        if(highlighted){
            return (int)filterBitmapHeight;
        }else{
            return (int)((basePenSize+pressureSizeRange));
        }

    }
    /**
     * 获取滤镜图片的宽度
     */
    @Override
    public int getFilterBitmapWidth(){
        // Mirrors getFilterBitmapHeight, so a filter that is not highlighted is always square.
        if(highlighted){
            return (int)filterBitmapWidth;
        }else{
            return (int)((basePenSize+pressureSizeRange));
        }
    }
    public void setFilterBitmapHeight(float height){
        this.filterBitmapHeight = height;
    }
    public void setFilterBitmapWidth(float width){
        this.filterBitmapWidth = width;
    }
    @Override
    public void setPenAlpha(int alpha) {
        super.setPenAlpha(alpha);
        // An alpha of -1 updates only the parent's value and leaves the alpha of both paints as it
        // was.
        if(alpha != -1) {
            paint.setAlpha(alpha);
            // When predictedPaint is the same object as paint, it was already updated on the line
            // above.
            if(predictedPaint != paint) {
                predictedPaint.setAlpha(alpha);
            }
        }
    }
    /**
     * 为true时使用颜色滤镜绘制位图，否则使用纯色填充
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // Not highlighted means a solid colour: paint takes penColor and a separate predicted
        // paint takes red; penColor is read at this call, so a later colour change needs another
        // call.
        if(!highlighted) {
            paint.setStyle(IInkPaint.Style.FILL_AND_STROKE);
            paint.setColor(penColor);
            if(predictedPaint != paint){
                predictedPaint.setStyle(IInkPaint.Style.FILL_AND_STROKE);
                predictedPaint.setColor(Color.RED);
            }
        }else{
            // SRC_IN keeps the texture's alpha but replaces its colour with penColor, so the
            // texture is drawn tinted; a separate predicted paint is tinted red the same way.
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(penColor, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(porterDuffColorFilter);
            paint.setFilterBitmap(true);
            if(predictedPaint != paint){
                PorterDuffColorFilter porterDuffColorFilter1 = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                predictedPaint.setColorFilter(porterDuffColorFilter1);
                predictedPaint.setFilterBitmap(true);
            }
        }
    }
    public boolean isHighlighted() {
        return highlighted;
    }
    public IInkBitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(IInkBitmap bitmap) {
        // A null bitmap is ignored, with a stack trace logged when error logging is on, so the
        // previous bitmap and its cached size stay in effect.
        if(bitmap == null){
            if(LogUtil.canLogE()) {
                LogUtil.e(tag, "bitmap == null");
                Thread.dumpStack();
            }
            return;
        }
        this.bitmap = bitmap;
        // The size is cached because calFinalTextureSize and the highlighted filter getters read
        // these fields rather than the bitmap.
        filterBitmapWidth = this.bitmap.getWidth();
        filterBitmapHeight = this.bitmap.getHeight();
    }

}
