/*
 * Shows, positions and hides a floating handwriting keyboard in a full-screen overlay window,
 * relaying key presses to a PositionCallback and usage events to the stats reporter. show picks a
 * position from the hot zone rectangle and calls showKeyboard, which inflates fresh views through
 * initViews and adds the window; hide fades it out and removes it, and the detach listener drops
 * the views and returns to idle. The state field gates these calls, and a request that arrives
 * mid-transition is stored in pendingRequest and replayed by processDelayedRequest once the window
 * detaches. Dragging the keyboard root animates the PositionListener, whose setters update the
 * root view's margins inside the fixed-size window.
 */
package com.miui.handwriting.ui.keyboard;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;

import com.dordabex.globalwrite.sdk.InputMenuFunc;
import com.miui.handwriting.MiuiHandWritingApplication;
import com.miui.handwriting.R;
import com.miui.handwriting.service.MiuiHandWritingAccessibilityService;

import app.common.ui.util.FileUtils;
import app.handwriting.core.stats.KeyAction;
import app.guide.stats.StatsReporter;
import app.guide.stats.impl.StatsReporterImpl;
import app.handwriting.keyboard.ImeActionController;
import app.handwriting.keyboard.KeyboardShowListener;
import app.handwriting.util.CommandParser;
import app.handwriting.util.OverlayUtils;

import java.util.HashMap;
import java.util.Map;

