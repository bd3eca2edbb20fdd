/*
 * Shows a Google map centred on the device's first location fix and lets the user capture it as an
 * image that is handed back to the calling screen. onCreate finds the map fragment and builds the
 * top bar, then mapSetting looks for an enabled location provider. If none is enabled it asks the
 * user to open the location settings. Otherwise it registers this activity for location updates,
 * and onLocationChanged centres the map once, guarded by locationTag. The capture button snapshots
 * the map, saves it under TEMP_PATH, returns that path as the "imagePath" extra with RESULT_OK,
 * and finishes. onPause and onResume stop and restart the location updates.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talralia.event.MapBoundaryListener;
import com.talralia.overlay.geo.Envelope;
import com.talralia.projection.Projection;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

public class GoogleMapActivity extends FragmentActivity implements MapBoundaryListener, LocationListener {
    /**
     * Non-null only while the loading dialog is on screen, so showLoadingBar and hideLoadingBar
     * use null to track whether a dialog exists.
     */
    protected Dialog progressDialog = null;
    private SeetalkApplication application;
    private RelativeLayout rootView;

    private EditText editSearch;
    private ListView listResult;

    private Projection conv;

    private SupportMapFragment googleLayout;
    private GoogleMap googleMap;

    /**
     * Stays true until the first location fix is handled, then turns false so later fixes leave
     * the camera and marker where they are.
     */
    boolean locationTag = true;

    private LocationManager locationManager;
    private Geocoder geocoder;

    /**
     * Name returned by getBestProvider with enabledOnly set to true, so it is null whenever no
     * provider is switched on.
     */
    private String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlemap);

        application = (SeetalkApplication) getApplicationContext();

        makeLayout();
        mapSetting();
    }

    private void makeLayout() {

        rootView = (RelativeLayout) findViewById(R.id.rootView);

        makeMap();
        makeTop();
    }

    private void makeTop() {
        // All sizes and offsets are passed as-is to ControlUtil against a 640-wide top bar that is
        // 104 high. For example, the title spans x 110 to 530, which sits between the back button
        // (0 to 106) and the capture button (544 to 632).
        RelativeLayout topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ControlUtil.createTextView("", this, topLayout, getString(R.string.main_view_image_map), Gravity.CENTER, 30, Color.parseColor("#555555"), 110, 0, 420, 104, Gravity.TOP | Gravity.LEFT);

        Button button = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.TOP | Gravity.LEFT);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GoogleMapActivity.this.finish();
            }
        });
        button = ControlUtil.createButton("btnBack", this, topLayout, 544, 18, 88, 68, R.drawable.btn_capture, R.drawable.btn_capture_ov, Gravity.TOP | Gravity.RIGHT);
        button.setOnClickListener(new View.OnClickListener() {
            // The order matters here. The loading bar appears first to block further input, then
            // clear removes the location marker so it is not in the image, and only then is the
            // snapshot requested.
            public void onClick(View arg0) {
                showLoadingBar();
                googleMap.clear();
                captureMap();
            }
        });
    }

    private void mapSetting() {

        // Replaces the current thread's policy with one built only to permit network calls. The
        // builder starts from no detections, so any other checks set earlier on this thread are
        // dropped too.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        geocoder = new Geocoder(this);
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        Criteria criteria = new Criteria();
        // With an empty Criteria and enabledOnly true, any enabled provider can be chosen, and the
        // result is null when all are off.
        provider = locationManager.getBestProvider(criteria, true);

        if (provider == null) {
            // 위치 제공자가 켜져 있지 않은 경우
            new AlertDialog.Builder(this)
                    .setTitle("위치서비스 동의")
                    .setNeutralButton("이동",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Opens the system location settings. The request code 0 is
                                    // not checked; onResume looks for a provider again on return.
                                    startActivityForResult(new Intent(
                                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                            0);
                                }
                            })
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    // Backing out of the prompt ends the screen with
                                    // RESULT_CANCELED and no data, so the caller gets no image
                                    // path.
                                    GoogleMapActivity.this.setResult(
                                            RESULT_CANCELED, null);
                                    finish();
                                }
                            }).show();
        } else {
            // Asks for updates at least every 1 ms and every 1 m of movement, which in practice
            // means every fix the provider reports. Only the first one is used, though.
            locationManager.requestLocationUpdates(provider, 1, 1, this);

            // googleMap is assigned in makeMap, which onCreate calls before mapSetting.
            setUpMapIfNeeded();
        }
    }

    private void makeMap() {
        googleLayout = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.layout_google);
        // Reads the map straight from the fragment at creation, and this can give null.
        // setUpMapIfNeeded checks for null before any setup.
        googleMap = googleLayout.getMap();
    }

    private void captureMap() {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {

                Intent intent = new Intent();
                // The file name is fixed, so each capture overwrites the previous map.png. The
                // extra carries exactly the same path string that was passed to saveImage.
                CommonUtil.saveImage(snapshot, application.TEMP_PATH + "map.png");
                intent.putExtra("imagePath", application.TEMP_PATH + "map.png");
                setResult(RESULT_OK, intent);
                // The dialog is dismissed before finish, so it is not left attached to a finishing
                // activity.
                hideLoadingBar();
                finish();
            }
        };

        // The snapshot is delivered later, and finishing happens inside the callback. Until then
        // the loading bar keeps the screen busy.
        googleMap.snapshot(callback);

    }

    // 로딩바 보임
    private void showLoadingBar() {
        // A second call while a dialog is already showing does nothing, so repeated taps never
        // stack dialogs.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.Progress_Dialog);

            progressDialog.setTitle("");
            // Not cancelable, so the back key cannot close the dialog while the snapshot is
            // pending. Only hideLoadingBar removes it.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
            // make a ProgressBar
            ProgressBar progressBar = new ProgressBar(this);
            android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // add to dialog
            progressDialog.addContentView(progressBar, params);

            progressDialog.show();
        }
    }

    // 로딩바 감춤
    private void hideLoadingBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that the next showLoadingBar builds a fresh dialog.
            progressDialog = null;
        }
    }

    private void setUpMapIfNeeded() {
        // Only set up the map once it is available.
        if (googleMap != null) {
            setUpMap();
        }
    }

    private void setUpMap() {
        // Turns on the map's own my-location layer. The marker added in onLocationChanged is
        // separate from this layer.
        googleMap.setMyLocationEnabled(true);
        googleMap.getMyLocation();

    }

    private void mark() {
        if (googleMap != null) {
            setUpMap();
        }

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
            }
        });

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removes the location updates, so they are asked for again here. The provider is
        // looked up again, so one switched on from the settings prompt is used too.
        provider = locationManager.getBestProvider(new Criteria(), true);
        // When no provider is enabled, nothing is registered and the map layer is left as it was.
        // The screen then waits without a fix.
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 1, 1, this);
            setUpMapIfNeeded();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The music stream is adjusted instead of the default stream, with the system
                // volume UI shown. Returning true consumes the key, so the default volume handling
                // does not also run.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                // Every other key goes to the normal activity handling, and its result is
                // returned.
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // ADJUST_SAME leaves the level unchanged. It only keeps the volume UI in step,
                // while returning true consumes the release.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop here and are requested again in onResume.
        locationManager.removeUpdates(this);
    }

    @Override
    public boolean changeBoundary(Envelope envelope, int zoom) {
        // Always reports false and ignores both the envelope and the zoom.
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix moves the camera and places the marker
        if (locationTag) {
            // Clears anything already drawn so that only the new marker remains.
            googleMap.clear();

            double lat = location.getLatitude();
            double lng = location.getLongitude();
            LatLng latLng = new LatLng(lat, lng);

            // Zoom level 16 is a street-level view. For example, a fix at 37.5, 127.0 puts that
            // point at the centre of the screen.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.addMarker(new MarkerOptions().position(latLng)).showInfoWindow();

            // After this, later fixes are ignored until the activity is created again. A pause and
            // resume does not reset the flag.
            locationTag = false;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
