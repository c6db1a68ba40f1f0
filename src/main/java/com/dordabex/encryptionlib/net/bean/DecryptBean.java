/*
 * Plain holder of a decrypted licence result: a hash, an overdue time as a long, a response code
 * and a rules string. Getters and setters only move the values, and toString prints all four
 * fields. Nothing here checks or converts them.
 */
package com.dordabex.encryptionlib.net.bean;

public class DecryptBean {
    public String hash;
    public long overdueTime;
    public String respCode;
    public String rules;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getOverdueTime() {
        return overdueTime;
    }

    public void setOverdueTime(long overdueTime) {
        this.overdueTime = overdueTime;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    @Override
    public String toString() {
        return "DecryptBean{hash='" + hash + "', overdueTime=" + overdueTime + ", respCode='" + respCode + "', rules='" + rules + "'}";
    }
}
