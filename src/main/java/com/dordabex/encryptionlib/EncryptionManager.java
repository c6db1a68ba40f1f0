/*
 * Drives license authentication for the host app and reports one success or failure through
 * AuthenticateCallBack. encryption() checks its inputs and builds the RSA key, then takes one of
 * three paths. It may match an offline license against rule patterns, reuse a stored license blob
 * whose hash matches this device, or run a two-step online exchange. In that exchange,
 * initPrepareData sends the device id, PrepareCallback passes the reply to decodePrepareData, that
 * method sends an AES-encrypted commit, and CommitCallback stores the returned blob. A network
 * failure falls back to a 30-day free period that starts at first use. State is shared through
 * public fields and the asa_license_msg SharedPreferences file.
 */
package com.dordabex.encryptionlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dordabex.encryptionlib.https.HttpsClient;
import com.dordabex.encryptionlib.https.ResponseCallback;
import com.dordabex.encryptionlib.net.bean.DecryptBean;
import com.dordabex.encryptionlib.net.bean.OfflineBean;
import com.dordabex.encryptionlib.utils.AesUtils;
import com.dordabex.encryptionlib.utils.AsaLog;
import com.dordabex.encryptionlib.utils.NetworkUtil;
import com.dordabex.encryptionlib.utils.ResourceUtil;
import com.dordabex.encryptionlib.utils.RsaUtils;
import com.dordabex.encryptionlib.utils.ShaUtils;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Results reach a listener only after encryption() has set the callback field, because
 * invokeAuthenticatedCallBack drops them while it is null.
 */
public class EncryptionManager {
    public Context context;
    public Handler mainHandler;
    public AuthenticateCallBack callback;

    public final String appId;
    public final String encryptionKey;
    /**
     * Rebuilt from encryptionKey on each call to encryption() or authenticateState().
     * parseAuthInfo and decodePrepareData need one of those calls to have run first.
     */
    public RSAPublicKey publicKey;

    public String packageName;
    /**
     * Starts empty and is never assigned elsewhere in this class; checkHash adds it to the hash
     * input only when it is non-empty.
     */
    public String userId;
    public String modelId;
    public final String deviceId;
    public final String manufacturerId;

    /**
     * Hold the last raw code and message passed to invokeAuthenticatedCallBack, before they are
     * mapped to 0080 or 0000; the two getters return them.
     */
    public String errorCode = "";
    public String errorMessage = "License nona msg";

    /**
     * When true, encryption() checks offlineLicense locally and skips both the stored-blob path
     * and the online path.
     */
    public boolean offlineMode = false;
    public String offlineLicense;

    /**
     * Keeps the application context rather than the caller's context. Device model, manufacturer
     * and UUID are captured once here and reused for every check.
     */
    public EncryptionManager(String appId, String encryptionKey, Context context) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.encryptionKey = encryptionKey;
        this.packageName = this.context.getPackageName();
        userId = "";
        this.modelId = android.os.Build.MODEL;
        deviceId = ResourceUtil.getDeviceUUID(this.context);
        manufacturerId = Build.MANUFACTURER;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Plain factory; its first argument becomes appId.
     */
    public static EncryptionManager createManager(String keyReject, String encryptionKey, Context context) {
        return new EncryptionManager(keyReject, encryptionKey, context);
    }

    /**
     * Takes effect only if called before encryption(), which is where the flag is read.
     */
    public void setOfflineLicense(boolean flag, String license) {
        this.offlineMode = flag;
        this.offlineLicense = license;
    }

    public void encryption(AuthenticateCallBack listener) {
        this.callback = listener;

        // A missing key, app id or package name fails with 0002 before any cryptographic work.
        if (TextUtils.isEmpty(encryptionKey) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageName)) {
            AsaLog.warn("EncryptionManager", "encryption key or id or package is empty");
            invokeAuthenticatedCallBack("0002", "Missing forensic information");
            return;
        }

