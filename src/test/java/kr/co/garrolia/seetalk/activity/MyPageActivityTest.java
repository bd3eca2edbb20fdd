/*
 * Reaches saved pages the way a user does: launch, agree, choose Female, then open a row of the
 * list. It then checks what the page shows, which sound it plays, which buttons follow each answer
 * and what state is stored. Sounds are recorded by having Robolectric's media player report each
 * data source it opens into played. A file descriptor is rendered by its offset alone, so a
 * DataSource built in the test for an asset equals the one the player opened. Static helpers find
 * views by type and tag anywhere under the decor view.
 */
package kr.co.garrolia.seetalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.ko.R;
import kr.co.garrolia.seetalk.subactivity.ContactInputActivity;

/** A saved page, reached as the app does (launch, agree, Female, the list, a row). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageActivityTest {
	/**
	 * Each data source the media player asked about, in order; it is cleared before each test, so
	 * lastSound only sees this test's sounds.
	 */
	static final List<DataSource> played = new ArrayList<>();

	/** Sounds are told apart by their asset's offset in the APK. */
	@Before
	public void recordSounds() {
		played.clear();
		// A descriptor becomes a key made only from its start offset, so two opens of the same
		// asset give equal DataSources even though their descriptors differ.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			// Each sound reports a 300 ms duration and no preparation delay, so playback can
			// finish within the waits.
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
	}

	@After
	public void resetSounds() {
		// Puts the descriptor transform back to its default for whatever runs next.
		DataSource.reset();
	}

	static DataSource asset(Context context, String name) throws Exception {
		// The descriptor is closed on leaving the block; only its offset, through the transform,
		// is needed for the comparison.
		try (AssetFileDescriptor afd = context.getAssets().openFd(name)) {
			return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		}
	}

	static DataSource lastSound() {
		// Throws if no sound has played yet.
		return played.get(played.size() - 1);
	}

	/** Launch, agree, choose Female, and wait for the list's rows (sample pages newest first). */
	static MyPageListActivity openList() throws Exception {
		Activity intro = AppRun.launch();
		View decor = intro.getWindow().getDecorView();
		assertTrue(AppRun.settle(20000, () -> decor.findViewWithTag("btnStart") != null));
		decor.findViewWithTag("btnStart").performClick();
		assertTrue(AppRun.settle(5000, () -> decor.findViewWithTag("btnFemale") != null));
		decor.findViewWithTag("btnFemale").performClick();
		MyPageListActivity list = (MyPageListActivity) AppRun.next(intro);
		// The list is ready once at least seven children are laid out and the first one has a
		// click listener.
		assertTrue(AppRun.settle(10000, () -> row(list, 6) != null && row(list, 0).hasOnClickListeners()));
		return list;
	}

	static View row(Activity activity, int index) {
		// Takes the first ListView in drawing order; getChildAt counts only children laid out on
		// screen, so the index must be a visible row.
		return ((ListView) find(activity.getWindow().getDecorView(), ListView.class, null).get(0)).getChildAt(index);
	}

	static MyPageActivity openPage(MyPageListActivity list, int index) throws Exception {
		row(list, index).performClick();
		// Clicking a row asks for the page activity, which is then started from the recorded
		// intent.
		return (MyPageActivity) AppRun.next(list);
	}

	/** Views under root of the type (and with the tag, unless null), in drawing order. */
	public static List<View> find(View root, Class<?> type, Object tag) {
		// A null tag matches every view of the type.
		return AppRun.views(root, v -> type.isInstance(v) && (tag == null || tag.equals(v.getTag())));
	}

	/** The topmost view with the tag. */
	static View tagged(Activity activity, String tag) {
		List<View> views = find(activity.getWindow().getDecorView(), View.class, tag);
		// The last view in drawing order is drawn on top, so a newly added button wins over an
		// older one with the same tag; throws if there is none.
		return views.get(views.size() - 1);
	}

	static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (View v : find(root, TextView.class, null)) texts.add(((TextView) v).getText().toString());
		return texts;
	}

	static boolean shows(ImageView view, int resId) {
		// Equal constant states mean the drawable was loaded from that resource, with no pixel
		// comparison.
		return view.getDrawable().getConstantState() == view.getResources().getDrawable(resId).getConstantState();
	}

	@Test
	public void savedPageShowsPlaysAndStoresYes() throws Exception {
		MyPageListActivity list = openList();
		row(list, 1).performClick();
		// The request is peeked, not taken, so AppRun.next can still start it; the intent is kept
		// to deliver the result later.
		Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
		MyPageActivity page = (MyPageActivity) AppRun.next(list);
		// Gives the page time to load its picture and lay out the pin.
		AppRun.settle(500, () -> false);

		assertTrue(texts(page.getWindow().getDecorView()).contains("매운 음식"));
		assertEquals("이 음식은 매운가요?", page.textKo.getText().toString());
		assertEquals("这个菜辣吗？", page.textCh.getText().toString());
		ImageView image = (ImageView) page.viewLayout.findViewWithTag("imageView");
		assertNotNull(image.getDrawable());
		// The pin sits at the page's stored grid position, 270, 220.
		assertEquals(270, ControlUtil.getControlX(page.btnPin));
		assertEquals(220, ControlUtil.getControlY(page.btnPin));
		AppRun.screenshot(page, "mypage");

		tagged(page, "btnPlay").performClick();
		assertEquals(asset(page, "Female/f_3_2.mp3"), lastSound());
		// With zoom on by default, playing also animates the picture.
		assertNotNull(image.getAnimation());

		tagged(page, "btnYes").performClick();
		assertEquals(asset(page, "Female/yes.mp3"), lastSound());
		// The reply text is added after two spaces to the Chinese line.
		assertEquals("这个菜辣吗？  " + page.getString(R.string.reply_yes), page.textCh.getText().toString());
		// The confirm button appears only after a delay, so the test waits for it.
		assertTrue(AppRun.settle(3000, () -> page.getWindow().getDecorView().findViewWithTag("btnConfirm") != null));
		tagged(page, "btnConfirm").performClick();
		assertTrue(page.isFinishing());

		// The list reloads from the database: the used page after the unused ones.
		shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
		List<MyPage> pages = ((SeetalkApplication) list.getApplication()).getMyPageList();
		// The wait only succeeds if the reload fills this same list object; the page just used is
		// last, after the unused ones.
		assertTrue(AppRun.settle(5000, () -> pages.size() == 3 && pages.get(2).state == MyPage.STATE_YES));
		assertEquals("매운 음식", pages.get(2).title);
		// useDate has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(pages.get(2).useDate.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void noStoresStateThreeAndRetryShowsWaitOrThanks() throws Exception {
		MyPageListActivity list = openList();
		MyPageActivity page = openPage(list, 1);
		tagged(page, "btnNo").performClick();
		assertEquals(asset(page, "Female/no.mp3"), lastSound());
		// Answering No stores STATE_NO at once, at the same list index.
		assertEquals(MyPage.STATE_NO, ((SeetalkApplication) page.getApplication()).getMyPageList().get(1).state);
		// The retry adds a second btnYes over the first, so two exist once it appears.
		assertTrue(AppRun.settle(3000, () -> find(page.getWindow().getDecorView(), View.class, "btnYes").size() == 2));

		// The retry's Yes: the wait picture, text and sound, and only the return button.
		tagged(page, "btnYes").performClick();
		assertTrue(shows((ImageView) page.viewLayout.findViewWithTag("imageView"), R.drawable.img_stop));
		assertEquals(page.getString(R.string.talk_wait_ch), page.textCh.getText().toString());
		assertEquals(asset(page, "Female/ad_1.mp3"), lastSound());
		// Only the return button is left after the wait answer.
		assertNull(page.getWindow().getDecorView().findViewWithTag("btnYes"));
		assertNotNull(page.getWindow().getDecorView().findViewWithTag("btnSeetalk"));

		// The retry's No, on the page opened again: the thanks picture, text and sound.
		MyPageActivity again = (MyPageActivity) AppRun.start(page.getIntent());
		tagged(again, "btnNo").performClick();
		// As with Yes, the retry adds a second btnNo, and tagged then picks the new one.
		assertTrue(AppRun.settle(3000, () -> find(again.getWindow().getDecorView(), View.class, "btnNo").size() == 2));
		tagged(again, "btnNo").performClick();
		assertTrue(shows((ImageView) again.viewLayout.findViewWithTag("imageView"), R.drawable.img_thanks));
		assertEquals(again.getString(R.string.talk_thanks_ko), again.textKo.getText().toString());
		assertEquals(asset(again, "Female/ad_2.mp3"), lastSound());
		tagged(again, "btnSeetalk").performClick();
		// The return button closes the page.
		assertTrue(again.isFinishing());
	}

	@Test
	public void pageTypeChoosesTheButtons() throws Exception {
		MyPageListActivity list = openList();
		// Type 11 (WeChat): Yes opens contact input for that channel a second later.
		MyPageActivity contact = openPage(list, 0);
		tagged(contact, "btnYes").performClick();
		// Contact input is asked for after a delay, so the test polls for the started intent.
		assertTrue(AppRun.settle(3000, () -> shadowOf(contact).peekNextStartedActivity() != null));
		Intent input = shadowOf(contact).getNextStartedActivity();
		assertEquals(ContactInputActivity.class.getName(), input.getComponent().getClassName());
		// The page type is passed on as a string extra.
		assertEquals("11", input.getStringExtra("type"));

		// Type 0: with zoom off, play does not zoom; the male voice plays from Male/; one button
		// returns to the list.
		((SeetalkApplication) list.getApplication()).zoomin = false;
		((SeetalkApplication) list.getApplication()).gender = SeetalkApplication.GENDER_MALE;
		// Both settings are changed before the page is opened, so it starts with zoom off and the
		// male voice.
		MyPageActivity plain = openPage(list, 2);
		// A type 0 page has no answer buttons.
		assertNull(plain.getWindow().getDecorView().findViewWithTag("btnYes"));
		tagged(plain, "btnPlay").performClick();
		assertEquals(asset(plain, "Male/m_1_1.mp3"), lastSound());
		// With zoom off, playing leaves the picture without an animation.
		assertNull(plain.viewLayout.findViewWithTag("imageView").getAnimation());
		tagged(plain, "btnSeetalk").performClick();
		// Its one button closes the page and returns to the list.
		assertTrue(plain.isFinishing());
	}
}
