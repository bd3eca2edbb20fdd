/*
 * Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.openapi): image content of a
 * message. The bitmap is compressed to bytes at once, since callers recycle it after sending.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bmp) {
		imageData = Util.bmpToByteArray(bmp, false);
	}
}