import miui.settings.splitlib.SplitUtils;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class ImeMenuViewHolder implements InputMenuFunc,
        MiuiHandWritingApplication.UiModeListener, MiuiHandWritingApplication.ConfigurationListener {

    private static final String TAG = "ImeMenuViewHolder";
    private static final String CLASS_TAG = "com.miui.handwriting.ui.keyboard.ImeMenuViewHolder";

    /**
     * Lifecycle values for state: showKeyboard acts only in STATE_IDLE and hide only in STATE_OPEND.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_OPEND = 2;
    private static final int STATE_CLOSING = 3;

    /**
     * Values for pendingRequest, telling what to do once the current transition finishes.
     */
    private static final int REQUEST_NONE = -1;
    private static final int REQUEST_HIDE = 0;
    private static final int REQUEST_SHOW = 1;

    /**
     * Key codes passed to PositionCallback.onPositionChanged and to CommandParser.toKeyAction.
     */
    private static final int KEY_UNDO = 1;
    private static final int KEY_REDO = 2;
    private static final int KEY_SWITCH_KEYBOARD = 4;
    private static final int KEY_ACTION = 5;
    private static final int KEY_SPACE = 6;
    private static final int KEY_DELETE = 7;

    /**
     * Last undo and redo availability from onStepChanged, kept so the buttons rebuilt by initViews
     * start in the right state.
     */
    public boolean undoEnabled;
    public boolean redoEnabled;

    public final WindowManager windowManager;

    /**
     * View references are created by initViews on every show and set to null when the window
     * detaches, so they are only valid outside STATE_IDLE.
     */
    public View keyboardView;
    public View undoButton;
    public View redoButton;
    public ImageView handleImage;
    public ImeActionController keyboardToolbar;

    public View keyboardRoot;
    /**
     * Keyboard width and height in pixels from dimension resources, used for centering, clamping
     * and the touchable region.
     */
    public final Point keyboardSize = new Point();
    public WindowManager.LayoutParams layoutParams;

    /**
     * Screen area the keyboard must stay within, recomputed by updateConfig from the screen size,
     * the status and navigation bar heights and safeMargins.
     */
    public final Rect safeRegion;
    /**
     * Scratch point where a new position is computed and clamped before it is applied to position.
     */
    public final Point targetPosition;
    /**
     * Current top-left corner of the keyboard; setting it moves the root view's margins.
     */
    public final PositionListener position = new PositionListener();

    public final Point screenSize;
    public final Rect safeMargins;// 键盘距离窗口边缘的距离
    public final Point offset;

    public final Point hotZoneSize;
    /**
     * Hot zone type from show, masked to its low eight bits and bit 30; getKeyboardType maps it
     * and reportKey forwards it.
     */
    public int hotZoneType;

    // 键盘与 editText 重叠的距离
    public int overlapMoveHeight;
    public int defaultYPosition;

    public short state = 0;
    /**
     * One of the REQUEST_ constants, consumed by processDelayedRequest.
     */
    public int pendingRequest = -1;

    public final StatsReporter keyboardStats;

    public final MiuiHandWritingAccessibilityService service;
    public final Handler handler;


    public interface PositionCallback {

        /**
         * @param key 选中的按钮
         * @param hotZoneType hotzone type
         */
        void onPositionChanged(int key, int hotZoneType);
    }

    /**
     * Delay in milliseconds before the next repeated delete, or -1 to stop repeating.
     */
    public int repeatCountdown;

    /**
     * Receiver of key presses; while it is null, reportKey drops every key.
     */
    public PositionCallback positionCallback;

    public ImeMenuViewHolder(MiuiHandWritingAccessibilityService service) {
        this.service = service;
        handler = new Handler(Looper.getMainLooper());
        safeRegion = new Rect();
        targetPosition = new Point();
        screenSize = new Point();
        safeMargins = new Rect();
        offset = new Point();
        hotZoneSize = new Point();
        windowManager = service.getApplicationContext()
                .getSystemService(WindowManager.class);
        keyboardStats = StatsReporterImpl.INSTANCE;

        safeMargins.left = getDimenPx(R.dimen.keyboard_safe_region_left);
        safeMargins.right = getDimenPx(R.dimen.keyboard_safe_region_right);
        safeMargins.top = 0;
        safeMargins.bottom = getDimenPx(R.dimen.keyboard_safe_region_bottom);
        keyboardSize.x = getDimenPx(R.dimen.keyboard_width);
        keyboardSize.y = getDimenPx(R.dimen.keyboard_height);
        offset.x = getDimenPx(R.dimen.keyboard_x_offset);
        offset.y = getDimenPx(R.dimen.keyboard_y_offset);
        hotZoneSize.y = getDimenPx(R.dimen.very_high_hot_zone_height);
        defaultYPosition = getDimenPx(R.dimen.default_keyboard_y_position);
        overlapMoveHeight = getDimenPx(R.dimen.keyboard_overlap_with_edittext_move_height);

        MiuiHandWritingApplication.getInstance().registerUiModeChangedListener(this);
        MiuiHandWritingApplication.getInstance().registerConfigurationChangedListener(this);

        // Must run before any show so that screenSize and safeRegion are set for positioning.
        updateConfig();
        // The window covers the whole screen and never takes focus; insetsListener limits the
        // touchable area to the keyboard rectangle, and FLAG_NOT_TOUCH_MODAL lets touches outside
        // it reach the windows behind.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Assigns the fields directly rather than through set, so no margin update is attempted
        // before any views exist.
        position.x = layoutParams.x;
        position.y = layoutParams.y;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        OverlayUtils.markTrustedOverlay(layoutParams);
        layoutParams.setTitle(ImeMenuViewHolder.class.getName());
    }


    /**
     * Inflates a new keyboard view tree and wires every button; showKeyboard calls it for each show
     * because the detach listener discards the previous views. keyboardView must be assigned
     * before any findView call.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        keyboardView = LayoutInflater.from(service).inflate(R.layout.hand_writing_keyboard, null);
        if (keyboardView != null) {
            keyboardView.getViewTreeObserver().addOnComputeInternalInsetsListener(insetsListener);
        }
        keyboardRoot = findView(R.id.keyboard_root);
        // Applies the position chosen by show; since state is still idle here, updateMargins only
        // stores the margins, which take effect when the window is laid out.
        updateMargins(position.x, position.y);

        Log.i(CLASS_TAG, "Keyboard show on " + position);
        keyboardRoot.setOnTouchListener(new HandleTouchListener());
        findView(R.id.space).setOnClickListener(v -> reportKey(KEY_SPACE));
        // Opens a keyboard and stylus settings activity in another package through SplitUtils and
        // reports the click.
        findView(R.id.setting).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.miinput", "com.miui.miinput.stylus.KeyBoardAndStylusSettingsActivity"));
            Log.w(CLASS_TAG, "startSetting :" + intent.toString());
            SplitUtils.startSettingsSplitActivity(service.getApplicationContext(), intent, null, true);
            ((StatsReporterImpl) keyboardStats).reportClick(KeyAction.SETTING);
        });
        findView(R.id.keyboard).setOnClickListener(v -> reportKey(KEY_SWITCH_KEYBOARD));

        View deleteButton = findView(R.id.delete);
        deleteButton.setOnClickListener(v -> reportKey(KEY_DELETE));
        // A long press deletes once at once and starts auto-repeat with a 60 ms first delay.
        deleteButton.setOnLongClickListener(v -> {
            repeatCountdown = 60;
            repeatDelete();
            return true;
        });
        ((IconButton) deleteButton).addTouchCallback(end -> {
            // 长按松手后不发
            repeatCountdown = -1;
            if (!end) {
                return;
            }
            ((StatsReporterImpl) keyboardStats).reportClick(KeyAction.BACKSPACE);
        });

        undoButton = findView(R.id.undo);
        redoButton = findView(R.id.redo);

        // Restores the undo and redo states cached by onStepChanged into the newly inflated
        // buttons.
        undoButton.setEnabled(undoEnabled);
        redoButton.setEnabled(redoEnabled);
        undoButton.setOnClickListener(v -> reportKey(KEY_UNDO));

        redoButton.setOnClickListener(v -> reportKey(KEY_REDO));

        // The controller finds its buttons in this view tree; showAction receives the keyboard
        // type mapped from hotZoneType.
        keyboardToolbar = new ImeActionController(this::findView);
        View.OnClickListener actionListener = v -> reportKey(KEY_ACTION);
        keyboardToolbar.searchButton.setOnClickListener(actionListener);
        keyboardToolbar.enterButton.setOnClickListener(actionListener);
        keyboardToolbar.showAction(getKeyboardType());

        handleImage = (ImageView) findView(R.id.handle_image);
    }

    /**
     * Sends one delete, then reposts itself with a delay that shrinks by 1 ms per repeat until it
     * stays at 5 ms: 60, 59, ... 6, 5, 5, ... The touch callback sets repeatCountdown to -1 on
     * release, so the next posted call returns without deleting.
     */
    public final void repeatDelete() {
        if (repeatCountdown == -1) {
            return;
        }
        reportKey(KEY_DELETE);
        handler.postDelayed(ImeMenuViewHolder.this::repeatDelete, repeatCountdown);
        if (repeatCountdown != 5) {
            repeatCountdown--;
        }
    }

    /**
     * Reports only the keyboard rectangle at position as touchable, so the rest of the full-screen
     * window passes touches through; the drag handler removes this listener on ACTION_DOWN and
     * addInsetsListener adds it back.
     */
    public final ViewTreeObserver.OnComputeInternalInsetsListener insetsListener = entry -> {
        entry.setTouchableInsets(ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION);
        entry.touchableRegion.set(position.x, position.y, position.x + keyboardSize.x, position.y + keyboardSize.y);
    };
    /**
     * Places the keyboard for a new hot zone and shows it; if it is already opened, only the
     * toolbar action is refreshed for the new type and the current position is kept.
     */
    @Override
    public void show(int hotZoneType, RectF hotZoneRect) {
        Log.i(TAG,  "show rectF = " + hotZoneRect);
        this.hotZoneType = hotZoneType & 0x400000ff;
        if (state == STATE_OPEND) {
            keyboardToolbar.showAction(getKeyboardType());
            return;
        }
        // The default spot is centered horizontally and defaultYPosition above the safe bottom.
        // Example: screen width 1080 and keyboard width 600 give x = 240; safe bottom 2200,
        // defaultYPosition 100 and height 500 give y = 1600.
        targetPosition.x = (screenSize.x - this.keyboardSize.x) / 2;
        targetPosition.y = safeRegion.bottom - defaultYPosition - this.keyboardSize.y;
        float hotZoneTop = hotZoneRect.top;
        // If the hot zone's top edge lies inside the keyboard's vertical span, the keyboard is
        // lifted so its bottom sits overlapMoveHeight above that edge. With y = 1600, height 500,
        // top 1800 and overlapMoveHeight 40, y becomes 1800 - 500 - 40 = 1260.
        if (hotZoneTop < targetPosition.y + this.keyboardSize.y && hotZoneTop > targetPosition.y) {
            targetPosition.y = (int) (hotZoneTop - this.keyboardSize.y - overlapMoveHeight);
        }
        // Clamping can pull the lifted position back down if it would leave the safe region.
        clampPosition(targetPosition);
        Log.i(CLASS_TAG, "HotZone is " + hotZoneRect + ", so move keyboard to " + targetPosition);
        position.set(targetPosition);
        showKeyboard();
    }

    /**
     * Adds the keyboard window only from STATE_IDLE. While closing, the show is remembered and
     * replayed after the window detaches; in any other state the pending request is cleared, which
     * also cancels a hide recorded during opening.
     */
    public final synchronized void showKeyboard() {
        Log.i(TAG, "request show keyboard.");
        pendingRequest = state == STATE_CLOSING ? REQUEST_SHOW : REQUEST_NONE;
        if (state != STATE_IDLE) {
            return;
        }
        initViews();
        keyboardView
                .addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        Log.i(ImeMenuViewHolder.getTag(), "start keyboard show animation");
                        keyboardView.setAlpha(0);
                        keyboardRoot.setScaleX(0.9f);
                        keyboardRoot.setScaleY(0.9f);
                        AnimConfig config = new AnimConfig()
                                .setEase(-2, 0.9f, 0.3f);
                        config.addListeners(new KeyboardShowListener(ImeMenuViewHolder.this));
                        Folme.useAt(keyboardRoot).state().add(ViewProperty.SCALE_X, 1f).add(ViewProperty.SCALE_Y, 1f).to(config);
                        Folme.useAt(keyboardView).state().add(ViewProperty.ALPHA, 1f).to(config);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        if (state != STATE_IDLE) {
                            keyboardView = null;
                            keyboardRoot = null;
                            undoButton = null;
                            redoButton = null;
                            handleImage = null;
                            keyboardToolbar = null;

                            state = STATE_IDLE;
                            Log.i(CLASS_TAG, "keyboard hide success");
                            processDelayedRequest();
                        }
                    }
                });
        windowManager.addView(keyboardView, layoutParams);
        // Set after addView; from here a hide records REQUEST_HIDE instead of acting.
        state = STATE_OPENING;
        Log.i(TAG, "Show keyboard.");
        StatsReporterImpl stats = (StatsReporterImpl) keyboardStats;
        // A showTime of -1 means no exposure is open, so the expose event is posted once per show;
        // hide later reports the duration and resets it.
        if (stats.showTime == -1L) {
            stats.showTime = System.currentTimeMillis();
            Map<String, Object> params = new HashMap<>(1);
            params.put("tip", "955.1.1.1.22770");
            stats.handler.post(() -> stats.report("expose", params));
        }
    }

    /**
     * Recomputes screenSize and safeRegion from the current window bounds. Example: bounds
     * 1080x2400, margins left 40, right 40 and bottom 60, status bar 80 and navigation bar 130
     * give safeRegion (40, 80, 1040, 2210).
     */
    public final void updateConfig() {
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        screenSize.x = windowMetrics.getBounds().width();
        screenSize.y = windowMetrics.getBounds().height();
        safeRegion.left = safeMargins.left;
        safeRegion.right = screenSize.x - safeMargins.right;
        safeRegion.top = safeMargins.top + FileUtils.getStatusBarHeight(service);
        int screenHeight = screenSize.y;
        Resources resources = service.getResources();
        // The navigation bar height is read from the platform's dimension resource; if the
        // identifier is not found (0), no height is subtracted.
        int navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        safeRegion.bottom =
                screenHeight - (navigationBarHeightId > 0 ? resources.getDimensionPixelSize(navigationBarHeightId) : 0)
                        - safeMargins.bottom;
        Log.i(CLASS_TAG, "updateConfig, mScreenSize = " + screenSize + ", mKeyboardSafeRegion = " + safeRegion);
    }
    /**
     * Rebuilds an open keyboard. From STATE_OPEND, hide moves to closing and showKeyboard then stores
     * REQUEST_SHOW, so the keyboard reappears with fresh views after the fade-out. From
     * STATE_OPENING, hide stores REQUEST_HIDE and showKeyboard clears it again, so nothing changes.
     */
    @Override
    public synchronized void resetShow() {
        Log.i(TAG, "Request reset Show keyboard.");
        if (state == STATE_IDLE || state == STATE_CLOSING) {
            return;
        }
        hide();
        showKeyboard();
    }



    /**
     * Fades out and removes the window only from STATE_OPEND. During opening it records
     * REQUEST_HIDE; in idle or closing it clears any pending request.
     */
    @Override
    public synchronized void hide() {
        Log.i(TAG, "Request hide keyboard.");
        pendingRequest = state == STATE_OPENING ? REQUEST_HIDE : REQUEST_NONE;
        if (state != STATE_OPEND) {
            return;
        }
        state = STATE_CLOSING;
        Log.i(TAG, "start keyboard hide animation");
        fadeOut(() -> {
            Log.i(TAG, "keyboard hide animation finished");
            // The removal triggers onViewDetachedFromWindow, which resets state and handles any
            // pending request.
            windowManager.removeViewImmediate(keyboardView);
            StatsReporterImpl stats = (StatsReporterImpl) keyboardStats;
            // Reports how long the keyboard was visible, then marks that no exposure is open.
            if (stats.showTime != -1L) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("duration", System.currentTimeMillis() - stats.showTime);
                params.put("tip", "955.1.1.1.22771");
                stats.handler.post(() -> stats.report("leave", params));
                stats.showTime = -1L;
                Log.d("d.d.b.p.e.b", "notifyKeyboardHide");
            }
        });
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        resetShow();
    }

    @Override
    public void onAppConfigurationChanged(Configuration configuration) {
        updateConfig();
        targetPosition.set(position.x, position.y);
        clampPosition(targetPosition);
        position.set(targetPosition);
    }

    /**
     * Moves the point so the keyboard rectangle lies inside safeRegion. The right check overrides
     * the left one and the bottom check overrides the top one, so a keyboard larger than the
     * region aligns to its right or bottom edge. Example: region 40 to 1040 with width 600 and x =
     * 700 gives 1300 > 1040, so x becomes 440.
     */
    public final void clampPosition(Point argv) {
        if (argv.x < safeRegion.left) {
            argv.x = safeRegion.left;
        }
        if (argv.x + keyboardSize.x > safeRegion.left + safeRegion.width()) {
            argv.x = safeRegion.right - keyboardSize.x;
        }
        if (argv.y < safeRegion.top) {
            argv.y = safeRegion.top;
        }
        if (argv.y + keyboardSize.y > safeRegion.top + safeRegion.height()) {
            argv.y = safeRegion.bottom - keyboardSize.y;
        }
    }

    /**
     * Ends a drag: restores the touchable region, passes true to changeAccessibilityServiceState
     * and scales the root back to 100%.
     */
    public static void restoreKeyboard(ImeMenuViewHolder holder) {
        holder.addInsetsListener();
        holder.service.changeAccessibilityServiceState(true);
        Folme.useAt(holder.keyboardRoot)
                .state()
                .add(ViewProperty.SCALE_X, 1f)
                .add(ViewProperty.SCALE_Y, 1f)
                .to();
    }

    /**
     * Applies the position as the root view's top-left margins inside the full-screen window.
     * Unchanged margins return early; otherwise the margin fields are updated, but a layout is
     * requested only while opening or opened, so in other states the values wait in the params.
     */
    public final void updateMargins(int x, int y) {
        if (keyboardRoot == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) keyboardRoot.getLayoutParams();
        if (layoutParams.leftMargin == x && layoutParams.topMargin == y) {
            return;
        }
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        if (state == STATE_IDLE || state == STATE_CLOSING) {
            return;
        }
        layoutParams.setMargins(x, y, 0, 0);
        keyboardRoot.setLayoutParams(layoutParams);
    }

    /**
     * Unchecked cast to the caller's expected type; keyboardView must already be inflated.
     */
    public final <T extends View> T findView(@IdRes int id) {
        return (T) (keyboardView.findViewById(id));
    }


    @Override
    public void onStepChanged(boolean undo, boolean redo) {
        undoEnabled = undo;
        redoEnabled = redo;
        if (state == STATE_IDLE || state == STATE_CLOSING) {
            return;
        }
        undoButton.setEnabled(undo);
        redoButton.setEnabled(redo);
    }

    @Override
    public void release() {
        hide();
        MiuiHandWritingApplication.getInstance().unRegisterUiModeChangedListener(this);
        MiuiHandWritingApplication.getInstance().unRegisterConfigurationChangedListener(this);
    }

    /**
     * Animates keyboardView's alpha to 0 and runs the runnable when the transition completes.
     */
    public final void fadeOut(final Runnable runnable) {
        AnimConfig config =
                new AnimConfig()
                        .addListeners(
                                new TransitionListener() {
                                    @Override
                                    public void onComplete(Object obj) {
                                        runnable.run();
                                    }
                                });
        Folme.useAt(keyboardView)
                .state()
                .add(ViewProperty.ALPHA, 0)
                .to(config);
    }

    /**
     * Maps hotZoneType 2 to 2, 3 to 1, 4 to 3, 5 to 4 and 6 to 5; everything else, including
     * values with bit 30 set, gives 0.
     */
    public final int getKeyboardType() {
        if (hotZoneType == 2) {
            return 2;
        }
        if (hotZoneType == 3) {
            return 1;
        }
        if (hotZoneType == 4) {
            return 3;
        }
        if (hotZoneType == 5) {
            return 4;
        }
        if (hotZoneType == 6) {
            return 5;
        }
        return 0;
    }

    public final int getDimenPx(@DimenRes int dimen) {
        return service.getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Forwards the key and hot zone type to the callback, then reports a click stat; delete is
     * skipped here because the touch callback reports one backspace per gesture rather than one
     * per repeat.
     */
    public final void reportKey(int key) {
        if (positionCallback == null) {
            return;
        }
        positionCallback.onPositionChanged(key, hotZoneType);
        if (key == KEY_DELETE) return;
        ((StatsReporterImpl) keyboardStats).reportClick(CommandParser.toKeyAction(key));
    }

    /**
     * Replays a show or hide that arrived mid-transition; REQUEST_NONE does nothing.
     */
    public final void processDelayedRequest() {
        Log.i(CLASS_TAG, "process delay request " + pendingRequest);
        switch (pendingRequest) {
            case REQUEST_SHOW:
                showKeyboard();
                break;
            case REQUEST_HIDE:
                hide();
                break;
        }
    }

    public final void addInsetsListener() {
        if (keyboardView == null) {
            return;
        }
        View decorView = keyboardView;
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnComputeInternalInsetsListener(insetsListener);
    }

    /**
     * Drags the keyboard by its root view. DOWN highlights the handle, drops the touchable-region
     * listener, passes false to changeAccessibilityServiceState and scales up around the finger;
     * MOVE animates position; UP and CANCEL undo the DOWN changes.
     */
    public class HandleTouchListener implements View.OnTouchListener {
        public float downRawX = 0f;
        public float downRawY = 0f;
        public float downX = 0f;
        public float downY = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = event.getX();
                    downY = event.getY();

                    handleImage.setImageResource(R.drawable.ic_handle_active);
                    if (keyboardView != null) {
                        keyboardView.getViewTreeObserver().removeOnComputeInternalInsetsListener(insetsListener);
                    }
                    service.changeAccessibilityServiceState(false);

                    // The pivot sits at the touch point, so the 105% scale grows around the
                    // finger.
                    keyboardRoot.setPivotX(downX);
                    keyboardRoot.setPivotY(downY);
                    Folme.useAt(keyboardRoot)
                            .state()
                            .add(ViewProperty.SCALE_X, 1.05f)
                            .add(ViewProperty.SCALE_Y, 1.05f)
                            .to();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (isTapGesture(event)) {
                        return true;
                    }
                    // Subtracting the local down offset keeps the grabbed point under the finger.
                    // Example: grabbing 30 px into the root and moving to raw x 500 gives a target
                    // x of 470.
                    targetPosition.x = (int) (event.getRawX() - downX);
                    targetPosition.y = (int) (event.getRawY() - downY);
                    clampPosition(targetPosition);
                    // Animates position's x and y properties toward the clamped target; through
                    // PositionListener's setters each step moves the margins.
                    Folme.useValue(position).to(PositionListener.PROP_X, targetPosition.x, PositionListener.PROP_Y, targetPosition.y);
                    break;
                }
                // If the pointer never moved past the tap threshold, the release counts as a
                // click; UP then falls through to CANCEL so the keyboard is restored in both
                // cases.
                case MotionEvent.ACTION_UP: {
                    // 处理点击事件
                    if (isTapGesture(event)) {
                        v.performClick();
                    }
                }
                case MotionEvent.ACTION_CANCEL: {
                    // 恢复键盘
                    restoreKeyboard(ImeMenuViewHolder.this);
                    handleImage.setImageResource(R.drawable.ic_handle);
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        // 判断是否是点击，3像素以内的移动判定点击
        public final boolean isTapGesture(MotionEvent event) {
            float moveDiffX = Math.abs(downRawX - event.getRawX());
            float moveDiffY = Math.abs(downRawY - event.getRawY());
            return !(moveDiffX > 3f) && !(moveDiffY > 3f);
        }
    }

    /**
     * Static bridge from PositionListener into updateMargins.
     */
    public static void setPositionInternal(ImeMenuViewHolder holder, int x, int y) {
        holder.updateMargins(x, y);
    }

    /**
     * Animatable position holder: each setter stores the coordinate and moves the keyboard through
     * updateMargins, so animating x or y moves the view.
     */
    public class PositionListener {

        public static final String PROP_X = "x";
        public static final String PROP_Y = "y";

        public int x;
        public int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void set(int newX, int newY) {
            x = newX;
            y = newY;
            ImeMenuViewHolder.setPositionInternal(ImeMenuViewHolder.this, x, y);
        }

        public void set(Point point) {
            set(point.x, point.y);
        }

        public void setX(int x) {
            this.x = x;
            ImeMenuViewHolder.setPositionInternal(ImeMenuViewHolder.this, this.x, y);
        }

        public void setY(int y) {
            this.y = y;
            ImeMenuViewHolder.setPositionInternal(ImeMenuViewHolder.this, x, this.y);
        }

        @Override
        public String toString() {
            return new StringBuilder().append("(").append(x).append(", ").append(y).append(")").toString();
        }
    }
}
