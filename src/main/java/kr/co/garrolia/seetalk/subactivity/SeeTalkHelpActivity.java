/*
 * Runs a help guide of six screens in one activity, rebuilt in place by makeHelp as the user moves
 * between them. onCreate builds the root layer, then draws page 0, a logo screen with a next
 * button. Pages 1 to 4 each show a full-screen image with previous and next buttons. Page 5 shows
 * a title bar with a back button and a list of eight icons, each with a text line. Every button
 * handler calls makeHelp again with a new page number or finishes the activity, and the page field
 * is the only state they share.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.ko.R;

/**
 * 이용가이드 클래스
 *
 */
public class SeeTalkHelpActivity extends CommonActivity {

	/**
	 * Page currently drawn, 0 to 5. The click handlers read this field rather than a captured
	 * argument, so each press moves one step from whatever page is showing.
	 */
	private int page = 0;
	private RelativeLayout helpLayout = null;
		
	/**
	 * 초기화
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before makeHelp, which draws into rootView and clears it.
		makeRootView();
		makeHelp( 0 );
	}
	
	/**
	 * 루트 화면 생성
	 */
	@Override
	protected void makeRootView() {
		// 기본 레이어 설정
		RelativeLayout contents = new RelativeLayout( this );
		setContentView( contents );
		// Views are added to rootView, not to contents, so later calls go through this layer.
		rootView = ControlUtil.createRootLayer( this, contents );
	}

