/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi): WeChat's answer to a
 * request. RecordingWXAPI.handleIntent builds it from an intent's extras.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	public String transaction;
}
