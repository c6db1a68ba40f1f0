/*
 * Keeps one shared undo/redo history of text snapshots for the focused input field and replays
 * them into the field through the input method's InputConnection. Each UndoRedoNote holds the
 * field's full text and a selection range. undo moves the newest note from undoSteps to redoSteps
 * and writes the note now on top, or baseStep once the stack is empty; redo moves a note back and
 * writes it. Every rewrite deletes the current text from position 0, commits the new text and
 * restores the selection, and it sets the text through accessibility on nodeInfo when the
 * extracted text does not match. notifyStepChanged on the ink manager reports whether undo and
 * redo are still available, and updateInputMode clears both when the field matching focusNodeHash
 * is not among the visible nodes.
 */
package com.dordabex.globalwrite.local;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.IInputMethodService;
import com.dordabex.paintview.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UndoRedoManager {

    //焦点输入框
    public AccessibilityNodeInfo nodeInfo;

    /**
     * hashCode() of the focused field's AccessibilityNodeInfo, matched against each candidate node
     * in updateInputMode; -1 means no field has focus.
     */
    public long focusNodeHash = -1;

    /**
     * Set to true on entry to undo and redo and reset to false at their end, also after a caught
     * exception.
     */
    public boolean busy = false;

    /**
     * Snapshot of the field before any recorded step; undo writes this note once undoSteps has
     * been emptied.
     */
    public UndoRedoNote baseStep;

    /**
     * Note whose text the field is taken to hold; redo deletes exactly its inputText length before
     * committing the next text.
     */
    public UndoRedoNote currentStep;

    /**
     * Applied steps with the newest at the end; undo pops from the end and pushes onto redoSteps.
     */
    public List<UndoRedoNote> undoSteps = new ArrayList<>();

    /**
     * Undone steps with the newest at the end; redo pops from the end and pushes back onto
     * undoSteps, so undo and redo are the only methods that move notes between the stacks.
     */
    public List<UndoRedoNote> redoSteps = new ArrayList<>();


    public static UndoRedoManager instance;
    /**
     * Creates the shared instance lazily, checking again under the class lock so that concurrent
     * first callers build only one.
     */
    public static UndoRedoManager getInstance() {
        if (instance == null) {
            synchronized (UndoRedoManager.class) {
                if (instance == null) {
                    instance = new UndoRedoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empties both stacks and resets focus and step state so the next field starts with no
     * history; any exception is logged and swallowed.
     */
    public void release() {
        try {
            if (undoSteps != null) {
                undoSteps.clear();
            }
            if (redoSteps != null) {
                redoSteps.clear();
            }
            nodeInfo = null;
            busy = false;
            baseStep = null;
            currentStep = null;
            focusNodeHash = -1;
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("UndoRedoManager", "release error: " + e.getMessage());
            }
        }
    }

    /**
     * 根据输入框改变输入模式
     */
    public void updateInputMode(InputTarget inkView, List<AccessibilityBean> nodeInfos) {
        // With no nodes on screen, undo and redo are both reported as unavailable.
        if (nodeInfos == null || nodeInfos.size() == 0) {
            if (inkView == null) {
                return;
            }
            ((InputInkManager) inkView).notifyStepChanged(false, false);
            return;
        }

        //检查所有输入框，是否是焦点输入框
        boolean focusNotIn = true;
        if (focusNodeHash != -1L) {
            for (AccessibilityBean node : nodeInfos) {
                if (node == null) {
                    continue;
                }
                if (node.nodeInfo == null) {
                    continue;
                }
                // A node counts as the focused field only when its AccessibilityNodeInfo hashCode
                // equals focusNodeHash; nodes that are null or have no info are skipped.
                if (focusNodeHash == node.nodeInfo.hashCode()) {
                    focusNotIn = false;
                    break;
                }
            }
        } else { //输入框没有焦点
            if (inkView == null) {
                return;
            }
            // With no focus, the WPS adaptation enabled and the WPS editor active, the button
            // state is left as it is rather than cleared.
            if (GlobalWriteManager.getInstance().isEnableWpsAdaptation() && GestureInputManager.getInstance().isWpsEditor()) {
                return;
            }
            ((InputInkManager) inkView).notifyStepChanged(false, false);
            return;
        }

        //仅当输入框大小为1且资源id符合的情况下，才进行响应
        if (nodeInfos.size() == 1 && nodeInfos.get(0) != null && nodeInfos.get(0).nodeInfo != null) {
            // A single WPS text_editor node is handed to UndoRedoHelper even when it holds the
            // focus; any other single node clears the buttons only if it is not the focused field.
            if (GlobalWriteManager.getInstance().isEnableWpsAdaptation()
                    && "cn.wps.moffice_eng:id/text_editor".equals(nodeInfos.get(0).nodeInfo.getViewIdResourceName())) {
                //针对wps这个app特殊处理
                UndoRedoHelper.onStepChanged(inkView, nodeInfos.get(0), false, false);
            } else if (focusNotIn && inkView != null) {
                ((InputInkManager) inkView).notifyStepChanged(false, false);
            }
        } else {
            // With several nodes, the buttons are cleared only when none of them is the focused
            // field; otherwise their state is kept.
            if (focusNotIn && inkView != null) {
                ((InputInkManager) inkView).notifyStepChanged(false, false);
            }
        }
    }

    /**
     * 恢复上一步
     */
    public void redo(IInputMethodService ime, InputTarget targetView, boolean skipBusy) {
        if (ime == null) {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "redo: ime is null");
            }
            return;
        }
        InputConnection ic = ime.getCurrentInputConnection();
        if (ime.getCurrentInputConnection() == null) {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "redo: connection is null");
            }
            return;
        }
        busy = true;
        if (redoSteps != null && redoSteps.size() > 0) {
            try {
                // Takes the most recently undone step and returns it to undoSteps, so a following
                // undo reverts it again.
                UndoRedoNote stepBean = redoSteps.remove(redoSteps.size() - 1);
                if (LogUtil.canLogD()) {
                    LogUtil.d("UndoRedoManager", "redo: " + stepBean.toString());
                }

                undoSteps.add(stepBean);
                // With the cursor at 0, deleteSurroundingText(0, n) removes the first n characters
                // after it. For example, a field holding "abc" with currentStep "abc" has 3
                // characters deleted and becomes empty.
                ic.setSelection(0, 0);

                int length = 0;
                if (!TextUtils.isEmpty(currentStep.inputText)) {
                    length = currentStep.inputText.toString().length();
                }
                if (length > 0) {
                    ic.deleteSurroundingText(0, currentStep.inputText.length());
                }
                // If the step's text is empty, the field is left empty and no selection is set.
                if (!TextUtils.isEmpty(stepBean.inputText)) {
                    ic.commitText(stepBean.inputText, 1);
                    //wps中，部分场景需要单独设置
                    if (nodeInfo != null) {
                        // Reads the field back after the commit; if it is unreadable or differs
                        // from the step's text, the text is set directly on nodeInfo through
                        // accessibility.
                        ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        if (extractedText == null || !TextUtils.equals(extractedText.text, stepBean.inputText)) {
                            //note: 输入文本后，wps无反应，需要单独设置下
                            Bundle arg = new Bundle();
                            arg.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, stepBean.inputText);
                            nodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arg);
                        }
                    }
                    ic.setSelection(stepBean.start, stepBean.end);
                }
                if (targetView != null && !skipBusy) {
                    // Undo is reported available because stepBean was just added to undoSteps;
                    // redo stays available only while more undone steps remain.
                    boolean next = redoSteps.size() > 0;
                    ((InputInkManager) targetView).notifyStepChanged(true,next);
                }
                // Updated last, so the deletion above still uses the length of the text being
                // replaced.
                currentStep = stepBean;
            } catch (Exception e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("UndoRedoManager", "redo error: " + e.getMessage());
                }
            }
        }
        busy = false;
    }

    /**
     * Reverts the newest step: the popped note goes to redoSteps and the field is rewritten with
     * the note beneath it; with skipBusy true, the button state is not reported.
     */
    public void undo(IInputMethodService ime, InputTarget targetView, boolean skipBusy) {
        if (ime == null) {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "undo: ime is null");
            }
            return;
        }
        InputConnection ic = ime.getCurrentInputConnection();
        if (ime.getCurrentInputConnection() == null) {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "undo: connection is null");
            }
            return;
        }
        busy = true;
        if (undoSteps != null && undoSteps.size() > 0) {
            try {
                UndoRedoNote stepBean = undoSteps.remove(undoSteps.size() - 1);
                if (LogUtil.canLogD()) {
                    LogUtil.d("UndoRedoManager", "undo: " + stepBean.toString());
                }
                redoSteps.add(stepBean);
                // For example, with undoSteps [A, B], popping B makes A current; popping A
                // afterwards leaves the stack empty and makes baseStep current.
                currentStep = undoSteps.size() == 0 ? baseStep : undoSteps.get(undoSteps.size() - 1);
                ic.setSelection(0, 0);
                int length = 0;
                if (!TextUtils.isEmpty(stepBean.inputText)) {
                    length = stepBean.inputText.toString().length();
                }
                if (length > 0) {
                    // The popped note is what the field held, so its length is what gets deleted.
                    ic.deleteSurroundingText(0, stepBean.inputText.length());
                }
                if (!TextUtils.isEmpty(currentStep.inputText)) {
                    ic.commitText(currentStep.inputText, 1);
                    //wps中，部分场景需要单独设置
                    if (nodeInfo != null) {
                        ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        if (extractedText == null || !TextUtils.equals(extractedText.text, currentStep.inputText)) {
                            //note: 输入文本后，wps无反应，需要单独设置下
                            Bundle arg = new Bundle();
                            arg.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, currentStep.inputText);
                            nodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arg);
                        }
                    }
                    // When the field returns to baseStep and baseStep.start is 0, the cursor is
                    // placed after the text, e.g. base "hello" gives selection (5, 5); otherwise
                    // the saved range is restored.
                    if (currentStep == baseStep) {
                        if (currentStep.start == 0) {
                            ic.setSelection(currentStep.inputText.length(), currentStep.inputText.length());
                        } else {
                            ic.setSelection(currentStep.start, currentStep.end);
                        }
                    } else {
                        ic.setSelection(currentStep.start, currentStep.end);
                    }
                }
                // Redo is always reported available here because a note was just pushed onto
                // redoSteps.
                if (targetView != null && !skipBusy) {
                    //是否显示可回退前进后退
                    boolean pre = undoSteps.size() > 0;
                    ((InputInkManager) targetView).notifyStepChanged(pre, true);
                }
            } catch (Exception e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("UndoRedoManager", "undo error: " + e.getMessage());
                }
            }
        } else {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "undo: undoStepBeans-->" + (undoSteps == null ? "null" : undoSteps.size()));
            }
        }
        busy = false;
    }
}
