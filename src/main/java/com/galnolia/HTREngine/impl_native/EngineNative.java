/*
 * Manages the lifetime of one native recognition engine and hands out editors bound to it. start()
 * discards any earlier native engine, computes a SHA-256 hex digest of the device brand and
 * creates the native engine only when that digest matches BRAND_NAME. The outcome goes through
 * setInvalidate, which records the validity flag, code and message and then informs the callback
 * given to setInitializeCallback. The debug level and log directory are kept in fields, so they
 * can be set before start() and applied to the engine once it exists. release() frees the native
 * engine and marks this object invalid.
 */
package com.galnolia.HTREngine.impl_native;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galnolia.HTREngine.impl_native.Local.LocalAuthenticateCallBack;
import com.galnolia.HTREngine.impl_native.Local.LocalEngineNative;
import com.galnolia.HTREngine.sdk.DeviceIdType;
import com.galnolia.HTREngine.sdk.Engine;
import com.galnolia.HTREngine.sdk.EngineAuthenticateCallback;
import com.galnolia.HTREngine.sdk.Params;
import com.galnolia.HTREngine.sdk.editor.Editor;
import com.galnolia.HTREngine.utils.LogUtil;

import java.security.MessageDigest;

public class EngineNative extends Engine implements LocalAuthenticateCallBack.EngineAuthorInterface {
    public final static String TAG = "EngineNative";
    public Context mContext;

    public String key;
    public String appId;
    public String brandName;
    public String encFilePath;
    public String offlineStr;
    public String userId;
    public DeviceIdType deviceIdType;
    public boolean isOffline;

    /**
     * Set by setInitializeCallback and used by setInvalidate to log how long authentication took,
     * in milliseconds.
     */
    public long startTime;

    public EngineAuthenticateCallback initializeCallback;
    /**
     * Starts true, so the first start() attempts creation. release() and a failed start() set it
     * to false, after which start() creates nothing.
     */
    public boolean mIsValid = true;
    /**
     * Native engine handle; zero means no engine exists.
     */
    public long lHandler = 0;
    /**
     * Kept, together with logDir, so setInvalidate can apply the level and log directory after the
     * native engine is created.
     */
    public int logLeve;
    public String logDir;
    public String authorizeCode;
    public String authorizeMsg;

    public static final String BRAND_NAME = "24e7601c1e88bcdb1d29ec6f7e127d74a4d453e484ed539d3f8ccbf135d07efd";

    public EngineNative(Context context,
                        String appId,
                        String appKey,
                        String brandName,
                        String encFilePath,
                        String offlineStr,
                        String userId,
                        DeviceIdType deviceIdType) {
        this.mContext = context;
        this.key = appKey;
        this.appId = appId;
        this.brandName = brandName;
        this.encFilePath = encFilePath;
        this.offlineStr = offlineStr;
        this.userId = userId;
        this.deviceIdType = deviceIdType;
        isOffline = false;
    }

    /**
     *
     * @return Editor
     */
    @Override
    public Editor createEditor(Params params) {
        LogUtil.d(TAG, "createEditor");
        if (!isValidate()){
            return null;
        }
        // The editor's native handle is built from this engine's handle and the params' native
        // handle, so params must be a ParamsNative. A zero result means creation failed, and null
        // is returned.
        long handler = LocalEngineNative.createEditor(this.getHandler(), ((ParamsNative)params).getHandler());

        if (handler != 0){
            return new EditorNative(handler);
        } else {
            return null;
        }
    }

    /**
     * get engine version
     * @return String
     */
    @Override
    public String getEngineVersion() {
        String engineVersion = "";
        LogUtil.d(TAG, "getEngineVersion");
        if (isValidate()){
            engineVersion = LocalEngineNative.getEngineVersion(this.lHandler);
        }

        return engineVersion;
    }

    public long getHandler() {
        LogUtil.d(TAG, "getHandler: " + lHandler);
        return lHandler;
    }

    /**
     * if it is valid
     */
    @Override
    public boolean isValidate() {
        LogUtil.d(TAG, "isValidate: " + mIsValid);
        return mIsValid;
    }

    /**
     * release the Engine
     */
    @Override
    public void release() {
        LogUtil.d(TAG, "release: ");
        if (isValidate()){
            LocalEngineNative.release(this.lHandler);
            // Zeroing the handle and the flag makes later calls skip the native side instead of
            // reusing a released handle.
            lHandler = 0;
            mIsValid = false;
        }
    }

