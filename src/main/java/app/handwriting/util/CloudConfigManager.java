/*
 * Builds the app-list config handed to GlobalWriteManager. With context set, loadLocalConfig must
 * run before syncCloudConfig, because a sync uses the local and game configs it reads from assets.
 * A sync reads the cloud setting on the background handler and keeps the cloud or local config by
 * version. It then appends the game config's BWApps entries and passes the result on. The content
 * observer starts a sync whenever it is notified.
 */
package app.handwriting.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.miui.handwriting.MiuiHandWritingApplication;

import app.core.util.io.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudConfigManager {
    private static final String TAG = "c";
    public static final Uri CLOUD_NOTIFY_URI = Uri.parse("content://com.android.settings.cloud.CloudSettings/cloud_all_data/notify");

    public String localConfig;
    public String gameConfig;
    public int localVersion;
    public Context context;

    /**
     * The observer's handler uses the main looper, so onChange runs there, but syncCloudConfig
     * moves the real work to the background handler.
     */
    public final ContentObserver cloudDataObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange) {
            Log.w(CloudConfigManager.TAG, "mCloudDataObserver change");

            //云端参数变化，更新给GlobalWriteManager
            syncCloudConfig();
        }
    };

    public void loadLocalConfig() {
        Log.w("c", "load local config");
        localConfig = FileUtils.readAssetFile(context, "config.json");
        localVersion = parseVersion(localConfig);
        gameConfig = FileUtils.readAssetFile(context, "gameConfig.json");
    }

    /**
     * Returns 0 for empty input, invalid JSON, or a missing or non-Integer version, so a broken
     * config loses to any config with a positive version.
     */
    public final int parseVersion(String config) {
        if (TextUtils.isEmpty(config)) {
            return 0;
        }
        int version = 0;
        try {
            JSONObject jsonObject = new JSONObject(config);
            version = (int) jsonObject.get("version");
        } catch (Exception e) {
            Log.e("d.d.b.r.c", "JSONException: " + e.getMessage());
        }
        return version;
    }

    public final void syncCloudConfig() {
        MiuiHandWritingApplication.getInstance().getBackgroundHandler().post(() -> {
            // A missing setting or a failed reflective call gives an empty string rather than
            // null.
            String config = (String) ReflectUtils.callStaticMethod("android.provider.MiuiSettings$SettingsCloudData", "getCloudDataString", new Class[]{
                            ContentResolver.class, String.class, String.class, String.class},
                    context.getContentResolver(), "MIUI_HANDWRITING_APP_BLACK_WHITE_LIST", "appNodeInfoList", ""
            ).orElse("");
            int cloudVersion = parseVersion(config);
            Log.w("d.d.b.r.c", new StringBuilder()
                    .append("the localConfig version：")
                    .append(localVersion)
                    .append(" and the cloudConfig version: ")
                    .append(cloudVersion)
                    .toString());

            // The cloud wins ties: local 5 against cloud 3 keeps local, but local 5 against cloud
            // 5 uses cloud.
            if (localVersion > cloudVersion) {
                config = localConfig;
            }
            // If either config fails to parse or lacks BWApps, the unmerged config is used as the
            // fallback.
            String mergedConfig = config;
            try {
                JSONObject jsonObject = new JSONObject(config);
                JSONObject gameJsonObject = new JSONObject(gameConfig);
                String jsonApps = jsonObject.getString("BWApps");
                String gameApps = gameJsonObject.getString("BWApps");
                if (!TextUtils.isEmpty(jsonApps) && !TextUtils.isEmpty(gameApps)) {
                    // Joins two array texts by dropping the first one's closing bracket and the
                    // second one's opening bracket: ["a","b"] and ["c"] become ["a","b","c"],
                    // which JSONArray then parses again.
                    String apps = jsonApps.trim().substring(0, jsonApps.trim().length() - 1) + "," + gameApps.trim().substring(1);
                    jsonObject.put("BWApps", new JSONArray(apps));
                    mergedConfig = jsonObject.toString();
                }
            } catch (Exception e) {
                Log.w("d.d.b.r.c", "JSONException: " + e.getMessage());
            }
            Log.w("d.d.b.r.c", "app config length : " + mergedConfig.length() + ";nonGame app config length : " + config.length() + ";game app config length : " + gameConfig.length());

            // Whichever text survived, merged or fallback, replaces the manager's current config.
            GlobalWriteManager.getInstance().setJSONConfig(mergedConfig);
        });
    }
}
