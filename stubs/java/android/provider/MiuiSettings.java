/*
 * Stand-in for the vendor's MiuiSettings: only SettingsCloudData.getCloudDataString, which reads a
 * cloud-pushed setting. Without the vendor's cloud settings provider, the data of a module's key
 * is kept in the global setting "<module>/<key>"; whoever changes it notifies the cloud data URI.
 */
package android.provider;

import android.content.ContentResolver;

public class MiuiSettings {

    public static class SettingsCloudData {

        public static String getCloudDataString(ContentResolver resolver, String moduleName, String key, String defaultValue) {
            String value = Settings.Global.getString(resolver, moduleName + "/" + key);
            return value != null ? value : defaultValue;
        }
    }
}