        // A key that RsaUtils cannot turn into a public key gives null, which fails with 0003.
        publicKey = RsaUtils.createPublicKey(encryptionKey);
        if (publicKey == null) {
            invokeAuthenticatedCallBack("0003", "public static final static key exception");
            return;
        }

        if (offlineMode) {
            boolean isSuccess = false;
            String licenseStr = offlineLicense;

            // An exception while decoding leaves offlineManager null, and the check then ends as
            // failure -0102.
            OfflineLicenseDecoder offlineManager = null;
            try {
                offlineManager = new OfflineLicenseDecoder(licenseStr);
            } catch (Exception e) {
                AsaLog.error("EncryptionManager", "createOfflineManager Exception");
            }

            if (offlineManager != null) {
                OfflineBean license = offlineManager.getBean();
                if (license != null) {
                    try {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> data = (HashMap<String, Object>) license.getData();
                        // Success needs the appId rule to match, plus either the manufacturer rule
                        // or the model rule. Example: with rules appId:\w+,modelId:Pixel.*,
                        // license modelId "Pixel 7" and local modelId "Pixel", the model branch
                        // passes because the matched group contains the local value, ignoring
                        // case. A missing data entry becomes the text "null" through
                        // String.valueOf, so it is still matched rather than rejected as empty.
                        isSuccess = matchRulesByKey(license.getRules(), "appId", String.valueOf(data.get("appId")), appId)
                                && (matchRulesByKey(license.getRules(), "manufacturerId", String.valueOf(data.get("manufacturerId")), manufacturerId)
                                || matchRulesByKey(license.getRules(), "modelId", String.valueOf(data.get("modelId")), modelId));
                    } catch (Exception e) {
                        AsaLog.error("EncryptionManager", "checkOfflineHash Exception:");
                    }
                }
            }

            String code = "";
            String message = "";
            if (isSuccess) {
                code = "0101";
                message = "Offline license success";
            } else {
                code = "-0102";
                message = "Offline license fail";
            }

            // The outcome is reported first; the usage record below is attempted afterwards, and
            // its errors are only logged.
            invokeAuthenticatedCallBack(code, message);

            boolean finalSuccess = isSuccess;
            try {
                // A record is sent only when the decoded license allows offline use, and that
                // holds whether the check passed or failed.
                if (offlineManager != null && offlineManager.getBean() != null && offlineManager.getBean().isAllowOffLine()) {
                    submitLicenseRecord(finalSuccess);
                } else {
                    AsaLog.debug("EncryptionManager", "submitLicenseRecord fail.");
                }
            } catch (Exception e) {
                AsaLog.error("EncryptionManager", "submitLicenseRecord Exception");
            }
            return;
        }

