/*
 * Holds one recognition configuration as public fields with matching getters and setters, so both
 * access paths read and write the same values. The constructor fills all eleven fields at once,
 * and toString renders them as text, arrays included.
 */
package com.galnolia.HTREngine.recognizelib.conf;

import java.util.Arrays;

public class ConfigBean {

    public String ConfVersion;
    public String ConfName;
    public String Family;
    public String Type;
    /**
     * Both model fields hold whatever RecognizeDb the constructor or setter received, null
     * included.
     */
    public RecognizeDb HandwritingModel;
    public RecognizeDb LanguageModel;
    /**
     * The constructor and setters store arrays by reference, and the getters return that same
     * array, so later changes a caller makes to it show up here.
     */
    public int[] LanguageSet;
    public int[] CharacterSet;
    public String BoostSetting;
    /**
     * This is a primitive int, so it can never be null, and toString prints it as a number.
     */
    public int WritingDirection;
    public String[] LanguageDictionarys;

    //setter and getter
    public String getConfVersion() {
        return ConfVersion;
    }

    public void setConfVersion(String confVersion) {
        ConfVersion = confVersion;
    }

    public String getConfName() {
        return ConfName;
    }

    public void setConfName(String confName) {
        ConfName = confName;
    }

    public String getFamily() {
        return Family;
    }

    public void setFamily(String family) {
        Family = family;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public RecognizeDb getHandwritingModel() {
        return HandwritingModel;
    }

    public void setHandwritingModel(RecognizeDb handwritingModel) {
        HandwritingModel = handwritingModel;
    }

    public RecognizeDb getLanguageModel() {
        return LanguageModel;
    }

    public void setLanguageModel(RecognizeDb languageModel) {
        LanguageModel = languageModel;
    }

    public int[] getLanguageSet() {
        return LanguageSet;
    }

    public void setLanguageSet(int[] languageSet) {
        LanguageSet = languageSet;
    }

    public int[] getCharacterSet() {
        return CharacterSet;
    }

    public void setCharacterSet(int[] characterSet) {
        CharacterSet = characterSet;
    }

    public String getBoostSetting() {
        return BoostSetting;
    }

    public void setBoostSetting(String boostSetting) {
        BoostSetting = boostSetting;
    }

    public int getWritingDirection() {
        return WritingDirection;
    }

    public void setWritingDirection(int writingDirection) {
        WritingDirection = writingDirection;
    }

    public String[] getLanguageDictionarys() {
        return LanguageDictionarys;
    }

    public void setLanguageDictionarys(String[] languageDictionarys) {
        LanguageDictionarys = languageDictionarys;
    }

    /**
     * Arguments map one to one onto the fields in declaration order, and handWritingModel goes to
     * HandwritingModel.
     */
    public ConfigBean(String confVersion, String confName, String family, String type, RecognizeDb handWritingModel, RecognizeDb languageModel, int[] languageSet, int[] characterSet, String boostSetting, int writingDirection, String[] languageDictionarys) {
        ConfVersion = confVersion;
        ConfName = confName;
        Family = family;
        Type = type;
        HandwritingModel = handWritingModel;
        LanguageModel = languageModel;
        LanguageSet = languageSet;
        CharacterSet = characterSet;
        BoostSetting = boostSetting;
        WritingDirection = writingDirection;
        LanguageDictionarys = languageDictionarys;
    }

    @Override
    public String toString() {
        // Arrays.toString prints array contents instead of an identity hash, and prints null for a
        // null array. The two RecognizeDb fields use RecognizeDb's own toString, which it does not
        // override, so they show a class name and hash.
        return "ConfigBean{" +
                "ConfVersion='" + ConfVersion + '\'' +
                ", ConfName='" + ConfName + '\'' +
                ", Family='" + Family + '\'' +
                ", Type='" + Type + '\'' +
                ", HandwritingModel=" + HandwritingModel +
                ", LanguageModel=" + LanguageModel +
                ", LanguageSet=" + Arrays.toString(LanguageSet) +
                ", CharacterSet=" + Arrays.toString(CharacterSet) +
                ", BoostSetting='" + BoostSetting + '\'' +
                ", WritingDirection=" + WritingDirection +
                ", LanguageDictionarys=" + Arrays.toString(LanguageDictionarys) +
                '}';
    }
}
