/*
 * Collects the local engine's start-up settings as fields with setters and getters. setDataDir and
 * setConfigName also pass their values into a LanguageUtil, and setConfigName reads the
 * configuration's Family value from it to pick engType, so dataDir must be set first for that
 * choice to happen. copy builds a second instance with the same values that shares this
 * LanguageUtil.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import android.text.TextUtils;

import com.galnolia.HTREngine.recognizelib.sdk.Params;
import com.galnolia.HTREngine.recognizelib.utils.LanguageUtil;
import com.galnolia.HTREngine.recognizelib.utils.LogUtil;

/**
 * 本地引擎初始化参数
 *
 */
public class LocalParams implements Params{
    public int mode;
    public String configName;
    public String dataDir;
    public String logDir;
    public boolean resultNeedCoordinate;
    public boolean resultNeedAssociational;
    /**
     * The candidate flag and the line, char and word box flags default to true; every other flag
     * starts false and the numbers start at zero.
     */
    public boolean resultNeedCandidate = true;
    public long wordSplitTimeLot;
    public long delayTime;
    public int engType;
    public boolean resultLineBoxCoordinate = true;
    public boolean resultCharBoxCoordinate = true;
    public boolean resultWordBoxCoordinate = true;
    /**
     * This is created in the constructor and shared with any copy, so it must not be assumed
     * private to one instance.
     */
    public LanguageUtil languageUtil;
    public String configValueStr = null;
    public static final String TAG = "LocalParams";

    /**
     * Field initializers run first, so dataDir and configName are still null here and the
     * LanguageUtil starts without them; the setters supply them later.
     */
    public LocalParams() {
        if(languageUtil == null){
            languageUtil = new LanguageUtil(dataDir, configName);
        }
    }


    @Override
    public void setConfigName(String configName) {
        this.configName = configName;
        languageUtil.setConfigName(configName);

        // Both values are needed. If setConfigName runs before setDataDir, this block is skipped
        // and engType keeps its default 0, the same value an SJK family gives.
        if(!TextUtils.isEmpty(dataDir) && !TextUtils.isEmpty(this.configName)){
            // The two are joined with no separator, so dataDir "/data/" and configName "a.conf"
            // give "/data/a.conf", while "/data" gives "/dataa.conf".
            String config = dataDir + this.configName;
            // Family is looked up only when this joined string differs from configValueStr.
            if(!TextUtils.equals(configValueStr, config)){
                String Family = languageUtil.getConfigValue("Family");
                // "SJK" family selects engine type 0, everything else type 1
                engType = TextUtils.equals(Family, "SJK") ? 0 : 1;
                if(LogUtil.canLogI()){
                    LogUtil.i(TAG, "setConfigName configName = " + this.configName + ",type = " + Family);
                }
            }
        }
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
        languageUtil.setDataDir(dataDir);
    }

    @Override
    public void setWordSplitTimeLot(long wordSplitTimeLot) {
        this.wordSplitTimeLot = wordSplitTimeLot;
    }

    @Override
    public void setRecognizeDelayTime(long time) {
        this.delayTime = time;
    }

    /**
     * Writes the same field as setRecognizeDelayTime, widening the int to long.
     */
    public void setDelayTime(int time) {
        this.delayTime = time;
    }

    @Override
    public void setResultCoordinate(boolean resultNeedCoordinate) {
        this.resultNeedCoordinate = resultNeedCoordinate;
    }

    @Override
    public void setResultAssociational(boolean resultNeedAssociational) {
        this.resultNeedAssociational = resultNeedAssociational;
    }

    @Override
    public void setResultCandidate(boolean resultNeedCandidate){
        this.resultNeedCandidate = resultNeedCandidate;
    }

    @Override
    public void setResultCharBoxCoordinate(boolean need) {
        this.resultCharBoxCoordinate = need;
    }

    @Override
    public void setResultWordBoxCoordinate(boolean need) {
        resultWordBoxCoordinate = need;
    }

    @Override
    public void setResultLineBoxCoordinate(boolean need) {
        resultLineBoxCoordinate = need;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public boolean isResultNeedCoordinate() {
        return resultNeedCoordinate;
    }

    public boolean isResultNeedAssociational() {
        return resultNeedAssociational;
    }

    public boolean isResultNeedCandidate(){
        return this.resultNeedCandidate;
    }

    public String getConfigName() {
        return configName;
    }

    public String getConfigValue(String key) {
        return languageUtil.getConfigValue(key);
    }

    public String getDataDir() {
        return dataDir;
    }

    public long getWordSplitTimeLot() {
        return wordSplitTimeLot;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public String getLogDir() {
        return logDir;
    }



    @Override
    public int getEngineType() {
        return engType;
    }

    public boolean isResultLineBoxCoordinate() {
        return resultLineBoxCoordinate;
    }

    public boolean isResultCharBoxCoordinate() {
        return resultCharBoxCoordinate;
    }

    public boolean isResultWordBoxCoordinate() {
        return resultWordBoxCoordinate;
    }

    /**
     * The new instance first builds its own LanguageUtil, which is then replaced by this one, so
     * data dir and config name changes made through either object reach both. configValueStr is
     * not copied and stays null.
     */
    public LocalParams copy(){
        LocalParams p = new LocalParams();
        p.mode = this.mode;
        p.configName = this.configName;
        p.dataDir = this.dataDir;
        p.logDir = this.logDir;
        p.resultNeedCoordinate = this.resultNeedCoordinate;
        p.resultNeedAssociational = this.resultNeedAssociational;
        p.resultNeedCandidate = this.resultNeedCandidate;
        p.wordSplitTimeLot = this.wordSplitTimeLot;
        p.engType = this.engType;
        p.delayTime = this.delayTime;
        p.resultLineBoxCoordinate = this.resultLineBoxCoordinate;
        p.resultCharBoxCoordinate = this.resultCharBoxCoordinate;
        p.resultWordBoxCoordinate = this.resultWordBoxCoordinate;
        p.languageUtil = this.languageUtil;
        return p;
    }

}
