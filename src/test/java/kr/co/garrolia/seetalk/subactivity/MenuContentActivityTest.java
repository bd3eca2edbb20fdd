/*
 * Exercises the menu content activity for each "menu" extra it accepts, plus the album screen.
 * Helpers search the decor view by tag or by shown text. A button's checked state is read by
 * comparing its current background bitmap with btn_check_ov. The settings test reads the default
 * SharedPreferences the screen writes. The contact test writes five rows into the contactdata
 * table and clears the app's cached contact list before opening the screen, so the list must be
 * built from the table.
 */
package kr.co.garrolia.seetalk.subactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ViewAlbumActivity;
import kr.co.garrolia.seetalk.data.ContactData;
import kr.co.garrolia.seetalk.ko.R;

/** The menu screens: settings, 119, contacts, help, info, wechat and album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuContentActivityTest {
	/**
	 * The Robolectric application, used to build intents, read resources and reach the contact
	 * list and preferences.
	 */
	private final SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();

	/**
	 * Every menu screen is the same activity class; only the "menu" extra chooses what it shows.
	 */
	private Activity open(String menu) throws Exception {
		return AppRun.start(new Intent(app, MenuContentActivity.class).putExtra("menu", menu));
	}

	/**
	 * findViewsWithText matches TextViews whose text contains the given string, ignoring case, so
	 * a short string can also match inside a longer label.
	 */
	private static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/**
	 * findViewWithTag returns the first view with that tag; if no view has it, the click throws
	 * and the test fails.
	 */
	private static void tap(Activity activity, String tag) {
		activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	/** Whether the button's background shows the checked picture. */
	private boolean checked(Activity activity, String tag) {
		// getCurrent gives the drawable a state list shows now; sameAs compares pixels, so any
		// background with the same pixels as btn_check_ov counts as checked.
		View button = activity.getWindow().getDecorView().findViewWithTag(tag);
		return ((BitmapDrawable) button.getBackground().getCurrent()).getBitmap()
				.sameAs(((BitmapDrawable) app.getDrawable(R.drawable.btn_check_ov)).getBitmap());
	}

	/**
	 * Expects exactly one of each pair checked: "Male" wants btnMale on and btnFemale off, and any
	 * other string wants the reverse; zoom true wants btnUse on and btnNotuse off.
	 */
	private void assertShown(Activity activity, String gender, boolean zoom) {
		assertTrue(checked(activity, "btnMale") == gender.equals("Male") && checked(activity, "btnFemale") != gender.equals("Male"));
		assertTrue(checked(activity, "btnUse") == zoom && checked(activity, "btnNotuse") != zoom);
	}

	@Test
	public void settingsSaveTheChoicesAndShowThemChecked() throws Exception {
		app.gender = SeetalkApplication.GENDER_MALE; // as the start reads it from the preferences
		// The first opening expects the zoom choice to show as "use".
		Activity activity = open("setting");
		assertShown(activity, "Male", true);
		tap(activity, "btnFemale");
		tap(activity, "btnNotuse");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// The taps write the words "Female" and "No" under the keys "Gender" and "Zoomin".
		assertEquals("Female", preferences.getString("Gender", ""));
		assertEquals("No", preferences.getString("Zoomin", ""));
		assertShown(activity, "Female", false);

		// Opening a second instance checks that the saved choices are read back, not just kept on
		// the first screen's buttons.
		Activity again = open("setting");
		assertShown(again, "Female", false);
		tap(again, "btnMale");
		tap(again, "btnUse");
		assertEquals("Male", preferences.getString("Gender", ""));
		assertEquals("Yes", preferences.getString("Zoomin", ""));
		assertShown(again, "Male", true);
	}

	@Test
	public void emergencyRowsComeFromTheArraysAndCallTheirNumber() throws Exception {
		Activity activity = open("119");
		String[] names = app.getResources().getStringArray(R.array.menu_119_name_list);
		String[] numbers = app.getResources().getStringArray(R.array.menu_119_number_list);
		// names[i] and numbers[i] pair by index, and both must appear on the screen for each row.
		for (int i = 0; i < names.length; i++) assertTrue(shows(activity, names[i]) && shows(activity, numbers[i]));
		// The number row is tagged with the number string itself; the arrays must hold at least
		// three entries for index 2.
		tap(activity, numbers[2]);
		// getNextStartedActivity takes the intent the tap started; it must be a direct call, with
		// data "tel:" followed by the number.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + numbers[2], call.getDataString());
	}

	/**
	 * All contacts share one date, so the third text of every row is the same.
	 */
	private static ContactData contact(String name, String phone, String wechat, String weibo, String email, String kakaotalk) {
		ContactData contact = new ContactData();
		contact.name = name;
		contact.phone = phone;
		contact.wechat = wechat;
		contact.weibo = weibo;
		contact.email = email;
		contact.kakaotalk = kakaotalk;
		contact.date = "2014-05-01 10:20";
		return contact;
	}

	/**
	 * Each call builds a new helper on the contactdata table, passing the table's create
	 * statement.
	 */
	private DbOpenHelper contactTable() {
		return new DbOpenHelper(app).open("contactdata", ContactData.CreateDB.CREATE);
	}

	/** The texts of a contact row: name, shown contact, date. */
	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View child = ((ViewGroup) row).getChildAt(i);
			if (child instanceof TextView && !(child instanceof Button)) texts.add(((TextView) child).getText().toString());
		}
		return texts;
	}

	/**
	 * Returns the first Button child of the row, or null when the row has none.
	 */
	private static View deleteButton(View row) {
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			if (((ViewGroup) row).getChildAt(i) instanceof Button) return ((ViewGroup) row).getChildAt(i);
		}
		return null;
	}

	@Test
	public void contactsShowTheStoredRowsOpenDetailsAndDelete() throws Exception {
		DbOpenHelper db = contactTable();
		// Each contact leaves one more leading channel empty, so the rows below expect phone,
		// wechat, weibo, email and kakaotalk in turn as the shown contact.
		for (ContactData contact : new ContactData[] {
				contact("Phone", "010-1", "wx1", "wb1", "m1@x", "k1"),
				contact("Wechat", "", "wx2", "wb2", "m2@x", "k2"),
				contact("Weibo", "", "", "wb3", "m3@x", "k3"),
				contact("Mail", "", "", "", "m4@x", "k4"),
				contact("Kakao", "", "", "", "", "k5") }) db.insertRow(contact.getData());
		db.close();
		// Emptying the cached list makes the screen read the rows just inserted.
		app.getContactList().clear();

		Activity activity = open("contact");
		// Waits, with a 5000 limit, until a dialog has appeared and is no longer showing, then
		// idles the looper so the list is filled.
		assertTrue(AppRun.settle(5000, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
		shadowOf(Looper.getMainLooper()).idle();
		// The contact list is the root's second child.
		ListView list = (ListView) ((ViewGroup) activity.getWindow().getDecorView().findViewWithTag("root")).getChildAt(1);
		String[][] rows = { { "Phone", "010-1" }, { "Wechat", "wx2" }, { "Weibo", "wb3" }, { "Mail", "m4@x" }, { "Kakao", "k5" } };
		assertEquals(5, list.getChildCount());
		for (int i = 0; i < rows.length; i++) assertEquals(Arrays.asList(rows[i][0], rows[i][1], "2014-05-01 10:20"), texts(list.getChildAt(i)));

		list.getChildAt(2).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), details.getComponent().getClassName());
		// The clicked position, 2, is passed on as the "index" extra.
		assertEquals(2, details.getIntExtra("index", -1));

		// Deleting the first row must drop both the table and the list to 4, leaving "Wechat"
		// first.
		deleteButton(list.getChildAt(0)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, contactTable().getRowCount());
		assertEquals(4, list.getChildCount());
		assertEquals("Wechat", texts(list.getChildAt(0)).get(0));
	}

	@Test
	public void helpInfoWechatAndAlbumScreensShowTheirContent() throws Exception {
		Activity help = open("help");
		for (int id : new int[] { R.string.menu_help_title, R.string.help_text_01, R.string.help_text_02, R.string.help_text_03,
				R.string.help_text_04, R.string.help_text_05, R.string.help_text_06, R.string.help_text_07, R.string.help_text_08 }) {
			assertTrue(shows(help, app.getString(id)));
		}
		// The rows' icons, in order, are ico_01 ... ico_08.
		int[] icons = { R.drawable.ico_01, R.drawable.ico_02, R.drawable.ico_03, R.drawable.ico_04,
				R.drawable.ico_05, R.drawable.ico_06, R.drawable.ico_07, R.drawable.ico_08 };
		List<Integer> shown = new ArrayList<>();
		// Walks the ImageViews in the order AppRun.views returns them and records the 1-based
		// index of each icon whose bitmap matches. The result must be exactly 1 to 8, so each icon
		// appears once, in order. The cast needs each ImageView here to hold a BitmapDrawable.
		for (View view : AppRun.views(help.getWindow().getDecorView(), v -> v instanceof ImageView)) {
			for (int i = 0; i < icons.length; i++) {
				if (((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()
						.sameAs(((BitmapDrawable) app.getDrawable(icons[i])).getBitmap())) shown.add(i + 1);
			}
		}
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), shown);
		Activity info = open("info");
		assertTrue(shows(info, app.getString(R.string.menu_info_text_1) + " 1.0")); // the manifest's versionName
		for (int id : new int[] { R.string.menu_info_title, R.string.menu_info_text_2, R.string.menu_info_text_3,
				R.string.menu_info_text_4, R.string.menu_info_text_5 }) {
			assertTrue(shows(info, app.getString(id)));
		}
		Activity wechat = open("wechat");
		for (int id : new int[] { R.string.menu_wechat_title, R.string.menu_wechat_help_1, R.string.menu_wechat_help_2,
				R.string.menu_wechat_help_3, R.string.menu_wechat_help_4 }) {
			assertTrue(shows(wechat, app.getString(id)));
		}
		// The album screen holds only the base root and body layers.
		Activity album = AppRun.start(new Intent(app, ViewAlbumActivity.class));
		// A non-null first child of "root" shows that the album screen built its layers.
		assertNotNull(((ViewGroup) album.getWindow().getDecorView().findViewWithTag("root")).getChildAt(0));
	}
}
