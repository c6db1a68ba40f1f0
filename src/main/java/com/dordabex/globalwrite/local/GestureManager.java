/*
 * Turns a pen stroke drawn over a text field, seen through accessibility, into editing actions on
 * that text. resetGestureData loads one screen rect per character into textRectFs.
 * handleGestureData then adds each touch point to a Path through addPathPoint and calls
 * computeLineRange, which clips the path against every character rect to set startIndex and
 * endIndex. From the recognized gesture type and the touch action, it calls GestureInputManager to
 * erase, select, insert or remove a space, place the cursor, or break the line. All state lives in
 * public fields of one shared instance, so resetGestureData must run before the strokes it applies
 * to.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.paintview.utils.LogUtil;
import com.telsario.penEngine.sdk.algorithm.GestureData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GestureManager {
    /**
     * Shared instance, created on first use by getInstance.
     */
    public static GestureManager instance;

    /**
     * One rect per character, in screen coordinates, as reported by the node. An empty RectF marks
     * a character that hit tests skip. Most code here indexes this without a null check, so
     * resetGestureData must have run first.
     */
    public RectF[] textRectFs;
    public AccessibilityNodeInfo nodeInfo;
    /**
     * First character touched by the stroke, or -1 when nothing is hit; endIndex is the last one
     * and is inclusive.
     */
    public int startIndex;
    public int endIndex;
    public RectF insertRect;
    /**
     * Gesture latched for the current stroke; addPathPoint sets it to 0 whenever a new stroke
     * begins.
     */
    public int gestureType;
    public AccessibilityServiceListener listener;
    public AccessibilityBean nodeInfoHolder;
    public Path path;
    /**
     * Time of the last point, used as the stroke id: a point with a different time starts a new
     * path.
     */
    public long lastTime;

    public PointF lastPoint;
    /**
     * When above 0, multi-line detection is on, and checkMoreLineIntersect uses it as the fraction
     * of a character's height the stroke must cover.
     */
    public float moreLineRatio;
    /**
     * Once set, it stays true until resetGestureData, so every later computeLineRange goes
     * straight to checkMoreLineIntersect.
     */
    public boolean hasMoreLine;
    public int moreLineStartPosition;

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static GestureManager getInstance() {
        if (instance == null) {
            synchronized (GestureManager.class) {
                if (instance == null) {
                    instance = new GestureManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a point to an insertion index: the first non-empty rect that contains the point wins,
     * and a point right of its midpoint means "after" it. Example: a rect from 10 to 30 with x=25
     * lies past the midpoint 20, so i+1 is returned. Returns -1 for a null point or no hit.
     */
    public final int getIndexForPoint(PointF pointF) {
        if (pointF == null) {
            return -1;
        }
        int i=0;
        int result = -1;
        while (i < textRectFs.length) {
            if (textRectFs[i] != null && !textRectFs[i].isEmpty() && textRectFs[i].contains(pointF.x, pointF.y)) {
                result = (pointF.x > (textRectFs[i].left + textRectFs[i].right)/2f) ? i + 1 : i;
                break;
            }
            i++;
        }
        // i+1 can equal the array length when the point is after the last character, so callers
        // may get textRectFs.length.
        return Math.min(result, textRectFs.length);
    }

    /**
     * Computes which characters the current path touches. A character counts as touched when the
     * path, clipped to that character's rect, has non-empty bounds. The result goes into
     * startIndex and endIndex. With nothing touched, both become -1.
     */
    public final void computeLineRange() {
        if (textRectFs == null || textRectFs.length == 0 || path == null || path.isEmpty()) {
            return;
        }
        if (moreLineRatio > 0 && hasMoreLine) {
            checkMoreLineIntersect();
            return;
        }
        int i = 0;
        int j = -1;
        int x = -1;
        while (i < textRectFs.length) {
            if (textRectFs[i] != null && !textRectFs[i].isEmpty()) {
                RectF result = new RectF();
                Region region = new Region();
                // Region clips use int coordinates, so rect edges are truncated before clipping.
                region.setPath(path, new Region((int) textRectFs[i].left, (int) textRectFs[i].top, (int) textRectFs[i].right, (int) textRectFs[i].bottom));
                result.set(region.getBounds());
                if (!result.isEmpty()) {

                    // i only grows, so x keeps the first touched index and j ends on the last.
                    if (x == -1) {
                        x = i;
                    } else {
                        x = Math.min(x, i);
                    }

                    // A touched rect whose bottom is more than 5 px below the first touched rect
                    // means the stroke crosses lines. Example: first bottom 100, this bottom 140,
                    // and 140 > 105. Scanning stops there.
                    if (moreLineRatio > 0 && textRectFs[i].bottom > textRectFs[x].bottom + 5) {
                        hasMoreLine = true;
                        moreLineStartPosition = x;
                        if (LogUtil.canLogD()) {
                            LogUtil.d("GestureManager", "lastMoreLineStartPosition: " + moreLineStartPosition);
                        }
                        break;
                    }

                    j = i;
                }
            }
            i++;
        }
        // Multi-line mode replaces the simple first/last range with the height-weighted one.
        if (moreLineRatio > 0 && hasMoreLine) {
            checkMoreLineIntersect();
            return;
        }

        startIndex = x;
        endIndex = j;
    }

    /**
     * Builds a smoothed path from touch points. Each new point is reached with a quadratic curve
     * that uses the previous point as control and ends at the midpoint. Example: previous (0,0)
     * and new (10,4) give a curve ending at (5,2). All points of one stroke must carry the same
     * time.
     */
    public final void addPathPoint(long time, PointF point, int tapType) {
        if (time != lastTime) {
            if (path == null) {
                path = new Path();
            } else {
                path.reset();
            }
            lastPoint = point;
            path.moveTo(point.x, point.y);
            // A new stroke clears the latched gesture, so the previous stroke's eraser or
            // selection cannot carry over.
            gestureType = 0;
        } else {
            path.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + point.x)/2, (lastPoint.y + point.y)/2);
            // The curve ends at a midpoint, so on lift a straight segment is added to reach the
            // true final point.
            if (tapType == MotionEvent.ACTION_UP) {
                path.lineTo(point.x, point.y);
            }
            lastPoint = point;
        }
        lastTime = time;
    }

    public void resetGestureData(AccessibilityBean bean) {
        // Must be set before getTextRectFsForInfo, which reads the scale and bounds from this
        // holder.
        nodeInfoHolder = bean;
        if (bean != null && bean.nodeInfo != null) {
            nodeInfo = bean.nodeInfo;
            textRectFs = getTextRectFsForInfo();
        } else {
            nodeInfo = null;
            textRectFs = new RectF[0];
        }
        if (LogUtil.canLogD()) {
            LogUtil.d("GestureManager", "resetGestureData textRectFs: " + Arrays.toString(textRectFs));
        }

        // Debug-only path: when debug logging is on and maxRetries is above 1, it hands the rects
        // to the ink view on its handler thread. The ink view is cast to InputInkManager.
        if (LogUtil.canLogD() && LogConfig.maxRetries > 1) {
            LogUtil.d("GestureManager", "resetGestureData setTestList");
            GestureInputManager inputManager = GestureInputManager.getInstance();
            List<RectF> list = textRectFs == null ? null : Arrays.asList(textRectFs);
            InputTarget inkView = inputManager.getInkView();
            if (inkView != null) {
                InputInkManager inkManager = (InputInkManager) inkView;
                inkManager.handler.post(new SetListTask(inkManager, list));
            }
        }

        // Clears the range and the multi-line state for the new node; moreLineRatio is kept.
        startIndex = -1;
        endIndex = -1;
        hasMoreLine = false;
        moreLineStartPosition = -1;
    }

    /**
     * Gesture codes 2, 9, 10 and 11 all count as selection.
     */
    public final boolean isSelectionGesture(int gestureType) {
        return gestureType == 2 || gestureType == 9 || gestureType == 11 || gestureType == 10;
    }

    /**
     * Returns true when an action was dispatched, or on a move that yields a usable range. It
     * returns false when there is no node, no gesture, no rects, no range, an action other than
     * move or up, or any thrown exception.
     */
    public boolean handleGestureData(long time, GestureData gestureData, int tapType, PointF pointF) {
        try {
            if (nodeInfo == null) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureManager", "handleGestureData nodeInfo is null");
                }
                return false;
            }
            // The point is added before any early return, so the path stays complete even while
            // the recognizer has nothing yet.
            addPathPoint(time, pointF, tapType);
            if (gestureData == null && gestureType <= 0) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureManager", "handleGestureData gestureData is null");
                }
                return false;
            }
            if (textRectFs == null || textRectFs.length == 0) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureManager", "handleGestureData textRectFs is null");
                }
                return false;
            }
            // Without fresh recognizer data, the gesture latched earlier in this stroke decides.
            int type = gestureData == null ? gestureType : gestureData.getType();
            switch (tapType) {
                case MotionEvent.ACTION_MOVE:
                    computeLineRange();
                    // Live feedback during a move needs at least two characters; a
                    // single-character hit is left for the up event.
                    if (startIndex < endIndex && startIndex >= 0) {
                        // type 1 is handled as an eraser gesture
                        if (type == 1 || gestureType == 1) {
                            // The end passed is exclusive. Example: touched characters 3 to 5 give
                            // onGestureEraser(time, 3, 6, false).
                            GestureInputManager.getInstance().onGestureEraser(time, startIndex, endIndex + 1, false);
                            // Latching keeps erasing for the rest of the stroke even if the
                            // recognizer later reports another type.
                            gestureType = 1;
                        } else if (type == 2 || type == 9 || type == 11 || type == 10
                                || gestureType == 2 || gestureType == 9 || gestureType == 11 || gestureType == 10) {
                            GestureInputManager.getInstance().onGestureSelect(startIndex, endIndex + 1);
                            if (isSelectionGesture(type)) {
                                gestureType = type;
                            }
                        }
                    } else if (moreLineStartPosition != -1) {
                        GestureInputManager.getInstance().onGestureSelect(moreLineStartPosition, moreLineStartPosition);
                        return false;
                    } else {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (LogUtil.canLogD()) {
                        LogUtil.d("GestureManager", "handleGestureData gestureType: " + type + ", " + gestureType + ", " + startIndex + ", " + endIndex);
                    }
                    computeLineRange();
                    // Unlike a move, lifting the pen erases even a single character, since
                    // endIndex may equal startIndex. The final flag is true.
                    if (endIndex >= startIndex && startIndex >= 0 && (type == 1 || gestureType == 1)) {
                        GestureInputManager.getInstance().onGestureEraser(time, startIndex, endIndex + 1, true);
                        if (listener != null) {
                            GestureUtils.recordFunctionType(listener, "1");
                        }
                        return true;
                    } else if (type == 3 || type == 4 || type == 5 || type == 6) {
                        int position = -1;
                        if (startIndex != -1 && startIndex == endIndex) {
                            position = startIndex;
                        } else if (startIndex != -1 && startIndex < endIndex
                                && (type == 3 || type == 4)) {
                            position = (type == 3) ? startIndex : endIndex;
                        } else {
                            PointF positivePoint = gestureData == null ? null : gestureData.getPositivePoint();
                            position = getIndexForPoint(positivePoint);
                        }
                        if (LogUtil.canLogD()) {
                            LogUtil.d("GestureManager", "handleGestureData position：" + position);
                        }
                        if (position < 0) {
                            return false;
                        }
                        if (type == 3 || type == 4) {
                            GestureInputManager.getInstance().onGestureSpace(position, type);
                        } else if (type == 5 || type == 6) {
                            GestureInputManager.getInstance().onGestureSelect(position, position);
                            RectF textRectF = textRectFs[Math.min(position, textRectFs.length - 1)];
                            float caretLeft = position < textRectFs.length ? textRectF.left : textRectF.right;
                            if (LogUtil.canLogD()) {
                                LogUtil.d("GestureManager", "INSERT_TEXT textRectF：" + textRectF.toString());
                            }
                            // Caret marker 4 px wide at the left edge of the target character, or
                            // at the right edge of the last one when inserting at the end,
                            // spanning its height.
                            insertRect = new RectF(caretLeft, textRectF.top, caretLeft + 4, textRectF.bottom);
                        }
                        if (listener != null) {
                            GestureUtils.recordFunctionType(listener, type + "");
                        }
                    } else if (type == 7) {
                        // Line break: only the character under the right end of the stroke
                        // matters, found by findIntersectIndex.
                        int position = (startIndex != -1 && startIndex <= endIndex) ? findIntersectIndex() : -1;
                        if (LogUtil.canLogD()) {
                            LogUtil.d("GestureManager", "handleGestureData position：" + position);
                        }
                        if (position < 0) {
                            return false;
                        }
                        GestureInputManager.getInstance().onGestureEnter(position);
                        if (listener != null) {
                            GestureUtils.recordFunctionType(listener, type + "");
                        }
                    } else if (startIndex > endIndex || startIndex < 0) {
                        if (moreLineStartPosition != -1) {
                            GestureInputManager.getInstance().onGestureSelect(moreLineStartPosition, moreLineStartPosition);
                        }
                        return false;
                    } else if (type == 2 || type == 9 || type == 11 || type == 10
                            || gestureType == 2 || gestureType == 9 || gestureType == 11 || gestureType == 10) {
                        // Collapses at startIndex first, then selects up to the exclusive end
                        // endIndex+1.
                        GestureInputManager.getInstance().onGestureSelect(startIndex, startIndex);
                        GestureInputManager.getInstance().onGestureSelect(startIndex, endIndex + 1);
                        if (isSelectionGesture(type)) {
                            gestureType = type;
                        }
                        if (listener != null) {
                            GestureUtils.recordFunctionType(listener, gestureType + "");
                        }
                    }
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogHelper.logError(e, LogHelper.startBuilder("handleGestureData: "), "GestureManager");
            }
            return false;
        }

        return true;
    }

    /**
     * Asks the node for the screen bounds of every character. Rects that fail isEffectiveRect,
     * that lie right of or below the view rect, or that are not RectF become empty placeholders,
     * so positions are kept. On any failure it returns an empty array.
     */
    private RectF[] getTextRectFsForInfo() {
        if (nodeInfo == null || nodeInfoHolder == null) {
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureManager", "getTextRectFsForInfo nodeInfo is null");
            }
            return new RectF[0];
        }

        CharSequence text = nodeInfo.getText();
        // Hint text is not editable content, so it yields no rects and gestures are ignored.
        if (TextUtils.isEmpty(text) || nodeInfo.isShowingHintText()) {
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureManager", "getTextRectFsForInfo nodeInfo text is null");
            }
            return new RectF[0];
        }

        try {
            // A failed refresh is logged and the cached node data is used instead.
            nodeInfo.refresh();
        } catch (Exception e) {
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureManager", "getTextRectFsForInfo nodeInfo refresh error: " + e.getMessage());
            }
        }
        try {
            text = nodeInfo.getText();
            Bundle arguments = new Bundle();
            arguments.putInt(AccessibilityNodeInfo.EXTRA_DATA_TEXT_CHARACTER_LOCATION_ARG_START_INDEX, 0);
            // Requests locations for the whole text, from index 0 with the full length.
            arguments.putInt(AccessibilityNodeInfo.EXTRA_DATA_TEXT_CHARACTER_LOCATION_ARG_LENGTH, text.length());

            boolean result = nodeInfo.refreshWithExtraData(
                    AccessibilityNodeInfo.EXTRA_DATA_TEXT_CHARACTER_LOCATION_KEY, arguments
            );

            RectF[] rectFs = new RectF[0];
            if (!result) {
                return rectFs;
            }

            Bundle data = nodeInfo.getExtras();
            Parcelable[] parcelables = data.getParcelableArray(
                    AccessibilityNodeInfo.EXTRA_DATA_TEXT_CHARACTER_LOCATION_KEY);
            float scale = nodeInfoHolder.scale;
            RectF windowRect = nodeInfoHolder.windowRectF;
            RectF viewRect = nodeInfoHolder.rectF;
            if (parcelables != null && parcelables.length > 0) {
                // A single location for text longer than one character is treated as unusable.
                if (parcelables.length == 1 && text.length() > 1) {
                    return new RectF[0];
                }
                int i=0, j=0;
                // For this one package, the location array skips newline characters, so indexes
                // are realigned. i counts newlines already passed, so rect k pairs with character
                // k+i. Each newline met adds two empty placeholders. The result is therefore
                // longer than the location array and not one-to-one with it. j only tracks list
                // size for logging.
                if (TextUtils.equals("com.miui.notes", nodeInfo.getPackageName())) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("GestureManager", "getTextRectFsForInfo com.miui.notes ");
                    }
                    String newLineText = String.valueOf(text.charAt(0));
                    // Leading newlines are counted up front. Example: text starting with two
                    // newlines gives i=2, so rect 0 is paired with the third character.
                    if ("\n".equals(newLineText)) {
                        i = 1;
                        if (LogUtil.canLogD()) {
                            LogUtil.d("GestureManager", "getTextRectFsForInfo com.miui.notes is first \\n");
                        }
                        for (int offset=1;offset<parcelables.length;offset++) {
                            newLineText = String.valueOf(text.charAt(offset));
                            if ("\n".equals(newLineText)) {
                                i++;
                            } else {
                                break;
                            }
                        }
                    }
                    List<RectF> list = new ArrayList<>();
                    j = 0;
                    for (int k=0;k<parcelables.length;k++) {
                        Parcelable parcelable = parcelables[k];
                        if (parcelable instanceof RectF) {
                            RectF rectF = (RectF)parcelable;
                            if ((k+i) < text.length()) {
                                String textStr = String.valueOf(text.charAt(k + i));
                                if (textStr.equals("\n")) {
                                    i++;
                                    list.add(new RectF()); //提前占位
                                    list.add(new RectF());
                                    j++;
                                    j++;
                                }
                                if (LogUtil.canLogD()) {
                                    LogUtil.d("GestureManager", "getTextRectFsForInfo com.miui.notes text : " + k + ", " + j + ", " + textStr + ", " + rectF);
                                }
                            }

                            if (!isEffectiveRect(rectF)) {
                                list.add(new RectF());
                                j++;
                                if (LogUtil.canLogD()) {
                                    LogUtil.d("GestureManager", "getTextRectFsForInfo com.miui.notes checkEffectiveRectF temp， " + k + ", " + j + ", " + rectF);
                                }
                                continue;
                            }
                            // Characters beyond the view's right edge or below its bottom are kept
                            // as empty placeholders.
                            if (rectF.right > viewRect.right || rectF.top > viewRect.bottom) {
                                list.add(new RectF());
                            } else {
                                list.add((RectF)parcelable);
                            }
                        } else {
                            list.add(new RectF());
                        }
                        j++;
                    }
                    rectFs = new RectF[list.size()];
                    list.toArray(rectFs);
                    if (LogUtil.canLogD()) {
                        LogUtil.d("GestureManager", "getTextRectFsForInfo com.miui.notes is rectFs: " + Arrays.toString(rectFs));
                    }
                } else {
                    // Default layout: one output slot per reported location, so character k maps
                    // to rectFs[k].
                    rectFs = new RectF[parcelables.length];
                    j = 0;
                    for (int k = 0; k < parcelables.length; k++, j++) {
                        Parcelable parcelable = parcelables[k];
                        if (parcelable instanceof RectF) {
                            RectF rectF = (RectF) parcelable;
                            if (!isEffectiveRect(rectF)) {
                                rectFs[j] = new RectF();
                                continue;
                            }
                            if (rectF.right > viewRect.right || rectF.top > viewRect.bottom) {
                                rectFs[j] = new RectF();
                            } else {
                                rectFs[j] = (RectF) parcelables[k];
                            }
                        } else {
                            rectFs[j] = new RectF();
                        }
                    }
                }
                return rectFs;
            } else {
                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureManager", "getTextRectFsForInfo parcelables is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtil.canLogE()) {
                LogHelper.logError(e, LogHelper.startBuilder("getTextRectFsForInfo: "), "GestureManager");
            }
        }
        return new RectF[0];
    }

    /**
     * Sizes are in pixels, and both bounds are exclusive. Example: a width of 2 or of 200 fails,
     * while a width of 10 and a height of 30 pass.
     */
    public final boolean isEffectiveRect(RectF rectF) {
        return rectF != null && !rectF.isEmpty() && rectF.width() > 2 && rectF.width() < 200 && rectF.height() > 2 && rectF.height() < 400;
    }

    /**
     * Multi-line range: a character counts only if the clipped path covers more than moreLineRatio
     * of its height. Example: ratio 0.5 and a rect 40 high need more than 20 px of coverage. The
     * forward scan finds the first such character and the backward scan the last. Both stay -1
     * when none qualify.
     */
    public final void checkMoreLineIntersect() {
        if (LogUtil.canLogD()) {
            LogUtil.d("GestureManager", "checkMoreLineIntersect");
        }
        int i = 0;
        int firstIndex = -1;
        while (i < textRectFs.length) {
            if (textRectFs[i] != null && !textRectFs[i].isEmpty()) {
                RectF result = new RectF();
                Region region = new Region();
                region.setPath(path, new Region((int) textRectFs[i].left, (int) textRectFs[i].top,
                        (int) textRectFs[i].right, (int) textRectFs[i].bottom));
                result.set(region.getBounds());
                if (!result.isEmpty() && result.height() > textRectFs[i].height() * moreLineRatio) {
                    firstIndex = i;
                    break;
                }
            }
            i++;
        }
        // The backward scan always reaches firstIndex at worst, so lastIndex is never below it.
        int lastIndex = firstIndex;
        if (firstIndex != -1) {
            i = textRectFs.length - 1;
            while (i >= 0) {
                if (textRectFs[i] != null && !textRectFs[i].isEmpty()) {
                    RectF result = new RectF();
                    Region region = new Region();
                    region.setPath(path, new Region((int) textRectFs[i].left, (int) textRectFs[i].top,
                            (int) textRectFs[i].right, (int) textRectFs[i].bottom));
                    result.set(region.getBounds());
                    if (!result.isEmpty() && result.height() > textRectFs[i].height() * moreLineRatio) {
                        lastIndex = i;
                        break;
                    }
                }
                i--;
            }
        }
        startIndex = firstIndex;
        endIndex = lastIndex;
    }

    /**
     * Returns the first character rect that overlaps the rightmost 1 px strip of the path bounds,
     * or -1.
     */
    public final int findIntersectIndex() {

        if (path == null || path.isEmpty()) {
            return -1;
        }
        int i=0;
        int result = -1;
        RectF fixRect = new RectF();
        path.computeBounds(fixRect, true);
        if (LogUtil.canLogD()) {
            LogUtil.d("GestureManager", "enter_intersect: " + fixRect);
        }
        // Narrows the bounds to a 1 px strip at the right edge. When right is 1 or less, the strip
        // spans from 0 to right instead.
        fixRect.left = fixRect.right > 1 ? (fixRect.right - 1) : 0;
        while (i < textRectFs.length) {
            if (textRectFs[i] == null || textRectFs[i].isEmpty())  {
                i++;
                continue;
            }
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureManager", "enter_intersect: " + fixRect);
            }

            // RectF.intersects uses strict comparisons, so rects that merely share an edge with
            // the strip do not count.
            if (RectF.intersects(fixRect, textRectFs[i])) {
                result = i;
                break;
            }
            i++;
        }
        return result;
    }
}