        // No stored blob, or one that fails to decrypt or parse, gives null and starts the online
        // flow. A blob whose hash no longer matches this device also goes online.
        DecryptBean recordAsaRsaInfo = parseAuthInfo();
        if (recordAsaRsaInfo == null) {
            initPrepareData();
        } else {
            boolean check = checkHash(recordAsaRsaInfo);
            if (check) {
                invokeAuthenticatedCallBack("0090", "License success exist");
            } else {
                initPrepareData();
            }
        }
    }

    /**
     * The first call stamps the current time and grants free use (0100). Later calls keep granting
     * it until the stamp is more than 30 days old, that is more than 2,592,000,000 ms; exactly 30
     * days still counts as free. After that, an empty message (no network) fails with 0005, and a
     * server error text fails with 0001 carrying that text.
     */
    public final void netFailCheckFree(String errorMessage) {
        AsaLog.debug("EncryptionManager", "netFailCheckFree:" + errorMessage);

        SharedPreferences sharedPreferences = context.getSharedPreferences("asa_license_msg", Context.MODE_PRIVATE);

        long time = sharedPreferences.getLong("asa_angus_license_user_time", 0);
        AsaLog.debug("EncryptionManager", "netFailCheckFree location time:" + time);

        if (time == 0) {
            time = System.currentTimeMillis();
            sharedPreferences.edit().putLong("asa_angus_license_user_time", time).apply();
        } else if (System.currentTimeMillis() - time > 30L * 24 * 60 * 60 * 1000) {
            if (TextUtils.isEmpty(errorMessage)) {
                invokeAuthenticatedCallBack("0005", "Free time has run out");
            } else {
                invokeAuthenticatedCallBack("0001", errorMessage);
            }
            return;
        }

        invokeAuthenticatedCallBack("0100", "License success free time");
    }

    /**
     * First online step. With no network it goes straight to the free-period check; the server's
     * reply is handled by PrepareCallback.
     */
    public final void initPrepareData() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            netFailCheckFree("");
            return;
        }

        try {
            AsaLog.debug("EncryptionManager", "initPrepareData data.");
            byte[] encryptData = RsaUtils.encrypt(publicKey, deviceId.getBytes(StandardCharsets.UTF_8));
            String encrypt = Base64.encodeToString(encryptData, Base64.DEFAULT);
            String sign = ShaUtils.sha256(encryptionKey);
            // The payload is deviceId||Base64(RSA(deviceId))||SHA-256(key), and the whole string
            // is Base64-encoded again before sending.
            String data = String.format("%s||%s||%s", deviceId, encrypt, sign);
            data = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            AsaLog.warn("EncryptionManager", "prepareRequest start");
            HttpsClient.getInstance().prepare(data, new PrepareCallback(this));
        } catch (Exception e) {
            AsaLog.debug("EncryptionManager", "initPrepareData Exception:" + e);
            // Any encryption or encoding error here is reported as 0003.
            invokeAuthenticatedCallBack("0003", "public static final static key exception");
        }
    }

    /**
     * Second online step, fed by PrepareCallback with the server's data field. It recovers a
     * session key, echoes it back as proof, and sends the device details AES-encrypted under that
     * key.
     */
    public final void decodePrepareData(String data) {
        AsaLog.debug("EncryptionManager", "decodePrepareData start");
        byte[] decodeData = Base64.decode(data.getBytes(), Base64.DEFAULT);
        String encryptData = new String(decodeData);
        String[] split = encryptData.split("\\|\\|");
        // Only the last ||-separated field is used. With no separator, split returns the whole
        // text as a single element, so the entire reply is treated as the key.
        byte[] encryptKey = Base64.decode(split[split.length - 1].getBytes(), Base64.DEFAULT);
        String decrypt = "";
        try {
            // The decrypted text is used twice below: with "-ACK" appended and RSA-encrypted it
            // becomes the acknowledgement, and unchanged it is the AES key for the commit body.
            byte[] key = RsaUtils.decrypt(publicKey, encryptKey);
            decrypt = new String(key);
            String commit = decrypt + "-ACK";
            byte[] encryptCommit = RsaUtils.encrypt(publicKey, commit.getBytes(StandardCharsets.UTF_8));
            String commitStr = Base64.encodeToString(encryptCommit, Base64.DEFAULT);

            String manufacturerModelDataStr = String.format("%s||%s||%s||%s", manufacturerId, modelId, deviceId, appId);
            byte[] encryptModel = RsaUtils.encrypt(publicKey, manufacturerModelDataStr.getBytes(StandardCharsets.UTF_8));
            manufacturerModelDataStr = Base64.encodeToString(encryptModel, Base64.DEFAULT);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", appId);
            jsonObject.put("modelId", modelId);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("manufacturerId", manufacturerId);
            jsonObject.put("brandName", packageName);
            jsonObject.put("userId", userId);

            // The body is ACK||RSA-encrypted manufacturer||model||device||app||JSON of the same
            // fields plus package and user. All of it is then AES-encrypted.
            String commitData = String.format("%s||%s||%s", commitStr, manufacturerModelDataStr, jsonObject);
            commitData = AesUtils.encrypt(commitData, decrypt);

            String sign = ShaUtils.sha256(encryptionKey);
            // The outer frame is deviceId-ack-license||body||SHA-256(key), and it is
            // Base64-encoded before being sent to CommitCallback.
            commitData = String.format("%s-ack-license||%s||%s", deviceId, commitData, sign);
            commitData = Base64.encodeToString(commitData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            AsaLog.warn("EncryptionManager", "commitRequest start");
            HttpsClient.getInstance().commit(commitData, new CommitCallback(this));
        } catch (Exception e) {
            AsaLog.error("EncryptionManager", "decodePrepareData Exception:" + e);
            // Any failure in decryption, encryption or JSON building is reported as 0004.
            invokeAuthenticatedCallBack("0004", "Decryption failure");
        }
    }

    /**
     * Reads the stored blob, Base64-decodes it, decrypts it in chunks with the public key, and
     * parses JSON with hash, overdueTime, respCode and an optional rules entry. It returns null
     * when nothing is stored or when any step throws, including a missing required key. Callers
     * treat null as having no license.
     */
    public final DecryptBean parseAuthInfo() {
        DecryptBean bean = null;
        try {
            String data = getAuthEncryptionInfo();
            if (TextUtils.isEmpty(data)) {
                return bean;
            }

            byte[] decodeData = Base64.decode(data, Base64.DEFAULT);
            byte[] decryptData = RsaUtils.decryptByPublicKeySplit(decodeData, publicKey);
            AsaLog.debug("EncryptionManager", "decrypt:" + new String(decryptData));
            if (decryptData == null) {
                AsaLog.warn("EncryptionManager", "decrypt is null");
                return bean;
            }

            JSONObject jsonObject = new JSONObject(new String(decryptData));
            bean = new DecryptBean();
            bean.setHash(jsonObject.getString("hash"));
            bean.setOverdueTime(jsonObject.getLong("overdueTime"));
            bean.setRespCode(jsonObject.getString("respCode"));
            if (jsonObject.has("rules")) {
                bean.setRules(jsonObject.getString("rules"));
            }

            AsaLog.debug("EncryptionManager", "formatAuthInfo  time:" + bean.getOverdueTime() + ", bean:" + bean.toString());
        } catch (Exception e) {
            AsaLog.error("EncryptionManager", "formatAuthInfo Exception:" + e);
        }

        return bean;
    }

    /**
     * Recomputes the hash the stored license must carry and compares it as decimal text.
     * overdueTime only feeds the hash and is never compared with the clock here.
     */
    public final boolean checkHash(DecryptBean bean) {
        if (bean == null) {
            return false;
        }
        boolean flag = false;
        try {
            String rules = bean.getRules();
            AsaLog.debug("EncryptionManager", "rules:" + rules);
            // Without rules, or with a single rule (no comma), the hash covers every field. It is
            // String.hashCode of overdueTime, appId, deviceId, manufacturerId, modelId and
            // packageName joined, plus userId when set. For example, joined text "5ab" would need
            // a stored hash of "54038".
            if (TextUtils.isEmpty(rules) || !rules.contains(",")) {
                StringBuilder buffer = new StringBuilder(String.valueOf(bean.getOverdueTime()))
                        .append(appId).append(deviceId).append(manufacturerId).append(modelId).append(packageName);

                if (!TextUtils.isEmpty(userId)) {
                    buffer.append(userId);
                }

                flag = bean.getHash().equals(String.valueOf(buffer.toString().hashCode()));
                AsaLog.warn("EncryptionManager", "checkHash :" + flag + ", buffer:" + buffer.toString() + ",  bean:" + bean.toString());
            } else {
                // With two or more rules, the hash covers only the concatenated regex matches from
                // buildRuleValue, so a field is bound only to the part its rule matches.
                String[] split = rules.split(",");
                String buildRuleValue = buildRuleValue(split);
                flag = bean.getHash().equals(String.valueOf(buildRuleValue.hashCode()));
                AsaLog.debug("EncryptionManager", "rules check info :" + flag);
            }
        } catch (Exception e) {
            // Any exception leaves flag false, so the license counts as not matching.
            AsaLog.error("checkHash:" + e);
        }

        return flag;
    }

    /**
     * Rules are comma-separated key:regex pairs, so a regex cannot contain a comma or a colon. For
     * each pair whose key equals the given key, the regex is searched in value. It returns true as
     * soon as any match contains targetDeviceId, ignoring case. Example: rule appId:com\.\w+,
     * value "com.demo" and target "demo" gives true. Any empty argument gives false. A pair with
     * no colon makes split(":")[1] throw, which the offline caller treats as failure.
     */
    public final boolean matchRulesByKey(String rules, String key, String value, String targetDeviceId) {
        if (TextUtils.isEmpty(rules)
                || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(value)
                || TextUtils.isEmpty(targetDeviceId)) {
            AsaLog.debug("matcherRulesByKey all is null ");
            return false;
        }
        String[] split = rules.split(",");
        for (String rule : split) {
            String tempKey = rule.split(":")[0];
            String tempRule = rule.split(":")[1];
            if (TextUtils.equals(tempKey, key)) {
                Pattern pattern = Pattern.compile(tempRule);
                Matcher matcher = pattern.matcher(value);
                while (matcher.find()) {
                    String group = matcher.group();
                    AsaLog.debug("matcherRulesByKey group:" + group + " device:" + targetDeviceId);
                    if (group.toLowerCase().contains(targetDeviceId.toLowerCase())) {
                        return true;
                    }
                }
                AsaLog.debug("EncryptionManager", "matcherRulesByKey not match ");
            }
        }
        return false;
    }

    /**
     * For each key:regex rule that names a known field, appends every match found in that local
     * field, in rule order. Rules without a colon or with an unknown key add nothing. Example:
     * modelId:\d+ with modelId "SM-A515" appends "515".
     */
    public final String buildRuleValue(String[] split) {
        StringBuilder builder = new StringBuilder();
        for (String rule : split) {
            if (rule.contains(":")) {
                String key = rule.split(":")[0]; // 获取key

                Pattern pattern = Pattern.compile(rule.split(":")[1]);// 获取正则表达式
                Matcher matcher = null;
                switch (key) {
                    case "appId":
                        matcher = pattern.matcher(appId);
                        break;
                    case "modelId":
                        matcher = pattern.matcher(modelId);
                        break;
                    case "deviceId":
                        matcher = pattern.matcher(deviceId);
                        break;
                    case "manufacturerId":
                        matcher = pattern.matcher(manufacturerId);
                        break;
                    case "brandName":
                        matcher = pattern.matcher(packageName);
                        break;
                    case "userId":
                        matcher = pattern.matcher(userId);
                        break;
                }

                if (matcher != null) {
                    while (matcher.find()) {
                        builder.append(matcher.group());// 将所有匹配到的规则结果相连接
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Saves the commit reply's data under the key that parseAuthInfo later reads. apply() writes
     * asynchronously.
     */
    public final void storeLicenseInfo(String encryptionInfo) {
        AsaLog.debug("EncryptionManager", "save info " + encryptionInfo);
        SharedPreferences sharedPreferences = context.getSharedPreferences("asa_license_msg", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("asa_license_encryption", encryptionInfo).apply();
    }

    /**
     * Collapses 0080, 0090, 0100 and 0101 to success and every other code to failure, so listeners
     * only ever see 0080 "License success" or 0000 "License fail". On the main thread the listener
     * is called directly. On any other thread the call is posted to the main looper, and this
     * thread blocks for up to 30 seconds waiting for it.
     */
    public final void invokeAuthenticatedCallBack(String code, String message) {
        AsaLog.debug("EncryptionManager", "invokeAuthenticatedCallBack code:" + code + " message:" + message);
        if (callback == null) {
            return;
        }

        // Left unchanged when no listener is set, so the getters keep the earlier values.
        errorCode = code;
        errorMessage = message;

        switch (code) {
            case "0080":
            case "0090":
            case "0100":
            case "0101":
                code = "0080";// 0080 表示成功
                break;
            default:
                code = "0000";// 0000 表示失败
        }

        FutureTask<String> ftRunnable;
        if ("0000".equals(code)) {
            AsaLog.debug("EncryptionManager", "license fail!!!");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onFail("0000", "License fail");
                return;
            }
            ftRunnable = new FutureTask<>(new CallbackRunnable(false, callback), null);

        } else {
            AsaLog.debug("EncryptionManager", "license success!!!");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onSuccess("0080", "License success");
                return;
            }
            ftRunnable = new FutureTask<>(new CallbackRunnable(true, callback), null);
        }
        mainHandler.post(ftRunnable);
        try {
            // A timeout, interruption or listener exception is only logged; the calling thread
            // then goes on.
            ftRunnable.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            AsaLog.error("EncryptionManager", "invokeAuthenticatedCallBack Exception");
        }
    }

    /**
     * Uploads an offline-usage record with status 1 for a pass or 2 for a fail. It returns early
     * with no network, or once the server has confirmed a record. The
     * asa_angus_license_offline_flag preference defaults to true and turns false only after a
     * confirmed upload.
     */
    public final void submitLicenseRecord(boolean success) {
        AsaLog.debug("EncryptionManager", "submitLicenseRecord start submit license ");
        if (!NetworkUtil.isNetworkAvailable(context)) {
            AsaLog.debug("EncryptionManager", "submitLicenseRecord network fail ");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("asa_license_msg", Context.MODE_PRIVATE);
        boolean licenseFlag = sharedPreferences.getBoolean("asa_angus_license_offline_flag", true);
        if (!licenseFlag) {
            AsaLog.debug("EncryptionManager", "submitLicenseRecord with no need for submit record");
            return;
        }

        // 加密数据
        String encryptDataInfo = "";
        try {
            String infoData = new JSONObject()
                    .put("appId", appId)
                    .put("modelId", modelId)
                    .put("deviceId", deviceId)
                    .put("manufacturerId", manufacturerId)
                    .put("brandName", packageName)
                    .put("status", success ? 1 : 2)
                    .toString();

            // The JSON is chunk-encrypted with the app key, then dot-joined with a SHA-256 of the
            // key. A SHA-256 of that text plus a fixed suffix is appended after one more dot.
            infoData = Base64.encodeToString(RsaUtils.encryptByPublicKeySplit(RsaUtils.createPublicKey(encryptionKey), infoData.getBytes()), Base64.DEFAULT) + "." + ShaUtils.sha256(encryptionKey);
            infoData = infoData + "." + ShaUtils.sha256(infoData + "SALT_PLACEHOLDER");
            // The whole dot-joined string is chunk-encrypted again under a second, built-in public
            // key and then Base64-encoded.
            encryptDataInfo = Base64.encodeToString(RsaUtils.encryptByPublicKeySplit(RsaUtils.createPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmB5JlHhfsKx7FTuPhaFZ3svvZXD4iZsPUjLDr28U2suoGWlDX4fz/VhNqUNQVsvUzBnxElTxPjPrwXgtU9JUivA+cBLWUT1FIkxCtUuW36dSB8bGR7nh7qM+t/CxO+xIrxNDbADeRnX81ubyzF07QpGBetfRuwkhTJVvEq8O44LztVtr+9EXbznnJ6f5iRrYCsHSthXzmt15dWSnvwuZ9Q7ioOXfp9602SBvK7Bcsg+c/HUlKd/22i34kkarBfdZcSKLN2UI/IyBd7hXkdgB9Niaheag9H53mi6HR/8uT9dZREGn6a6/TP183eNmllQjcMDL+lG0FU8qQCxmtJ3ztQIDAQAB"), infoData.getBytes()), Base64.DEFAULT);
            AsaLog.debug("EncryptionManager", "createRecordInfo encode" + encryptDataInfo);
        } catch (Exception e) {
            AsaLog.debug("EncryptionManager", "createRecordInfo Exception " + e);
        }
        // Any error above leaves this empty, so nothing is sent.
        if (TextUtils.isEmpty(encryptDataInfo)) {
            AsaLog.debug("EncryptionManager", "submitLicenseRecord encryptDataInfo is empty ");
            return;
        }

        HttpsClient.getInstance().recordLicense(encryptDataInfo, new ResponseCallback() {
            @Override
            public void onResult(int code, String json) {
                AsaLog.debug("EncryptionManager", "submitLicenseRecord licenseRecorde onResponse  code:" + code + " response:" + json);
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String respCode = jsonObject.getString("respCode");
                        // The flag is cleared only when the HTTP status is 200, respCode is "200"
                        // and data is true. A missing field throws, is logged, and leaves the flag
                        // set, so a later call tries again.
                        if ("200".equals(respCode) && jsonObject.getBoolean("data")) {
                            AsaLog.debug("EncryptionManager", "licenseRecorde onResponse submit success!!! ");
                            SharedPreferences sharedPreferences = context.getSharedPreferences("asa_license_msg", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("asa_angus_license_offline_flag", false).apply();
                        }
                    } catch (Exception e) {
                        AsaLog.debug("EncryptionManager", " licenseRecorde onResponse json Exception " + e);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                AsaLog.debug("EncryptionManager", "submitLicenseRecord licenseRecorde onFailure " + error);
            }
        });
    }

    /**
     * Synchronous check of the stored license only. It applies the same input and key checks as
     * encryption() and returns true only when a stored blob decrypts and its hash matches this
     * device. No network, offline license or callback is involved, but publicKey is replaced.
     */
    public boolean authenticateState() {
        if (TextUtils.isEmpty(encryptionKey) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageName)) {
            return false;
        }

        publicKey = RsaUtils.createPublicKey(encryptionKey);
        if (publicKey == null) {
            return false;
        }

        DecryptBean bean = parseAuthInfo();
        if (bean == null) {
            return false;
        }

        return checkHash(bean);
    }

    /**
     * Returns an empty string when context is null or when nothing has been stored.
     */
    public String getAuthEncryptionInfo() {
        String data = "";
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("asa_license_msg", Context.MODE_PRIVATE);
            data = sharedPreferences.getString("asa_license_encryption", "");
        }
        AsaLog.debug("EncryptionManager", "getAuthEncryptionInfo info:" + data);

        return data;
    }

    /**
     * Uses the same preference key as storeLicenseInfo, and does nothing when context is null.
     */
    public void saveAuthEncryptionInfo(String data) {
        if (context != null) {
            AsaLog.debug("EncryptionManager", "saveAuthEncryptionInfo info:" + data);
            SharedPreferences sharedPreferences = context.getSharedPreferences("asa_license_msg", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("asa_license_encryption", data).apply();
        }
    }

    /**
     * Sets a static flag, so it affects logging for every manager.
     */
    public void isLog(boolean debug) {
        AsaLog.debugEnabled = debug;
    }

    /**
     * Returns "" until a result has been reported to a listener.
     */
    public String getStrInnerErrorCode() {
        return errorCode;
    }

    /**
     * Returns the default text until a result has been reported to a listener.
     */
    public String getStInnerErrorMsg() {
        return errorMessage;
    }

    public String getDeviceID() {
        return deviceId;
    }

    /**
     * Holds the listener weakly, so the listener can be collected while the task waits in the main
     * queue. If it has been collected, run does nothing, and the waiting thread still returns
     * because the task completes.
     */
    public static class CallbackRunnable implements Runnable {
        public WeakReference<AuthenticateCallBack> callbackRef;
        public boolean isSuccess;

        public CallbackRunnable(boolean isSuccess, AuthenticateCallBack callback) {
            callbackRef = new WeakReference<>(callback);
            this.isSuccess = isSuccess;
        }

        @Override
        public void run() {
            AsaLog.warn("ThreadRunnable run isSuccess:" + isSuccess);
            if (callbackRef == null) {
                return;
            }
            AuthenticateCallBack invoke = callbackRef.get();
            if (invoke == null) {
                return;
            }
            // The codes and messages are the same as on the direct main-thread path.
            if (isSuccess) {
                invoke.onSuccess("0080", "License success");
            } else {
                invoke.onFail("0000", "License fail");
            }
        }
    }
}
