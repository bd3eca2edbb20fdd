/*
 * Shows a subway map image that can be pinched and moved, under a 104-unit top bar. makeImage must
 * run before makeTop, because the language toggle and capture handlers use pinchView. Adding the
 * bar afterwards also draws it above the image. The toggle swaps between two map drawables.
 * Capture saves what the view currently shows as a PNG and returns its path to the caller under
 * the "imagePath" extra with RESULT_OK. The back button returns RESULT_CANCELED.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.common.PinchImageView;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

public class SubwayViewActivity extends CommonActivity{
	
	private PinchImageView pinchView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeLayout();
	}
	
	private void makeLayout() {		
		makeRootView();
		makeImage();
		makeTop();
	}
	
	/**
	 * 지하철 노선도 화면 TOP 항목 설정
	 */
	private void makeTop(){
		// top 영역
		RelativeLayout topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		makeTitleText( topLayout, getString(R.string.main_view_image_subway), "#555555" );
		
		// back button 설정 
		Button button = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.LEFT|Gravity.TOP);
		button.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult( RESULT_CANCELED, null );
				finish();
			}
		});
		
		// Checked shows subway and unchecked shows subway_ch. makeImage starts on subway_ch, the
		// image for the unchecked state.
		ToggleButton btnLan = ControlUtil.createToggleButton( "btnLan", this, rootView, 450, 15, 90, 70, R.drawable.btn_toggle_ch, R.drawable.btn_toggle_ko, Gravity.LEFT | Gravity.TOP );
		btnLan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton button = (ToggleButton)v;
				if(button.isChecked())
					pinchView.changeImageResource(R.drawable.subway);
				else
					pinchView.changeImageResource(R.drawable.subway_ch);
			}
		});
		// 노선도 캡쳐 설정
		button = ControlUtil.createButton("btnBack", this, topLayout, 544, 18, 88, 68, R.drawable.btn_capture, R.drawable.btn_capture_ov, Gravity.RIGHT|Gravity.TOP );
		button.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				pinchView.setDrawingCacheEnabled(true);	// 노선도 이미지 뷰의 화면 캡쳐 기능 활성화
				// The copy is taken while the cache is still enabled, because disabling the cache
				// releases the cached bitmap.
				Bitmap bitmap = Bitmap.createBitmap(pinchView.getDrawingCache());
				pinchView.setDrawingCacheEnabled(false);	// 노선도 이미지 뷰의 화면 캡쳐 기능 비활성화
				// 생성된 비트맵 이미지를 지정된 경로에 이미지 형태로 저장
				CommonUtil.saveImage(bitmap, SeetalkApplication.TEMP_PATH + "subway.png");
				
				// 호출한 Activity로 저장된 이미지 경로를 전달한다.
				Intent intent = new Intent();
				intent.putExtra("imagePath", SeetalkApplication.TEMP_PATH + "subway.png");
				setResult( RESULT_OK, intent );
				// 현재 Activity 종료
				finish();
			}
		});
		
	}

	private void makeImage(){
	    pinchView = new PinchImageView(this);
	    pinchView.setTag("imageView");
        rootView.addView(pinchView);
        // The image starts at y 104, just under the top bar, and is 1032 units high, so the two
        // together fill 1136 units.
        pinchView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.LEFT|Gravity.TOP, 0, 104, 640, 1032));
        pinchView.setImageResource(R.drawable.subway_ch);
	}

}
