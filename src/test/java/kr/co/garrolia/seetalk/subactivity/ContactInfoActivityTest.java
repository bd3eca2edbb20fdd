/*
 * Robolectric tests of ContactInfoActivity. They check that a contact's fields are shown and that
 * its call, mail and WeChat buttons start the right intent or WeChat request. The contact is put
 * at index 1 behind a blank one, so the screen must follow the "index" extra. The app's WeChat API
 * is swapped for a recording stub that keeps the last request sent.
 */
package kr.co.garrolia.seetalk.subactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.tencent.mm.sdk.openapi.RecordingWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.ContactData;

/** A contact's details and its call, mail and WeChat buttons. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {
	private final SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
	private RecordingWXAPI wechat;

	@Before
	public void setUp() {
		// as the list screen registers it
		app.wechatApi = WXAPIFactory.createWXAPI(app, SeetalkApplication.WECHAT_APP_ID, true);
		wechat = (RecordingWXAPI) app.wechatApi;
	}

	/** Opens the details of the given contact, put second in the list. */
	private Activity open(ContactData contact) throws Exception {
		// Clearing first keeps the contact at index 1 whatever the list held before.
		app.getContactList().clear();
		app.getContactList().add(new ContactData());
		app.getContactList().add(contact);
		return AppRun.start(new Intent(app, ContactInfoActivity.class).putExtra("index", 1));
	}

	/** The content's buttons, in order: call, mail, WeChat. */
	private static List<View> buttons(Activity activity) {
		// Only the content buttons carry a tag equal to the empty string. Putting the literal
		// first also covers views whose tag is null.
		return AppRun.views(activity.getWindow().getDecorView(), v -> v instanceof Button && "".equals(v.getTag()));
	}

	@Test
	public void detailsShowTheContactAndStartACallAMailAndAWechatMessage() throws Exception {
		ContactData contact = new ContactData();
		contact.name = "Wang";
		contact.phone = "+86 138 0000 0001";
		contact.email = "wang@example.com";
		contact.wechat = "wang_wx";
		contact.kakaotalk = "wang_kakao";
		contact.weibo = "wang_wb";
		Activity activity = open(contact);
		// Each of the six values must appear in some view's text.
		for (String text : new String[] { contact.name, contact.phone, contact.email, contact.wechat, contact.kakaotalk, contact.weibo }) {
			ArrayList<View> found = new ArrayList<>();
			activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			assertFalse(text, found.isEmpty());
		}
		List<View> buttons = buttons(activity);
		assertEquals(3, buttons.size());

		buttons.get(0).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		// The call goes to the raw phone text with a tel: prefix, and mail is ACTION_SEND with the
		// address in EXTRA_EMAIL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + contact.phone, call.getDataString());

		buttons.get(1).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { contact.email }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		buttons.get(2).performClick();
		// WeChat sends a text message to a chat session through the stubbed API.
		SendMessageToWX.Req message = (SendMessageToWX.Req) wechat.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, message.scene);
		assertTrue(message.message.mediaObject instanceof WXTextObject);
	}

	@Test
	public void emptyChannelsStartNothing() throws Exception {
		ContactData contact = new ContactData();
		contact.name = "Name only";
		Activity activity = open(contact);
		// With only a name set, every button does nothing: no activity starts and no WeChat
		// request is sent.
		for (View button : buttons(activity)) button.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(wechat.lastReq);
	}
}
