/*
 * The IWXAPI that the WXAPIFactory stand-in gives, in place of the WeChat SDK's link to the WeChat
 * app (not rebuilt). It keeps the app id registerApp gets (appId) and the last request sendReq
 * takes (lastReq, with its transaction, scene and message), so a caller can see what was sent.
 * handleIntent reads a response from the intent's extras: int "errCode" and String
 * "transaction". An intent with an "errCode" extra becomes a BaseResp passed to the handler's
 * onResp; any other intent is not WeChat's and is left alone (returns false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class RecordingWXAPI implements IWXAPI {
	public String appId;
	public BaseReq lastReq;

	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	/**
	 * Always true here; the SDK gives false for a request failing its checks.
	 */
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra("errCode"))
			return false;
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra("errCode", 0);
		resp.transaction = intent.getStringExtra("transaction");
		handler.onResp(resp);
		return true;
	}
}
