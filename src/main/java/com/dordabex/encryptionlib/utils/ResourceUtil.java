package com.dordabex.encryptionlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ResourceUtil {
    /**
     * A UUID derived from the device's ANDROID_ID; without one, a random UUID kept in the
     * licence preferences so the id stays the same between runs.
     */
    public static String getDeviceUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        SharedPreferences preferences = context.getSharedPreferences("asa_license_msg", Context.MODE_PRIVATE);
        String uuid = preferences.getString("asa_license_device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("asa_license_device_uuid", uuid).apply();
        }
        return uuid;
    }
}
