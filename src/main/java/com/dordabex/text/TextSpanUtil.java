/*
 * Static helpers for text views. They convert between pixels and sp or dp, map character offsets
 * to line starts and ends through a Layout, find paragraph bounds by scanning for newline
 * characters (code 10), measure line heights, and scale bitmaps to a width. Most TextView methods
 * read getLayout() on each call and return 0 or -1 when it is null, so they only give real
 * positions after the view has been laid out. The paragraph searches come in TextView and
 * Layout-plus-text forms that share the same scanning logic.
 */
package com.dordabex.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TextSpanUtil {

    /**
     * Divides by scaledDensity and adds 0.5 before truncating, which rounds the result; for
     * example, 42 px at scaledDensity 3 gives 14 sp. With no context the pixel value comes back
     * unchanged.
     */
    public static int getSpByPixel(Context context, int pxValue) {
        if (context == null) {
            return pxValue;
        }
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    /**
     * Same rounding as the sp conversion, but divides by density instead of scaledDensity.
     */
    public static int getDpByPixel(Context context, int pxValue) {
        if (context == null) {
            return pxValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getLineStart(int lineNum, TextView textView) {
        if (textView.getLayout() != null) {
            Layout layout = textView.getLayout();
            return layout.getLineStart(lineNum);
        }
        return 0;
    }

    public static int getLineEnd(int lineNum, TextView textView) {
        if (textView.getLayout() != null) {
            Layout layout = textView.getLayout();
            return layout.getLineEnd(lineNum);
        }
        return 0;
    }

    /**
     * pxValue is passed to getLineForOffset and so is read as a character offset; the result is
     * the end offset of the line that holds that character.
     */
    public static int getLineEnd(TextView textView, int pxValue) {
        if (textView.getLayout() != null) {
            return textView.getLayout().getLineEnd(getLineForOffset(textView, pxValue));
        }
        return 0;
    }

    /**
     * Returns -1 without a layout, unlike the line start and end helpers, which return 0.
     */
    public static int getLineForOffset(TextView textView, int pxValue) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            return layout.getLineForOffset(pxValue);
        } else {
            return -1;
        }
    }

    public static int getLineForOffset(Layout layout, int vOff) {
        if (layout != null) {
            return layout.getLineForOffset(vOff);
        } else {
            return -1;
        }
    }

    public static int getLineStart(TextView textView, int pxValue) {
        if (textView.getLayout() != null) {
            return textView.getLayout().getLineStart(getLineForOffset(textView, pxValue));
        }
        return 0;
    }

    // Returns true if the string contains at least one CJK ideograph.
    public static boolean hasZhongWen(String strValue) {
        for (int i = 0; i < strValue.length(); i++) {
            if (strValue.substring(i, i + 1).matches("[\u4e00-\u9fa5]")){
                return true;
            }
        }
        return false;
    }


    /**
     * The line argument first goes through getLineForOffset, so it is read as a character offset
     * and not as a line index. The height is the line's top-to-bottom span times the spacing
     * multiplier plus the extra spacing; for example, 40 px with 1.2 and 4 gives 52.
     */
    public static int getSelLineHeight(TextView textview, int line) {
        Layout layout = textview.getLayout();
        if (layout == null) {
            return 0;
        }
        line = layout.getLineForOffset(line);
        int top = layout.getLineTop(line);
        int bottom = layout.getLineBottom(line);
        float lineSpacingExtra = textview.getLineSpacingExtra();
        float mLineSpacingMult = textview.getLineSpacingMultiplier();
        return (int) ((bottom - top) * mLineSpacingMult + lineSpacingExtra);
    }

    /**
     * The start offset of each line i is passed to getSelLineHeight, which maps it back to that
     * line, and the heights are summed. Returns -1 without a layout.
     */
    public static int getAllLineHeight(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }
        int lineCount = layout.getLineCount();
        int allHeight = 0;
        for (int i = 0; i < lineCount; i++) {
            int lineHeight = TextSpanUtil.getSelLineHeight(textView, layout.getLineStart(i));
            allHeight += lineHeight;
        }
        return allHeight;
    }


    public static int getTextLead(TextView textView, int lineNum) {
        Layout layout = textView.getLayout();
        String strValue = textView.getText().toString();
        while (lineNum != 0) {
            if (layout == null) {
                return 0;
            }
            int start = layout.getLineStart(lineNum);
            if (strValue.charAt(start - 1) == 10) {
                return start;
            }
            lineNum--;
        }
        return 0;
    }

    public static int getTextLead(int pxValue, TextView textView) {
        int lineNum = getLineForOffset(textView, pxValue);
        Layout layout = textView.getLayout();
        String strValue = textView.getText().toString();
        if (strValue.isEmpty()) {
            return 0;
        }

        while (lineNum != 0) {
            int start = 0;
            if (layout != null) {
                start = layout.getLineStart(lineNum);
            }
            // The start > 0 test keeps charAt(start - 1) in range, and a start of 0 ends the
            // search at the beginning of the text.
            if (start > 0 && strValue.charAt(start - 1) == 10) {
                return start;
            }
            if (start <= 0) {
                return 0;
            }
            lineNum--;
        }
        return 0;
    }


    /**
     * Same paragraph-start search as the TextView form, but run on a separate Layout and its text.
     */
    public static int getTextLead(Layout layout, CharSequence charSequence, int pxValue) {
        int lineNum = getLineForOffset(layout, pxValue);
        String strValue = charSequence.toString();
        if (strValue.isEmpty()) {
            return 0;
        }

        while (lineNum != 0) {
            int start = 0;
            if (layout != null) {
                start = layout.getLineStart(lineNum);
            }
            if (start > 0 && strValue.charAt(start - 1) == 10) {
                return start;
            }
            if (start <= 0) {
                return 0;
            }
            lineNum--;
        }
        return 0;
    }


    /**
     * Pixel bottom of the last line, which is the full laid-out text height.
     */
    public static int getEndLineBottom(Layout layout) {
        if (layout == null) {
            return 0;
        }
        return layout.getLineBottom(layout.getLineCount() - 1);
    }

    /**
     * Walks forward from lineNum and returns the first line end whose last character is a newline,
     * so the offset lies just past it. If no such line exists, it returns the last line end it
     * examined.
     */
    public static int getTextEnd(TextView textView, int lineNum) {
        Layout layout = textView.getLayout();
        String strValue = textView.getText().toString();
        int end = strValue.length();
        while (lineNum != textView.getLineCount()) {
            if (layout != null) {
                end = layout.getLineEnd(lineNum);
            }
            if (end > 0 && strValue.charAt(end - 1) == 10) {
                return end;
            }
            lineNum++;
        }
        return end;
    }

    public static int getTextEnd(int pxValue, TextView textView) {
        int lineNum = getLineForOffset(textView, pxValue);
        Layout layout = textView.getLayout();
        String strValue = textView.getText().toString();
        if (layout == null || strValue.isEmpty()) {
            return 0;
        }

        int end = strValue.length();
        while (lineNum < textView.getLineCount()) {
            int lineEnd = layout.getLineEnd(lineNum);
            if (end >= lineEnd) {
                end = lineEnd;
            }
            if (end > 0 && strValue.charAt(end - 1) == 10) {
                break;
            }
            lineNum++;
        }
        return end;
    }

    /**
     * Layout-based twin of the TextView form, bounded by the layout's own line count.
     */
    public static int getTextEnd(Layout layout, CharSequence charSequence, int pxValue) {
        int lineNum = getLineForOffset(layout, pxValue);
        String strValue = charSequence.toString();
        if (layout == null || strValue.isEmpty()) {
            return 0;
        }

        int end = strValue.length();
        while (lineNum < layout.getLineCount()) {
            int lineEnd = layout.getLineEnd(lineNum);
            if (end >= lineEnd) {
                end = lineEnd;
            }
            if (end > 0 && strValue.charAt(end - 1) == 10) {
                break;
            }
            lineNum++;
        }
        return end;
    }

    /**
     * True when the summed line heights reach the view height. With no layout the sum is -1, so
     * the result is false for any non-negative view height. The values are logged at verbose
     * level.
     */
    public static boolean checkTextHeight(TextView textView) {
        int allHeight = getAllLineHeight(textView);
        int viewHeight = textView.getHeight();
        Log.v("texttoolsize", "checkTextHeight height " + viewHeight + " allHeight " + allHeight);
        return allHeight >= viewHeight;
    }

    public static int getParagraphCount(TextView textview, int start, int end) {
        Layout layout = textview.getLayout();
        if (layout == null) {
            return 1;
        }
        String mTxt = textview.getText().toString();
        int lineStart = getLineForOffset(textview, start);
        int lineEnd = getLineForOffset(textview, end);

        int runCount = 0;
        for (int i = lineStart + 1; i <= lineEnd; i++) {
            int lineStartPos = layout.getLineStart(i);
            char ch = mTxt.charAt(lineStartPos - 1);
            if (ch == 10) {
                runCount++;
            }
        }
        return runCount + 1;
    }

    /**
     * Inverse of getSpByPixel: multiplies by scaledDensity and rounds, so 14 sp at scaledDensity 3
     * gives 42 px.
     */
    public static int getPixelBySp(Context context, int spValue) {
        if (context == null) {
            return spValue;
        }
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Reads density from the window's default display, so the cast requires an AppCompatActivity
     * context or it throws ClassCastException. A null context returns the dp value unchanged.
     */
    public static int getPixelByDp(Context context, int dpValue) {
        if (context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            dpValue = (int) (dpValue * dm.density + 0.5);
        }
        return dpValue;
    }

    /**
     * Scales to width v and keeps the aspect ratio through newHeight = v * height / width with
     * integer division. For example, 200x100 with v 500 gives 500x250, a scale of 2.5 on both
     * axes.
     */
    public static Bitmap scaleBitmapToFitWidth(Bitmap bitmap, int v) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = v;
        int newHeight = newWidth * height / width;

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // A source narrower than 20% of the target width is returned as is, without scaling.
        if (width < (double)newWidth*0.2) {
            return bitmap;
        }
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
        return scaledBitmap;
    }
}
