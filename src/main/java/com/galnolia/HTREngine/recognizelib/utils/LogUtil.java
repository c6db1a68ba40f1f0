/*
 * Wraps android.util.Log with a shared tag prefix and a global level held in the static
 * DEBUG_LEVEL, and can also append text to files. The e, i and d methods never check the level
 * themselves, so callers test canLogE, canLogI or canLogD first. Level 0, the default, enables
 * none of them; 1 enables errors, 2 adds info and 3 adds debug.
 */
package com.galnolia.HTREngine.recognizelib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@SuppressWarnings({"unused"})
public class LogUtil
{
    public static String TAG = "AsaRecognizeLib";
    public static int DEBUG_LEVEL = 0;

    public static boolean canLogE()
    {
        return DEBUG_LEVEL >= 1;
    }

    public static boolean canLogI()
    {
        return DEBUG_LEVEL >= 2;
    }

    public static boolean canLogD()
    {
        return DEBUG_LEVEL >= 3;
    }

    public static void e(String className, String message)
    {
        // Concatenating with an empty string turns a null message into the text null.
        Log.e(getTag(className), "" + message);
    }

    public static void d(String className, String message)
    {
        Log.d(getTag(className), "" + message);
    }

    public static int getDebugLevel() {
        return DEBUG_LEVEL;
    }

    // Tags look like AsaRecognizeLib--LanguageUtil; changing TAG changes the prefix for every
    // later log line.
    public static String getTag(String className)
    {
        return TAG + "--" + className;
    }

    public static void i(String className, String message)
    {
        Log.i(getTag(className), "" + message);
    }

    public static boolean isDebugVersion(Context context)
    {
        try
        {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the FLAG_DEBUGGABLE bit of the app's flags; any exception, such as one from a
            // null context, gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception ex)
        {
            if(LogUtil.canLogE())
            {
                LogUtil.e(TAG, "" + ex);
            }

            return false;
        }
    }

    public static void setDebugLevel(int debuglevel)
    {
        DEBUG_LEVEL = debuglevel;
    }

    // Appends and never overwrites: missing parent directories are created first, and a CRLF is
    // written before the content so each call starts a new line. I/O errors are printed rather
    // than thrown.
    public static void writerStringToFile(String path, String content)
    {
        if (!new File(path).getParentFile().exists())
            new File(path).getParentFile().mkdirs();

        FileWriter fileWriter = null;
        try
        {
            fileWriter = new FileWriter(path, true);
            fileWriter.write("\r\n");
            fileWriter.write(content);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileWriter != null)
            {
                try
                {
                    fileWriter.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void DiableAllLog()
    {
        DEBUG_LEVEL = 0;
    }
}
