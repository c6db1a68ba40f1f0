/*
 * Bridges a handwriting overlay (a InputTarget used as an InputInkManager) with an input method service
 * and an accessibility service, turning pen gestures, menu taps and recognized text into edits on
 * the focused field. One shared instance holds the IME, weak references to the ink view and the
 * accessibility service, the AccessibilityBean being written into, and down and move events
 * buffered while no input connection exists. Gesture events go through onGestureRequest into
 * sendImePrivateCommand as "ACTION_PRIVATE_COMMAND_IME" bundles, and the IME's replies come back
 * through handleAppCommand. Undo and redo history lives in UndoRedoManager. onWriteStatusChanged
 * and onUpdateSelection feed it, and its busy flag is set while a stroke is in progress and
 * cleared when it ends.
 */
package com.dordabex.globalwrite.local;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.dordabex.globalwrite.impl.view.InputStaticView;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.GlobalInsertFunc;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;
import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.IAccessibilityService;
import com.dordabex.globalwrite.sdk.IInputMethodService;
import com.dordabex.paintview.utils.LogUtil;
import com.telsario.penEngine.sdk.algorithm.GestureData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GestureInputManager {
    public static GestureInputManager instance;

    /**
     * Creates the shared instance lazily with double-checked locking. The outer check skips the
     * lock once the instance exists. The inner check stops two threads that both saw null from
     * each creating one.
     */
    public static GestureInputManager getInstance() {
        if (instance == null) {
            synchronized (GestureInputManager.class) {
                if (instance == null) {
                    instance = new GestureInputManager();
                }
            }
        }
        return instance;
    }

    /**
     * Held weakly so this singleton does not keep the view alive. getInkView returns null before
     * setInkView or once the view is collected, and most callers here check for that before
     * casting to InputInkManager.
     */
    public WeakReference<InputTarget> inkViewRef;

    /**
     * Held weakly like the ink view. getAccessibilityService returns null until
     * setAccessibilityService runs or after the service object is collected.
     */
    public WeakReference<IAccessibilityService> accessibilityServiceRef;

    /**
     * The bound IME, held strongly. Edit paths reach the editor through its
     * getCurrentInputConnection and treat a null service or connection as nothing to do.
     */
    public IInputMethodService inputMethodService;

    public boolean pendingFlag;
    /**
     * The editor bean that writing targets. It is replaced by the ink view's currentNode on every
     * status other than 2 or 3, and read for click targets, window scale and rect, package name
     * and undo tracking.
     */
    public AccessibilityBean currentBean;
    /**
     * downPoints and downGestures are parallel lists. Index i holds the point and the gesture data
     * of the i-th event buffered without a connection, and onGestureRequest replays them in that
     * order.
     */
    public ArrayList<PointF> downPoints;
    public List<GestureData> downGestures;
    /**
     * True from a down event seen without an input connection until the buffer is replayed or an
     * up event arrives. While it is true, every new event is appended to the buffer.
     */
    public boolean downConnected;
    /**
     * Stamped on up events only when LogConfig.maxRetries > 3. handleAppCommand reads it to log
     * how long the gesture result took.
     */
    public long gestureStartTime;
    public long commitStartTime;
    public GlobalWriteConfig.ExpandConfig expandConfig;
    /**
     * GlobalWriteConfig.eraserMode from the last setConfig; the intersect mode turns on the second
     * eraser (a scribble over a just-made gesture).
     */
    public int eraserMode;

    public boolean isSecondEraserSupported() {
        return eraserMode == GlobalWriteConfig.ERASER_MODE_INTERSECT;
    }

    /**
     * Strokes written with no field to receive them are dropped, not recognized.
     */
    public void cancelRecognize() {
        if (LogUtil.canLogI()) {
            LogUtil.i("ContactDataManager", "cancelRecognize: no edit target");
        }
    }

    /**
     * Acts only on gesture types 3, 4 and 7, and only with an IME and a live input connection.
     * Types 3 and 4 are passed unchanged as the second argument of handleInsertSpace, the slot
     * onGestureSpace fills with its count. Type 7 commits a newline at the cursor.
     */
    public void handleGestureResult(int gestureType) {
        if (gestureType != 3 && gestureType != 4 && gestureType != 7) {
            return;
        }
        IInputMethodService service = inputMethodService;
        if (service != null && service.getCurrentInputConnection() != null) {
            if (gestureType == 3 || gestureType == 4) {
                GestureUtils.handleInsertSpace(service, gestureType);

            } else if (gestureType == 7) {
                // A failed commit is only logged, so the exception never reaches the caller.
                try {
                    service.getCurrentInputConnection().commitText("\n", 1);
                } catch (Exception e) {
                    LogUtil.e("GestureUtils", "onGestureResult enter error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Dispatches a menu tap by type: 1 undo, 2 redo, 4 click the field and then hand off to
     * SwitchInputMethodRunnable, 5 run the field's editor action, 6 send a space key and 7 a delete key.
     * finishAction is read only for type 5, and any other type does nothing.
     */
    public void handleActionMenu(int type, int finishAction) {
        if (LogUtil.canLogD()) {
            LogUtil.d("ContactDataManager", "actionMenu: " + type +", " + finishAction);
        }
        if (type == 1) {
            // 点击撤销按钮
            if (GlobalWriteManager.getInstance().isEnableWpsAdaptation()) {
                // Undo and redo go through UndoRedoHelper, which also gets currentBean, only when
                // isEnableWpsAdaptation is true. Otherwise they go through UndoRedoManager with
                // false as the last argument.
                UndoRedoHelper.undo(inputMethodService, getInkView(), currentBean);
            } else {
                UndoRedoManager.getInstance().undo(inputMethodService, getInkView(), false);
            }
        } else if (type == 2) {
            // 重做
            if (GlobalWriteManager.getInstance().isEnableWpsAdaptation()) {
                UndoRedoHelper.redo(inputMethodService, getInkView(), currentBean);
            } else {
                UndoRedoManager.getInstance().redo(inputMethodService, getInkView(), false);
            }
        } else if (type == 4) {
            try {
                if (currentBean != null && currentBean.nodeInfo != null) {
                    // This click is tagged GESTURE_TYPE_ACCESSIBILITY_TYPE 2, distinct from the 1
                    // sent on pen down and the 3 sent after a next action. A missing node only
                    // logs, and the SwitchInputMethodRunnable below is still scheduled.
                    Bundle bundle = new Bundle();
                    bundle.putInt("GESTURE_TYPE_ACCESSIBILITY_TYPE", 2);
                    currentBean.nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK, bundle);
                } else if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "actionMenu keyboard, nodeInfo is empty.");
                }
                InputTarget inkView = getInkView();
                IInputMethodService ime = inputMethodService;
                if (inkView != null && ime != null) {
                    int androidVersion = Build.VERSION.SDK_INT;
                    InputInkManager view = (InputInkManager) inkView;
                    // SwitchInputMethodRunnable runs 100 ms later on the ink view's handler, after the click
                    // above has been dispatched. Any exception in this block, including from the
                    // InputInkManager cast, is caught and logged below.
                    view.handler.postDelayed(new SwitchInputMethodRunnable(view, ime), 100L);
                }
            } catch (Exception e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("ContactDataManager", "actionMenu keyboard error: " +e.getMessage());
                }
            }
        } else if (type == 5) {
            // 执行输入框回车按钮
            IInputMethodService service = inputMethodService;
            if (service == null || service.getCurrentInputConnection() == null) {
                return;
            }
            // IME_ACTION_NONE (1) and IME_ACTION_PREVIOUS (7) are exclusive bounds, so only the
            // platform actions 2 to 6 (GO, SEARCH, SEND, NEXT, DONE) are performed. For example,
            // finishAction 6 performs DONE, while 0, 1 or 7 fall through to an Enter key.
            if (finishAction > EditorInfo.IME_ACTION_NONE
                    && finishAction < EditorInfo.IME_ACTION_PREVIOUS) {
                inputMethodService.getCurrentInputConnection().performEditorAction(finishAction);
                // After a next action the active window is searched again for the node that now
                // holds input focus, and that node is clicked with type 3. If no root or focused
                // node is found, nothing more is done.
                if (finishAction == EditorInfo.IME_ACTION_NEXT) {
                    IAccessibilityService accessibilityBridge = getAccessibilityService();
                    if (accessibilityBridge != null) {
                        AccessibilityNodeInfo rootInfo = accessibilityBridge.getRootInActiveWindow();
                        if (rootInfo != null) {
                            AccessibilityNodeInfo info = rootInfo.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
                            if (info == null) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("GESTURE_TYPE_ACCESSIBILITY_TYPE", 3);
                            info.performAction(AccessibilityNodeInfo.ACTION_CLICK, bundle);
                        }
                    }
                }
            } else {
                // Outside that range the IME sends an Enter key as a down and up pair instead.
                inputMethodService.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
            }
        }else if (type == 7) {
            IInputMethodService service = inputMethodService;
            if (service == null) {
                return;
            }
            InputConnection connection = service.getCurrentInputConnection();
            if (connection == null) {
                return;
            }
            // The up event is sent only if the connection accepted the down event, so a rejected
            // down is never followed by a lone up. Type 6 below follows the same rule with the
            // space key.
            boolean keyDown = connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            if (keyDown) {
                connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        } else if (type == 6) {
            IInputMethodService service = inputMethodService;
            if (service == null) {
                return;
            }
            InputConnection connection = service.getCurrentInputConnection();
            if (connection == null) {
                return;
            }
            boolean keyDown = connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
            if (keyDown) {
                connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
            }
        }
    }

    /**
     * Reacts to the writing state. Status 3 is pen down: click and focus the target field. Status
     * 2 ends floating writing: restore static views, hide the ink view and start the search task.
     * Any other value marks a stroke in progress: adopt the ink view's node as currentBean,
     * refresh the undo state and show the menu. The accessibility service is told writing is
     * active for every status except 2.
     */
    public void onWriteStatusChanged(int status, boolean reset, PointF clickPoint) {
        IAccessibilityService writingService = getInstance().getAccessibilityService();
        if (writingService != null) {
            writingService.setWriting(status != 2);
        }
        if (LogUtil.canLogI()) {
            LogUtil.i("ContactDataManager", "onWriteStatusChanged: "+ status +", " + reset);
        }
        if (status == 3) {
            // onDown
            if (currentBean != null && currentBean.nodeInfo != null) {
                try {
                    // The click is sent when no IME is bound yet, or when the node can take focus
                    // but does not have it. A focused field, or one that cannot take focus while
                    // an IME is bound, is not clicked.
                    if (inputMethodService==null||(currentBean.nodeInfo.isFocusable() && !currentBean.nodeInfo
                            .isFocused())) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("GESTURE_TYPE_ACCESSIBILITY_TYPE", 1);
                        // The click point travels together with currentBean's window scale and
                        // rect. Without a click point, only the type tag is put in the bundle.
                        if (clickPoint != null) {
                            bundle.putParcelable("ACCESSIBILITY_ACTION_CLICK_POINT", clickPoint);
                            if (currentBean != null) {
                                bundle.putFloat("GESTURE_KEY_WINDOW_SCALE", currentBean.scale);
                                bundle.putParcelable("GESTURE_KEY_WINDOW_RECT", currentBean.windowRectF);
                            }
                        }
                        currentBean.nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK, bundle);
                    }
                    if (LogConfig.maxRetries > 2 && LogUtil.canLogD()) {
                        LogUtil.d("ContactDataManager", "onWriteStatusChanged nodeInfo: " + currentBean.nodeInfo);
                    }
                    // The gesture cache is reset for this bean only after the focusing click, and
                    // only when reset is true. Exceptions from either step are logged and
                    // swallowed.
                    if (reset) {
                        GestureManager.getInstance().resetGestureData(currentBean);
                    }
                } catch (Exception e) {
                    if (LogUtil.canLogE()) {
                        LogUtil.e("ContactDataManager", "onWriteStatusChanged: " + e.getMessage());
                    }
                }
            }
        } else if (status == 2) {
            // 悬浮方式的手写，手写结束
            UndoRedoManager.getInstance().busy = false;
            // With busy cleared just above, onUpdateSelection resumes recording steps. Static
            // views that report isWorking are made visible again before the ink content is hidden.
            InputTarget inkView = getInstance().getInkView();
            if (inkView != null) {
                List<InputStaticView> staticViews = ((InputInkManager)inkView).staticViews;
                if (staticViews != null && staticViews.size() != 0) {
                    for (InputStaticView view : ((InputInkManager)inkView).staticViews) {
                       if (view.isWorking()) {
                           view.setVisibility(View.VISIBLE);
                       }
                    }
                }
            }
            // Hiding sets only the content view to GONE. onInputSearchTask is then started on the
            // accessibility service with 0L as its argument.
            getInstance().hideInkView();
            IAccessibilityService service = getAccessibilityService();
            if (service != null) {
                service.getSdkFunc().onInputSearchTask(service, 0L);
            }
        } else {
            // busy stays set for the whole stroke, so onUpdateSelection records no steps until
            // status 2 or an up gesture request clears it.
            UndoRedoManager.getInstance().busy = true;
            InputTarget inkView = getInkView();
            if (inkView != null && (((InputInkManager)inkView).currentNode !=null)) {
                AccessibilityBean currentBean = ((InputInkManager)inkView).currentNode;
                // A current node without nodeInfo leaves currentBean, the undo state and the menu
                // untouched.
                if (currentBean.nodeInfo == null) {
                    return;
                }

                // Node identity is compared by hashCode, with -1 meaning there was no previous
                // node. For example, previous hash 123 and new hash 123 keep the undo history,
                // while 123 followed by 456 starts a new one.
                int lastHash = -1;
                if (this.currentBean != null && this.currentBean.nodeInfo != null) {
                    lastHash = this.currentBean.nodeInfo.hashCode();
                }
                // currentBean is replaced even when the hash matches, so it always points at the
                // ink view's latest bean object.
                this.currentBean = currentBean;
                if (lastHash == currentBean.nodeInfo.hashCode()) {
                    if (LogUtil.canLogI()) {
                        LogUtil.i("ContactDataManager", "setCurrentAccessibilityBean: node info is same");
                    }
                } else {
                    if (LogUtil.canLogI()) {
                        LogUtil.i("ContactDataManager", "setCurrentAccessibilityBean. node info is different: " + lastHash + ", " + currentBean.nodeInfo.hashCode());
                    }
                    // 编辑框变化，记录第一步并清空撤销重做
                    UndoRedoManager undoRedoManager = UndoRedoManager.getInstance();
                    // A new field gets a fresh baseStep snapshot of its text and selection, taken
                    // after refresh so the node's cached values are current. A field that is
                    // showing hint text is recorded as empty text with no selection, so the hint
                    // never becomes content to undo back to.
                    AccessibilityNodeInfo nodeInfo = this.currentBean.nodeInfo;
                    undoRedoManager.baseStep = new UndoRedoNote();
                    long startTime = System.currentTimeMillis();
                    try {
                        // A failing refresh is only logged, and the snapshot is then taken from
                        // whatever values the node already held.
                        nodeInfo.refresh();
                    } catch (Exception e) {
                        if (LogUtil.canLogD()) {
                            LogUtil.d("UndoRedoManager", "nodeInfo refresh: " + e.getMessage());
                        }
                    }
                    if (nodeInfo != null) {
                        if (nodeInfo.isShowingHintText()) {
                            undoRedoManager.baseStep.inputText = "";
                        } else {
                            undoRedoManager.baseStep.inputText = nodeInfo.getText();
                            undoRedoManager.baseStep.start = nodeInfo.getTextSelectionStart();
                            undoRedoManager.baseStep.end = nodeInfo.getTextSelectionEnd();
                        }
                        if (LogUtil.canLogD()) {
                            LogUtil.d("UndoRedoManager", "first step record success: , time: "
                                    + (System.currentTimeMillis() - startTime));
                        }
                    }
                    // Both step lists and focusNode are cleared, so steps recorded for the
                    // previous field cannot be undone into the new one.
                    List<UndoRedoNote> undoList = undoRedoManager.undoSteps;
                    if (undoList != null) {
                        undoList.clear();
                    }
                    List<UndoRedoNote> redoList = undoRedoManager.redoSteps;
                    if (redoList != null) {
                        redoList.clear();
                    }
                    undoRedoManager.nodeInfo = null;
                }

                // Each button is enabled only for a non-empty list. For example, 2 undo steps and
                // 0 redo steps enable undo and disable redo. UndoRedoHelper receives the same two
                // flags plus currentBean when the adaptation is on.
                InputTarget inkView1 = getInkView();
                if (inkView1 != null) {
                    if (GlobalWriteManager.getInstance().isEnableWpsAdaptation()) {
                        List<UndoRedoNote> undoSteps = UndoRedoManager.getInstance().undoSteps;
                        boolean undoVisible = undoSteps != null && undoSteps.size() > 0;
                        List<UndoRedoNote> redoSteps = UndoRedoManager.getInstance().redoSteps;
                        boolean redoVisible = redoSteps != null && redoSteps.size() > 0;
                        UndoRedoHelper.onStepChanged(inkView1, currentBean, undoVisible, redoVisible);
                    } else {
                        List<UndoRedoNote> undoSteps = UndoRedoManager.getInstance().undoSteps;
                        boolean undoVisible = undoSteps != null && undoSteps.size() > 0;
                        List<UndoRedoNote> redoSteps = UndoRedoManager.getInstance().redoSteps;
                        boolean redoVisible = redoSteps != null && redoSteps.size() > 0;
                        ((InputInkManager)inkView1).notifyStepChanged(undoVisible, redoVisible);
                    }

                    // onUp
                    if (!((InputInkManager)inkView1).menuShow && inputMethodService != null) {
                        // The menu is shown with finish action -1, and only when it is not already
                        // showing and an IME is bound.
                        showMenuView(-1);
                    }
                }
            }
        }
    }

    /**
     * Replacing the reference drops any previous view. Passing null makes getInkView return null.
     */
    public void setInkView(InputTarget inkView) {
        inkViewRef = new WeakReference<>(inkView);
    }

    public void setAccessibilityService(IAccessibilityService accessibilityBridge) {
        accessibilityServiceRef = new WeakReference<>(accessibilityBridge);
    }

    public final IAccessibilityService getAccessibilityService() {
        return accessibilityServiceRef != null ? accessibilityServiceRef.get() : null;
    }

    public final InputTarget getInkView() {
        return inkViewRef != null ? inkViewRef.get() : null;
    }

    /**
     * Null or empty text is dropped with a log. Otherwise the text is committed at the cursor with
     * newCursorPosition 1, which leaves the cursor after the inserted text.
     */
    public void commitInsertText(String text) {
        if (TextUtils.isEmpty(text)) {
            if (LogUtil.canLogI()) {
                LogUtil.i("ContactDataManager", "commitInsertText: " + "text is empty");
            }
            return;
        }

        if (inputMethodService != null && inputMethodService.getCurrentInputConnection() != null) {
            inputMethodService.getCurrentInputConnection().commitText(text, 1);
            if (LogUtil.canLogI()) {
                LogUtil.i("ContactDataManager", "commitInsertText: " + "commit insert text success");
            }
        } else if (LogUtil.canLogI()) {
            LogUtil.i("ContactDataManager", "commitInsertText: " + "ime or connection is null");
        }
    }

    /**
     * Handles replies sent back to the app. ACTION_PRIVATE_COMMAND_APP with BUNDLE_CUSTOM_TYPE 1
     * carries a gesture result. ACTION_HANDLE_VIEW_APP is forwarded whole to WaterManager. Other
     * actions are ignored. extras must be non-null for the first action, since it is read without
     * a check.
     */
    public void handleAppCommand(String action, Bundle extras) {
        if ("ACTION_PRIVATE_COMMAND_APP".equals(action)) {
            int customType = extras.getInt("BUNDLE_CUSTOM_TYPE", 0);
            if (customType == 1) {
                boolean resultStatus = extras.getBoolean("GESTURE_KEY_RESULT_STATUS", false);
                int eventType = extras.getInt("GESTURE_KEY_EVENT_TYPE");
                int gestureType = extras.getInt("GESTURE_KEY_GESTURE_TYPE");
                // Missing int and long keys read as 0, so a result without a gesture id is
                // reported as id 0 and one without a status as failed.
                long gestureId = extras.getLong("GESTURE_KEY_ID");
                InputTarget inkView = getInkView();

                if (inkView != null) {
                    RectF editCursor = null;
                    RectF newCursor = null;
                    // Only up results (eventType 1) carry a cursor rect. It is copied into a new
                    // RectF before being passed to the ink view, so the ink view never holds the
                    // parcelled object itself.
                    if (eventType == 1) {
                        editCursor = extras.getParcelable("GESTURE_KEY_RESULT_CURSOR");
                        if (editCursor != null) {
                            newCursor = new RectF(editCursor.left, editCursor.top, editCursor.right, editCursor.bottom);
                        }
                    }
                    ((InputInkManager) inkView).onGestureResult(gestureId, resultStatus, eventType, gestureType, newCursor);
                    // Text rects are forwarded only when LogConfig.maxRetries > 0 and the list is
                    // non-empty.
                    if (LogConfig.maxRetries > 0) {
                        ArrayList<RectF> rectArray = extras.getParcelableArrayList("GESTURE_KEY_RESULT_TEXT_RECT");
                        if (rectArray != null && rectArray.size() > 0) {
                            ((InputInkManager) inkView).setEditTextRects(rectArray);
                        }
                    }
                }

                IInputMethodService service = inputMethodService;
                // This block only logs. For a successful up result with a live connection it
                // reports, at LOG_LEVEL > 3, the time since onGestureRequest stamped
                // gestureStartTime.
                if (service != null && service.getCurrentInputConnection() != null && eventType == 1 && resultStatus) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("ContactDataManager", "onGestureResult up: " + gestureType);
                    }
                    if (LogConfig.maxRetries > 3) {
                        if (LogUtil.canLogD()) {
                            LogUtil.d("TEST_DELAY", "gesture finish: " + gestureType + ", time: " + (System.currentTimeMillis() - gestureStartTime));
                        }
                    }
                }
            }
        } else if ("ACTION_HANDLE_VIEW_APP".equals(action)) {
            WaterManager.getInstance().handleAppPrivateCommand(extras);
        }
    }

    public void onInkToggle(boolean visible) {
    }

    /**
     * Sends recognized text to the ink view's insertFunc while ink is active, and otherwise
     * commits it through the IME. It then reports the package name, text length and outcome to the
     * listener as a JSON string with record type 2. Empty text returns before anything is
     * recorded.
     */
    public void onRecognizeCompleted(String text, AccessibilityServiceListener listener) {
        if (TextUtils.isEmpty(text)) {
            if (LogUtil.canLogI()) {
                LogUtil.i("ContactDataManager", "onRecognizeCompleted: " + "text is empty");
            }
            return;
        }
        // packageName defaults to an empty string when currentBean or its package name is missing.
        boolean isSuccess = false;
        String packageName = "";
        if (currentBean != null && !TextUtils.isEmpty(currentBean.getPackageName())) {
            packageName = currentBean.getPackageName();
        }

        InputTarget inkView = getInkView();
        if (inkView != null && ((InputInkManager)inkView).isInkActive()) {
            InputInkViewHolder inkReceiver = ((InputInkManager)inkView).inkContainer;
            // While ink is active the text is appended through the ink container's insertFunc and
            // does not go through the IME connection.
            if (inkReceiver != null) {
                GlobalInsertFunc insertFunc = inkReceiver.insertFunc;
                if (insertFunc != null) {
                    insertFunc.appendText(text);
                }
            }
            isSuccess = true;
            if (LogUtil.canLogI()) {
                LogUtil.i("ContactDataManager", "onRecognizeCompleted: " + "set insert text success");
            }
        } else if (inputMethodService != null && inputMethodService.getCurrentInputConnection() != null) {
            inputMethodService.getCurrentInputConnection().commitText(text, 1);
            isSuccess = true;
            if (LogUtil.canLogI()) {
                LogUtil.i("ContactDataManager", "onRecognizeCompleted: " + "commit text success");
            }
        } else if (LogUtil.canLogI()) {
            LogUtil.i("ContactDataManager", "onRecognizeCompleted: " + "ime or connection is null");
        }
        // For "hello" committed in package p, the record reads {"app_package_name":"p",
        // "words_quantity":5, "commit_success":true}. words_quantity is the character count from
        // length().
        int textLength = text.length();
        if (listener != null) {
            listener.onRecord(2,
                    "{\"app_package_name\":\"" + packageName + "\", \"words_quantity\":" + textLength + ", \"commit_success\":"+ isSuccess +"}");
        }
        if (LogConfig.maxRetries > 3) {
            if (LogUtil.canLogD()) {
                LogUtil.d("TEST_DELAY", "commit text once time: " + (System.currentTimeMillis() - commitStartTime));
            }
        }
    }

    /**
     * Moves the cursor to position and then adds a line break. When an ink view exists,
     * CommitNewLineRunnable does this 10 ms later on its handler. Otherwise "\n" is committed at once.
     * Returns true once the work is issued, and false without a connection or if a call throws.
     */
    public boolean onGestureEnter(int position) {
        IInputMethodService service = inputMethodService;
        InputTarget inkView = getInkView();
        if (service != null && service.getCurrentInputConnection() != null) {
            // 执行输入框回车按钮
            try {
                service.getCurrentInputConnection().setSelection(position, position);
                if (inkView != null) {
                    InputInkManager view = (InputInkManager) inkView;
                    view.handler.postDelayed(new CommitNewLineRunnable(view, service), 10L);
                } else {
                    service.getCurrentInputConnection().commitText("\n", 1);
                }
                return true;
            } catch (Exception e) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureUtils", "onGestureEnter: " + e.getMessage());
                }
            }
        } else {
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureUtils", "onGestureEnter: "+ "IME or CurrentInputConnection is null");
            }
        }
        return false;
    }

    /**
     * Handles an eraser gesture over [start, end). With delete, the cursor collapses to start and
     * end - start characters after it are removed: start 4 and end 9 removes 5. Otherwise the
     * range is selected. Either way the IME is sent BUNDLE_CUSTOM_TYPE 2 with event type 1 for
     * delete or 2 for select, and the bounds are added only for select.
     */
    public boolean onGestureEraser(long gestureId, int start, int end, boolean delete) {
        if (inputMethodService != null && inputMethodService.getCurrentInputConnection() != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_CUSTOM_TYPE", 2);
                bundle.putInt("GESTURE_KEY_EVENT_TYPE", delete ? 1 : 2);
                bundle.putLong("GESTURE_KEY_ID", gestureId);
                if (delete) {
                    inputMethodService.getCurrentInputConnection().setSelection(start, start);
                    inputMethodService.getCurrentInputConnection().deleteSurroundingText(0, end - start);
                } else {
                    inputMethodService.getCurrentInputConnection().setSelection(start, end);
                    bundle.putInt("GESTURE_KEY_SELECT_START", start);
                    bundle.putInt("GESTURE_KEY_SELECT_END", end);
                }

                inputMethodService.getCurrentInputConnection().performPrivateCommand("ACTION_PRIVATE_COMMAND_IME", bundle);
                return true;
            } catch (Exception e) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureUtils", "onGestureEraser: " + e.getMessage());
                }
            }
        } else {
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureUtils", "onGestureEraser: "+ "IME or CurrentInputConnection is null");
            }
        }
        return false;
    }


    /**
     * Entry point for every gesture event. eventType 0 starts a gesture, 1 ends it and 2 marks the
     * events in between, as the replay below uses them. Cached requests go to GestureManager.
     * All others go to the IME, and events seen before a connection existed are buffered and
     * replayed first.
     */
    public boolean onGestureRequest(long gestureId, GestureData gestureData, int eventType, PointF point, boolean cache, float[] crossTouchPoints) {
        // An up event ends the stroke, so busy is cleared and, at LOG_LEVEL > 0, the debug text
        // rects are removed. gestureStartTime is stamped only at LOG_LEVEL > 3.
        if (eventType == 1) {
            UndoRedoManager.getInstance().busy = false;
            if (LogConfig.maxRetries > 0) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "onGestureRequest up");
                }
                InputTarget inkView = getInkView();
                if (inkView != null) {
                    ((InputInkManager) inkView).setEditTextRects(null);
                }
            }
            if (LogConfig.maxRetries > 3) {
                gestureStartTime = System.currentTimeMillis();
            }
        }
        if (cache) {
            // Cached events skip the connection check and the buffering below, and
            // GestureManager's result is returned unchanged.
            return GestureManager.getInstance().handleGestureData(gestureId, gestureData, eventType, point);
        } else {
            IInputMethodService ime = inputMethodService;
            if (ime != null && ime.getCurrentInputConnection() != null) {
                // Buffered events are replayed before the current one, the first as type 0 and the
                // rest as type 2, so the IME sees the gesture in order. Example: a down and a move
                // arrive without a connection and buffer p0 and p1. The next move, with a
                // connection, sends p0 as 0, p1 as 2, and then itself as 2. Replay results are
                // ignored, and only the current send's result is returned.
                if (downConnected) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("ContactDataManager", "isDownConnection: " + downPoints.size());
                    }
                    downConnected = false;
                    if (downPoints != null && downPoints.size() > 0) {
                        // 补发连接前缓存的按下与移动事件
                        for (int i = 0; i < downPoints.size(); i++) {
                            int type = i==0 ? 0 : 2;
                            sendImePrivateCommand(gestureId, downGestures.get(i),  type, downPoints.get(i), null);
                        }
                    }
                }
                return sendImePrivateCommand(gestureId, gestureData, eventType, point, crossTouchPoints);
            } else {
                // Without a connection, an up event stops buffering and fails. A down event
                // empties both lists and starts buffering, and it and every later event are then
                // appended until a connection appears. Events arriving before any such down are
                // not buffered and just return false.
                if (eventType == 1) {
                    downConnected = false;
                    return false;
                } else if (eventType == 0) {
                    if (downPoints == null) {
                        downPoints = new ArrayList<>();
                    }
                    downPoints.clear();
                    if (downGestures == null) {
                        downGestures = new ArrayList<>();
                    }
                    downGestures.clear();

                    downConnected = true;
                }
                if (downConnected) {
                    downPoints.add(point);
                    downGestures.add(gestureData);
                }
                return false;
            }
        }
    }

    /**
     * Drawn only at LOG_LEVEL > 1. The rects go to a SetWatersTask posted on the ink view's
     * handler, so they are drawn on that handler's thread.
     */
    public void showTextRects(List<RectF> rectArr) {
        if (LogConfig.maxRetries > 1) {
            InputTarget inkView = getInkView();
            if (inkView != null) {
                InputInkManager view = (InputInkManager) inkView;
                view.handler.post(new SetWatersTask(view, rectArr));
            }
        }
    }

    /**
     * Sets the selection to [start, end) through the IME, and equal values only move the cursor.
     * Returns false without a connection or when the call throws.
     */
    public boolean onGestureSelect(int start, int end) {
        IInputMethodService service = inputMethodService;
        if (service != null && service.getCurrentInputConnection() != null) {
            try {
                service.getCurrentInputConnection().setSelection(start, end);
                return true;
            } catch (Exception e) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("GestureUtils", "onGestureSelect: " + e.getMessage());
                }
            }
        } else {
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureUtils", "onGestureSelect: "+ "IME or CurrentInputConnection is null");
            }
        }
        return false;
    }

    /**
     * Only the ink view's contentView is set to GONE. The ink view itself and the references to it
     * stay in place.
     */
    public void hideInkView() {
        InputTarget inkView = getInkView();
        if (inkView != null) {
            InputInkManager view = (InputInkManager) inkView;
            if (LogUtil.canLogI()) {
                LogUtil.i("InputInkMode", "hideInkView");
            }
            View contentView = view.rootView;
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the rect the menu is anchored to. That is the sole static node's rect when exactly one
     * exists, otherwise the bounds of the node holding input focus, otherwise currentBean's rect
     * when those bounds are empty. Nothing is shown without an ink view, an accessibility service
     * or a root node.
     */
    public void showMenuView(int menuFinishAction) {
        InputTarget inkView = getInkView();
        IAccessibilityService accessibility = getAccessibilityService();
        if (inkView == null || accessibility == null) {
            return;
        }
        List<AccessibilityBean> staticNodes = ((InputInkManager)inkView).staticNodes;
        // 如果列表中只有一个编辑框，就用它的编辑框rect
        if (staticNodes != null && staticNodes.size() == 1) {
            AccessibilityBean bean = staticNodes.get(0);
            if (bean != null && bean.rectF != null) {
                ((InputInkManager)inkView).showMenuView(menuFinishAction, bean.rectF);
                if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "showMenuView list only one");
                }
                return;
            }
        }

        AccessibilityNodeInfo nodeInfo = accessibility.getRootInActiveWindow();
        AccessibilityNodeInfo root = nodeInfo;
        if (root != null) {
            AccessibilityNodeInfo focusNode = root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
            RectF reportRect = NodeInfoUtils.getInputBounds(focusNode);
            if (reportRect.isEmpty()) {
                if (currentBean != null && currentBean.rectF != null) {
                    ((InputInkManager)inkView).showMenuView(menuFinishAction, currentBean.rectF);
                }
            } else {
                ((InputInkManager)inkView).showMenuView(menuFinishAction, reportRect);
            }
        }
    }

    /**
     * Moves the cursor to position and then calls handleInsertSpace with count. Exceptions are
     * logged at error level, and nothing is returned to the caller.
     */
    public void onGestureSpace(int position, int count) {
        IInputMethodService service = inputMethodService;
        if (service != null && service.getCurrentInputConnection() != null) {
            try {
                service.getCurrentInputConnection().setSelection(position, position);
                GestureUtils.handleInsertSpace(service, count);
            } catch (Exception e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("GestureUtils", "onGestureSpace: " + e.getMessage());
                }
            }
        } else {
            if (LogUtil.canLogD()) {
                LogUtil.d("GestureUtils", "onGestureSpace: "+ "IME or CurrentInputConnection is null");
            }
        }
    }

    /**
     * Builds the gesture bundle sent to the IME with BUNDLE_CUSTOM_TYPE 1: event type, id, an
     * optional raw point, a gesture type and, on up events, an anchor point. Null data and types 0
     * and 8 are sent as type 0. Returns false if building or sending throws, including when
     * inputMethodService is null.
     */
    public final boolean sendImePrivateCommand(long gestureId, GestureData gestureData, int eventType, PointF point, float[] crossTouchPoints) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_CUSTOM_TYPE", 1);
            bundle.putInt("GESTURE_KEY_EVENT_TYPE", eventType);
            bundle.putLong("GESTURE_KEY_ID", gestureId);
            if (point != null) {
                bundle.putParcelable("GESTURE_KEY_RAW_POINT", point);
            }

            if (gestureData == null || gestureData.getType()==0
                    || gestureData.getType()==8) {
                bundle.putInt("GESTURE_KEY_GESTURE_TYPE", 0);
                if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "performPrivateCommand: " + eventType + ", 0");
                }
            } else {
                int type = gestureData.getType();
                // Only up events get an anchor point and may have their type rewritten. Other
                // events send the raw type.
                if (eventType == 1) {
                    if (gestureData != null && gestureData.getPositivePoint() != null) {
                        PointF positivePoint = null;
                        // With exactly four crossTouchPoints, type 5 anchors at the second pair
                        // (indices 2 and 3) and type 6 at the first pair (0 and 1). Otherwise the
                        // gesture's own positive point is used. For types 3 and 4 it is moved to
                        // the centre of the path bounds, and for type 7 to the right edge at the
                        // vertical centre. Example: bounds x 10 to 50 and y 20 to 40 give (30, 30)
                        // for 3 or 4 and (50, 30) for 7.
                        if (type == 5 && crossTouchPoints != null && crossTouchPoints.length == 4) {
                            positivePoint = new PointF(crossTouchPoints[2], crossTouchPoints[3]);
                        } else if (type == 6 && crossTouchPoints != null && crossTouchPoints.length == 4) {
                            positivePoint = new PointF(crossTouchPoints[0], crossTouchPoints[1]);
                        } else {
                            positivePoint = gestureData.getPositivePoint();
                            if (type == 3 || type == 4) {
                                if (gestureData.getGesturePath() != null) {
                                    RectF rectF = new RectF();
                                    gestureData.getGesturePath().computeBounds(rectF, false);
                                    positivePoint.x = (rectF.left + rectF.right) / 2;
                                    positivePoint.y = (rectF.top + rectF.bottom) /2;
                                }
                            } else if (type == 7) {
                                if (gestureData.getGesturePath() != null) {
                                    RectF rectF = new RectF();
                                    gestureData.getGesturePath().computeBounds(rectF, false);
                                    positivePoint.x = rectF.right;
                                    positivePoint.y = (rectF.top +  rectF.bottom) /2;
                                }
                            }
                        }
                        bundle.putParcelable("GESTURE_KEY_POSITIVE_POINT", positivePoint);

                        // For types 5 and 6 the anchor is checked against the path bounds. If one
                        // horizontal side is more than eight times the other, the type becomes 10.
                        // Example: anchor x 100 with bounds 90 to 190 gives margins 10 and 90; 90
                        // > 80, so type 10 is sent. Empty bounds skip the check.
                        if (gestureData.getGesturePath() != null
                                && (type == 5 || type == 6)) {
                            RectF rectF = new RectF();
                            gestureData.getGesturePath().computeBounds(rectF, false);
                            if (LogConfig.maxRetries > 2) {
                                if (LogUtil.canLogD()) {
                                    LogUtil.d("ContactDataManager", "onImePrivateCommand insert: " + type + ", " + positivePoint + ", " + point);
                                }
                            }
                            if (!rectF.isEmpty()) {
                                float horizontalMarginLeft = positivePoint.x - rectF.left;
                                float horizontalMarginRight = rectF.right - positivePoint.x;
                                // 横向一侧超出另一侧八倍，不再按插入处理
                                if (horizontalMarginLeft > 8 * horizontalMarginRight || horizontalMarginRight > 8 * horizontalMarginLeft) {
                                    if (LogUtil.canLogD()) {
                                        LogUtil.d("ContactDataManager", "onImePrivateCommand insert " + type + " -> 10"
                                                + ", " + rectF + ", " + positivePoint.x + ", " + positivePoint.y);
                                    }
                                    type = 10;
                                }
                            }
                        }
                        // GESTURE_KEY_MIN_SPACE_TIME 200 is added for types 3 to 7 only when
                        // isWpsEditor matches. A type rewritten to 10 above never gets it, because
                        // this check runs after the rewrite.
                        if (type == 6 || type == 5
                                || type == 4 || type == 3 || type == 7) {
                            if (isWpsEditor()) {
                                bundle.putInt("GESTURE_KEY_MIN_SPACE_TIME", 200);
                            }
                        }
                    }
                    bundle.putInt("GESTURE_KEY_GESTURE_TYPE", type);
                } else {
                    bundle.putInt("GESTURE_KEY_GESTURE_TYPE", type);
                }
                if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "performPrivateCommand: " + eventType + ", " + type);
                }
            }

            // currentBean's window scale and rect go with every event whenever a bean exists.
            if (currentBean != null) {
                bundle.putFloat("GESTURE_KEY_WINDOW_SCALE", currentBean.scale);
                bundle.putParcelable("GESTURE_KEY_WINDOW_RECT", currentBean.windowRectF);
            }

            inputMethodService.getCurrentInputConnection().performPrivateCommand("ACTION_PRIVATE_COMMAND_IME", bundle);
            return true;
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("ContactDataManager", "onImePrivateCommand: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Stores the component names first, so the blacklist check runs against them. Returns false
     * when the component is blacklisted, when the accessibility service or the root node is
     * missing, or when the input-focused node is editable and checkNodeIfoTrust accepts it.
     * Everything else returns true, including a thrown exception.
     */
    public boolean checkInput(List<ComponentName> componentNames) {
        try {
            GlobalWriteManager.getInstance().setComponentName(componentNames);

            // 检查传入的页面包名是不是黑名单
            if (GlobalWriteManager.getInstance().checkComponentNameBlack()) {
                return false;
            }

            // The weakly held bridge is cast to the platform AccessibilityService to reach
            // getRootInActiveWindow. A bridge of another class throws here, and the catch then
            // returns true.
            AccessibilityService accessibilityService = (AccessibilityService) getAccessibilityService();
            if (accessibilityService == null) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "accessibility service is null");
                }
                return false;
            }

            AccessibilityNodeInfo rootNodeInfo = accessibilityService.getRootInActiveWindow();
            if (rootNodeInfo == null) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "accessibility service root node info is null");
                }
                return false;
            }

            // Only an editable input-focus node is checked against the trust list. A non-editable
            // or missing one only logs and falls through to true.
            AccessibilityNodeInfo info = rootNodeInfo.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
            if (NodeInfoUtils.isEditableNode(info)) {
                // 检查输入焦点是否在可以被检查的范围内
                if (GlobalWriteManager.getInstance().checkNodeIfoTrust(info)) {
                    return false;
                }
            } else {
                if (LogUtil.canLogD()) {
                    LogUtil.d("ContactDataManager", "accessibility node info is not effective");
                }
            }
        } catch (Exception e) {
            if (LogUtil.canLogD()) {
                LogUtil.e("ContactDataManager", "check input: " + e.getMessage());
            }
        }
        return true;
    }

    /**
     * True only when currentBean's node has a view id resource name equal to the fixed id string.
     * False when there is no bean or no node.
     */
    public boolean isWpsEditor() {
        AccessibilityNodeInfo info = currentBean != null ? currentBean.nodeInfo : null;
        if (info == null) {
            return false;
        }
        return "cn.wps.moffice_eng:id/text_editor".equals(info.getViewIdResourceName());
    }

    /**
     * Records undo steps from the IME's extracted text after each selection update. It does
     * nothing while busy, or when the IME, bean, connection, node or text is missing. It also does
     * nothing when checkUndoRedoTrust accepts the node, in which case a matching editor under the
     * adaptation has both buttons turned off.
     */
    public void onUpdateSelection() {
        if (UndoRedoManager.getInstance().busy) {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "onUpdateSelectionByIme is stepping");
            }
            return;
        }
        IInputMethodService inputService = inputMethodService;
        AccessibilityBean bean = currentBean;
        InputTarget inkView = getInkView();

        if (inputService == null || bean == null) {
            if (LogUtil.canLogE()) {
                LogUtil.e("UndoRedoManager", "onUpdateSelection ime or accessibilityBean is null");
            }
            return;
        }
        InputConnection connection = inputService.getCurrentInputConnection();
        AccessibilityNodeInfo nodeInfo = bean.nodeInfo;
        if (connection == null || nodeInfo == null) {
            if (LogUtil.canLogE()) {
                LogUtil.e("UndoRedoManager", "onUpdateSelection inputConnection or nodeInfo is null");
            }
            return;
        }

        if (GlobalWriteManager.getInstance().checkUndoRedoTrust(nodeInfo)) {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "onUpdateSelection checkUndoRedoTrust in list");
            }
            if (GlobalWriteManager.getInstance().isEnableWpsAdaptation() && getInstance().isWpsEditor()) {
                UndoRedoHelper.onStepChanged(inkView, bean, false, false);
            }
            return;
        }

        // A default ExtractedTextRequest with flags 0 asks for a one-off snapshot without
        // monitoring. Its text and selection become the recorded step.
        ExtractedText extractedText = connection.getExtractedText(new ExtractedTextRequest(), 0);
        CharSequence editorCharSequence = null;
        if (extractedText != null && extractedText.text != null) {
            editorCharSequence = extractedText.text;

            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "onUpdateSelection: " + editorCharSequence + ", " + extractedText.flags + ", " + extractedText.partialStartOffset
                        + ", " + extractedText.partialEndOffset + ", " + extractedText.startOffset + ", " + extractedText.selectionStart + ", " + extractedText.selectionEnd);
            }
        } else {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "onUpdateSelection: extractedText or text is null");
            }
            return;
        }
        
        UndoRedoNote currentStep = new UndoRedoNote();
        // A changed focus node hash, or none yet (-1), restarts the history. Both lists are
        // cleared, and the current text and selection become the only undo step and the
        // currentStep.
        if (UndoRedoManager.getInstance().focusNodeHash == -1 || UndoRedoManager.getInstance().focusNodeHash != nodeInfo.hashCode()) {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "onUpdateSelectionByIme: lastNoteInfoHashcode is different");
            }
            UndoRedoManager undoRedoManager = UndoRedoManager.getInstance();
            undoRedoManager.focusNodeHash = nodeInfo.hashCode();
            undoRedoManager.nodeInfo = nodeInfo;
            List<UndoRedoNote> undoList = undoRedoManager.undoSteps;
            if (undoList != null) {
                undoList.clear();
            }
            List<UndoRedoNote> redoList = undoRedoManager.redoSteps;
            if (redoList != null) {
                redoList.clear();
            }
            undoRedoManager.nodeInfo = null;
            currentStep.inputText = editorCharSequence;
            currentStep.start = extractedText.selectionStart;
            currentStep.end = extractedText.selectionEnd;
            UndoRedoManager.getInstance().undoSteps.add(currentStep);
            UndoRedoManager.getInstance().currentStep = currentStep;
        } else {
            if (LogUtil.canLogD()) {
                LogUtil.d("UndoRedoManager", "onUpdateSelectionByIme: lastNoteInfoHashcode is same");
            }
            // For the same node, a step is added only if the text differs from currentStep's, with
            // null and empty treated alike, so moves that change only the selection are ignored.
            // Example: currentStep "ab" and editor "abc" adds a step and clears redo, while editor
            // "ab" returns early.
            boolean same = true;

            if (TextUtils.isEmpty(UndoRedoManager.getInstance().currentStep.inputText)) {
                same = TextUtils.isEmpty(editorCharSequence);
            } else {
                same = !TextUtils.isEmpty(editorCharSequence) &&  UndoRedoManager.getInstance().currentStep.inputText.toString()
                        .equals(editorCharSequence.toString());
            }

            if (same) {
                return;
            }
            currentStep.inputText = editorCharSequence;
            currentStep.start = extractedText.selectionStart;
            currentStep.end = extractedText.selectionEnd;
            UndoRedoManager.getInstance().undoSteps.add(currentStep);
            // 清空重做
            UndoRedoManager.getInstance().redoSteps.clear();

            UndoRedoManager.getInstance().currentStep = currentStep;
        }

        // After a step is recorded, undo is enabled and redo disabled, matching the cleared or
        // untouched redo list.
        if (inkView != null) {
            if (GlobalWriteManager.getInstance().isEnableWpsAdaptation()) {
                UndoRedoHelper.onStepChanged(inkView, bean, true, false);
            } else {
                ((InputInkManager) inkView).notifyStepChanged(true, false);
            }
        }
    }
}
