package com.dordabex.encryptionlib.utils;

import com.dordabex.encryptionlib.net.bean.AsaLicenseBaseModel;

import org.json.JSONObject;

public class LicenseResponseParser {
    /**
     * Reads respCode, respMessage and data from the server's JSON answer; a body that is not JSON
     * gives a model whose fields are all empty.
     */
    public static AsaLicenseBaseModel parse(String response) {
        AsaLicenseBaseModel model = new AsaLicenseBaseModel();
        try {
            JSONObject json = new JSONObject(response);
            model.respCode = json.optString("respCode", "");
            model.respMessage = json.optString("respMessage", "");
            model.data = json.optString("data", "");
        } catch (Exception e) {
            AsaLog.error("LicenseResponseParser", "parse " + e);
        }
        return model;
    }
}
