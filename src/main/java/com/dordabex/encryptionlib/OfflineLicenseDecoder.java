/*
 * Turns a Base64 offline license string into an OfflineBean in two RSA stages. The constructor
 * decrypts the whole payload with a built-in public key, splits the text on dots into cipher data,
 * a second public key and a digest, and passes them to decryptOfflineInfo. That method checks a
 * SHA-256 digest over the first two parts plus a fixed suffix, decrypts the cipher data with the
 * second key and maps the JSON into the bean that getBean returns. A failed outer decryption, a
 * short split or a digest mismatch returns early and leaves bean null.
 */
package com.dordabex.encryptionlib;

import android.util.Base64;

import com.dordabex.encryptionlib.net.bean.OfflineBean;
import com.dordabex.encryptionlib.utils.AsaLog;
import com.dordabex.encryptionlib.utils.RsaUtils;
import com.dordabex.encryptionlib.utils.ShaUtils;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineLicenseDecoder {

    /**
     * Key for the outer layer only; decryptOfflineInfo declares its own local key of the same name
     * for the inner layer.
     */
    public RSAPublicKey publicKey;
    /**
     * Stays null until decryptOfflineInfo reaches its final assignment.
     */
    public OfflineBean bean;

    public OfflineLicenseDecoder(String base64Str) {

        // 内置RSA公钥，用于解密外层数据
        publicKey = RsaUtils.createPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmB5JlHhfsKx7FTuPhaFZ3svvZXD4iZsPUjLDr28U2suoGWlDX4fz/VhNqUNQVsvUzBnxElTxPjPrwXgtU9JUivA+cBLWUT1FIkxCtUuW36dSB8bGR7nh7qM+t/CxO+xIrxNDbADeRnX81ubyzF07QpGBetfRuwkhTJVvEq8O44LztVtr+9EXbznnJ6f5iRrYCsHSthXzmt15dWSnvwuZ9Q7ioOXfp9602SBvK7Bcsg+c/HUlKd/22i34kkarBfdZcSKLN2UI/IyBd7hXkdgB9Niaheag9H53mi6HR/8uT9dZREGn6a6/TP183eNmllQjcMDL+lG0FU8qQCxmtJ3ztQIDAQAB");
        // Without the built-in key nothing can be decrypted, so construction fails at once instead
        // of returning an empty decoder.
        if (publicKey == null) {
            throw new NullPointerException(" generaRsaKey is null ");
        }

        // The Base64 text is decoded to raw bytes before RSA decryption; a null result is treated
        // as a failed decryption.
        byte[] bytes = RsaUtils.decryptByPublicKeySplit(Base64.decode(base64Str, Base64.DEFAULT), publicKey);
        if (bytes == null) {
            AsaLog.debug("OfflineLicenseManager", "decryptByPublicKeyForSpilt fail bytes is null");
            return;
        }
        String data = new String(bytes);
        // split takes a regular expression, so the dot is escaped; "A.B.C" gives three parts, and
        // any parts after the third are ignored.
        String[] parts = data.split("\\.");

        // Fewer than three parts means there is no digest to check, so the decoder stays empty.
        if (parts.length < 3) {
            return;
        }

        String cipherData = parts[0];     // 获取加密后的数据
        String serverPublicKey = parts[1]; // 获取server发来的公钥
        String encrypted = parts[2]; // 获取签名
        // Parts "A" and "B" give the digest input "A.B" followed by the fixed suffix.
        String signData = cipherData + "." + serverPublicKey + "SIGN_SALT_PLACEHOLDER"; // 获取签名数据

        decryptOfflineInfo(cipherData, signData, encrypted, serverPublicKey);

    }

    private void decryptOfflineInfo(String cipherData, String signData, String sign, String serverPublicKey) {
        // 创建App RSA对象
        RSAPublicKey publicKey = RsaUtils.createPublicKey(serverPublicKey);
        // The inner key comes from the second part of the decrypted payload itself.
        if (publicKey == null) {
            AsaLog.debug("OfflineLicenseManager", "decryptOfflineInfo app rsa public key is null");
            return;
        }

        // 校验签名
        String exceptedSignStr = ShaUtils.sha256(signData);
        // Case is ignored, so the hex digest matches whichever letter case either side uses.
        if (!exceptedSignStr.equalsIgnoreCase(sign)) {
            AsaLog.debug("OfflineLicenseManager", "sign string check fail");
            return;
        }

        byte[] bytes = RsaUtils.decryptByPublicKeySplit(Base64.decode(cipherData, Base64.DEFAULT), publicKey);
        String json = new String(bytes);
        AsaLog.debug("OfflineLicenseManager", " createDecrypt json:" + json);
        OfflineBean offLineBean = null;
        JSONObject jsonObj, data = null;
        JSONArray authority = null;
        String[] strArray;
        try {
            jsonObj = new JSONObject(json);
            offLineBean = new OfflineBean();
            // getBoolean, getString, getJSONObject and getJSONArray throw when a key is missing,
            // so allowOffLine, rules, data and authority are required; the exception is caught
            // below.
            offLineBean.setAllowOffLine(jsonObj.getBoolean("allowOffLine"));
            offLineBean.setRules(jsonObj.getString("rules"));

            data = jsonObj.getJSONObject("data");
            HashMap<String, Object> dataMap = new HashMap<>();
            // Each id is optional; an absent one is left out of the map rather than stored as
            // null.
            if (data.has("appId")){
                dataMap.put("appId", data.getString("appId"));
            }

            if (data.has("manufacturerId")) {
                dataMap.put("manufacturerId", data.getString("manufacturerId"));
            }

            if (data.has("modelId")) {
                dataMap.put("modelId", data.getString("modelId"));
            }

            offLineBean.setData(dataMap);

            authority = jsonObj.getJSONArray("authority");
            strArray = new String[authority.length()];
            for (int i = 0; i < authority.length(); i++) {
                // Every element is turned into text, so a number 5 in the array becomes "5".
                strArray[i] = String.valueOf(authority.get(i));
            }
            offLineBean.setAuthority(strArray);

            // expireDate is optional and keeps the bean's default when absent.
            if (jsonObj.has("expireDate")) {
                offLineBean.setExpireDate(jsonObj.getString("expireDate"));
            }
            AsaLog.debug("OfflineLicenseManager", " offline bean:" + json);
        }catch (Exception e){
            // The error is only logged; execution continues to the assignment below.
            AsaLog.debug("createDecrypt Exception " + e);
        }
       // Because this runs after the try, a JSON error after the bean was created still publishes
       // a partly filled bean, while an error while parsing the text leaves it null.
       bean = offLineBean;
    }

    public OfflineBean getBean() {
        return bean;
    }
}
