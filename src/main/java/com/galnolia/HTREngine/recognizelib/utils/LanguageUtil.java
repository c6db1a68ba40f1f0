/*
 * Locates and reads a JSON configuration file and returns either single string values or a parsed
 * ConfigBean. The file is found as a classpath resource under assets/ or at an absolute file path.
 * The instance fields dataDir and configName name the file; they are set in the constructor or by
 * the setters and are used by getConfigValue(key) and parseConfig. Both reread the file on every
 * call, because no parsed result is kept between calls. getZhLanguage is a standalone static
 * mapping of Chinese language codes.
 */
package com.galnolia.HTREngine.recognizelib.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galnolia.HTREngine.recognizelib.conf.ConfigBean;
import com.galnolia.HTREngine.recognizelib.conf.RecognizeDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageUtil 
{
    public static final String TAG = "LanguageUtil";

    public String dataDir;
    public String configName;

    public LanguageUtil(String dataDir, String configName)
    {
        this.dataDir = dataDir;
        this.configName = configName;
    }

    public static final String ZH_HK = "zh_HK";
    public static final String ZH_CN_NUM = "zh_CN_num";
    public static final String ZH_CN_ALL = "zh_CN-all";

    /**
     * Normalises a Chinese language code: null or empty, zh_CN-all and zh_CN_num all give zh_CN,
     * zh_HK gives zh_TW, and any other value, such as en_US, comes back unchanged.
     */
    public static String getZhLanguage(String language)
    {
        if(TextUtils.isEmpty(language))
        {
            return "zh_CN";
        }

        if(ZH_CN_ALL.equals(language) || ZH_CN_NUM.equals(language))
        {
            return "zh_CN";
        }
        else
        {
            if(ZH_HK.equals(language))
            {
                language = "zh_TW";
            }
        }

        return language;
    }

    /**
     * 读取配置文件：相对路径从 assets 下读取，绝对路径从文件系统读取。
     */
    @NonNull
    public final JSONObject readConfigJson(String dataDir, String configName)
    {
        try
        {
            String assetPath = "assets/" + dataDir;
            boolean getFromAssets = !dataDir.startsWith(File.separator);

            String localConfigPath;
            // Worked example: dataDir hwr and configName conf.json give assets/hwr/conf.json; the
            // separator check below avoids doubling the slash when dataDir is already hwr/.
            if(getFromAssets)
            {
                if(assetPath.endsWith(File.separator))
                {
                    localConfigPath = assetPath+configName;
                }
                else
                {
                    localConfigPath = assetPath+File.separator+configName;
                }
            }
            else
            {
                // The absolute branch joins without adding a separator, so dataDir must already
                // end with one: /data/hwr/ plus conf.json gives /data/hwr/conf.json.
                localConfigPath =  dataDir+configName;
            }

            if(LogUtil.canLogD())
            {
                LogUtil.d(TAG, "getConfigValue configName = "+localConfigPath);
            }
            InputStreamReader localConfigReader;
            if(getFromAssets)
            {
                // The class loader resolves the path among the packaged resources; a missing
                // resource yields a null stream, which makes the reader constructor throw and ends
                // in the catch below with a null result.
                InputStream localConfigInput = this.getClass().getClassLoader().getResourceAsStream(localConfigPath);
                localConfigReader = new InputStreamReader(localConfigInput);
            }
            else
            {
                FileInputStream localConfigInput = new FileInputStream(localConfigPath);
                localConfigReader = new InputStreamReader(localConfigInput);
            }
            try (BufferedReader br = new BufferedReader(localConfigReader))
            {
                StringBuilder jsonBuilder = new StringBuilder();
                String line;
                // Lines are joined without their line breaks; JSON treats those breaks as whitespace,
                // so the parsed object is the same.
                while ((line = br.readLine()) != null) {
                    jsonBuilder.append(line);
                }
                return new JSONObject(jsonBuilder.toString());
            }
        }
        catch (Exception e)
        {
            if(LogUtil.canLogE())
            {
                LogUtil.e(TAG, "getConfigValue error " + e);
            }
            return null;
        }
    }

    /**
     * Returns null when either dataDir or configName is unset or empty, without touching the file,
     * so callers can tell "no file configured" apart from the default value below.
     */
    public String getConfigValue(String key)
    {
        if(!TextUtils.isEmpty(dataDir) && !TextUtils.isEmpty(configName))
        {
            return getConfigValue(dataDir, configName, key);
        }
        
        return null;
    }

    /**
     * Reads the file afresh and returns the key's value as a string. The default 1 is returned
     * when the key is absent and also when reading or parsing fails, because the null from
     * readConfigJson makes the has call throw and that exception is caught here.
     */
    public String getConfigValue(String dataDir, String configName, String key)
    {
        String value = "1";
        try
        {
            JSONObject confJson = readConfigJson(dataDir, configName);

            if(confJson.has(key))
            {
                value = confJson.getString(key);
            }
            if(LogUtil.canLogD())
            {
                LogUtil.d(TAG, "getConfigValue key = "+key+", value="+value);
            }
        }
        catch (Exception e) 
        {
            if(LogUtil.canLogE())
            {
                LogUtil.e(TAG, "getConfigValue error " + e);
            }
        }
        
        return value;
    }

    /**
     * Builds a ConfigBean from the configured file, using a default for every absent key:
     * Conf-Version 1.0, Conf-Name zh_CN, Family CJK, Type Text, WritingDirection 0 and
     * Boost-Setting boostDicWords, with null for both models and all three arrays. A value of the
     * wrong type, such as a non-numeric WritingDirection, raises JSONException, which is printed
     * and gives a null result.
     */
    public ConfigBean parseConfig()
    {
        try
        {
            JSONObject confJson = readConfigJson(dataDir, configName);
            if(confJson == null)
            {
                return null;
            }

            String confVersion = "1.0";
            if(confJson.has("Conf-Version"))
            {
                confVersion = confJson.getString("Conf-Version");
            }

            String confName = "zh_CN";
            if(confJson.has("Conf-Name"))
            {
                confName = confJson.getString("Conf-Name");
            }

            String family = "CJK";
            if(confJson.has("Family"))
            {
                family = confJson.getString("Family");
            }

            String type = "Text";
            if(confJson.has("Type"))
            {
                type = confJson.getString("Type");
            }

            RecognizeDb language = null;
            if(confJson.has("Language-Model"))
            {
                String languageModel = confJson.getString("Language-Model");
                language = new RecognizeDb(languageModel);
            }

            RecognizeDb handwriting = null;
            if(confJson.has("Handwriting-Model"))
            {
                String handwritingModel = confJson.getString("Handwriting-Model");
                handwriting = new RecognizeDb(handwritingModel);
            }

            int writingDirection = 0;
            if(confJson.has("WritingDirection"))
            {
                writingDirection = confJson.getInt("WritingDirection");
            }

            // Language-Set and Character-Set are copied element by element into int arrays of the
            // same length; [1, 3] becomes {1, 3}, and an empty JSON array gives a zero-length
            // array rather than null.
            int[] languageSet = null;
            if(confJson.has("Language-Set"))
            {
                JSONArray setArrayJson = confJson.getJSONArray("Language-Set");
                languageSet = new int[setArrayJson.length()];
                for(int i = 0; i<setArrayJson.length(); i++)
                {
                    languageSet[i] = setArrayJson.getInt(i);
                }
            }

            int[] characterSet = null;
            if(confJson.has("Character-Set"))
            {
                JSONArray setArrayJson = confJson.getJSONArray("Character-Set");
                characterSet = new int[setArrayJson.length()];
                for(int i = 0; i<setArrayJson.length(); i++)
                {
                    characterSet[i] = setArrayJson.getInt(i);
                }
            }

            String boostSetting = "boostDicWords";
            if(confJson.has("Boost-Setting"))
            {
                boostSetting = confJson.getString("Boost-Setting");
            }

            String[] plugins = null;
            if(confJson.has("Language-Dictionarys"))
            {
                JSONArray pluginsJson = confJson.getJSONArray("Language-Dictionarys");
                plugins = new String[pluginsJson.length()];
                for(int i = 0; i < pluginsJson.length(); i++)
                {
                    plugins[i] = pluginsJson.getString(i);
                }
            }

            // The constructor takes the handwriting model before the language model, the reverse
            // of the order in which they are read above.
            return new ConfigBean(confVersion,  confName,  family,  type, handwriting, language,  languageSet, characterSet, boostSetting, writingDirection, plugins);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Later calls to getConfigValue(key) and parseConfig read the newly named file, since nothing
     * is cached; this debug line is written whatever the debug level.
     */
    public void setConfigName(String configName) {
        LogUtil.d(TAG, "setConfigName: " + configName);
        this.configName = configName;
    }

    public void setDataDir(String dataDir) {
        LogUtil.d(TAG, "setDataDir: " + dataDir);
        this.dataDir = dataDir;
    }
}
