/*
 * Reaches the web screen from the new page by tapping its view, search and Naver buttons, then
 * checks the URL loaded in the WebView. It also checks that the WebViewClient keeps followed links
 * inside the view, and that the confirm button finishes with a PNG capture. Before confirming, the
 * view's frame is set from its layout params, so the saved image's size can be compared with the
 * view's own width and height.
 */
package kr.co.garrolia.seetalk.subactivity;

import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.activity.NewPageActivity;

/** The web page, opened from the new page's search menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchWebActivityTest {

	@Test
	public void loadsTheUrlAndConfirmReturnsItsCapture() throws Exception {
		SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		app.initData();
		Activity page = AppRun.start(new Intent(app, NewPageActivity.class));
		// The three taps must come in this order to open the Naver page.
		for (String tag : new String[] { "btnView", "btnSearch", "btnNaver" })
			page.getWindow().getDecorView().findViewWithTag(tag).performClick();
		// AppRun.next gives the activity the new page started, here the web screen.
		Activity web = AppRun.next(page);
		View decor = web.getWindow().getDecorView();
		WebView view = (WebView) find(decor, WebView.class, null).get(0);
		assertEquals("http://www.naver.com/", shadowOf(view).getLastLoadedUrl());
		// A link followed stays in the view.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.naver.com/"));
		assertEquals("http://m.naver.com/", shadowOf(view).getLastLoadedUrl());

		// The host's WebView hands its frame to a no-op provider and stays 0 x 0: it gets the
		// frame its layout params ask for, as on a device.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Left stays 0, so the frame becomes params.width wide and params.height high, starting at
		// topMargin; these are the sizes the capture is checked against.
		ReflectionHelpers.setField(View.class, view, "mTop", params.topMargin);
		ReflectionHelpers.setField(View.class, view, "mRight", params.width);
		ReflectionHelpers.setField(View.class, view, "mBottom", params.topMargin + params.height);
		// The second "btnBack" is the confirm button.
		find(decor, View.class, "btnBack").get(1).performClick();
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		String path = shadowOf(web).getResultIntent().getStringExtra("imagePath");
		assertEquals(SeetalkApplication.TEMP_PATH + "web.png", path);
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The saved bitmap must match the view's width and height exactly.
		assertEquals(view.getWidth(), saved.getWidth());
		assertEquals(view.getHeight(), saved.getHeight());
	}
}
