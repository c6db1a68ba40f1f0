/*
 * Wraps an Android Paint behind the IInkPaint interface. Most setters record the value in a public
 * field and forward it to the wrapped Paint, mapping the library's cap, join, style and alignment
 * enums onto Paint's own. Callers read settings from the fields, or take the underlying Paint from
 * getPaint for actual drawing.
 */
package com.dordabex;

import android.graphics.ColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.graphics.Xfermode;

import com.dordabex.GDII.IInkPaint;

public class InkPaint implements IInkPaint {
	public Paint mPaint;
	public int color;
	public boolean dither;
	public boolean isfilter;
	public boolean isAntiAlias;
	public int alpha;
	public Style style;
	public float width;
	public Join join;
	public Cap cap;
	public float textSize;
	public Xfermode xfermode;
	public PathEffect effect;
	public ColorFilter filter;
	public MaskFilter maskFilter;
	
	public InkPaint() {
		initPaint();
	}
	
	/**
	 * Replaces mPaint with a fresh Paint set to round joins, round caps and left text alignment.
	 * Values already held in the public fields are not reapplied to it.
	 */
	public void initPaint(){
		mPaint = new Paint();
		mPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
		mPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}
		
	//Android's Paint object functions 
	public int getAlpha() {
		// Read from mPaint, so an alpha carried by setColor counts too.
		return mPaint.getAlpha();
	}

	public Paint.FontMetrics getFontMetrics() {
		return mPaint.getFontMetrics();
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		mPaint.setAlpha(alpha);
	}

	public void setAntiAlias(boolean enable) {
		this.isAntiAlias = enable;
		mPaint.setAntiAlias(enable);
	}

	public void setColor(int color) {
		this.color = color;
		mPaint.setColor(color);
	}

	public void setColorFilter(ColorFilter filter) {
		this.filter = filter;
		mPaint.setColorFilter(filter);
	}

	public void setDither(boolean isDither) {
		this.dither = isDither;
		mPaint.setDither(isDither);
	}

	public void setFilterBitmap(boolean isfilter) {
		this.isfilter = isfilter;
		mPaint.setFilterBitmap(isfilter);
	}

	public void setMaskFilter(MaskFilter maskfilter) {
		this.maskFilter = maskfilter;
		mPaint.setMaskFilter(maskfilter);
	}

	public PathEffect setPathEffect(PathEffect effect) {
		// The field gets whatever Paint.setPathEffect returns, while the method returns the
		// argument itself.
		this.effect = mPaint.setPathEffect(effect);
		return effect;
	}

	public Shader setShader(Shader shader) {
		// No field records the shader; only mPaint holds it.
		return mPaint.setShader(shader);
	}

	@Override
	public void setStrokeCap(Cap cap) {
		// SQUARE is only a fallback for a constant not matched below, and a null cap throws
		// NullPointerException at the switch. The cap field records the value passed in.
		this.cap = cap;
		Paint.Cap realCap = Paint.Cap.SQUARE;
		switch (cap) {
			case BUTT:
				realCap = Paint.Cap.BUTT;
				break ;
			case ROUND:
				realCap = Paint.Cap.ROUND;
				break ;
			case SQUARE:
				realCap = Paint.Cap.SQUARE;
		}
		mPaint.setStrokeCap(realCap);
	}

	@Override
	public void setStrokeJoin(Join join) {
		// MITER is the fallback, and a null join throws at the switch. The join field records the
		// value passed in.
		this.join = join;
		Paint.Join realJoin = Paint.Join.MITER;
		switch (join)	{
			case ROUND:
				realJoin = Paint.Join.ROUND;
				break ;
			case MITER:
				realJoin = Paint.Join.MITER;
				break ;
			case BEVEL:
				realJoin = Paint.Join.BEVEL;
		}
		mPaint.setStrokeJoin(realJoin);
	}

	public void setStrokeWidth(float width) {
		this.width = width;
		mPaint.setStrokeWidth(width);
	}

	@Override
	public void setStyle(Style style) {
		// The field keeps the library enum, while mPaint gets the mapped Paint.Style, which falls
		// back to FILL.
		this.style = style;
		Paint.Style realStyle = Paint.Style.FILL;
		switch (style) {
			case FILL:
				realStyle = Paint.Style.FILL;
				break ;
			case FILL_AND_STROKE:
				realStyle = Paint.Style.FILL_AND_STROKE;
				break ;
			case STROKE:
				realStyle = Paint.Style.STROKE;
		}
		mPaint.setStyle(realStyle);
	}

	public void setTextAlign(Align align) {
		Paint.Align realAlign = Paint.Align.LEFT;
		switch (align) {
			case CENTER:
				realAlign = Paint.Align.CENTER;
				break ;
			case RIGHT:
				realAlign = Paint.Align.RIGHT;
				break ;
			case LEFT:
				realAlign = Paint.Align.LEFT;
		}
		mPaint.setTextAlign(realAlign);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		mPaint.setTextSize(textSize);
	}

	public void setXfermode(Xfermode xfermode) {
		this.xfermode = xfermode;
		mPaint.setXfermode(xfermode);
	}

}
