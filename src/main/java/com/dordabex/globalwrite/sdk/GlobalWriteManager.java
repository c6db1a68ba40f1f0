/*
 * Holds per-package rule tables that decide, for each accessibility node, whether handwriting,
 * undo/redo and gesture input apply, and works out which foreground component a node belongs to.
 * setJSONConfig, or setNodeInfoList and setGestureList, fill the shared static maps, and
 * setComponentName records the foreground components. checkNodeIfoTrust and checkUndoRedoTrust
 * find the node's page through getComponentName, store it in componentName, then match rules with
 * checkNodeRule. checkGestureTrust and checkAcceptContentChangedApp read that stored componentName
 * without finding it again, so one of those two checks must run first. The static isBlackPackage
 * is used to drop whole packages' events.
 */
package com.dordabex.globalwrite.sdk;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.dordabex.globalwrite.local.AccessibilityBean;
import com.dordabex.globalwrite.local.AppRuleRegistry;
import com.dordabex.globalwrite.local.ConfigParser;
import com.dordabex.globalwrite.local.GestureInputManager;
import com.dordabex.globalwrite.local.LogHelper;
import com.dordabex.globalwrite.local.PackageRule;
import com.dordabex.globalwrite.local.StringListBean;
import com.dordabex.globalwrite.local.WaterManager;
import com.dordabex.paintview.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 管理黑白名单等
 */
public class GlobalWriteManager {

    public static final String TAG = "GlobalWriteManager";

    /**
     * Lazily created by getInstance; all instances share the static rule maps below, so only
     * componentName, componentNames and the two flags are per instance.
     */
    public static GlobalWriteManager instance;
    public static final String WPS_PACKAGE = "cn.wps.moffice_eng";
    public static final String WPS_RES_ID = "cn.wps.moffice_eng:id/text_editor";
    /**
     * When true, setJSONConfig removes the WPS editor entry from the black/white map and installs
     * a fixed undo/redo rule for it; the flag must be set before setJSONConfig to take effect.
     */
    public boolean enableWpsAdaptation;
    /**
     * When true, checkGestureTrust returns true for every node with a package name, skipping
     * gestureMap; flipped by changeGesturePlan.
     */
    public boolean testAccessibilityGesture;
    /**
     * Last component found by checkNodeIfoTrust or checkUndoRedoTrust; may be emptyComponent when
     * nothing was known.
     */
    public ComponentName componentName;
    /**
     * Components reported for the foreground, copied in by setComponentName; with two entries
     * getComponentName treats the screen as split and picks one by window position.
     */
    public List<ComponentName> componentNames;

    /**
     * Package name to black/white rule, replaced wholesale by setJSONConfig or setNodeInfoList and
     * read by checkNodeIfoTrust and checkComponentNameBlack.
     */
    public static final ConcurrentHashMap<String, NodeInfoBean> map = new ConcurrentHashMap<>();
    /**
     * Package name to undo/redo rule, rebuilt by setJSONConfig and read by checkUndoRedoTrust.
     */
    public static final ConcurrentHashMap<String, NodeInfoBean> undoRedoMap = new ConcurrentHashMap<>();
    /**
     * Package name to gesture rule, filled only by setGestureList; setJSONConfig leaves it
     * unchanged.
     */
    public static final ConcurrentHashMap<String, NodeInfoBean> gestureMap = new ConcurrentHashMap<>();
    //accept appName
    public static final ConcurrentHashMap<String, StringListBean> contentChangedMap = new ConcurrentHashMap<>();
    //黑名单app包名
    public static final ConcurrentHashMap<String, Boolean> mBlackPackageMap = new ConcurrentHashMap<>();
    /**
     * Returned by getComponentName when no component can be chosen, so callers get a value without
     * a page name they could match.
     */
    public static final ComponentName emptyComponent = new ComponentName("", "");

    /**
     * Case-insensitive patterns matched against the whole class name; anything containing
     * ScrollView, webkit or WebView is accepted by checkAcceptContentChangedNode.
     */
    public static final Pattern[] whiteClassNames = new Pattern[]{
            Pattern.compile(".*(?i:ScrollView|webkit|WebView).*"),
    };

