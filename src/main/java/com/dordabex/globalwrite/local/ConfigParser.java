/*
 * Reads the rule JSON that GlobalWriteManager.setJSONConfig receives into the tables it installs:
 * BWApps and UnRedoApps as NodeInfoBean per package, ExpandApps as page rules per package and
 * ACCApps as page lists per package. A missing array gives an empty table; a malformed entry
 * throws, so setJSONConfig keeps the tables it had. Entry shapes:
 *   BWApps/UnRedoApps: {"packageName", "trust", "childList": [{"pageName", "idResourceName", "trust"}]}
 *   ACCApps: {"key": package, "values": [page class names]}
 *   ExpandApps: {"packageName", "pages": [{"name": page class name, "groups": [{"viewId" (none
 *   matches every node), "rules": [[step, ...], ...]}]}]}, where a step is
 *   {"flags": BoundsRule flags, "finder": "parent"} or {"strategy": 1-6, "value": pixels}.
 */
package com.dordabex.globalwrite.local;

import com.dordabex.globalwrite.sdk.NodeInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {
    public Map<String, NodeInfoBean> blackWhiteList;
    public Map<String, NodeInfoBean> undoRedoList;
    public Map<String, PackageRule> gestureInputList;
    public Map<String, StringListBean> contentChangedAppList;

    public static Map<String, NodeInfoBean> parseNodeInfos(JSONArray apps) throws JSONException {
        Map<String, NodeInfoBean> result = new HashMap<>();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            // A mutable list, since setJSONConfig drops the WPS editor entry from it.
            List<NodeInfoBean.NodeInfoItem> items = new ArrayList<>();
            JSONArray children = app.optJSONArray("childList");
            for (int j = 0; children != null && j < children.length(); j++) {
                JSONObject child = children.getJSONObject(j);
                NodeInfoBean.NodeInfoItem item = new NodeInfoBean.NodeInfoItem();
                item.setPageName(child.optString("pageName", null));
                item.setIdResourceName(child.optString("idResourceName", null));
                item.setTrust(child.optBoolean("trust"));
                items.add(item);
            }
            String packageName = app.getString("packageName");
            result.put(packageName, new NodeInfoBean(packageName, app.optBoolean("trust"), items));
        }
        return result;
    }

    public static Map<String, PackageRule> parsePageRules(JSONArray apps) throws JSONException {
        Map<String, PackageRule> result = new HashMap<>();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            PackageRule rule = new PackageRule();
            JSONArray pages = app.getJSONArray("pages");
            for (int j = 0; j < pages.length(); j++) {
                JSONObject page = pages.getJSONObject(j);
                NamedGroup namedGroup = new NamedGroup(page.getString("name"));
                JSONArray groups = page.getJSONArray("groups");
                for (int k = 0; k < groups.length(); k++) {
                    JSONObject group = groups.getJSONObject(k);
                    String viewId = group.optString("viewId", null);
                    SelectorGroup selectorGroup = new SelectorGroup(viewId == null ? new AlwaysTrueFilter() : new ViewIdMatcher(viewId));
                    JSONArray rules = group.getJSONArray("rules");
                    for (int r = 0; r < rules.length(); r++) {
                        JSONArray steps = rules.getJSONArray(r);
                        CompositeRule compositeRule = new CompositeRule();
                        for (int s = 0; s < steps.length(); s++) {
                            compositeRule.rules.add(parseStep(steps.getJSONObject(s)));
                        }
                        selectorGroup.rules.add(compositeRule);
                    }
                    namedGroup.groups.add(selectorGroup);
                }
                rule.pages.put(namedGroup.name, namedGroup);
            }
            result.put(app.getString("packageName"), rule);
        }
        return result;
    }

    public static WindowFinder parseStep(JSONObject step) throws JSONException {
        if (step.has("strategy")) {
            return GestureUtils.createStrategy(step.getInt("strategy"), (float) step.optDouble("value", 0));
        }
        String finder = step.optString("finder", "parent");
        if (!"parent".equals(finder)) {
            throw new JSONException("unknown finder: " + finder);
        }
        return new BoundsRule(step.getInt("flags"), new ParentFinder());
    }

    public static Map<String, StringListBean> parsePackageConfigs(JSONArray apps) throws JSONException {
        Map<String, StringListBean> result = new HashMap<>();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            StringListBean bean = new StringListBean();
            bean.key = app.getString("key");
            JSONArray values = app.optJSONArray("values");
            for (int j = 0; values != null && j < values.length(); j++) {
                bean.values.add(values.getString(j));
            }
            result.put(bean.key, bean);
        }
        return result;
    }
}
