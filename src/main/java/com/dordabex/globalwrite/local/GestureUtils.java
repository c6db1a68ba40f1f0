/*
 * Static helpers for the gesture layer. createStrategy picks a RelativeBounds strategy. clampRect
 * keeps a rect inside bounds. recordFunctionType reports the gesture used to the listener.
 * handleInsertSpace adds or removes a space at the cursor through the input connection. The last
 * two helpers read navigation bar presence and height. lineOffset and bottomPadding are shared
 * static settings that only clampRect reads.
 */
package com.dordabex.globalwrite.local;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.IInputMethodService;
import com.dordabex.paintview.utils.LogUtil;

import java.lang.reflect.Method;

public class GestureUtils {

    public static int lineOffset;
    public static int bottomPadding;

    /**
     * Codes 1 to 6 pick a strategy, and any other code falls back to ExtendTop, the same as 1.
     * boundsTop is passed through unchanged.
     */
    public static RelativeBounds createStrategy(int strategy, float boundsTop) {
        if (strategy == 1) {
            return new RelativeBounds.ExtendTop(boundsTop);
        } else if (strategy == 2) {
            return new RelativeBounds.ExtendLeft(boundsTop);
        } else if (strategy == 3) {
            return new RelativeBounds.ExtendRight(boundsTop);
        } else if (strategy == 4) {
            return new RelativeBounds.ExtendBottom(boundsTop);
        } else if (strategy == 5) {
            return new RelativeBounds.ExpandVertical(boundsTop);
        } else if (strategy == 6) {
            return new RelativeBounds.ExpandHorizontal(boundsTop);
        }
        return new RelativeBounds.ExtendTop(boundsTop);
    }



    /**
     * Clamps rectF in place. When ratio is below 1, the top is also pushed down by lineOffset
     * times ratio and the bottom up by bottomPadding. Example: bounds top 100, lineOffset 20 and
     * ratio 0.5 give a top of at least 110.
     */
    public static void clampRect(RectF rectF, RectF bounds, float ratio) {
        if (rectF.left < bounds.left) {
            rectF.left = bounds.left;
        }
        if (ratio < 1) {
            if (rectF.top < bounds.top + lineOffset * ratio) {
                rectF.top = bounds.top + lineOffset * ratio;
            }
        } else {
            if (rectF.top < bounds.top) {
                rectF.top = bounds.top;
            }
        }
        if (rectF.right > bounds.right) {
            rectF.right = bounds.right;
        }

        if (ratio < 1) {
            if (rectF.bottom > bounds.bottom - bottomPadding) {
                rectF.bottom = bounds.bottom - bottomPadding;
            }
        } else {
            if (rectF.bottom > bounds.bottom) {
                rectF.bottom = bounds.bottom;
            }
        }
    }

    /**
     * The type is inserted verbatim, not quoted, so it must be a numeric string for the payload to
     * be valid JSON.
     */
    public static void recordFunctionType(AccessibilityServiceListener listener, String type) {
        if (listener == null) {
            return;
        }
        listener.onRecord(1, "{\"function_type\":" + type + "}");
    }

    /**
     * Works on the text around the cursor. Type 3 commits a space only when neither side of the
     * cursor already has one. Type 4 deletes an adjacent space: the one before the cursor if
     * present, else the one after. Example: with the cursor just before a space, insertRight is
     * true and insertLeft false, so type 4 deletes one character after the cursor.
     */
    public static void handleInsertSpace(IInputMethodService service, int gestureType) {
        ExtractedTextRequest request = new ExtractedTextRequest();
        try {
            ExtractedText extractedText = service.getCurrentInputConnection().getExtractedText(request, 0);
            if (extractedText != null && !TextUtils.isEmpty(extractedText.text)) {
                String text = extractedText.text.toString();
                int selectionStart = extractedText.selectionStart;
                String textBefore = "";
                String textAfter = "";
                // A negative start, meaning no selection, is treated like position 0: all text
                // lies after the cursor.
                if (selectionStart <= 0) {
                    textAfter = text;
                } else if (selectionStart < text.length()) {
                    textBefore = text.substring(0, selectionStart);
                    textAfter = text.substring(selectionStart);
                } else {
                    textBefore = text;
                }

                boolean insertRight = false;
                boolean insertLeft = false;
                if (!TextUtils.isEmpty(textAfter) && textAfter.length() > 0 && " ".equals(textAfter.subSequence(0, 1).toString())) {
                    insertRight = true;
                }
                // A space before the cursor also sets insertRight, so type 3 adds nothing and type
                // 4 deletes backward.
                if (!TextUtils.isEmpty(textBefore) && textBefore.length() > 0 && " ".equals(textBefore.subSequence(textBefore.length()-1, textBefore.length()).toString())) {
                    insertRight = true;
                    insertLeft = true;
                }

                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureUtils", "handleInsertSpace insert space: " + insertRight +", " + insertLeft);
                }

                if (!insertRight) {
                    if (gestureType == 3) {
                        service.getCurrentInputConnection().commitText(" ", 1);
                    }
                } else {
                    if (gestureType == 4) {
                        if (insertLeft) {
                            service.getCurrentInputConnection().deleteSurroundingText(1, 0);
                        } else {
                            service.getCurrentInputConnection().deleteSurroundingText(0, 1);
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogHelper.logError(e, LogHelper.startBuilder("handleInsertSpace: "), "GestureUtils");
            }
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar resource, then lets the
     * qemu.hw.mainkeys system property override it: "1" forces false and "0" forces true. Other
     * values, or a failed reflective lookup, keep the resource result.
     */
    public static boolean hasNavigationBar(Context context){
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }

        } catch (Exception localException) {
            hasNavigationBar = false;
        }

        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception localException) {
        }
        if (LogUtil.canLogD()) {
            LogUtil.d("ScreenUtils", "checkDeviceHasNavigationBar: " + hasNavigationBar);
        }
        return hasNavigationBar;
    }

    /**
     * Returns 0 when the framework dimension cannot be resolved, since the lookup exception is
     * swallowed.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            if (LogUtil.canLogD()) {
                LogUtil.d("ScreenUtils", "getNavigationBarHeight: " + navigationBarHeight);
            }
        } catch (Exception localException) {
        }
        return navigationBarHeight;
    }
}