    /**
     * Returns true when gesture input should be treated as matched for this node. An untrusted
     * package entry returns true at once. For a trusted entry each child can overwrite the result,
     * so the last relevant child wins unless an exact trusted id match breaks out with false.
     * Example: children [trusted id "a:id/x"]; a node with id "a:id/y" gives true, and id "a:id/x"
     * gives false. With no entry or no children the result is false.
     */
    public boolean checkGestureTrust(AccessibilityNodeInfo nodeInfo) {
        if (gestureMap == null) {
            return false;
        }
        String packageName = String.valueOf(nodeInfo.getPackageName());

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (testAccessibilityGesture) {
            return true;
        }
        // Page name is only used when the stored component belongs to the same package as the
        // node, so a stale component from another app never matches page rules.
        String pageName = null;
        if (componentName != null) {
            String componentPackage = componentName.getPackageName();
            if (packageName.equals(componentPackage)) {
                pageName = componentName.getClassName();
            }
        }
        String viewIdResourceName = String.valueOf(nodeInfo.getViewIdResourceName());

        NodeInfoBean black = gestureMap.get(packageName);

        if (black != null && !black.isTrust()) {
            return true;
        }

        boolean inMap = false;

        if (black != null && black.getChildList() != null && black.getChildList().size() > 0) {
            boolean isContain = false;

            for (NodeInfoBean.NodeInfoItem item : black.getChildList()) {
                if (item == null) {
                    continue;
                }
                // Any trusted child that does not fully match this node sets the result to true,
                // unlike checkNodeRule where non-matching trusted children leave it unchanged.
                if (item.isTrust()) {
                    if (TextUtils.isEmpty(item.getIdResourceName())) {
                        if (!TextUtils.isEmpty(item.getPageName()) && item.getPageName().equals(pageName)) {
                            isContain = false;
                        } else {
                            isContain = true;
                        }
                    } else {
                        if (item.getIdResourceName().equals(viewIdResourceName)
                                && (TextUtils.isEmpty(item.getPageName()) || item.getPageName().equals(pageName))) {
                            // 完全匹配的白名单项，直接结束
                            isContain = false;
                            break;
                        } else {
                            isContain = true;
                        }
                    }
                } else {
                    // Untrusted children set true only on a match: an exact page-name match for
                    // page-only items, or the id plus an empty or equal page.
                    if (TextUtils.isEmpty(item.getIdResourceName())) {
                        if (!TextUtils.isEmpty(item.getPageName()) && item.getPageName().equals(pageName)) {
                            isContain = true;
                        }
                    } else {
                        if (item.getIdResourceName().equals(viewIdResourceName)) {
                            if (TextUtils.isEmpty(item.getPageName()) || item.getPageName().equals(pageName)) {
                                isContain = true;
                            }
                        }
                    }
                }
            }
            if (LogUtil.canLogD()) {
                LogUtil.d(TAG, "isAccessibilityGesture in map: " + isContain);
            }
            inMap = isContain;
        }
        return inMap;
    }

