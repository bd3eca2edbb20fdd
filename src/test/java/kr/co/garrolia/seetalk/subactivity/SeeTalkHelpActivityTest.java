/*
 * Walks the guide screen page by page. picture() identifies the current page by the resource id of
 * the root's first image. Whether the "btnPrev" and "btnNext" tags can be found shows which
 * navigation buttons a page offers. The trace goes forward and back at the start, then forward
 * through pages 1 to 4, one step back, and on past page 4 to the text list, whose back button
 * finishes the activity.
 */
package kr.co.garrolia.seetalk.subactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.ko.R;

/** The guide's pages 0 to 4, forward and back, then the text list whose back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SeeTalkHelpActivityTest {
	/**
	 * Returns null when no view carries the tag, which the assertions use to check that a button
	 * is absent.
	 */
	private static View tag(Activity activity, String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** The picture the page shows first: the logo on page 0, the fitted page image on 1 to 4. */
	private static int picture(Activity activity) {
		ViewGroup root = (ViewGroup) tag(activity, "root");
		// The root's first child must be an ImageView; getCreatedFromResId gives the resource its
		// drawable was loaded from.
		return shadowOf(((ImageView) root.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesForwardAndBackThenTextListWhoseBackCloses() throws Exception {
		Activity guide = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SeeTalkHelpActivity.class));
		assertEquals(R.drawable.img_main_0, picture(guide));
		assertNull(tag(guide, "btnPrev"));
		tag(guide, "btnNext").performClick();
		assertEquals(R.drawable.img_sub01, picture(guide));
		tag(guide, "btnPrev").performClick();
		assertEquals(R.drawable.img_main_0, picture(guide));
		assertNull(tag(guide, "btnPrev"));

		int[] pages = { R.drawable.img_sub01, R.drawable.img_sub02, R.drawable.img_sub03, R.drawable.img_sub04 };
		for (int page : pages) {
			tag(guide, "btnNext").performClick();
			assertEquals(page, picture(guide));
		}
		// From page 4, stepping back shows img_sub03; two steps forward then pass page 4 and reach
		// the text list.
		tag(guide, "btnPrev").performClick();
		assertEquals(R.drawable.img_sub03, picture(guide));
		tag(guide, "btnNext").performClick();
		tag(guide, "btnNext").performClick();
		// On the text list there is no next button, only a back button.
		assertNull(tag(guide, "btnNext"));
		assertNotNull(tag(guide, "btnBack"));
		tag(guide, "btnBack").performClick();
		assertTrue(guide.isFinishing());
	}
}
