/*
 * Robolectric tests of ContactInputActivity's two steps. The "type" extra picks the channel: the
 * value goes in the layer tagged contactLayout, then the name in nameLayout. The row stored in the
 * "contactdata" table is read back through DbOpenHelper. The texts passed as extras appear on the
 * steps, the Korean one with the value and the Chinese one with the name.
 */
package kr.co.garrolia.seetalk.subactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.ContactData;
import kr.co.garrolia.seetalk.ko.R;

/** Contact input in two steps, value then name. */
@RunWith(RobolectricTestRunner.class)
public class ContactInputActivityTest {
	private final SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();

	/** Started as a saved page of the given type starts it. */
	private Activity open(String type) throws Exception {
		// The same extras a saved page passes: the channel type and the phrase texts.
		return AppRun.start(new Intent(app, ContactInputActivity.class).putExtra("type", type)
				.putExtra("textKorean", "연락처를 알려 주세요").putExtra("textChina", "请告诉我你的联系方式"));
	}

	private static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private static EditText field(View view) {
		// A depth-first search that returns the first EditText under the view, or null if there is
		// none.
		if (view instanceof EditText) return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = field(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Types the text into the step's field and taps its button. */
	private static void enter(Activity activity, String step, String text) {
		// Each step layer has its own btnSave, so the button is looked up inside the layer.
		View layer = activity.getWindow().getDecorView().findViewWithTag(step);
		field(layer).setText(text);
		layer.findViewWithTag("btnSave").performClick();
	}

	private List<ContactData> stored() {
		// Opened with ContactData's own table statement, and each row is read through the
		// ContactData(Cursor) constructor.
		DbOpenHelper db = new DbOpenHelper(app).open("contactdata", ContactData.CreateDB.CREATE);
		List<ContactData> rows = new ArrayList<>();
		Cursor cursor = db.getAllRows();
		while (cursor.moveToNext()) rows.add(new ContactData(cursor));
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void twoStepsStoreOneContactWithTheValueInItsFieldAndTheDate() throws Exception {
		// Type 13 asks for a phone number.
		Activity activity = open("13");
		assertTrue(shows(activity, app.getString(R.string.input_phone)) && shows(activity, "연락처를 알려 주세요"));
		enter(activity, "contactLayout", "010-1234-5678");
		assertTrue(shows(activity, app.getString(R.string.input_name)) && shows(activity, "请告诉我你的联系方式"));
		enter(activity, "nameLayout", "Wang");

		List<ContactData> rows = stored();
		assertEquals(1, rows.size());
		ContactData row = rows.get(0);
		assertEquals("Wang", row.name);
		assertEquals("010-1234-5678", row.phone);
		assertEquals("", row.email + row.kakaotalk + row.wechat + row.weibo);
		// The date is stored to the minute, so parsing it can only land at or before now. Allowing
		// up to 120000 ms covers the dropped seconds plus the test's run time.
		long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(row.date).getTime();
		assertTrue(row.date, age >= 0 && age < 120000);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachOtherTypeAsksForAndStoresItsOwnChannel() throws Exception {
		// The titles are indexed by type - 10. Slot 3 is unused because type 13, the phone, is
		// skipped in the loop.
		int[] titles = { R.string.input_kakao, R.string.input_wechat, R.string.input_weibo, 0, R.string.input_mail };
		for (int type = 10; type <= 14; type++) {
			if (type == 13) continue;
			Activity activity = open(String.valueOf(type));
			assertTrue(shows(activity, app.getString(titles[type - 10])));
			enter(activity, "contactLayout", "value" + type);
			enter(activity, "nameLayout", "name" + type);
		}
		List<ContactData> rows = stored();
		assertEquals(4, rows.size());
		// The rows come back in insert order: kakao, WeChat, Weibo, mail. Concatenating all five
		// channels equal to the value proves the value sits only in its own column and the others
		// are empty.
		String[] channels = { rows.get(0).kakaotalk, rows.get(1).wechat, rows.get(2).weibo, rows.get(3).email };
		String[] values = { "value10", "value11", "value12", "value14" };
		for (int i = 0; i < 4; i++) {
			ContactData row = rows.get(i);
			assertEquals(values[i], channels[i]);
			assertEquals(values[i], row.phone + row.email + row.kakaotalk + row.wechat + row.weibo);
		}
	}

	@Test
	public void anEmptyValueOrNameShowsTheNoticeAndBackStoresNothing() throws Exception {
		Activity activity = open("14");
		// An empty value shows the notice and keeps the first step, so nameLayout never appears.
		enter(activity, "contactLayout", "");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.text_input_error), shadowOf(notice).getMessage().toString());
		assertNull(activity.getWindow().getDecorView().findViewWithTag("nameLayout"));

		enter(activity, "contactLayout", "wang@example.com");
		enter(activity, "nameLayout", "");
		// An empty name raises a new dialog, not the earlier one, and the screen stays open.
		assertNotSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.text_input_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		// btnMenu works as back: it ends with RESULT_CANCELED and leaves the table empty.
		activity.getWindow().getDecorView().findViewWithTag("btnMenu").performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(stored().isEmpty());
	}
}
