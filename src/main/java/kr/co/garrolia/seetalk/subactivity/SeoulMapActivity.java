package kr.co.garrolia.seetalk.subactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.talralia.event.MapBoundaryListener;
import com.talralia.overlay.geo.Coordinate;
import com.talralia.overlay.geo.Envelope;
import com.talralia.overlay.view.Marker;
import com.talralia.projection.GeoEllips;
import com.talralia.projection.GeoSystem;
import com.talralia.projection.Projection;
import com.talralia.view.MNTMap;

import java.util.Locale;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

/**
 * 메인화면의 '서울지도' 아이템 클릭시 이동되는 Activity
 *
 */
public class SeoulMapActivity extends CommonActivity implements MapBoundaryListener,LocationListener{
	
	private MNTMap seoulMap; // 서울지도 표시를 위한 MNTMap 객체

	private RelativeLayout seoulLayout;
	
	private Projection conv;	// 좌표 컨버터

	private LocationManager locationManager;
	private Geocoder geocoder;
	private EditText editSearch;
	private ListView listResult;
	private Bitmap markerBitmap;
	
	private String provider;
	/**
	 * Starts true, so the first location fix recentres the map on the user's position.
	 */
	boolean locationTag = true;
	/**
	 * 초기화
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mapSetting runs before the layout is built, so a location callback could arrive while
		// seoulMap or conv is still unset.
		mapSetting();
		makeLayout();
	}
	
	private void makeLayout() {		
		makeRootView();
		makeMap();
		makeTop();
	}

	/**
	 * 지도 화면 TOP 항목 설정
	 */
	private void makeTop(){
		// top 영역
		RelativeLayout topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		makeTitleText( topLayout, getString(R.string.main_view_image_seoulmap), "#555555" );
		
		// back button 설정 
		Button button = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.LEFT|Gravity.TOP);
		button.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult( RESULT_CANCELED, null );
				finish();
			}
		});
		ToggleButton btnLan = ControlUtil.createToggleButton( "btnLan", this, rootView, 450, 15, 90, 70, R.drawable.btn_toggle_ch, R.drawable.btn_toggle_ko, Gravity.LEFT | Gravity.TOP );
		btnLan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton button = (ToggleButton)v;
				// Checked selects the Korean map service and unchecked selects the Chinese one;
				// the map starts unchecked on "chinab_normal", matching makeMap.
				if(button.isChecked())
					seoulMap.setMapService("kor_normal");
				else
					seoulMap.setMapService("chinab_normal");
			}
		});
		// 지도 캡쳐 설정
		button = ControlUtil.createButton("btnBack", this, topLayout, 544, 18, 88, 68, R.drawable.btn_capture, R.drawable.btn_capture_ov, Gravity.RIGHT|Gravity.TOP );
		button.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Markers are removed before the capture so they do not appear in the saved image.
				seoulMap.removeOverlayAll();					// 마커 삭제
				captureMap();									// 캡쳐 함수 호출
				hideLoadingBar();
				finish();
			}
		});
		
	}

	private void mapSetting() {
		// This allows network access on the main thread, which the map may need while loading on
		// that thread.
		StrictMode.ThreadPolicy       policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy( policy ); 
		GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		locationManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
		// Updates from GPS and network are requested with no minimum time or distance; they are
		// only removed in onPause.
		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this );
		locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, this );
		geocoder = new Geocoder( this, Locale.KOREAN );
		Criteria criteria = new Criteria();

		// Passing true returns only enabled providers, so null means no location source is
		// currently on.
		provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			// 사용 가능한 위치 제공자가 없으면 위치 설정 화면으로 안내
			new AlertDialog.Builder(this)
			.setTitle("위치서비스 동의")
			.setNeutralButton("이동", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// The result of the settings screen is not read; onResume looks for a
					// provider again when the user comes back.
					startActivityForResult(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			})
			.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog)
				{
					SeoulMapActivity.this.finish();
				}
			}).show();
		} 
		else
		{
			// The best provider is registered a second time, with a 1 ms and 1 m minimum.
			locationManager.requestLocationUpdates(provider, 1, 1, this);
		}
	}
	
	/**
	 * MNTMap 객체를 생성한 후 서울 중심 좌표를 기본값으로 표시한다.
	 */
	private void makeMap() {
		seoulLayout = ControlUtil.createLayer("map", this, rootView, 0, 104, 640, 1032, Gravity.LEFT | Gravity.TOP);
		
		seoulMap = new MNTMap( this,"YOUR_MNTMAP_API_KEY", "chinab_normal");
		
		
		seoulLayout.addView( seoulMap, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ) );
		seoulMap.addMapBoundaryListener(this);
		
		
		conv = new Projection();
		// Both codes must match the ones set in onLocationChanged, because conv is shared.
		conv.SetSrcType(GeoEllips.kWgs84, GeoSystem.kGeographic);	// WGS84 경위도 좌표계 지정
		conv.SetDstType(GeoEllips.kWgs84, GeoSystem.kTmMid);	// WEB(Google) UTM-K 좌표계 지정
		// Coordinate takes longitude first: 126.977864 is longitude and 37.566447 is latitude.
		Coordinate c = conv.Conv(new Coordinate(126.977864, 37.566447));	// 위도, 경도 좌표를 입력해 변환한다.
		
		// 지도의 중앙좌표(WEB(Google) UTM-K)를 설정
		seoulMap.setMapCenter(c.getX(), c.getY(), 9);
		// The first marker is placed at the converted centre c.
		setMarker(c.getX(), c.getY());
	
	}
	
	/**
	 * 현재 표시되고 있는 지도를 이미지 형태로 모바일 저장매체에 저장한다. 
	 */	
	private void captureMap() {
		seoulLayout.setDrawingCacheEnabled(true);	// 지도 레이어의 화면 캡쳐 기능 활성화
		// The cache bitmap is copied before the cache is turned off, because turning it off can
		// discard the cached bitmap.
		Bitmap bitmap = Bitmap.createBitmap(seoulLayout.getDrawingCache());
		seoulLayout.setDrawingCacheEnabled(false);	// 지도 레이어의 화면 캡쳐 기능 비활성화
		// 생성된 비트맵 이미지를 지정된 경로에 이미지 형태로 저장
		CommonUtil.saveImage(bitmap, SeetalkApplication.TEMP_PATH + "map.png");
		
		// 호출한 Activity로 저장된 이미지 경로를 전달한다.
		Intent intent = new Intent();
		intent.putExtra("imagePath", SeetalkApplication.TEMP_PATH + "map.png");
		setResult( RESULT_OK, intent );
		// 현재 Activity 종료
		finish();
	}

	public void setMarker(double x, double y) {
		seoulMap.removeOverlayAll();
		if(markerBitmap == null)
			markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gpspin);
		
		Marker mk = new Marker(new Coordinate(x, y), "", markerBitmap);
		seoulMap.addOverlay(mk); 
		// Raising the marker by half the bitmap's height puts the image's bottom edge on the
		// coordinate, so the tip of the pin marks the point.
		mk.setOffset( 0, -markerBitmap.getHeight()/2 );
		mk.setSymbolAlpha( 200 );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause removes the location updates, so they are asked for again here. The provider is
		// looked up again, so one switched on from the settings prompt is used too.
		provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider != null) locationManager.requestLocationUpdates(provider, 1, 1, this);
	}
	

	@Override
	protected void onPause() {

		super.onPause();		
		// All requests registered with this listener are dropped; onResume registers the best
		// provider again.
		locationManager.removeUpdates(this);
	}
	
	
	@Override
	public void onLocationChanged(Location location) {
		// locationTag 가 설정된 경우에만 현재 위치로 지도를 이동한다.
		if(locationTag)
		{
			double latitude		= location.getLatitude();
			double longitude	= location.getLongitude();
			LatLng loc = new LatLng( latitude, longitude );
			conv.SetSrcType(GeoEllips.kWgs84, GeoSystem.kGeographic);	// WGS84 경위도 좌표계 지정
			conv.SetDstType(GeoEllips.kWgs84, GeoSystem.kTmMid);	// WEB(Google) UTM-K 좌표계 지정
			// The same order as in makeMap: longitude first, then latitude.
			Coordinate c = conv.Conv(new Coordinate(longitude, latitude));	// 위도, 경도 좌표를 입력해 변환한다.
			
			// 지도의 중앙좌표(WEB(Google) UTM-K)를 설정
			seoulMap.setMapCenter(c.getX(), c.getY(), 9);
			setMarker(c.getX(), c.getY());
			// This is cleared after the first fix, so the map is recentred only once each time the
			// flag is set.
			locationTag = false;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d("", "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d("", "onProviderEnabled");

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d("", "onStatusChanged");

	}

	@Override
	public boolean changeBoundary(Envelope envelope, int zoom) {
		Log.d("", "changeBoundary");
		// The return value is passed back to the map library unchanged.
		return false;
	}

}
