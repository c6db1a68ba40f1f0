/*
 * Handles the server's reply to the commit step of online licensing. It stores the returned
 * license data and reports the outcome through the manager's authentication callback. Transport
 * failures fall back to the manager's free-period check.
 */
package com.dordabex.encryptionlib;

import com.dordabex.encryptionlib.https.ResponseCallback;
import com.dordabex.encryptionlib.net.bean.AsaLicenseBaseModel;
import com.dordabex.encryptionlib.utils.AsaLog;
import com.dordabex.encryptionlib.utils.LicenseResponseParser;

public class CommitCallback implements ResponseCallback {
    public final EncryptionManager manager;

    public CommitCallback(EncryptionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int code, String response) {
        AsaLog.debug("commitRequest onResponse:" + code);
        if (code == 200) {
            AsaLicenseBaseModel model = LicenseResponseParser.parse(response);
            // A non-numeric respCode counts as 0 and skips storage. Otherwise the sign decides:
            // "0080" parses to 80 and is stored, while "-0102" parses to -102 and is not.
            int respCode = model.respCode.matches("-?\\d+") ? Integer.parseInt(model.respCode) : 0;
            if (respCode > 0) {
                manager.storeLicenseInfo(model.data);
                // The data is stored even when no listener is set; without one, nothing is
                // reported.
                if (manager.callback == null) {
                    return;
                }
                if (model.respCode.equals("0090")) {
                    manager.invokeAuthenticatedCallBack("0090", "License success exist");
                    return;
                }
                if (model.respCode.equals("0080")) {
                    manager.invokeAuthenticatedCallBack("0080", "License success");
                    return;
                }
            }
            // Positive codes other than 0080 or 0090, non-positive codes and non-numeric codes all
            // end here. The manager turns any of them outside its success set into a failure.
            manager.invokeAuthenticatedCallBack(model.respCode, model.respMessage);
        } else {
            manager.invokeAuthenticatedCallBack(String.valueOf(code), response);
        }
    }

    @Override
    public void onFailure(String response) {
        AsaLog.debug("commitRequest onFailure:" + response);
        manager.netFailCheckFree(response);
    }
}
