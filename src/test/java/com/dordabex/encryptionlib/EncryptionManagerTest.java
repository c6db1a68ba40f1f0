/*
 * Checks that EncryptionManager refuses to authenticate in three cases: bad credentials, an
 * offline licence it cannot decode, and server replies that are not success. It also checks that
 * the recognition engine then reports the refusal instead of recognizing. Every refusal reaches
 * the AuthenticateCallBack as onFail with code 0000, while getStrInnerErrorCode keeps the specific
 * reason.
 */
package com.dordabex.encryptionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.galnolia.HTREngine.recognizelib.sdk.KspRecognizeEngine;
import com.galnolia.HTREngine.recognizelib.sdk.Params;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncryptionManagerTest {

    /**
     * Records each callback as "success code" or "fail code", so a test can compare the whole
     * sequence as one string.
     */
    static class Result implements AuthenticateCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(String code, String msg) {
            calls.add("success " + code);
        }

        @Override
        public void onFail(String code, String msg) {
            calls.add("fail " + code);
        }
    }

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void refusesPlaceholderAndMissingCredentials() {
        Result result = new Result();
        EncryptionManager manager = EncryptionManager.createManager("authorityIdPlaceholder", "authorityKeyPlaceholder", context);
        manager.encryption(result);
        // The placeholder id and key pair is refused with inner code 0003.
        assertEquals("0003", manager.getStrInnerErrorCode());

        EncryptionManager empty = EncryptionManager.createManager("", "authorityKeyPlaceholder", context);
        empty.encryption(result);
        // An empty id gives inner code 0002 instead.
        assertEquals("0002", empty.getStrInnerErrorCode());
        // Both refusals share one Result, so it holds two failures, each with the public code
        // 0000.
        assertEquals("[fail 0000, fail 0000]", result.calls.toString());
    }

    @Test
    public void refusesUndecodableOfflineLicence() throws Exception {
        // A real RSA public key makes the app key decodable, so the refusal below comes from the
        // licence.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String appKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        Result result = new Result();
        EncryptionManager manager = EncryptionManager.createManager("appId", appKey, context);
        // The licence is valid base64 but does not decode to a licence, and it is refused with
        // -0102.
        manager.setOfflineLicense(true, Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        manager.encryption(result);
        assertEquals("-0102", manager.getStrInnerErrorCode());
        assertEquals("[fail 0000]", result.calls.toString());
    }

    @Test
    public void serverCodesOtherThanSuccessRefuse() {
        Result result = new Result();
        EncryptionManager manager = EncryptionManager.createManager("appId", "appKey", context);
        // The callback is set directly because the server callbacks are driven by hand here, with
        // no encryption call.
        manager.callback = result;
        // An HTTP 200 whose respCode is busy, or -1 for the prepare step, still ends in onFail.
        new CommitCallback(manager).onResult(200, "{\"respCode\":\"busy\",\"respMessage\":\"m\"}");
        new PrepareCallback(manager).onResult(200, "{\"respCode\":\"-1\",\"respMessage\":\"m\"}");
        assertEquals("[fail 0000, fail 0000]", result.calls.toString());
    }

    @Test
    public void engineReportsRefusalAndDropsStrokes() {
        final List<String> errors = new ArrayList<>();
        final List<String> contents = new ArrayList<>();
        // The placeholder credentials make the engine's authentication fail, as in the first test.
        KspRecognizeEngine engine = KspRecognizeEngine.createInstance(context, "authorityIdPlaceholder", "authorityKeyPlaceholder", null);
        Params params = engine.obtainParams();
        params.setDataDir("recognize/conf/zh/");
        params.setConfigName("zh.conf");
        engine.open(params);
        engine.setRecognizeEngineListener(new RecognizeListener() {
            @Override
            public void onAssociationalChanged(String info) {
            }

            @Override
            public void onCandidateChanged(String info) {
            }

            @Override
            public void onContentChanged(String info) {
                contents.add(info);
            }

            @Override
            public void onError(Exception e) {
                errors.add(e.getMessage());
            }

            @Override
            public void onLoaded() {
                errors.add("loaded");
            }
        });
        // The point and the page recognition go to an engine whose authentication failed.
        engine.addPoint(1, 1, 0, 0);
        engine.doPageRecognize();
        // The stroke is dropped, so there is no content.
        assertEquals(null, engine.getContent());
        // The first error reported carries inner code 0003.
        assertTrue(errors.toString(), errors.get(0).contains("engine is invalidate errorCode:0003"));
        // No content callback fires, and onLoaded is never reported.
        assertTrue(contents.isEmpty() && !errors.contains("loaded"));
        engine.close();
    }
}
