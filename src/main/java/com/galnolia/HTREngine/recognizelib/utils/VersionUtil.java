/*
 * Builds the SDK version string from the GlobalConf numbers: V followed by the SDK, GALNOLIA and
 * ENGINE versions, each followed by a dot, and then a final tag.
 */
package com.galnolia.HTREngine.recognizelib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;

public class VersionUtil
{
    public static final String TAG = "VersionUtil";

    public static String getKspVersion()
    {
        // Example: 3, 2, 2 and 29676 give V3.2.2.29676.
        return "V"+ GlobalConf.VERSION_SDK + "."+ GlobalConf.VERSION_GALNOLIA +"." +GlobalConf.VERSION_ENGINE+"."+ GlobalConf.VERSION_TAG;
    }

    public static String getKspVersion(Context context)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("V").append(GlobalConf.VERSION_SDK).append(".").append(GlobalConf.VERSION_GALNOLIA).append(".").append(GlobalConf.VERSION_ENGINE).append(".");
        // With a context, the final part comes from the engine-version.properties asset instead of
        // VERSION_TAG. Every property value is appended with no separator, in the order the
        // Properties enumeration gives, which is not fixed, so only a single-entry file gives a
        // predictable result. If opening or loading the file fails, VERSION_TAG is used just as it
        // is without a context.
        if(context!=null)
        {
            AssetManager assetManager = context.getAssets();
            String assertFileName = "engine-version.properties";
            try {
                Properties properties = new Properties();
                InputStream inputStream = assetManager.open(assertFileName);
                try {
                    properties.load(new InputStreamReader(inputStream, "utf-8"));
                } finally {
                    inputStream.close();
                }
                Enumeration<?> enu = properties.propertyNames();
                while (enu.hasMoreElements()) {
                    String key = (String) enu.nextElement();
                    String value = properties.getProperty(key);
                    Log.d(TAG, "parseAssetsByName key " + key + " value " + value);
                    builder.append(value);
                }
            } catch (IOException e) {
                LogUtil.d("error", "get engine version error: " + e);
                builder.append(GlobalConf.VERSION_TAG);
            }

        }
        else
        {
            builder.append(GlobalConf.VERSION_TAG);
        }
        return builder.toString();
    }
}
