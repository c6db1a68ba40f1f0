/*
 * Routes undo, redo and step-state queries either to the focused app's editor or to the local
 * UndoRedoManager. When the accessibility node's view resource id equals one fixed editor id, a
 * request is sent to that app through AccessibilityNodeInfo.refreshWithExtraData. The reply is
 * read back from the node's extras as a boolean pair and passed to
 * InputInkManager.notifyStepChanged. Every other node, or a null bean, falls back to
 * UndoRedoManager for undo and redo, or to the caller's own flags for onStepChanged. The three
 * methods build the same request bundle and differ only in the type value they put in it.
 */
package com.dordabex.globalwrite.local;

import android.os.Bundle;

import com.dordabex.globalwrite.sdk.IInputMethodService;
import com.dordabex.paintview.utils.LogUtil;

import java.util.Arrays;

public class UndoRedoHelper {
    private static final String TAG = "com.dordabex.globalwrite.local.r0";
    /**
     * Serves as both the refresh key sent with the request and the extras key the boolean reply is
     * read from, so the two must stay the same string.
     */
    private static final String EXTRA_DATA_KEY_UNDO_REDO = "EXTRA_DATA_KEY_UNDO_REDO";
    /**
     * Int entry in the request bundle that tells the app which operation the refresh asks for.
     */
    private static final String EXTRA_DATA_UNDO_REDO_BUNDLE_TYPE = "EXTRA_DATA_UNDO_REDO_BUNDLE_TYPE";

    /**
     * Once the node id matches, every path in that branch returns, including failures, so
     * UndoRedoManager is never asked to undo for that editor node.
     */
    public static void undo(IInputMethodService service, InputTarget target, AccessibilityBean bean) {
        if (bean != null && bean.nodeInfo != null) {
            if (("cn.wps.moffice_eng:id/text_editor").equals(bean.nodeInfo.getViewIdResourceName())) {
                try {
                    Bundle extraData = new Bundle();
                    // Reuses the platform's character-location argument keys, with start 0 and
                    // length 2, alongside the type entry in the same bundle.
                    extraData.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_START_INDEX", 0);
                    extraData.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_LENGTH", 2);
                    extraData.putInt(EXTRA_DATA_UNDO_REDO_BUNDLE_TYPE, 1);//0 state 1 undo 2 redo

                    // A false result means the node could not be refreshed with the requested
                    // extra data, and nothing is undone locally.
                    boolean retry = bean.nodeInfo.refreshWithExtraData(EXTRA_DATA_KEY_UNDO_REDO, extraData);
                    if (!retry) {
                        if (LogUtil.canLogD()) {
                            LogUtil.d(TAG, "undo refreshWithExtraData fail");
                        }
                        return;
                    }
                    Bundle extras = bean.nodeInfo.getExtras();
                    // The reply is read only after a successful refresh, because the refresh is
                    // what fills the node's extras.
                    boolean[] parcelables = extras.getBooleanArray(EXTRA_DATA_KEY_UNDO_REDO);
                    try {
                        // Fewer than two elements can't fill both flags, so the step state is left
                        // unchanged.
                        if (parcelables == null || parcelables.length < 2) {
                            if (LogUtil.canLogD()) {
                                LogUtil.d(TAG, "undo parcelables empty");
                            }
                            return;
                        }

                        // Element 0 and element 1 take the same positions as canUndo and canRedo
                        // in onStepChanged's fallback call.
                        if (LogUtil.canLogI()) {
                            LogUtil.i(TAG, "undo parcelables: " + Arrays.toString(parcelables));
                        }
                        ((InputInkManager) target).notifyStepChanged(parcelables[0], parcelables[1]);
                    } catch (Exception e) {
                        if (LogUtil.canLogE()) {
                            LogUtil.e(TAG, "err: " + e.getMessage());
                        }
                        return;
                    }
                    // Returning here stops a successful app-side undo from also reaching the local
                    // manager below.
                    return;
                } catch (Exception e) {
                    // Any other failure in the request, such as a throwing refresh or extras read,
                    // is logged and swallowed without a local undo.
                    if (LogUtil.canLogE()) {
                        LogUtil.e(TAG, "err: " + e.getMessage());
                    }
                    return;
                }
            }
        }

        // Reached only for a null bean or nodeInfo, or for a node with a different id.
        UndoRedoManager.getInstance().undo(service, target, false);
    }