    /**
     * set the level of debug passed to the native engine
     */
    @Override
    public void setDebugLevel(int level) {
        LogUtil.d(TAG, "setDebugLevel: "+ level);
        this.logLeve = level;
        if (isValidate() && lHandler != 0){
            LocalEngineNative.setDebugLevel(this.lHandler, logLeve);
        }
    }

    /**
     * add initialize callback
     */
    @Override
    public void setInitializeCallback(EngineAuthenticateCallback callback) {
        LogUtil.d(TAG, "setInitializeCallback");
        this.initializeCallback = callback;
        // Starts the timer that setInvalidate reports. The callback must be set before start(),
        // because start() delivers its outcome synchronously through setInvalidate.
        startTime= System.currentTimeMillis();
    }

    /**
     * set Engine validate or invalidate
     */
    @Override
    public void setInvalidate(boolean isValid, String code, String msg) {
        LogUtil.d(TAG, "setInvalidate: " + lHandler);
        this.mIsValid = isValid;
        this.authorizeCode = code;
        this.authorizeMsg = msg;

        long endTime= System.currentTimeMillis();
        long time = endTime - startTime;

        LogUtil.d(TAG, "Authenticate time: " + time + "ms");
        if (initializeCallback != null) {
            // A failure becomes onError, with the message wrapped in an Exception and the code
            // passed alongside.
            if (!isValidate()){
                initializeCallback.onError(new Exception(authorizeMsg), authorizeCode);
            } else {
                // Success is reported only when a live handle exists. The asset manager, log
                // directory and cached debug level are installed first, in that order, before
                // success() is called.
                if (lHandler !=0){
                    if (mContext!=null){
                        LocalEngineNative.setAssetManager(mContext.getApplicationContext().getAssets());
                    }
                    if (!TextUtils.isEmpty(this.logDir)){
                        LocalEngineNative.setLogDir(this.lHandler, this.logDir);
                    }
                    LocalEngineNative.setDebugLevel(this.lHandler, this.logLeve);

                    initializeCallback.success(authorizeCode, authorizeMsg);
                }
            }
        }
    }


    /**
     * set path to log files
     */
    @Override
    public void setLogDir(String logDir) {
        LogUtil.d(TAG, "setLogDir: "+ logDir);
        this.logDir = logDir;
        if (isValidate() && lHandler != 0){
            LocalEngineNative.setLogDir(this.lHandler, this.logDir);
        }
    }

    /**
     * start engine
     */
    @Override
    public void start() {
        LogUtil.d(TAG, "start");
        // Any engine from an earlier start() is stopped and released before a new one is made.
        if (lHandler != 0 ){
            LocalEngineNative.stopEngine(lHandler);
            LocalEngineNative.release(lHandler);
            lHandler = 0;
        }

        LogUtil.d(TAG, "initEngine");

        if (!isValidate()){
            lHandler = 0;
        } else {
            // Example of the hex step: digest byte 0x0A gives "a", which is padded to "0a", and
            // byte -1 masked with 0xff gives "ff". The 32-byte digest therefore becomes 64
            // lowercase hex characters.
            String brandName = Build.BRAND.toUpperCase();

            String brand_hash = "";
            try {
                // Any hashing error is only logged, and start() goes on to the comparison.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(brandName.getBytes("UTF-8"));

                byte[] digest = messageDigest.digest();

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    String hex = Integer.toHexString(0xff & digest[i]);

                    if (hex.length() == 1) hexString.append('0');
                    hexString.append(hex);
                }

                brand_hash = hexString.toString();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }

            // the engine is only created on devices whose brand hash matches
            boolean checkBrand = BRAND_NAME.equals(brand_hash);
            LogUtil.d(TAG, "BRAND:"+brandName);
            if (checkBrand){
                lHandler = LocalEngineNative.createEngine("");
            }

            // Both outcomes go through setInvalidate, so the callback hears either success with
            // code "0060" or failure with code "0".
            if (lHandler != 0){
                setInvalidate(true, "0060", "authorize success");
            } else {
                setInvalidate(false, "0", "authorize failed");
            }
        }
    }

    /**
     * stop engine
     */
    @Override
    public void stopEngine() {
        LogUtil.d(TAG, "stop");

        // Unlike start() and release(), this leaves the handle non-zero after stopping.
        if (lHandler != 0){
            LocalEngineNative.stopEngine(lHandler);
        }
    }

}
