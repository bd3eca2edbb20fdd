/*
 * Shows a web page, taken from the url and title extras, in a WebView under a top bar, and returns
 * a snapshot of it on confirm. Links tapped in the page load inside the same WebView. Confirm
 * copies the view's drawing cache into a bitmap, saves it as web.png under TEMP_PATH and returns
 * that path in the imagePath extra with RESULT_OK. Back returns RESULT_CANCELED.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

public class SearchWebActivity extends CommonActivity {
	private String				url;
	private String				title;
	private WebView				webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent= getIntent();
		// Without an intent, url and title stay null.
		if (intent != null) {
			url= intent.getStringExtra("url");
			title= intent.getStringExtra("title");
		}

		makeLayout();
	}
	
	// 화면 구성
	private void makeLayout() {
		// 메인 화면 만들기
		makeRootView();

		// Top background
		makeTop();
		
		// create WebView
		webView= new WebView(SearchWebActivity.this);
		// The WebView sits at y = 104, under the 104-high top bar, and is 640 wide and 1032 high.
		webView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.LEFT|Gravity.TOP, 0, 208/2, 1280/2, 2064/2));
		rootView.addView(webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// Returning true after loading the url in the same view keeps navigation inside this
		// WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
	            return true;
	        }
		});
	}
	

	// top 영역 만들기
	private	void makeTop() {
		// create top layer
		RelativeLayout topLayout= ControlUtil.createLayer("top", SearchWebActivity.this, rootView, 0, 0, 640, 104, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

		// create top backgound
		ControlUtil.createImageView("", SearchWebActivity.this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		
		// set title text center
		makeTitleText(topLayout, title, "#555555");
		
		// create back button
		Button button= ControlUtil.createButton("btnBack", SearchWebActivity.this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.LEFT|Gravity.TOP);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}});
		
		// create confirm button
		button= ControlUtil.createButton("btnBack", SearchWebActivity.this, topLayout, 1110/2, 30/2, 140/2, 140/2, R.drawable.btn_confirm_ov, R.drawable.btn_confirm, Gravity.RIGHT|Gravity.TOP);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawing cache is enabled only around the copy, and the bitmap is built from
				// it before caching is turned off again.
				webView.setDrawingCacheEnabled(true);
				Bitmap bitmap= Bitmap.createBitmap(webView.getDrawingCache());
				webView.setDrawingCacheEnabled(false);
		
				Intent intent= new Intent();
				// Each confirm writes to the same web.png path, and the caller reads that path
				// from the imagePath extra.
				CommonUtil.saveImage(bitmap, SeetalkApplication.TEMP_PATH+"web.png");
				intent.putExtra("imagePath", SeetalkApplication.TEMP_PATH+"web.png");
				
				setResult(RESULT_OK, intent);
				finish();
			}});
	}
}