    /**
     * Parses the four JSON arrays into a ConfigParser first and only then swaps the shared maps,
     * so a parse exception leaves every existing rule table untouched. On success map,
     * undoRedoMap, AppRuleRegistry.rules and contentChangedMap are cleared and refilled, then
     * mBlackPackageMap is rebuilt from the new map.
     */
    public void setJSONConfig(String json) {
        ConfigParser parser = new ConfigParser();
        boolean parse = true;
        try {
            JSONObject configObject = new JSONObject(json);
            parser.blackWhiteList = ConfigParser.parseNodeInfos(configObject.optJSONArray("BWApps"));
            parser.undoRedoList = ConfigParser.parseNodeInfos(configObject.optJSONArray("UnRedoApps"));
            parser.gestureInputList = ConfigParser.parsePageRules(configObject.optJSONArray("ExpandApps"));
            parser.contentChangedAppList = ConfigParser.parsePackageConfigs(configObject.optJSONArray("ACCApps"));
        } catch (Exception e) {
            parse = false;
            if (LogUtil.canLogE()) {
                LogUtil.e("JSONConfigParser", "json config " + e);
            }
        }
        if (parse) {
            map.clear();
            undoRedoMap.clear();
            Map<String, NodeInfoBean> bwList = parser.blackWhiteList;
            map.putAll(bwList);

            //******************* wps process **************************
            if (enableWpsAdaptation) {
                // Removes only the first child whose id equals WPS_RES_ID, so that editor no
                // longer takes part in black/white matching for WPS.
                NodeInfoBean bean = map.get(WPS_PACKAGE);
                int size = -1;
                if (bean != null && bean.getChildList() != null && bean.getChildList().size() > 0) {
                    for (int index = 0; index < bean.getChildList().size(); index++) {
                        if (bean.getChildList().get(index) != null) {
                            if (WPS_RES_ID.equals(bean.getChildList().get(index).getIdResourceName())) {
                                size = index;
                                break;
                            }
                        }
                    }
                    if (size != -1) {
                        bean.getChildList().remove(size);
                        map.put(WPS_PACKAGE, bean);
                    }
                }
            }

            // Any WPS entry loaded here is overwritten just below when the adaptation flag is on.
            undoRedoMap.putAll(parser.undoRedoList);
            //******************* wps process **************************
            if (enableWpsAdaptation) {
                // The installed rule is a trusted package with one untrusted child for the editor
                // id, so checkNodeRule returns true for that editor view and false for other WPS
                // views.
                NodeInfoBean.NodeInfoItem wpsItem = new NodeInfoBean.NodeInfoItem();
                wpsItem.setIdResourceName(WPS_RES_ID);
                wpsItem.setTrust(false);
                List<NodeInfoBean.NodeInfoItem> wpsItems = new ArrayList<>();
                wpsItems.add(wpsItem);
                undoRedoMap.put(WPS_PACKAGE, new NodeInfoBean(WPS_PACKAGE, true, wpsItems));
            }

            Map<String, PackageRule> inputList = parser.gestureInputList;

            AppRuleRegistry.rules.clear();
            AppRuleRegistry.rules.putAll(inputList);

            contentChangedMap.clear();
            contentChangedMap.putAll(parser.contentChangedAppList);

            // Only packages whose whole entry is untrusted become blacklisted; packages blocked by
            // child rules alone stay out. setNodeInfoList does not rebuild this table.
            mBlackPackageMap.clear();
            for (String key : map.keySet()) {
                NodeInfoBean item = map.get(key);
                if (item == null || item.isTrust()) {
                    continue;
                }
                mBlackPackageMap.put(key, true);
            }

            if (LogUtil.canLogI()) {
                LogUtil.i(TAG, LogHelper.startBuilder("parser config success, enable wps adaptation: ")
                        .append(enableWpsAdaptation).toString());
                LogUtil.i(TAG, "config node size: " + map.size() + ", " + undoRedoMap.size() + ", " + mBlackPackageMap.size());
            }
        } else {
            if (LogUtil.canLogE()) {
                LogUtil.e(TAG, "parser config fail");
            }
        }
    }

    /**
     * Double-checked locking: the class lock is only taken when no instance exists yet.
     */
    public static GlobalWriteManager getInstance() {

        if (instance == null) {
            synchronized (GlobalWriteManager.class) {
                if (instance == null) {
                    instance = new GlobalWriteManager();
                }
            }
        }

        return instance;
    }

    /**
     * The empty-map check skips the lookup before any config is loaded; a missing package counts
     * as not blacklisted.
     */
    public static boolean isBlackPackage(String packageName) {
        if (mBlackPackageMap.size() == 0) {
            return false;
        }
        Boolean isBlack = mBlackPackageMap.get(packageName);
        return isBlack != null && isBlack;
    }

