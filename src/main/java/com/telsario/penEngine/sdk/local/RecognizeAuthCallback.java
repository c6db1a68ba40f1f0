/*
 * Receives the recognition engine's initialization result and only logs it: errors at error level
 * and success at debug level, each behind its own log-level check.
 */
package com.telsario.penEngine.sdk.local;

import com.galnolia.HTREngine.sdk.EngineAuthenticateCallback;
import com.galnolia.HTREngine.utils.LogUtil;

public class RecognizeAuthCallback implements EngineAuthenticateCallback {
	@Override
	public void onError(Exception e, String s) {
		if (LogUtil.canLogE()) {
			LogUtil.e("RecognizeEngine", "init Error:" + e.getMessage() + "," + s);
		}
	}

	@Override
	public void success(String s, String s1) {
		if (LogUtil.canLogD()) {
			LogUtil.d("RecognizeEngine", " init suc:" + s + "," + s1);
		}
	}
}