	/**
	 * 해당 화면 설정
	 */
	private void makeHelp( int page ){
		
		this.page = page;
		// makeHelp rebuilds the screen from nothing each time, so the old page's views are removed
		// first; without this, pages would stack on top of each other.
		rootView.removeAllViews();
		
		if( page == 0 ) {
			this.rootView.setBackgroundColor( Color.parseColor("#664785") );
			int w = ControlUtil.sWidth;
			int h = ControlUtil.sHeight - ControlUtil.convertScale(772);
			// Centres the 640-wide logo horizontally. The free space is computed from screen
			// sizes, then divided by ControlUtil.scale so it is in the same unscaled units as the
			// sizes passed to createImageView. For example, if scale is 1 and sWidth is 640, x is
			// 0.
			int x = (int) ( ( ( w - ControlUtil.convertScale(640) ) / 2.0f ) / ControlUtil.scale );
			// h is the screen height left above the 772-high background image, so the logo is
			// centred vertically in that space. For example, with scale 1 and sHeight 1136, h is
			// 364 and y is 0.
			int y = (int) ( ( ( h - ControlUtil.convertScale(364) ) / 2.0f ) / ControlUtil.scale );
			
			// 로고 이미지
			ControlUtil.createImageView( "", this, this.rootView, x, y, 640, 364, R.drawable.img_main_0, Gravity.CENTER );
				
			// 백그라운드
			ControlUtil.createImageView( "", this, this.rootView, 0, 364, 640, 772, R.drawable.img_main_1, Gravity.BOTTOM );
			
			// 다음으로 버튼
			Button btnNext = ControlUtil.createButton( "btnNext", this, rootView, 565, 525, 60, 96, R.drawable.btn_next_ov, R.drawable.btn_next, Gravity.RIGHT | Gravity.TOP );
			btnNext.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					// From page 0 this always moves on to page 1.
					if( SeeTalkHelpActivity.this.page < 5 )
						makeHelp( SeeTalkHelpActivity.this.page+1 );
					else
						SeeTalkHelpActivity.this.finish();
				}
			});
					
		} else if( page < 5 ) {
			// Pages 1 to 4 share this branch, and each one picks its own image below.
			this.rootView.setBackgroundColor( Color.parseColor("#716082") );
			
			// 해당 화면 이미지
			if( page == 1 ) createFitImageView( R.drawable.img_sub01 );
			else if( page == 2 ) createFitImageView( R.drawable.img_sub02 );
			else if( page == 3 ) createFitImageView( R.drawable.img_sub03 );
			else if( page == 4 ) createFitImageView( R.drawable.img_sub04 );
			
			// 이전으로 버튼
			Button btnPrev = ControlUtil.createButton( "btnPrev", this, rootView, 13, 525, 60, 96, R.drawable.btn_before, R.drawable.btn_before_ov, Gravity.LEFT | Gravity.TOP );
			btnPrev.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					// On page 1 this goes back to the logo screen at page 0.
					makeHelp( SeeTalkHelpActivity.this.page-1 );
				}
			});
			
			// 다음으로 버튼
			Button btnNext = ControlUtil.createButton( "btnNext", this, rootView, 565, 525, 60, 96, R.drawable.btn_next, R.drawable.btn_next_ov, Gravity.RIGHT | Gravity.TOP );
			btnNext.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					// On page 4 this opens page 5, the text guide.
					if( SeeTalkHelpActivity.this.page < 5 )
						makeHelp( SeeTalkHelpActivity.this.page+1 );
					else
						SeeTalkHelpActivity.this.finish();
				}
			});
			
		} else {
			// Reached for page 5, and for any page number above 5.
			this.rootView.setBackgroundColor( Color.parseColor("#ffffff") );
			
			// top 영역
			RelativeLayout topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			makeTitleText( topLayout, getString(R.string.menu_help_title), "#555555" );
			
			// back button
			Button button = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.LEFT|Gravity.TOP);
			button.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					SeeTalkHelpActivity.this.finish();
				}
			});
			
			// 내용이 들어가는 배경 이미지
			ControlUtil.createImageView( "", this, rootView, 20, 150, 600, 800, R.drawable.bg_txt_info_long, Gravity.LEFT | Gravity.TOP );
			
			// Each of the eight rows is 100 units below the one before, from y 158 to y 858. The
			// 84x76 icon sits at x 52, and its text, with the same 76-unit height, sits at x 170.
			ControlUtil.createImageView( "", this, rootView, 52, 158, 84, 76, R.drawable.ico_01, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_01), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 158, 440, 76, Gravity.LEFT | Gravity.TOP );
				
			ControlUtil.createImageView( "", this, rootView, 52, 258, 84, 76, R.drawable.ico_02, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_02), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 258, 440, 76, Gravity.LEFT | Gravity.TOP );
			
			ControlUtil.createImageView( "", this, rootView, 52, 358, 84, 76, R.drawable.ico_03, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_03), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 358, 440, 76, Gravity.LEFT | Gravity.TOP );
				
			ControlUtil.createImageView( "", this, rootView, 52, 458, 84, 76, R.drawable.ico_04, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_04), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 458, 440, 76, Gravity.LEFT | Gravity.TOP );
				
			ControlUtil.createImageView( "", this, rootView, 52, 558, 84, 76, R.drawable.ico_05, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_05), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 558, 440, 76, Gravity.LEFT | Gravity.TOP );
				
			ControlUtil.createImageView( "", this, rootView, 52, 658, 84, 76, R.drawable.ico_06, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_06), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 658, 440, 76, Gravity.LEFT | Gravity.TOP );
					
			ControlUtil.createImageView( "", this, rootView, 52, 758, 84, 76, R.drawable.ico_07, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_07), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 758, 440, 76, Gravity.LEFT | Gravity.TOP );
				
			ControlUtil.createImageView( "", this, rootView, 52, 858, 84, 76, R.drawable.ico_08, Gravity.LEFT | Gravity.TOP );
			ControlUtil.createTextView( "", this, rootView, getString(R.string.help_text_08), Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, getResources().getColor(R.color.text_normal), 170, 858, 440, 76, Gravity.LEFT | Gravity.TOP );
		}
		
	}


	/**
	 * 이미지를 Fitting 해서 표시해주는 함수
	 * @param resource : 이미지
	 * @return 추가된 ImageView
	 */
	private ImageView createFitImageView( int resource ) {
		ImageView imageView	= new ImageView(this);

		imageView.setImageResource( resource );
		
		// MATCH_PARENT in both directions, so FIT_CENTER scales the image to fit the whole root
		// view while keeping its aspect ratio.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		imageView.setLayoutParams( layoutParams );
		
		imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
		// Added before the previous and next buttons, so they are drawn on top of the image.
		rootView.addView(imageView);

		return imageView;
	}
}
