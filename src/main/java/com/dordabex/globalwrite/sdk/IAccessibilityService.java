/*
 * Base accessibility service that filters raw events before handing them to subclasses. Each event
 * is dropped while writing, or when it comes from the system packages or a blacklisted package. A
 * click or window change from a package other than the last one records that package, asks the
 * subclass for its components and passes them to accessibilityServiceFunc. Content-changed events
 * from com.miui.notes are dropped, and the rest go to onCustomAccessibilityEvent.
 */
package com.dordabex.globalwrite.sdk;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityWindowInfo;

import com.dordabex.globalwrite.local.AccessibilityServiceModel;
import com.dordabex.globalwrite.local.LogHelper;
import com.dordabex.paintview.utils.LogUtil;

import java.util.List;

public abstract class IAccessibilityService extends AccessibilityService {
    public static final String TAG = "IAccessibilityService";

    /**
     * Set through setWriting; while true every event is discarded, including window changes, so
     * lastPackageName can lag behind the foreground app.
     */
    public boolean isWriting = false;
    /**
     * Package seen in the last handled window change; repeated events from it skip the component
     * lookup.
     */
    public String lastPackageName;
    public final AccessibilityServiceFunc accessibilityServiceFunc;

    public IAccessibilityService() {
        // The model gets this service in the constructor, before the framework has connected it.
        accessibilityServiceFunc = new AccessibilityServiceModel(this);
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, LogHelper.startBuilder("onAccessibilityEvent: ").append(isWriting).append(", ")
                    .append(event == null ? 0 : event.getEventType() + "," + event.getPackageName()).toString());
        }
        // 正在书写时不处理
        if (isWriting) {
            return;
        }
        if (event != null) {
            CharSequence packageName = event.getPackageName();
            // 过滤事件
            if (TextUtils.equals(packageName, "android")
                    || TextUtils.equals(packageName, "com.android.systemui")) {
                return;
            }
            if (!TextUtils.isEmpty(packageName)) {
                if (GlobalWriteManager.isBlackPackage(event.getPackageName().toString())) {
                    return;
                }
            }

            if (!TextUtils.isEmpty(packageName)) {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, LogHelper.startBuilder("checkPackageName: ").append(event.getPackageName()).append(", ").append(event.getEventType()).toString());
                }
                boolean isWindowChanged = event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED
                        || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                        || event.getEventType() == AccessibilityEvent.TYPE_WINDOWS_CHANGED;
                // Only a change to a different package counts, so switching screens inside one app
                // does not refresh the component list here.
                isWindowChanged = isWindowChanged && !TextUtils.equals(event.getPackageName(), lastPackageName);

                if (isWindowChanged) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d(TAG, LogHelper.startBuilder("lastPackageName: ")
                                .append(lastPackageName).append(", ")
                                .append(event.getPackageName()).append(", ").append(event.getEventType()).append(", ").append(event.getAction()).toString());
                    }
                    lastPackageName = event.getPackageName().toString();
                    List<ComponentName> componentName = getCurrentComponentName(lastPackageName);
                    // An empty or null lookup result keeps the previously set components.
                    if (componentName != null && componentName.size() > 0) {
                        accessibilityServiceFunc.setComponentName(componentName);
                    }
                }
            }

            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                if (TextUtils.equals(packageName, "com.miui.notes")) {
                    return;
                }
            }

            onCustomAccessibilityEvent(event);
        }
    }

    public AccessibilityServiceFunc getSdkFunc() {
        return accessibilityServiceFunc;
    }

    public boolean isWriting() {
        return isWriting;
    }

    /**
     * Called on a package change; the returned list goes to accessibilityServiceFunc, and a
     * two-entry list is read elsewhere as a split screen.
     */
    public abstract List<ComponentName> getCurrentComponentName(String packageName);

    public abstract void onCustomAccessibilityEvent(AccessibilityEvent event);

    public abstract float getWindowScale(AccessibilityWindowInfo windowInfo);

    public void setWriting(boolean isWriting) {
        this.isWriting = isWriting;
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "setWriting: " + isWriting);
        }
    }
}
