/*
 * Holds screen rectangles for the focused field's cursor (insert) and selection handles and tests
 * whether a touch point falls on one. Rectangles arrive in three ways. updateHandleViewStatus and
 * handleAppPrivateCommand take status codes: 1–2 set insert rects, 3 clears them, 4–5 set select
 * rects and 6 clears them. updateWaterRects takes typed groups. For the WPS text editor,
 * isPointOnHandle queries the node directly with refreshWithExtraData. offsetRects records which
 * path filled the lists and decides whether isPointOnHandle subtracts the window origin before
 * scaling. The current rects are passed to GestureInputManager.showTextRects only when
 * LogConfig.maxRetries exceeds 1.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dordabex.paintview.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterManager {
    /**
     * Set to true by updateWaterRects and to false by setInsertRects and setSelectRects; when
     * true, isPointOnHandle subtracts the node window's left/top from each rect before scaling and
     * then adds it back.
     */
    public boolean offsetRects;
    /**
     * Insert handle rects; clearing through setInsertRects(null) sets the field to null, so
     * readers check for null as well as empty.
     */
    public List<RectF> insertRects = new ArrayList<>();
    public List<RectF> selectRects = new ArrayList<>();

    public static WaterManager instance;
    public static WaterManager getInstance() {
        if (instance == null) {
            synchronized (WaterManager.class) {
                if (instance == null) {
                    instance = new WaterManager();
                }
            }
        }
        return instance;
    }

    //矩形组转换
    public final List<RectF> toRectFs(List<Rect> rects) {
        List<RectF> rectFS = new ArrayList<>();
        for (Rect rect : rects) {
            rectFS.add(new RectF(rect.left, rect.top, rect.right, rect.bottom));
        }
        return rectFS;
    }

    /**
     * Empties both lists but leaves offsetRects as it is.
     */
    public void release() {
        try {
            if (insertRects != null) {
                insertRects.clear();
            }
            if (selectRects != null) {
                selectRects.clear();
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("WaterManager", "release error: " + e.getMessage());
            }
        }
    }

    /**
     * app通知水滴状态更新
     */
    public void updateHandleViewStatus(int viewStatus, List<RectF> rectsF) {
        if (LogUtil.canLogD()) {
            LogUtil.d("WaterManager", "updateHandleViewStatus: status-->" + viewStatus);
        }
        // Statuses 1, 2, 4 and 5 with a null or empty list change nothing, and status values
        // outside 1–6 match no case.
        switch (viewStatus) {
            //光标水滴
            case 1:
            case 2: {
                if (rectsF != null && rectsF.size() > 0) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "updateHandleViewStatus: ArrayList<RectF>-->" + rectsF.toString());
                    }
                    setInsertRects(rectsF);
                }
                break;
            }
            //需要隐藏光标水滴
            case 3: {
                setInsertRects(null);
                break;
            }
            //选择水滴
            case 4:
            case 5: {
                if (rectsF != null && rectsF.size() > 0) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "updateHandleViewStatus: ArrayList<RectF>-->" + rectsF.toString());
                    }
                    setSelectRects(rectsF);
                }
                break;
            }
            //需要隐藏选择水滴
            case 6: {
                setSelectRects(null);
                break;
            }
        }
    }

    /**
     * 处理app通过私有命令发送的水滴状态
     */
    public void handleAppPrivateCommand(Bundle data) {
        // A missing status key reads as 0, which matches no case, so the command is ignored.
        int viewStatus = data.getInt("HANDLE_KEY_VIEW_STATUS");
        if (LogUtil.canLogD()) {
            LogUtil.d("WaterManager", "onAppPrivateCommand: status-->" + viewStatus);
        }
        switch (viewStatus) {
            //光标水滴
            case 1:
            case 2: {
                // Reads the handle rects as a parcelable ArrayList of RectF; a missing key or an
                // empty list leaves the stored rects unchanged.
                ArrayList<RectF> rectFS = data.getParcelableArrayList("HANDLE_KEY_VIEW_RECT");
                if (rectFS != null && rectFS.size() > 0) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "onAppPrivateCommand: ArrayList<RectF>-->" + rectFS.toString());
                    }
                    setInsertRects(rectFS);
                }
                break;
            }
            //需要隐藏光标水滴
            case 3: {
                setInsertRects(null);
                break;
            }
            //选择水滴
            case 4:
            case 5: {
                ArrayList<RectF> rectFS = data.getParcelableArrayList("HANDLE_KEY_VIEW_RECT");
                if (rectFS != null && rectFS.size() > 0) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "onAppPrivateCommand: ArrayList<RectF>-->" + rectFS.toString());
                    }
                    setSelectRects(rectFS);
                }
                break;
            }
            //需要隐藏选择水滴
            case 6: {
                setSelectRects(null);
                break;
            }
        }
    }

    /**
     * 判断坐标是否在水滴上 - 使用扩展api请求的数据
     *
     * @param x               坐标
     * @param y               坐标
     * @param accessibilityBean 辅助功能节点
     * @return true/false
     */
    public boolean isPointOnHandle(float x, float y, AccessibilityBean accessibilityBean) {
        if (LogUtil.canLogD()) {
            LogUtil.d("WaterManager", "point: " + x + ", " + y);
        }
        if (accessibilityBean == null) {
            return false;
        }
        if (accessibilityBean.nodeInfo == null) {
            return false;
        }
        //wps中，部分场景需要单独设置
        if ("cn.wps.moffice_eng:id/text_editor".equals(accessibilityBean.nodeInfo.getViewIdResourceName())) {
            // note: 因为wps本身对这些扩展数据做了适配，所以在wps中，认知的坐标系是从（0,0）开始的，需要映射
            try {
                //使用扩展api实现：用于获取水滴的矩形数据，判断点击坐标是否在水滴上——主要用于wps
                Bundle bundle = new Bundle();
                // Asks for two entries starting at index 0, which matches the loop below; it
                // examines at most two handles.
                bundle.putInt(AccessibilityNodeInfo.EXTRA_DATA_TEXT_CHARACTER_LOCATION_ARG_START_INDEX, 0);
                bundle.putInt(AccessibilityNodeInfo.EXTRA_DATA_TEXT_CHARACTER_LOCATION_ARG_LENGTH, 2);
                boolean refreshSuccess = accessibilityBean.nodeInfo.refreshWithExtraData("EXTRA_DATA_KEY_HANDLE_VIEW_RECT", bundle);
                if (!refreshSuccess) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "isPointOnHandleView refreshWithExtraData fail");
                    }
                    return false;
                }
                Parcelable[] parcelables = accessibilityBean.nodeInfo.getExtras().getParcelableArray("EXTRA_DATA_KEY_HANDLE_VIEW_RECT");
                if (parcelables == null || parcelables.length == 0) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "isPointOnHandleView parcelables empty");
                    }
                    return false;
                }
                // Maps each handle rect as value times scale plus window origin. For example, with
                // scale 2, window left/top (100, 50) and handle (10, 20, 30, 40), the result is
                // (120, 90, 160, 130).
                float nodeScale = accessibilityBean.scale;
                RectF nodeWindowRect = accessibilityBean.windowRectF;
                boolean isContain = false;
                int count = 0;
                final List<RectF> rects = new ArrayList<>();
                for (Parcelable handleParcelable : parcelables) {
                    //最多处理2个水滴
                    if (count > 1) {
                        break;
                    }
                    // Entries that are not RectF, and empty rects, are skipped without being
                    // tested; a null window rect also skips every entry.
                    if (!(handleParcelable instanceof RectF)) {
                        ++count;
                        continue;
                    }
                    RectF hanleRectF = ((RectF) handleParcelable);
                    if (nodeWindowRect == null || hanleRectF.isEmpty()) {
                        ++count;
                        continue;
                    }
                    RectF showRectF = new RectF(
                            hanleRectF.left * nodeScale + nodeWindowRect.left
                            , hanleRectF.top * nodeScale + nodeWindowRect.top
                            , hanleRectF.right * nodeScale + nodeWindowRect.left
                            , hanleRectF.bottom * nodeScale + nodeWindowRect.top
                    );
                    if (LogConfig.maxRetries > 1) {
                        rects.add(showRectF);
                    }
                    if (showRectF.contains(x, y)) {
                        isContain = true;
                        break;
                    }
                    ++count;
                }
                if (rects.size() > 0) {
                    notifyRects(rects);
                }
                return isContain;
            } catch (Exception e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("WaterManager", e.getMessage());
                }
            }
            return false;
        }

        // Shared by the insert and select loops, so the select notification redraws insert rects
        // together with select rects.
        final List<RectF> rects = new ArrayList<>();

        if (insertRects != null && insertRects.size() > 0) {
            if (LogUtil.canLogD()) {
                LogUtil.d("WaterManager", "waterInsertRectFs: " + insertRects.toString());
            }
            boolean isContain = false;
            //存在插入水滴的情况
            for (RectF insertRectFTmp : insertRects) {
                float nodeScale = accessibilityBean.scale;
                RectF nodeWindowRect = accessibilityBean.windowRectF;
                if (nodeWindowRect == null) {
                    continue;
                }
                //offsetRects时先减去窗口偏移，再缩放并映射到窗口
                RectF showRectF = new RectF(
                        (insertRectFTmp.left - (offsetRects ? nodeWindowRect.left : 0)) * nodeScale + nodeWindowRect.left
                        , (insertRectFTmp.top - (offsetRects ? nodeWindowRect.top : 0)) * nodeScale + nodeWindowRect.top
                        , (insertRectFTmp.right - (offsetRects ? nodeWindowRect.left : 0)) * nodeScale + nodeWindowRect.left
                        , (insertRectFTmp.bottom - (offsetRects ? nodeWindowRect.top : 0)) * nodeScale + nodeWindowRect.top
                );

                if (LogConfig.maxRetries > 1) {
                    rects.add(showRectF);
                }
                if (showRectF.contains(x, y)) {
                    isContain = true;
                    break;
                }
            }
            if (rects.size() > 0) {
                notifyRects(rects);
            }
            // A hit on an insert handle returns at once; otherwise the select handles are tested
            // next.
            if (isContain) {
                return true;
            }
        }

        if (selectRects != null && selectRects.size() > 0) {
            if (LogUtil.canLogD()) {
                LogUtil.d("WaterManager", "waterSelectRectFs: " + selectRects.toString());
            }
            boolean isContain = false;
            //存在选择水滴的情况
            for (RectF selectRectFTmp : selectRects) {
                float nodeScale = accessibilityBean.scale;
                RectF nodeWindowRect = accessibilityBean.windowRectF;
                if (nodeWindowRect == null) {
                    continue;
                }
                RectF showRectF = new RectF(
                        (selectRectFTmp.left - (offsetRects ? nodeWindowRect.left : 0)) * nodeScale + nodeWindowRect.left
                        , (selectRectFTmp.top - (offsetRects ? nodeWindowRect.top : 0)) * nodeScale + nodeWindowRect.top
                        , (selectRectFTmp.right - (offsetRects ? nodeWindowRect.left : 0)) * nodeScale + nodeWindowRect.left
                        , (selectRectFTmp.bottom - (offsetRects ? nodeWindowRect.top : 0)) * nodeScale + nodeWindowRect.top
                );
                if (LogConfig.maxRetries > 1) {
                    rects.add(showRectF);
                }
                if (showRectF.contains(x, y)) {
                    isContain = true;
                    break;
                }
            }
            if (rects.size() > 0) {
                notifyRects(rects);
            }
            return isContain;
        }
        return false;
    }

    /**
     * Copies each RectF into the field. null sets the list to null and clears the overlay. A
     * non-empty copy sets offsetRects to false; an empty list empties the rects and leaves
     * offsetRects unchanged.
     */
    public void setInsertRects(List<RectF> waterInsertRectFs) {
        if (waterInsertRectFs == null) {
            this.insertRects = null;
            notifyRects(null);
            return;
        }
        if (this.insertRects == null) {
            this.insertRects = new ArrayList<>();
        } else {
            this.insertRects.clear();
        }
        for (RectF rectFTmp : waterInsertRectFs) {
            this.insertRects.add(new RectF(rectFTmp.left, rectFTmp.top, rectFTmp.right, rectFTmp.bottom));
        }
        notifyRects(this.insertRects);
        if (this.insertRects.size() > 0) {
            this.offsetRects = false;
        }
    }

    /**
     * Applies the same rules as setInsertRects, but to the selection handle rects.
     */
    public void setSelectRects(List<RectF> waterSelectRectFs) {
        if (waterSelectRectFs == null) {
            this.selectRects = null;
            notifyRects(null);
            return;
        }
        if (this.selectRects == null) {
            this.selectRects = new ArrayList<>();
        } else {
            this.selectRects.clear();
        }
        for (RectF rectFTmp : waterSelectRectFs) {
            this.selectRects.add(new RectF(rectFTmp.left, rectFTmp.top, rectFTmp.right, rectFTmp.bottom));
        }
        notifyRects(this.selectRects);
        if (this.selectRects.size() > 0) {
            this.offsetRects = false;
        }
    }

    public final void notifyRects(List<RectF> rects) {
        // All rect drawing goes through this check, so with LogConfig.maxRetries at 1 or below
        // nothing is shown, not even a clear.
        if (LogConfig.maxRetries > 1) {
            GestureInputManager.getInstance().showTextRects(rects);
        }
    }

    /**
     * Empties both lists and the overlay first, so null or empty input removes every handle. Type
     * 1 groups are appended to insertRects and type 2 groups to selectRects, other types are
     * ignored, and several groups of one type add up.
     */
    public void updateWaterRects(List<HandleRectGroup> handleRectGroups) {
        if (LogUtil.canLogD()) {
            LogUtil.d("WaterManager", "updateWaterRect");
        }
        if (insertRects == null) {
            insertRects = new ArrayList<>();
        }
        insertRects.clear();
        if (selectRects == null) {
            selectRects = new ArrayList<>();
        }
        selectRects.clear();
        notifyRects(null);
        if (handleRectGroups == null || handleRectGroups.isEmpty()) {
            return;
        }
        if (LogUtil.canLogD()) {
            LogUtil.d("WaterManager", "updateWaterRect: " + handleRectGroups.toString());
        }
        for (HandleRectGroup group : handleRectGroups) {
            if (group == null) {
                continue;
            }
            if (group.rects == null) {
                continue;
            }
            switch (group.type) {
                case 1: {
                    insertRects.addAll(toRectFs(group.rects));
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "waterInsertRectFs:" + insertRects.size());
                    }
                    notifyRects(insertRects);
                    if (insertRects.size() > 0) {
                        this.offsetRects = true;
                    }
                    break;
                }
                case 2: {
                    selectRects.addAll(toRectFs(group.rects));
                    if (LogUtil.canLogD()) {
                        LogUtil.d("WaterManager", "waterSelectRectFs:" + selectRects.size());
                    }
                    notifyRects(selectRects);
                    if (selectRects.size() > 0) {
                        this.offsetRects = true;
                    }
                    break;
                }
            }
        }
    }
}
