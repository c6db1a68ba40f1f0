/*
 * Reads a flat JSON object of engine settings from a stream and holds the result as public fields.
 * load walks the object key by key and hands each known key to readString, readIntArray or
 * readStringArray; the path readers put a caller-given root directory in front of file names.
 * Unknown keys are logged and skipped. Every setting starts from a default, so any key missing
 * from the file keeps its default, as does any key left unread when parsing stops on an I/O error.
 * The collected values go to the constructor once, and toString renders them for logging.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import android.util.JsonReader;
import android.util.JsonToken;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import java8.util.J8Arrays;
import java8.util.stream.StreamSupport;

/**
 * 配置信息实体Bean
 *
 */
public class ConfigBean2 {

    /**
     * config版本号
     */
    public String confVersion;

    /**
     * 配置文件名字
     */
    public String confName;

    /**
     * 引擎类型
     */
    public String family;

    /**
     * Config Type
     */
    public String type;

    /**
     * 手写识别的模型
     */
    public ModelPath[] handwritingModel;

    /**
     * 语言模型
     */
    public ModelPath languageModel;

    /**
     * 是否开启了轻量化模式
     */
    public boolean slimMode = false;

    /**
     * 是否低消耗模式
     */
    public boolean lowCpuUsageMode = false;

    /**
     * 语言集合
     */
    public int[] languageSet;

    /**
     * 字符集合
     */
    public int[] characterSet;

    /**
     * 定制加权字典的setting
     */
    public String boostSetting;

    /**
     * 语言模型权值
     */
    public float languageModelWeight;

    /**
     * 书写方向
     */
    public int writingDirection;

    /**
     * 识别模式
     */
    public int recoMode = 2;

    /**
     * 动态词典文件路径
     */
    public String[] languageDictionarys;

    /**
     * 构造器
     */
    public ConfigBean2(String confVersion, String confName, String family, String type,
                        ModelPath[] handwritingModel, ModelPath languageModel,
                        int[] languageSet, int recoMode, boolean slimMode,
                        boolean lowCpuUsageMode, int[] characterSet,
                        String boostSetting, float languageModelWeight, int writingDirection,
                        String[] languageDictionarys){
        // Stores each argument as given; arrays are kept by reference, so later changes the caller
        // makes to them are visible through this bean.
        this.confVersion = confVersion;
        this.confName = confName;
        this.family = family;
        this.type = type;
        this.handwritingModel = handwritingModel;
        this.languageModel = languageModel;
        this.languageSet = languageSet;
        this.recoMode = recoMode;
        this.slimMode = slimMode;
        this.lowCpuUsageMode = lowCpuUsageMode;
        this.characterSet = characterSet;
        this.boostSetting = boostSetting;
        this.languageModelWeight = languageModelWeight;
        this.writingDirection = writingDirection;
        this.languageDictionarys = languageDictionarys;
    }

    /**
     * Builds a bean from the JSON object in in. root is put in front of the model and dictionary
     * paths, but no prefix is added to the version, name, family, type or boost values. The reader
     * is closed when parsing ends, and closing it also closes in.
     */
    public static ConfigBean2 load(InputStream in, final String root){
        String confVersion = null;
        String confName = null;
        String family = null;
        String type = null;
        ModelPath[] handwritingModel = null;
        ModelPath languageModel = null;
        int[] languageSet = null;
        int[] characterSet = null;
        // Default kept when the file has no Boost-Setting key.
        String boostSetting="boostDicWords";
        float languageModelWeight = 0.0f;
        int writingDirection = 0;
        String[] languageDictionarys = null;
        boolean slimMode = false;
        boolean lowCpuUsageMode = false;
        // Same default as the recoMode field initializer.
        int recoMode = 2;
        try(JsonReader reader = new JsonReader(new InputStreamReader(new BufferedInputStream(in), "UTF-8"))) {
            // Lenient mode lets the reader accept input that strict JSON parsing would reject,
            // such as unquoted names or comments.
            reader.setLenient(true);
            reader.beginObject();
            // Loops while the next token is a key and stops at the object's closing brace or any
            // other token. A key that appears twice keeps its last value.
            while(JsonToken.NAME.equals(reader.peek())){
                String name = reader.nextName();
                switch (name) {
                    case "Conf-Version": confVersion = readString(reader, ""); break;
                    case "Conf-Name": confName = readString(reader, ""); break;
                    case "Family": family = readString(reader, ""); break;
                    case "Type": type = readString(reader, ""); break;
                    case "Language-Model":
                        // With root "/models/" and value "lm.bin" this yields "/models/lm.bin"; a
                        // JSON null leaves languageModel null.
                        String modelPath = readString(reader, root);
                        if(modelPath!=null) languageModel = new ModelPath(modelPath);
                        break;
                    case "Handwriting-Model":
                        String paths = readString(reader, "");
                        if(paths!=null) {
                            // A value without ':' becomes a single ModelPath. Otherwise the value
                            // is split on ':' and each segment becomes its own ModelPath in order,
                            // so "a:b" gives two entries.
                            handwritingModel = paths.indexOf(':') == -1
                                               ? new ModelPath[]{new ModelPath(root + paths)}
                                               : J8Arrays.stream(paths.split(":")).map(p -> new ModelPath(root + p)).toArray(ModelPath[]::new);
                        }
                        break;
                    case "Language-Set": languageSet = readIntArray(reader); break;
                    case "Character-Set": characterSet = readIntArray(reader); break;
                    case "Boost-Setting": boostSetting = readString(reader, ""); break;
                    // Read as a double and narrowed to float.
                    case "Language-Model-Weight": languageModelWeight = (float)reader.nextDouble(); break;
                    case "WritingDirection": writingDirection = reader.nextInt();break;
                    case "Language-Dictionarys":languageDictionarys = readStringArray(reader,root);break;
                    case "RecoMode":
                        recoMode = reader.nextInt();
                        break;
                    case "SlimMode": slimMode = reader.nextBoolean(); break;
                    case "LowCpuUsageMode": lowCpuUsageMode = reader.nextBoolean(); break;
                    default:
                        // skipValue consumes the whole value, including any nested object or
                        // array, so the loop resumes at the next key.
                        LogUtil.w("ConfigBean", "Unknown configuration option " + name);
                        reader.skipValue();
                }
            }
        } catch (IOException ex) {
            // On an I/O or parse error, the fields read so far are kept and the rest stay at their
            // defaults. The method still returns a bean, not null.
            LogUtil.i("ConfigBean", "Malform configuration file", ex);
        }
        return new ConfigBean2(confVersion, confName, family, type, handwritingModel, languageModel,
                languageSet, recoMode, slimMode, lowCpuUsageMode, characterSet,
                boostSetting, languageModelWeight, writingDirection,languageDictionarys);
    }

