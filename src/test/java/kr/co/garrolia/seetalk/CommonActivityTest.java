/*
 * Checks the sharing calls and the volume keys of the activity base, through MyPageListActivity
 * and SeeTalkHelpActivity. Before each test the application's data is initialised and a fresh list
 * activity is built. The application's API object is a RecordingWXAPI, and its lastReq keeps the
 * last request sent. Tests read that request back through sent() and check its scene, its
 * transaction prefix and its payload.
 */
package kr.co.garrolia.seetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.tencent.mm.sdk.openapi.RecordingWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import kr.co.garrolia.seetalk.activity.MyPageListActivity;
import kr.co.garrolia.seetalk.ko.R;
import kr.co.garrolia.seetalk.subactivity.SeeTalkHelpActivity;

/** WeChat (registration, text to a chat, picture to the timeline, response) and the volume keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonActivityTest {
	private final SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
	private ActivityController<MyPageListActivity> list;

	@Before
	public void startList() {
		// initData runs before setup, so the list activity starts with the application's data in
		// place.
		app.initData();
		list = Robolectric.buildActivity(MyPageListActivity.class, new Intent(app, MyPageListActivity.class)).setup();
	}

	private SendMessageToWX.Req sent() {
		// The cast fails if the last request sent was not a SendMessageToWX.Req.
		return (SendMessageToWX.Req) ((RecordingWXAPI) app.wechatApi).lastReq;
	}

	@Test
	public void listRegistersAppIdOnceAndResponseReachesOnResp() throws Exception {
		RecordingWXAPI api = (RecordingWXAPI) app.wechatApi;
		// The list's start has already registered the API with the app id from resources.
		assertEquals(app.getString(R.string.wechat_id), api.appId);
		AppRun.start(new Intent(app, MyPageListActivity.class));
		// A second list activity leaves the same API object in place, so the application registers
		// only once.
		assertSame(api, app.wechatApi);

		// A new intent carrying errCode must be passed on as a response, which shows up as an
		// onResp log line under the CommonUtil tag.
		list.newIntent(new Intent(app, MyPageListActivity.class).putExtra("errCode", -2));
		assertTrue(ShadowLog.getLogsForTag("CommonUtil").stream().anyMatch(l -> l.msg.startsWith("onResp")));
	}

	@Test
	public void goWechatSendsTextToAChat() {
		list.get().goWechat();
		// Text goes to a single chat, while pictures go to the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent().scene);
		assertEquals("SeeTalk", ((WXTextObject) sent().message.mediaObject).text);
		// The transaction id starts with the kind of payload: "text" here and "img" for pictures.
		assertTrue(sent().transaction.startsWith("text"));
	}

	@Test
	public void uploadWechatSendsPictureWithThumbnailToTimeline() {
		Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		list.get().uploadWechat("friend", image);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);
		assertTrue(sent().transaction.startsWith("img"));
		Bitmap thumb = BitmapFactory.decodeByteArray(sent().message.thumbData, 0, sent().message.thumbData.length);
		// The 300 x 200 picture yields a 150 x 150 thumbnail once it is encoded and decoded.
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
		Bitmap sentImage = BitmapFactory.decodeByteArray(((WXImageObject) sent().message.mediaObject).imageData, 0, ((WXImageObject) sent().message.mediaObject).imageData.length);
		assertEquals(300, sentImage.getWidth());
		// The caller's bitmap is recycled after sending, so it cannot be drawn or sent again.
		assertTrue(image.isRecycled());

		// Without a picture the blank image is sent.
		list.get().uploadWechat("friend", null);
		// A null picture still sends image data, taken from the blank image.
		assertNotNull(((WXImageObject) sent().message.mediaObject).imageData);
	}

	@Test
	public void volumeKeysChangeTheMusicStream() throws Exception {
		// SeeTalkHelpActivity serves as a plain CommonActivity for the key handling.
		CommonActivity screen = (CommonActivity) AppRun.start(new Intent(app, SeeTalkHelpActivity.class));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		// One down and up pair of volume up raises the music stream by one step, from 5 to 6.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// A key that is not a volume key leaves the music volume alone.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
