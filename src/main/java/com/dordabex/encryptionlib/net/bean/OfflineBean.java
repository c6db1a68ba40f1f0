/*
 * Plain holder of offline licence data: an offline flag, a rules string, a map of extra data, an
 * authority list and an expiry date kept as text. Authority and expiry date have setters only, so
 * they are read through the public fields.
 */
package com.dordabex.encryptionlib.net.bean;

import java.util.Map;

public class OfflineBean {
    public boolean allowOffLine;
    public String rules;
    public Map<String, Object> data;
    public String[] authority;
    public String expireDate;

    public boolean isAllowOffLine() {
        return allowOffLine;
    }

    public void setAllowOffLine(boolean allowOffLine) {
        this.allowOffLine = allowOffLine;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setAuthority(String[] authority) {
        this.authority = authority;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
