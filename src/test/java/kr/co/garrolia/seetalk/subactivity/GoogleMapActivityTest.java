/*
 * Drives the Google map screen under Robolectric through two flows. The first reaches the
 * GoogleMap inside the activity's map fragment and feeds a GPS location through the
 * LocationManager shadow. It then checks the camera and the marker, taps the capture button and
 * reads the saved PNG path from the result intent. The second starts with location turned off and
 * follows the settings prompt. It then replays a return from the settings with location on and
 * checks that a later location still places the marker. Both tests call initData before the screen
 * opens.
 */
package kr.co.garrolia.seetalk.subactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Google map screen with the Play services maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapActivityTest {
	@Test
	public void movesCameraToLocationFixAndCaptures() throws Exception {
		SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		app.initData();
		Activity activity = AppRun.start(new Intent(app, GoogleMapActivity.class));
		// The map object is fetched once and kept, so every later marker and camera assertion
		// reads this same instance.
		GoogleMap map = ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.layout_google)).getMap();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.566447);
		fix.setLongitude(126.977864);
		// The location is simulated only after start has brought the activity up, so any location
		// listener the screen registers while starting can receive it.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The marker may appear after queued work runs, so settle is given a 2000 limit and must
		// report exactly one marker rather than the count being asserted at once.
		assertTrue(AppRun.settle(2000, () -> map.getMarkers().size() == 1));
		assertEquals(37.566447, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(126.977864, map.getCameraPosition().target.longitude, 1e-9);
		// The delta is 0, so the camera zoom must equal exactly 16.
		assertEquals(16, map.getCameraPosition().zoom, 0);
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());

		// The capture button is the last of the two views tagged "btnBack".
		ViewGroup top = (ViewGroup) activity.getWindow().getDecorView().findViewWithTag("btnBack").getParent();
		// Clicks the parent's last child; with two "btnBack" views under one parent, this is the
		// capture button and not the back button.
		top.getChildAt(top.getChildCount() - 1).performClick();
		// The marker is already gone right after the click, before the activity finishes, so the
		// capture holds no marker.
		assertTrue(map.getMarkers().isEmpty());
		// Finishing is awaited with a 2000 limit rather than asserted straight after the click.
		assertTrue(AppRun.settle(2000, activity::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
		assertEquals(SeetalkApplication.TEMP_PATH + "map.png", path);
		// A positive decoded width shows that an image was written at the returned path, not only
		// that a path was returned.
		assertTrue(BitmapFactory.decodeFile(path).getWidth() > 0);
	}

	@Test
	public void aProviderSwitchedOnFromTheSettingsPromptPlacesTheMarker() throws Exception {
		SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		app.initData();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Location is disabled before the activity is built, so the settings prompt appears during
		// setup.
		shadowOf(manager).setLocationEnabled(false);
		ActivityController<GoogleMapActivity> run = Robolectric.buildActivity(GoogleMapActivity.class).setup();
		GoogleMap map = ((SupportMapFragment) run.get().getSupportFragmentManager().findFragmentById(R.id.layout_google)).getMap();
		// The neutral button of the latest dialog is the one expected to open the location
		// settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs work the click posted, so the settings start is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(run.get()).getNextStartedActivityForResult().intent.getAction());

		// The user switches location on in the settings and comes back.
		run.pause().stop();
		shadowOf(manager).setLocationEnabled(true);
		run.restart().resume();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.566447);
		fix.setLongitude(126.977864);
		shadowOf(manager).simulateLocation(fix);
		// Waits with a 2000 limit for the single marker, as in the first test; only the longitude
		// is then compared.
		assertTrue(AppRun.settle(2000, () -> map.getMarkers().size() == 1));
		assertEquals(126.977864, map.getCameraPosition().target.longitude, 1e-9);
	}
}
