/*
 * Robolectric tests of MyPageListActivity against four pages seeded into the "mypage" table before
 * each test, covering list order and icons, the padding rows, delete, opening a page, the help
 * panel, the first-run overlay and the side menu. Views are found by tag from the window's decor
 * view. The list is taken as the root's second child, and each row's tag is its adapter
 * ViewHolder. startList polls with AppRun.settle until the app's page list, the visible rows and
 * the first row's title agree, so no test reads rows before loading is done.
 */
package kr.co.garrolia.seetalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;
import kr.co.garrolia.seetalk.subactivity.MenuContentActivity;
import kr.co.garrolia.seetalk.subactivity.SeeTalkHelpActivity;

/** The My SeeTalk list and its side menu. */
@RunWith(RobolectricTestRunner.class)
public class MyPageListActivityTest {
	/**
	 * Table statement handed to DbOpenHelper.open with the table name; the seeding, the delete
	 * check and the two-helper test all open "mypage" with this same text.
	 */
	private static final String CREATE = "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );";
	private final SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();

	@Before
	public void pages() {
		// The four seeded pages: two unused (state 0, no use date) with different creation dates,
		// then one in state 1 and one in state 2, each with a use date. The order test expects the
		// unused pages newest first, then the other two by earlier use date first.
		app.initData();
		page("old", "2014-05-01 09:30:00", 0, "");
		page("yes", "2014-04-01 08:00:00", 2, "2014-06-02 08:00:00");
		page("new", "2014-05-03 10:00:00", 0, "");
		page("used", "2014-04-02 08:00:00", 1, "2014-06-01 08:00:00");
	}

	/**
	 * All three language texts equal the title, so each row's title can be told apart, and the
	 * voice names are empty; each insert opens and closes its own helper.
	 */
	private void page(String title, String date, int state, String useDate) {
		TalkData talk = new TalkData();
		talk.china = talk.korean = talk.english = title;
		talk.male = talk.female = "";
		MyPage page = new MyPage(talk);
		page.title = title;
		page.imagePath = "sample/sample_1.png";
		page.date = date;
		page.state = state;
		page.useDate = useDate;
		DbOpenHelper db = new DbOpenHelper(app).open("mypage", CREATE);
		db.insertRow(page.getData());
		db.close();
	}

