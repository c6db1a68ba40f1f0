/*
 * The text-insertion overlay of the accessibility service. The SDK shows it over the insert rect
 * chosen by an insert gesture, appends the text recognized while it is shown, and hides it; on
 * hiding, the gathered text goes back to the SDK through onInsertFinish, which commits it to the
 * focused field.
 */
package app.guide.insert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.dordabex.globalwrite.sdk.AccessibilityServiceFunc;
import com.dordabex.globalwrite.sdk.GlobalInsertFunc;

public class InsertView extends View implements GlobalInsertFunc {
    public final RectF insertRect = new RectF();
    public final StringBuilder text = new StringBuilder();
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public AccessibilityServiceFunc sdkFunc;
    public int insertType;

    public InsertView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.rgb(0x30, 0x80, 0xff));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(48f);
        setVisibility(GONE);
    }

    public void setSdkFunc(AccessibilityServiceFunc sdkFunc) {
        this.sdkFunc = sdkFunc;
    }

    @Override
    public void showInsertView(int type, RectF rect) {
        insertType = type;
        insertRect.set(rect);
        text.setLength(0);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Hides the view and hands the gathered text to the SDK.
     */
    @Override
    public void hideInsertView(boolean hole) {
        setVisibility(GONE);
        String inserted = text.toString();
        text.setLength(0);
        if (sdkFunc != null) {
            sdkFunc.onInsertFinish(inserted);
        }
    }

    @Override
    public void appendText(String appended) {
        text.append(appended);
        invalidate();
    }

    @Override
    public RectF getInsertRectF() {
        return insertRect;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(insertRect, framePaint);
        canvas.drawText(text, 0, text.length(), insertRect.left + 8f,
                insertRect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