    /**
     * Returns root followed by the string value, and consumes a JSON null by returning null. Only
     * a string or null is accepted: any other token makes nextNull throw.
     */
    public static String readString(final JsonReader reader, String root) throws IOException {
        if(JsonToken.STRING.equals(reader.peek())){
            return new StringBuilder().append(root).append(reader.nextString()).toString();
        } else {
            reader.nextNull();
            return null;
        }
    }

    /**
     * Reads an array of integers, so [1, 2, 3] becomes int[]{1, 2, 3}, and returns null for a JSON
     * null. Reading stops at the first element that is not a number, and endArray then requires
     * the array to be closed at that point.
     */
    public static int[] readIntArray(final JsonReader reader) throws IOException {
        if(JsonToken.BEGIN_ARRAY.equals(reader.peek())){
            reader.beginArray();
            ArrayList<Integer> list = new ArrayList<>();
            while (JsonToken.NUMBER.equals(reader.peek()))
                list.add(reader.nextInt());
            reader.endArray();
            // Unboxes the collected Integers through the java8 stream backport.
            return StreamSupport.stream(list).mapToInt(i->i).toArray();
        } else {
            reader.nextNull();
            return null;
        }
    }

    /**
     * Works like readIntArray but for strings, putting root in front of each element: root "/d/"
     * with ["a.dic", "b.dic"] gives {"/d/a.dic", "/d/b.dic"}. An empty JSON array gives an empty
     * array, and null gives null.
     */
    public static String[] readStringArray(final JsonReader reader, String root) throws IOException {
        if(JsonToken.BEGIN_ARRAY.equals(reader.peek())){
            reader.beginArray();
            ArrayList<String> list = new ArrayList<>();
            while (JsonToken.STRING.equals(reader.peek()))
                list.add(new StringBuilder().append(root).append(reader.nextString()).toString());
            reader.endArray();
            return list.toArray(new String[list.size()]);
        } else {
            reader.nextNull();
            return null;
        }
    }

    /**
     * Renders the settings for logging; recoMode is not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ConfigBean{");
        sb.append("ConfVersion=").append('\'').append(confVersion).append('\'');
        sb.append(", ConfName=").append('\'').append(confName).append('\'');
        sb.append(", Family=").append('\'').append(family).append('\'');
        sb.append(", Type=").append('\'').append(type).append('\'');
        sb.append(", HandwritingModel=").append(Arrays.toString(handwritingModel));
        sb.append(", LanguageModel=").append(languageModel);
        sb.append(", SlimMode=").append(slimMode);
        sb.append(", LowCpuUsageMode=").append(lowCpuUsageMode);
        sb.append(", LanguageSet=").append(Arrays.toString(languageSet));
        sb.append(", CharacterSet=").append(Arrays.toString(characterSet));
        sb.append(", BoostSetting=").append('\'').append(boostSetting).append('\'');
        sb.append(", LanguageModelWeight=").append('\'').append(languageModelWeight).append('\'');
        sb.append(", WritingDirection=").append(writingDirection);
        sb.append(", LanguageDictionarys=").append(Arrays.toString(languageDictionarys));
        sb.append('}');
        return sb.toString();
    }
}