    /**
     * Returns true when the node matches a block rule. No entry gives false and an untrusted entry
     * gives true. For a trusted entry each matching child overwrites the result and an exact
     * trusted id match breaks with false. Example: children [untrusted id "a:id/x", trusted id
     * "a:id/x" page "P"]; a node "a:id/x" on page "P" gives true then false with a break, so
     * false; on page "Q" it stays true.
     */
    public final boolean checkNodeRule(NodeInfoBean bean, String pageName, String viewIdResource) {
        if (bean == null || bean.isTrust()) {
            boolean isContain = false;

            if (bean != null && bean.getChildList() != null && bean.getChildList().size() > 0) {
                for (NodeInfoBean.NodeInfoItem item : bean.getChildList()) {
                    if (item == null) {
                        continue;
                    }

                    if (item.isTrust()) {
                        if (TextUtils.isEmpty(item.getIdResourceName())) {
                            if (!TextUtils.isEmpty(item.getPageName()) && item.getPageName().equals(pageName)) {
                                isContain = false;
                            }
                        } else {
                            if (item.getIdResourceName().equals(viewIdResource)
                                    && (TextUtils.isEmpty(item.getPageName()) || item.getPageName().equals(pageName))) {
                                // 完全匹配的白名单项，直接结束
                                isContain = false;
                                break;
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(item.getIdResourceName())) {
                            // Page-only untrusted items match by substring, so an item page "Edit"
                            // matches the page "com.app.EditActivity".
                            if (!TextUtils.isEmpty(item.getPageName()) && pageName != null && pageName.contains(item.getPageName())) {
                                isContain = true;
                            }
                        } else {
                            if (item.getIdResourceName().equals(viewIdResource)) {
                                if (TextUtils.isEmpty(item.getPageName()) || item.getPageName().equals(pageName)) {
                                    isContain = true;
                                }
                            }
                        }
                    }
                }
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, "find viewIdResource in map: " + isContain);
                }
            }
            return isContain;
        }
        return true;
    }

    /**
     * The argument has no effect; each call toggles testAccessibilityGesture and returns the new
     * value.
     */
    public boolean changeGesturePlan(String planName) {
        testAccessibilityGesture = !testAccessibilityGesture;
        return testAccessibilityGesture;
    }

    /**
     * Accepts content-changed events only when the stored component belongs to this package and
     * its class name appears in that package's contentChangedMap list. Example: component ("p",
     * "p.Main") with list ["p.Main"] gives true; the same list checked for package "q" gives
     * false.
     */
    public boolean checkAcceptContentChangedApp(String packageName) {
        String pageName = null;
        String componentPackage = null;
        if (componentName != null) {
            componentPackage = componentName.getPackageName();
            pageName = componentName.getClassName();
        }

        if (pageName == null || !packageName.equals(componentPackage)) {
            return false;
        }
        StringListBean remove = contentChangedMap.get(packageName);
        if (remove != null) {
            return remove.values.contains(pageName);
        }
        return false;
    }

    /**
     * Example: "android.webkit.WebView" matches; "android.widget.EditText" does not.
     */
    public boolean checkAcceptContentChangedNode(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        Matcher matcher;
        for (Pattern pattern : whiteClassNames) {
            matcher = pattern.matcher(className);
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only applies when exactly one foreground component is known. An untrusted package entry
     * makes it black. Otherwise the loop skips every child that has an id or whose page differs
     * from the component's class, and the first child that fits ends it: untrusted means black,
     * trusted means not black.
     */
    public boolean checkComponentNameBlack() {
        if (componentNames == null || componentNames.size() != 1) {
            return false;
        }
        ComponentName item = componentNames.get(0);
        if (item == null || TextUtils.isEmpty(item.getPackageName()) || TextUtils.isEmpty(item.getClassName())) {
            return false;
        }
        String packageName = item.getPackageName();
        NodeInfoBean black = map.get(packageName);

        if (black == null) {
            return false;
        }

        boolean isInBlack = !black.isTrust();

        if (!isInBlack && black.getChildList() != null && black.getChildList().size() > 0) {
            for (NodeInfoBean.NodeInfoItem ite : black.getChildList()) {
                if (ite == null) {
                    continue;
                }
                if (ite.isTrust()) {
                    if (!TextUtils.isEmpty(ite.getIdResourceName()) || TextUtils.isEmpty(ite.getPageName()) || !ite.getPageName().equals(item.getClassName()) ) {
                        continue;
                    }
                } else {
                    if (!TextUtils.isEmpty(ite.getIdResourceName()) || TextUtils.isEmpty(ite.getPageName()) || !ite.getPageName().equals(item.getClassName())) {
                        continue;
                    }
                    isInBlack = true;
                }
                break;

            }
            if (LogUtil.canLogD()) {
                LogUtil.d(TAG, "checkComponentNameBlack: " + isInBlack);
            }
        }
        return isInBlack;
    }

    /**
     * Finds the node's component first and stores it in componentName, which later
     * checkGestureTrust and checkAcceptContentChangedApp calls depend on, then applies
     * checkNodeRule with the black/white map.
     */
    public boolean checkNodeIfoTrust(AccessibilityNodeInfo nodeInfo) {
        if (map == null) {
            return false;
        }
        String packageName = String.valueOf(nodeInfo.getPackageName());
        String viewIdResource = String.valueOf(nodeInfo.getViewIdResourceName());
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        componentName = getComponentName(nodeInfo);

        String pageName = null;
        if (componentName != null) {
            String componentPackage = componentName.getPackageName();
            if (packageName.equals(componentPackage)) {
                pageName = componentName.getClassName();
            }
        }

        NodeInfoBean bean = map.get(packageName);
        return checkNodeRule(bean, pageName, viewIdResource);
    }

    /**
     * Same flow as checkNodeIfoTrust, but the rule comes from undoRedoMap; it also updates
     * componentName.
     */
    public boolean checkUndoRedoTrust(AccessibilityNodeInfo nodeInfo) {
        if (undoRedoMap == null) {
            return false;
        }
        String packageName = String.valueOf(nodeInfo.getPackageName());
        String viewIdResource = String.valueOf(nodeInfo.getViewIdResourceName());

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        componentName = getComponentName(nodeInfo);

        String pageName = null;
        if (componentName != null) {
            String componentPackage = componentName.getPackageName();
            if (packageName.equals(componentPackage)) {
                pageName = componentName.getClassName();
            }
        }
        NodeInfoBean bean = undoRedoMap.get(packageName);
        return checkNodeRule(bean, pageName, viewIdResource);
    }

    public void enableWpsAdaptation(boolean enable) {
        enableWpsAdaptation = enable;
    }

    /**
     * Zero known components or a null node gives emptyComponent, one gives that one, and three or
     * more give the first. With two, the node's window bounds pick one. Example: screen width 1080
     * (half 540): a window 600 wide is over 541, so index 0; a window 540 wide at left 0 is at
     * most 539, so index 1; one at left 540 gives index 0.
     */
    public ComponentName getComponentName(AccessibilityNodeInfo currentNodeInfo) {
        // 没有获取到任何组件，返回空信息
        if (componentNames == null || componentNames.size() == 0 || currentNodeInfo == null) {
            return emptyComponent;
        }

        ComponentName currentComponentName = null;
        // 获取到的组件只有一个，默认为当前，直接返回
        if (componentNames.size() == 1) {
            currentComponentName = componentNames.get(0);

        } else if (componentNames.size() == 2) {
            // 如果是平行模式的可能
            // 如果当前获取到的组件个数为2
            // 获取当前现在的组件范围
            int[] screenWidthHeight = null;
            // A node with no window cannot be placed on either half, so nothing is chosen.
            AccessibilityWindowInfo windowInfo = currentNodeInfo.getWindow();
            if (windowInfo == null) {
                return emptyComponent;
            }

            //获取当前手机屏幕的宽高
            AccessibilityService accessibilityService = GestureInputManager.getInstance().getAccessibilityService();
            if (accessibilityService != null) {
                try {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) accessibilityService.getSystemService
                            (Context.WINDOW_SERVICE);
                    Display defaultDisplay = windowManager.getDefaultDisplay();
                    defaultDisplay.getMetrics(dm);
                    screenWidthHeight = new int[]{dm.widthPixels, dm.heightPixels};
                } catch (Exception e) {
                    screenWidthHeight = null;
                }
            }

            // Without the screen size neither half can be chosen.
            if (screenWidthHeight == null) {
                return emptyComponent;
            }

            Rect rect = new Rect();
            windowInfo.getBoundsInScreen(rect);

            // 窗口宽度超过半屏
            if (rect.width() > screenWidthHeight[0] / 2 + 1) {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, LogHelper.startBuilder("getComponentName current: ").append(componentNames.get(0)).toString());
                }
                currentComponentName = componentNames.get(0);
            }
            // 窗口位于左半屏
            else if (rect.left <= screenWidthHeight[0] / 2 - 1) {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, LogHelper.startBuilder("getComponentName current: ").append(componentNames.get(1)).toString());
                }
                currentComponentName = componentNames.get(1);
            } else {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, LogHelper.startBuilder("getComponentName current: ").append(componentNames.get(0)).toString());
                }
                currentComponentName = componentNames.get(0);
            }
        } else {
            currentComponentName = componentNames.get(0);
        }
        return currentComponentName;
    }

    /**
     * Reads the node last stored in GestureInputManager's current bean; null when nothing is
     * stored.
     */
    public AccessibilityNodeInfo getCurrentAccessibilityNodeInfo() {
        AccessibilityBean current = GestureInputManager.getInstance().currentBean;
        if (current == null || current.nodeInfo == null) {
            return null;
        }
        return current.nodeInfo;
    }

    /**
     * Always reports the first component, even when two are known.
     */
    public String getCurrentPackageName() {
        if (componentNames == null || componentNames.size() == 0) {
            return null;
        }
        if (componentNames.get(0) == null) {
            return null;
        }
        return componentNames.get(0).getPackageName();
    }

    public boolean isEnableWpsAdaptation() {
        return enableWpsAdaptation;
    }

    /**
     * Null or empty input is ignored so the previous list survives; otherwise the entries are
     * copied into an owned list, replacing the old ones.
     */
    public void setComponentName(List<ComponentName> componentNames) {
        if (componentNames == null || componentNames.size() == 0) {
            return;
        }
        if (this.componentNames == null) {
            this.componentNames = new ArrayList<>();
        } else {
            this.componentNames.clear();
        }
        this.componentNames.addAll(componentNames);
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, LogHelper.startBuilder("componentNames: ").append(this.componentNames.toString()).toString());
        }
    }

    /**
     * An empty or null list keeps the current gestureMap; entries without a package name are
     * skipped, and a later entry for the same package replaces an earlier one.
     */
    public void setGestureList(List<NodeInfoBean> list) {
        if (list == null || list.size() == 0) {
            if (LogUtil.canLogD()) {
                LogUtil.d(TAG, "undo redo list is empty");
            }
            return;
        }
        gestureMap.clear();
        for (NodeInfoBean item : list) {
            if (!TextUtils.isEmpty(item.getPackageName())) {
                gestureMap.put(item.getPackageName(), item);
            }
        }
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "undo redo list setting success");
        }
    }

    /**
     * Same replace rules as setGestureList but for the black/white map; mBlackPackageMap, filled
     * only by setJSONConfig, is not updated here.
     */
    public void setNodeInfoList(List<NodeInfoBean> list) {
        if (list == null || list.size() == 0) {
            if (LogUtil.canLogD()) {
                LogUtil.d(TAG, "black white list is empty");
            }
            return;
        }
        map.clear();
        for (NodeInfoBean item : list) {
            if (!TextUtils.isEmpty(item.getPackageName())) {
                map.put(item.getPackageName(), item);
            }
        }
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, LogHelper.startBuilder("map: ").append(map.size()).toString());
        }
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "black white list setting success");
        }
    }

    /**
     * Only logs and passes the status and rectangles on to WaterManager.
     */
    public void updateHandleViewStatus(int status, List<RectF> rectList) {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "onAppPrivateCommand: status-->" + status);
        }
        WaterManager.getInstance().updateHandleViewStatus(status, rectList);
    }

}