    /**
     * Mirrors undo step for step, with a different type value and a different fallback call.
     */
    public static void redo(IInputMethodService service, InputTarget target, AccessibilityBean bean) {
        if (bean != null && bean.nodeInfo != null) {
            if (("cn.wps.moffice_eng:id/text_editor").equals(bean.nodeInfo.getViewIdResourceName())) {
                try {
                    Bundle extraData = new Bundle();
                    extraData.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_START_INDEX", 0);
                    extraData.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_LENGTH", 2);
                    // Type 2 selects redo, while undo uses 1 and the state query uses 0.
                    extraData.putInt(EXTRA_DATA_UNDO_REDO_BUNDLE_TYPE, 2);//0 state 1 undo 2 redo

                    boolean retry = bean.nodeInfo.refreshWithExtraData(EXTRA_DATA_KEY_UNDO_REDO, extraData);
                    if (!retry) {
                        if (LogUtil.canLogD()) {
                            LogUtil.d(TAG, "redo refreshWithExtraData fail");
                        }
                        return;
                    }
                    Bundle extras = bean.nodeInfo.getExtras();
                    boolean[] parcelables = extras.getBooleanArray(EXTRA_DATA_KEY_UNDO_REDO);
                    try {
                        if (parcelables == null || parcelables.length < 2) {
                            if (LogUtil.canLogD()) {
                                LogUtil.d(TAG, "redo parcelables empty");
                            }
                            return;
                        }

                        if (LogUtil.canLogI()) {
                            LogUtil.i(TAG, "redo parcelables: " + Arrays.toString(parcelables));
                        }
                        ((InputInkManager) target).notifyStepChanged(parcelables[0], parcelables[1]);
                    } catch (Exception e) {
                        if (LogUtil.canLogE()) {
                            LogUtil.e(TAG, "err: " + e.getMessage());
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (LogUtil.canLogE()) {
                        LogUtil.e(TAG, "err: " + e.getMessage());
                    }
                    return;
                }
            }
        }


        // Like undo, the fallback is reached only when the node check fails.
        UndoRedoManager.getInstance().redo(service, target, false);
    }

    /**
     * For the matching editor node the caller's canUndo and canRedo are ignored, and the state is
     * queried from the app with type 0 instead.
     */
    public static void onStepChanged(InputTarget target, AccessibilityBean bean, boolean canUndo, boolean canRedo) {
        if (bean != null && bean.nodeInfo != null) {
            if (("cn.wps.moffice_eng:id/text_editor").equals(bean.nodeInfo.getViewIdResourceName())) {
                try {
                    Bundle extraData = new Bundle();
                    extraData.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_START_INDEX", 0);
                    extraData.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_LENGTH", 2);
                    // Type 0 only asks for the current state, so the app has no operation to
                    // perform.
                    extraData.putInt(EXTRA_DATA_UNDO_REDO_BUNDLE_TYPE, 0);//0 state 1 undo 2 redo

                    boolean retry = bean.nodeInfo.refreshWithExtraData(EXTRA_DATA_KEY_UNDO_REDO, extraData);
                    if (!retry) {
                        if (LogUtil.canLogD()) {
                            LogUtil.d(TAG, "onStepChanged refreshWithExtraData fail");
                        }
                        return;
                    }
                    Bundle extras = bean.nodeInfo.getExtras();
                    boolean[] parcelables = extras.getBooleanArray(EXTRA_DATA_KEY_UNDO_REDO);
                    try {
                        if (parcelables == null || parcelables.length < 2) {
                            if (LogUtil.canLogD()) {
                                LogUtil.d(TAG, "onStepChanged parcelables empty");
                            }
                            return;
                        }

                        // Logs at debug level, where undo and redo log the same reply at info
                        // level.
                        if (LogUtil.canLogD()) {
                            LogUtil.d(TAG, "onStepChanged parcelables: " + Arrays.toString(parcelables));
                        }
                        ((InputInkManager) target).notifyStepChanged(parcelables[0], parcelables[1]);
                    } catch (Exception e) {
                        if (LogUtil.canLogE()) {
                            LogUtil.e(TAG, "err: " + e.getMessage());
                        }
                        return;
                    }
                    // A successful query returns before the final call, so the caller's flags
                    // never override the app's answer.
                    return;
                } catch (Exception e) {
                    if (LogUtil.canLogE()) {
                        LogUtil.e(TAG, "err: " + e.getMessage());
                    }
                    return;
                }
            }
        } else {
            // This log covers only a null bean or nodeInfo; a non-matching id skips it, yet both
            // cases reach the final notify with the caller's flags.
            if (LogUtil.canLogI()) {
                LogUtil.i(TAG, "onStepChanged error params");
            }
        }
        ((InputInkManager) target).notifyStepChanged(canUndo, canRedo);
    }

}
