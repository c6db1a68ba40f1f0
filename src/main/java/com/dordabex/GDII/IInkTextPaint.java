/*
 * The paint handed to IInkCanvas.drawTextByLayout.
 */
package com.dordabex.GDII;

public interface IInkTextPaint extends IInkPaint {
}