	private static View tag(Activity activity, String tag) {
		// findViewWithTag searches the whole window and gives null once the tagged view is
		// removed, which the help-panel test relies on.
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static ListView listView(Activity activity) {
		ViewGroup root = (ViewGroup) tag(activity, "root");
		// Child index 1 of the tagged root is taken to be the list; a layout that moves it breaks
		// every helper below.
		return (ListView) root.getChildAt(1);
	}

	private static MyPageListActivity.MyPageListAdapter.ViewHolder row(Activity activity, int i) {
		// Padding rows also carry a ViewHolder, but with a null textTitle, which the order test
		// checks on row 4.
		return (MyPageListActivity.MyPageListAdapter.ViewHolder) listView(activity).getChildAt(i).getTag();
	}

	private Activity startList(int pages) throws Exception {
		Activity list = AppRun.start(new Intent(app, MyPageListActivity.class));
		// The list always shows seven rows, so with four pages three are padding; the title check
		// makes sure the adapter already holds the loaded data.
		assertTrue(AppRun.settle(5000, () -> app.getMyPageList().size() == pages
				&& listView(list).getChildCount() == 7 && row(list, 0).textTitle != null
				&& row(list, 0).textTitle.getText().toString().equals(app.getMyPageList().get(0).title)));
		return list;
	}

	private static int icon(ImageView view) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so icons compare
		// directly with R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsUnusedNewestFirstThenUsedByUseDatePaddedToSeven() throws Exception {
		Activity list = startList(4);
		String[] titles = { "new", "old", "used", "yes" };
		// State 0 maps to ico_ready, 1 to ico_used and 2 to ico_yes.
		int[] icons = { R.drawable.ico_ready, R.drawable.ico_ready, R.drawable.ico_used, R.drawable.ico_yes };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], row(list, i).textTitle.getText().toString());
			assertEquals(icons[i], icon(row(list, i).imgState));
			assertEquals(ImageView.ScaleType.FIT_XY, row(list, i).imgThumbnail.getScaleType());
		}
		// The stored date keeps seconds, but the row shows it cut to minutes.
		assertEquals("2014-05-03 10:00", row(list, 0).textDate.getText().toString());
		assertNull(row(list, 4).textTitle);
		assertEquals(7, listView(list).getAdapter().getCount());
	}

	@Test
	public void deleteRemovesThePageFromDatabaseAndList() throws Exception {
		Activity list = startList(4);
		// Deleting the first row ("new") moves "old" up to the top; both the app list and the
		// table must drop to three rows.
		row(list, 0).btnDelete.performClick();
		assertTrue(AppRun.settle(2000, () -> row(list, 0).textTitle.getText().toString().equals("old")));
		assertEquals(3, app.getMyPageList().size());
		DbOpenHelper db = new DbOpenHelper(app).open("mypage", CREATE);
		assertEquals(3, db.getRowCount());
		db.close();
	}

	@Test
	public void closingOneHelperLeavesAnotherOpenOnAnotherTableWorking() {
		// Closing a second helper on another table must leave this one's connection usable; it
		// still counts the four seeded rows.
		DbOpenHelper pages = new DbOpenHelper(app).open("mypage", CREATE);
		new DbOpenHelper(app).open("contactdata", "contactdata(_id integer primary key autoincrement, name text not null );").close();
		assertEquals(4, pages.getRowCount());
		pages.close();
	}

	@Test
	public void tapOpensThatPageAndItsReturnReloadsTheList() throws Exception {
		Activity list = startList(4);
		// The third visible row is clicked; its "mypage" extra is 2, the page's index in the
		// sorted list.
		listView(list).getChildAt(2).performClick();
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(MyPageActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2, next.intent.getIntExtra("mypage", -1));

		// A newer page is inserted before the result arrives, so only a reload from the table can
		// put "newest" on top and raise the count to five.
		page("newest", "2014-05-04 10:00:00", 0, "");
		shadowOf(list).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertTrue(AppRun.settle(5000, () -> row(list, 0).textTitle.getText().toString().equals("newest")));
		assertEquals(5, app.getMyPageList().size());
	}

	@Test
	public void helpPanelCheckBoxHidesItForGood() throws Exception {
		Activity list = startList(4);
		// The check box is tagged btnTalk. Clicking it removes the panel and stores "Hide" under
		// ShowHelp. The second startList shows that the preference keeps the panel away on a fresh
		// start.
		View box = tag(list, "btnTalk");
		box.performClick();
		assertNull(tag(list, "btnTalk"));
		assertEquals("Hide", CommonUtil.getPreference(list, "ShowHelp"));
		assertNull(tag(startList(4), "btnTalk"));
	}

	@Test
	public void firstRunOverlayOpensTheGuideOnce() throws Exception {
		Activity list = startList(4);
		ViewGroup root = (ViewGroup) tag(list, "root");
		// The overlay is the root's last child. Tapping it starts the help screen with request
		// code 2 and hides the overlay. A fresh start adds one child fewer, so the overlay appears
		// only once.
		View overlay = root.getChildAt(root.getChildCount() - 1);
		overlay.performClick();
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(SeeTalkHelpActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2, next.requestCode);
		assertEquals(View.GONE, overlay.getVisibility());

		ViewGroup rootAgain = (ViewGroup) tag(startList(4), "root");
		assertEquals(root.getChildCount() - 1, rootAgain.getChildCount());
	}

	@Test
	public void sideMenuOpensClosesAndOpensSettingAnd119() throws Exception {
		Activity list = startList(4);
		View root = tag(list, "root");
		// When the menu is closed the root sits at a negative X. btnMenu slides it to 0, and
		// tapping menuLayout slides it back off screen.
		assertTrue(ControlUtil.getControlX(root) < 0);
		tag(list, "btnMenu").performClick();
		assertTrue(AppRun.settle(2000, () -> ControlUtil.getControlX(root) == 0));

		// Each menu entry starts MenuContentActivity and names itself in the "menu" extra.
		tag(list, "menuSetting").performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(MenuContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("setting", intent.getStringExtra("menu"));
		tag(list, "menu119").performClick();
		assertEquals("119", shadowOf(list).getNextStartedActivity().getStringExtra("menu"));

		tag(list, "menuLayout").performClick();
		assertTrue(AppRun.settle(2000, () -> ControlUtil.getControlX(root) < 0));
	}
}
