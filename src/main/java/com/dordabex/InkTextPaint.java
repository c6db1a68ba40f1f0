/*
 * The text paint of the Android and OpenGL backends: an InkPaint marked as IInkTextPaint, handed
 * to IInkCanvas.drawTextByLayout.
 */
package com.dordabex;

import com.dordabex.GDII.IInkTextPaint;

public class InkTextPaint extends InkPaint implements IInkTextPaint {
	public InkTextPaint() {
		super();
	}
}
