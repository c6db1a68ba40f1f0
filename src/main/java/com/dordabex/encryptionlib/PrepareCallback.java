/*
 * Handles the server's reply to the first online licensing step. A positive numeric response code
 * passes the payload to decodePrepareData for the commit step. Other codes and HTTP errors are
 * reported as failures, and transport failures use the free-period fallback.
 */
package com.dordabex.encryptionlib;

import android.text.TextUtils;

import com.dordabex.encryptionlib.https.ResponseCallback;
import com.dordabex.encryptionlib.net.bean.AsaLicenseBaseModel;
import com.dordabex.encryptionlib.utils.AsaLog;
import com.dordabex.encryptionlib.utils.LicenseResponseParser;

public class PrepareCallback implements ResponseCallback {
    public final EncryptionManager manager;

    public PrepareCallback(EncryptionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int code, String response) {
        AsaLog.debug("prepareRequest onResponse code:" + code);
        if (code == 200) {
            AsaLicenseBaseModel model = LicenseResponseParser.parse(response);
            // An empty respCode is reported with a code outside the success set, so listeners see
            // a failure.
            if (TextUtils.isEmpty(model.respCode)) {
                manager.invokeAuthenticatedCallBack("license error ", "Network Anomaly");
                return;
            }
            // Non-numeric codes count as 0 and fail; for example "0080" parses to 80 and goes on
            // to the commit step.
            int respCode = model.respCode.matches("-?\\d+") ? Integer.parseInt(model.respCode) : 0;
            if (respCode > 0) {
                manager.decodePrepareData(model.data);
            } else {
                manager.invokeAuthenticatedCallBack(model.respCode, model.respMessage);
            }
        } else {
            // A non-200 HTTP status becomes the code, and such a status never equals a success
            // code, so this always ends as a failure.
            manager.invokeAuthenticatedCallBack(String.valueOf(code), response);
        }
    }

    @Override
    public void onFailure(String response) {
        AsaLog.error("prepareRequest onFailure:" + response);
        manager.netFailCheckFree(response);
    }
}
