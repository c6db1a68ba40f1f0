/*
 * Accepts the license service host name outright, compared without case, and passes every other
 * name with the same session to the platform's default verifier.
 */
package com.dordabex.encryptionlib.https;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustedHostVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostnameHot, SSLSession sslSession) {
        // A null or empty name skips the match and falls through to the default verifier.
        if(!TextUtils.isEmpty(hostnameHot) && "developer.vendor.example".equalsIgnoreCase(hostnameHot)) {
            return true;
        }
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return hostnameVerifier.verify(hostnameHot, sslSession);
    }

}
