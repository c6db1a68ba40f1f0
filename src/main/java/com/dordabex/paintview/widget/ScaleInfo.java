/*
 * Snapshot of zoom state sent to ScaleListener callbacks. ScaleHelper.fillInfo fills it, and the
 * caller adds the scaling flag, total scale, visible top and scale type. Position getters convert
 * stored engine values to drawing units by dividing by drawingScale, while the scale getters
 * return ratios unchanged.
 */
package com.dordabex.paintview.widget;

public class ScaleInfo {
    /**
     * 屏幕位移量
     */
    public float currentOffsetX = 0;
    public float currentOffsetY = 0;

    /**
     * 用于保存之前的偏移量
     */
    public float oldOffsetX = 0;
    public float oldOffsetY = 0;

    //最后位移量
    public float offsetX = 0;
    public float offsetY = 0;
    //正在缩放：true  缩放结束：false
    public boolean isScaling = false;

    /**
     * 当前的缩放比例，这里是以单次手势的缩放比例
     */
    public float currentScale = 1;

    public float oldScale = 1;//之前的缩放比例

    /**
     * ScaleHelper sets this to oldScale times currentScale, or to 1 after a reset.
     */
    public float scale = 1;//最后缩放比例

    /**
     * Top of the visible area in engine units; getVisibleTop divides it by drawingScale and
     * truncates to int, so 301 with drawingScale 2 gives 150.
     */
    public int visibleTop = 0;

    //缩放中心点位置
    public float centerX = 0;
    public float centerY = 0;
    //绘图引擎当前缩放的比例值。
    public float drawingScale = 1;
    //0:缩放和移动 1:可视区域大小变化
    public int scaleType = 0;

    /**
     * Like every position getter here, this returns the stored value divided by drawingScale;
     * centerX 200 with drawingScale 2 gives 100.
     */
    public float getCenterX() {
        return centerX / drawingScale;
    }

    public float getCenterY() {
        return centerY / drawingScale;
    }

    public float getCurrentOffsetX() {
        return currentOffsetX / drawingScale;
    }

    public float getCurrentOffsetY() {
        return currentOffsetY / drawingScale;
    }

    /**
     * Scale getters are not divided, since a ratio is the same in both units.
     */
    public float getCurrentScale() {
        return currentScale;
    }

    public float getOffsetX() {
        return offsetX / drawingScale;
    }

    public float getOffsetY() {
        return offsetY / drawingScale;
    }

    public float getOldOffsetX() {
        return oldOffsetX / drawingScale;
    }

    public float getOldOffsetY() {
        return oldOffsetY / drawingScale;
    }

    public float getOldScale() {
        return oldScale;
    }

    public float getScale() {
        return scale;
    }

    public int getScaleType() {
        return scaleType;
    }

    public int getVisibleTop() {
        return (int) (visibleTop / drawingScale);
    }

    /**
     * True only for live snapshots from setCurrentScale; applyScale, reset and visibleSizeChanged
     * send false.
     */
    public boolean isScaling() {
        return isScaling;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setCurrentOffsetX(float currentOffsetX) {
        this.currentOffsetX = currentOffsetX;
    }

    public void setCurrentOffsetY(float currentOffsetY) {
        this.currentOffsetY = currentOffsetY;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    /**
     * Values of zero or below become 1, so the dividing getters never divide by zero or flip sign.
     */
    public void setDrawingScale(float drawingScale) {
        this.drawingScale = drawingScale > 0 ? drawingScale : 1;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOldOffsetX(float oldOffsetX) {
        this.oldOffsetX = oldOffsetX;
    }

    public void setOldOffsetY(float oldOffsetY) {
        this.oldOffsetY = oldOffsetY;
    }

    public void setOldScale(float oldScale) {
        this.oldScale = oldScale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setScaling(boolean scaling) {
        isScaling = scaling;
    }

    public void setVisibleTop(int visibleTop) {
        this.visibleTop = visibleTop;
    }

    /**
     * Prints the raw stored fields, not the divided values the getters return.
     */
    @Override
    public String toString() {
        return "ScaleInfo{" +
                "currentOffsetX=" + currentOffsetX +
                ", currentOffsetY=" + currentOffsetY +
                ", oldOffsetX=" + oldOffsetX +
                ", oldOffsetY=" + oldOffsetY +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", isScaling=" + isScaling +
                ", currentScale=" + currentScale +
                ", oldScale=" + oldScale +
                ", scale=" + scale +
                ", visibleTop=" + visibleTop +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                ", drawingScale=" + drawingScale +
                ", scaleType=" + scaleType +
                '}';
    }
}
