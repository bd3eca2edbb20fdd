/*
 * Builds a screen where the user picks a phrase from a talk list, places an image in the view area
 * and saves the pair as a page record. makeLayout adds the talk menu, the view menu and the top
 * bar onto layouts that the parent class provides. Each menu button starts a sub-activity, and its
 * result comes back through onActivityResult, which either loads a phrase into selectTalkData or
 * shows a bitmap through makeViewImage. Opening either slide-out menu closes the other. Saving
 * captures the view area, writes the image and a thumbnail, inserts a row into the mypage table
 * and ends the activity.
 */
package kr.co.garrolia.seetalk.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.common.PinchImageView;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;
import kr.co.garrolia.seetalk.subactivity.GoogleMapActivity;
import kr.co.garrolia.seetalk.subactivity.SearchWebActivity;
import kr.co.garrolia.seetalk.subactivity.SeoulMapActivity;
import kr.co.garrolia.seetalk.subactivity.SubwayViewActivity;
import kr.co.garrolia.seetalk.subactivity.TalkListActivity;

/**
 * rootView, talkLayout, viewLayout, rectView, btnPin, application, playSound, makeTalkText and the
 * RESULT_* request codes are not declared here, so they are inherited from TalkActivity or one of
 * its ancestors.
 */
public class NewPageActivity extends TalkActivity {
	private ToggleButton btnTalkMenu;
	private RelativeLayout talkMenuLayout;
	private RelativeLayout viewMenuLayout;
	private RelativeLayout viewImageMenu;
	private RelativeLayout viewSearchMenu;
	private ToggleButton btnViewMenu;
	private RelativeLayout topLayout;
	
	/**
	 * Phrase currently on screen, or null until one is picked from the talk list. The play button,
	 * both save checks and saveMyPage all read it.
	 */
	private TalkData selectTalkData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void makeLayout(){
		// Runs first because the builders below attach views to rootView and talkLayout, which
		// this class never assigns. The calls that follow add views to rootView in the order
		// listed.
		super.makeLayout();
		makeTalkMenu();
		makeViewMenu();
		makeTop();
	}
	
	private void makeTop(){
		
		
		topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.TOP|Gravity.CENTER);
		
		ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.TOP|Gravity.CENTER);
		
		ControlUtil.createImageView("", this, topLayout, 230, 0, 180, 96, R.drawable.top_seetalk, Gravity.TOP|Gravity.CENTER);
		
		Button btnBack = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, 
				R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.TOP|Gravity.LEFT);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without saving anything.
				finish();
			}
		});
	}
	
	/***
	 * View Menu 생성
	 */
	private void makeViewMenu(){
		
		
		btnViewMenu = ControlUtil.createToggleButton("btnView", this, rootView, 15, 119, 86, 80, 
				R.drawable.btn_view, R.drawable.btn_view_ov, Gravity.TOP|Gravity.LEFT);
		// The toggle's checked state is the menu's open flag. Each click reads the new state and
		// either opens the menu or calls closeViewSubMenu.
		btnViewMenu.setChecked(false);
		btnViewMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean isChecked = ((ToggleButton)v).isChecked();
				if (isChecked){
					
					viewMenuLayout.setVisibility(View.VISIBLE);
					
					// Scales x from 0 to 1 with the pivot at the left edge, so the menu slides out
					// to the right of the toggle. The y scale stays at 1.
					ScaleAnimation scaleAni = new ScaleAnimation(0.f, 1.f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.f, ScaleAnimation.RELATIVE_TO_SELF, 0.f);
					scaleAni.setDuration(300);
					viewMenuLayout.startAnimation(scaleAni);
					
					// Only one menu is open at a time, so opening this one closes the talk menu.
					closeTalkSubMenu();
					
				} else {
					closeViewSubMenu();
				}
			}
		});
		
		// Must come before the next line, because viewMenuLayout is created here and would still
		// be null. The click listener above reads the field only when tapped, so the order of the
		// two calls is not a problem for it.
		makeViewSubMenu();
		
		viewMenuLayout.setVisibility(View.INVISIBLE);

	}
	
	private void makeViewSubMenu(){
		
		// At x 102 this layer sits just right of the toggle, which starts at x 15 and is 86 wide,
		// and it shares the toggle's y of 119 and height of 80. Its 312 width holds four 78-wide
		// slots, of which three are filled.
		viewMenuLayout = ControlUtil.createLayer("viewMenu", this, rootView, 102, 119, 312, 80, Gravity.TOP|Gravity.LEFT);
		
		OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Buttons are told apart by the tag passed as the first argument to createButton,
				// not by view id.
				if (v.getTag().toString().equals("btnImage")){
					makeViewImageMenu(); 
				} else if (v.getTag().toString().equals("btnSearch")) {
					makeViewSearchMenu();
				} else if (v.getTag().toString().equals("btnShopping")) {
					Intent intent = new Intent(NewPageActivity.this, SearchWebActivity.class);
					intent.putExtra("url", "http://www.gohanguo.com");
					intent.putExtra("title", getString(R.string.main_view_shopping_menu));
					// The shopping page shares RESULT_WEB with search, so its result is
					// handled as a search-web image.
					startActivityForResult(intent, RESULT_WEB);					
				} else if (v.getTag().toString().equals("btnNewpage")) {
					makeViewImage(null);
				}
			}
		};
		

		Button btnSearch = ControlUtil.createButton("btnSearch", this, viewMenuLayout, 0, 0, 78, 80, 
				R.drawable.view_menu_search, R.drawable.view_menu_search_ov, Gravity.TOP|Gravity.LEFT);
		btnSearch.setOnClickListener(listener);
		
		Button btnImage = ControlUtil.createButton("btnImage", this, viewMenuLayout, 78, 0, 78, 80, 
				R.drawable.view_menu_image, R.drawable.view_menu_image_ov, Gravity.TOP|Gravity.LEFT);
		btnImage.setOnClickListener(listener);
		
		Button btnShopping = ControlUtil.createButton("btnShopping", this, viewMenuLayout, 156, 0, 78, 80, 
				R.drawable.view_menu_shopping, R.drawable.view_menu_shopping_ov, Gravity.TOP|Gravity.LEFT);
		btnShopping.setOnClickListener(listener);
		
	}
	
	/**
	 * Does nothing before makeViewMenu has run. It also skips the animation when the layer is
	 * already invisible, so the result handlers can call it whether or not the menu is open.
	 */
	private void closeViewSubMenu(){
		if (btnViewMenu != null){			
			btnViewMenu.setChecked(false);
			btnViewMenu.invalidate();
		
			if (viewMenuLayout != null && viewMenuLayout.getVisibility() != View.INVISIBLE){
				
				ScaleAnimation scaleAni = new ScaleAnimation(1.f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.f, ScaleAnimation.RELATIVE_TO_SELF, 0.f);
				scaleAni.setDuration(300);
				scaleAni.setAnimationListener(new AnimationListener() {
					
					public void onAnimationStart(Animation animation) {}
					
					public void onAnimationRepeat(Animation animation) {}
					
					// A scale animation changes only how the layer is drawn. Hiding the layer when
					// the animation ends stops it from popping back at full size.
					public void onAnimationEnd(Animation animation) {
						viewMenuLayout.setVisibility(View.INVISIBLE);
					}
				});
				viewMenuLayout.startAnimation(scaleAni);
			}
		}
	}
	
	/***
	 * 대화 Menu 생성
	 */
	private void makeTalkMenu(){
		
		// Play and save sit on talkLayout itself, not in the slide-out menu. Play replays whatever
		// phrase selectTalkData holds at the moment.
		Button btnPlay = ControlUtil.createButton("btnPlay", this, talkLayout, 36, 258, 273, 78, 
				R.drawable.btn_movie, R.drawable.btn_movie_ov, Gravity.TOP|Gravity.LEFT);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound(selectTalkData);
			}
		});
		

		Button btnSave = ControlUtil.createButton("btnSave", this, talkLayout, 329, 258, 267, 78, 
				R.drawable.btn_save_m, R.drawable.btn_save_m_ov, Gravity.TOP|Gravity.RIGHT);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Saving needs a phrase, so with none selected a notice is shown and the popup
				// never opens.
				if (selectTalkData == null) {
					showMessageBox(getString(R.string.text_notify) 
	                		, getString(R.string.text_input_error));
					return;
				} 
				
				makeSavePopup();
			}
		});
		
		btnTalkMenu = ControlUtil.createToggleButton("btnTalk", this, talkLayout, 19, 13, 92, 92, 
				R.drawable.btn_talk, R.drawable.btn_talk_ov, Gravity.TOP|Gravity.LEFT);
		btnTalkMenu.setChecked(false);
		btnTalkMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean isChecked = ((ToggleButton)v).isChecked();
				if (isChecked){
					
					talkMenuLayout.setVisibility(View.VISIBLE);
					// Brought to the front so the tall menu draws over views that were added to
					// rootView after it, such as the view menu and the top bar.
					talkMenuLayout.bringToFront();
					// Scales y from 0 to 1 with the pivot at the bottom edge, so the menu unfolds
					// upward.
					ScaleAnimation scaleAni = new ScaleAnimation(1f, 1f, 0.f, 1.f, ScaleAnimation.RELATIVE_TO_SELF, 0.f, ScaleAnimation.RELATIVE_TO_SELF, 1.f);
					scaleAni.setDuration(300);
					talkMenuLayout.startAnimation(scaleAni);
					
					closeViewSubMenu();
					
				} else {
					closeTalkSubMenu();
				}
			}
		});
		
		makeTalkSubMenu();

		// Hidden only after makeTalkSubMenu has created talkMenuLayout; it stays invisible until
		// the toggle is checked.
		talkMenuLayout.setVisibility(View.INVISIBLE);

	}
	
	private void makeTalkSubMenu(){
		
		// The 528 height fits five 88-high buttons that start at y 88: the last starts at 440 and
		// ends at 528. That leaves the top 88 rows empty.
		talkMenuLayout = ControlUtil.createLayer("talkMenu", this, rootView, 19, 243, 92, 528, Gravity.BOTTOM|Gravity.LEFT);
		
		OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A tag of "btnNewpage" clears the phrase. Any other tag is sent as the category
				// extra to TalkListActivity, and the user's pick comes back under RESULT_TALK.
				if (v.getTag().toString().equals("btnNewpage")) {
					
					selectTalkData = null;
					makeTalkText("", "");
					
				} else {
				
					Intent intent = new Intent(NewPageActivity.this, TalkListActivity.class);
					intent.putExtra("category", v.getTag().toString());
					startActivityForResult(intent, RESULT_TALK);
					
				}
			}
		};
		
		// The tags "1" to "5" are the category values handed to TalkListActivity and later read
		// back from its result.
		Button btnTraffic = ControlUtil.createButton("1", this, talkMenuLayout, 0, 88, 92, 88, 
				R.drawable.talk_menu_traffic, R.drawable.talk_menu_traffic_ov, Gravity.TOP|Gravity.LEFT);
		btnTraffic.setOnClickListener(listener);
		
		Button btnShopping = ControlUtil.createButton("2", this, talkMenuLayout, 0, 176, 92, 88, 
				R.drawable.talk_menu_shopping, R.drawable.talk_menu_shopping_ov, Gravity.TOP|Gravity.LEFT);
		btnShopping.setOnClickListener(listener);
		
		Button btnRestaurant = ControlUtil.createButton("3", this, talkMenuLayout, 0, 264, 92, 88, 
				R.drawable.talk_menu_restaurant, R.drawable.talk_menu_restaurant_ov, Gravity.TOP|Gravity.LEFT);
		btnRestaurant.setOnClickListener(listener);
		
		Button btnFriend = ControlUtil.createButton("4", this, talkMenuLayout, 0, 352, 92, 88, 
				R.drawable.talk_menu_friend, R.drawable.talk_menu_friend_ov, Gravity.TOP|Gravity.LEFT);
		btnFriend.setOnClickListener(listener);
		
		Button btnUseradd = ControlUtil.createButton("5", this, talkMenuLayout, 0, 440, 92, 88, 
				R.drawable.talk_menu_useradd, R.drawable.talk_menu_useradd_ov, Gravity.TOP|Gravity.LEFT);
		btnUseradd.setOnClickListener(listener);
		
	}
	
	/**
	 * Mirrors closeViewSubMenu: it unchecks the toggle, shrinks the layer toward its bottom edge
	 * and hides it when the animation ends.
	 */
	private void closeTalkSubMenu(){
		if (btnTalkMenu != null){
			btnTalkMenu.setChecked(false);
			btnTalkMenu.invalidate();

			if (talkMenuLayout != null && talkMenuLayout.getVisibility() != View.INVISIBLE){
				
				ScaleAnimation scaleAni = new ScaleAnimation(1.f, 1f, 1f, 0.f, ScaleAnimation.RELATIVE_TO_SELF, 0.f, ScaleAnimation.RELATIVE_TO_SELF, 1.f);
				scaleAni.setDuration(300);
				scaleAni.setAnimationListener(new AnimationListener() {
					
					public void onAnimationStart(Animation animation) {}
					
					public void onAnimationRepeat(Animation animation) {}
					
					public void onAnimationEnd(Animation animation) {
						talkMenuLayout.setVisibility(View.INVISIBLE);
					}
				});
				talkMenuLayout.startAnimation(scaleAni);
			}
		}
	}
	
	private void makeViewImageMenu(){
		// The overlay is built on first use and afterwards only shown again, so its buttons and
		// listeners are created exactly once.
		if (viewImageMenu != null){
			viewImageMenu.setVisibility(View.VISIBLE);
			
		} else {
			// A full-screen, semi-transparent dark layer that covers the whole screen. A tap
			// anywhere outside the panel closes it.
			viewImageMenu = ControlUtil.createLayer("viewImageMenu", this, rootView, 0, 0, 640, 1136, Gravity.CENTER, "#aa000000", "#aa000000", 0);
			viewImageMenu.setClickable(true);
			viewImageMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeViewImageMenu();
				}
			});
			
			ImageView imgBg = ControlUtil.createImageView("", this, viewImageMenu, 21, 370, 598, 290, R.drawable.bg_selectmenu
					, Gravity.TOP|Gravity.LEFT);
			// This empty listener consumes taps on the panel so they do not reach the overlay
			// underneath and close it.
			imgBg.setClickable(true);
			imgBg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			ControlUtil.createImageView("", this, viewImageMenu, 49, 400, 48, 34, R.drawable.ico_image, Gravity.TOP|Gravity.LEFT);
			
			ControlUtil.createTextView("", this, viewImageMenu, getString(R.string.main_view_image_menu), Gravity.CENTER_VERTICAL|Gravity.LEFT
					, 30, Color.parseColor("#454545"), 110, 398, 400, 34, Gravity.TOP|Gravity.LEFT);
			
			OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (v.getTag().toString().equals("btnAlbum")){
						// Opens the system picker for images. The chosen item's content Uri comes
						// back under RESULT_ALBUM.
						Intent imgIntent = new Intent(Intent.ACTION_PICK);
						imgIntent.setType("vnd.android.cursor.dir/image");
						startActivityForResult(imgIntent, RESULT_ALBUM);
						
					} else if (v.getTag().toString().equals("btnCamera")){
						
						final Intent camIntent = new Intent();
						camIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its photo to capture.jpg in the public Pictures
						// folder, overwriting any earlier capture. The folder is created first if
						// missing.
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						File file = new File(path, "capture.jpg");
						if (!path.exists()){
							path.mkdirs();
						}
						
						// Stored in a static field. The result handler rebuilds the same path from
						// the same folder and name rather than reading this field.
						tempFileUri = Uri.fromFile(file);
						camIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, tempFileUri);
						startActivityForResult(camIntent, RESULT_CAMERA);
						
					} else if (v.getTag().toString().equals("btnMap")){
						
						Intent intent = new Intent(NewPageActivity.this, GoogleMapActivity.class);
						startActivityForResult(intent, RESULT_GOOGLEMAP);
						
					} else if (v.getTag().toString().equals("btnSeoulMap")){

						Intent intent = new Intent(NewPageActivity.this, SeoulMapActivity.class);
						startActivityForResult(intent, RESULT_SEOULMAP);
						
					} else if (v.getTag().toString().equals("btnSubway")){

						Intent intent = new Intent(NewPageActivity.this, SubwayViewActivity.class);
						startActivityForResult(intent, RESULT_SUBWAY);
						
					}
				}
			};
			
			// With "ko" only the album and camera buttons are created. Any other language gets
			// wider album and camera buttons plus a map button on a second row.
			if (SeetalkApplication.languege.equals("ko")){
			
				Button btnAlbum = ControlUtil.createButton("btnAlbum", this, viewImageMenu, 56, 488, 167, 57, 
						R.drawable.btn_myalbum, R.drawable.btn_myalbum_ov, Gravity.TOP|Gravity.LEFT);
				btnAlbum.setOnClickListener(listener);

				Button btnCamera = ControlUtil.createButton("btnCamera", this, viewImageMenu, 247, 488, 163, 57, 
						R.drawable.btn_camera, R.drawable.btn_camera_ov, Gravity.TOP|Gravity.LEFT);
				btnCamera.setOnClickListener(listener);				
			
			} else {
				Button btnAlbum = ControlUtil.createButton("btnAlbum", this, viewImageMenu, 70, 488, 233, 57, 
						R.drawable.btn_myalbum, R.drawable.btn_myalbum_ov, Gravity.TOP|Gravity.LEFT);
				btnAlbum.setOnClickListener(listener);
				
				Button btnCamera = ControlUtil.createButton("btnCamera", this, viewImageMenu, 337, 488, 233, 57, 
						R.drawable.btn_camera, R.drawable.btn_camera_ov, Gravity.TOP|Gravity.LEFT);
				btnCamera.setOnClickListener(listener);
				
				Button btnMap = ControlUtil.createButton("btnMap", this, viewImageMenu, 70, 572, 233, 57, 
						R.drawable.btn_map, R.drawable.btn_map_ov, Gravity.TOP|Gravity.LEFT);
				btnMap.setOnClickListener(listener);				
			}
		}
	}
	
	private void closeViewImageMenu(){
		if (viewImageMenu != null){
			viewImageMenu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Built lazily like the image overlay: the first call creates the layer, and later calls only
	 * make it visible again.
	 */
	private void makeViewSearchMenu(){
		if (viewSearchMenu != null){
			viewSearchMenu.setVisibility(View.VISIBLE);
			
		} else {
			viewSearchMenu = ControlUtil.createLayer("viewSearchMenu", this, rootView, 0, 0, 640, 1136, Gravity.CENTER, "#aa000000", "#aa000000", 0);
			viewSearchMenu.setClickable(true);
			viewSearchMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeViewSearchMenu();
				}
			});
			
			ImageView imgBg = ControlUtil.createImageView("", this, viewSearchMenu, 21, 370, 598, 290, R.drawable.bg_selectmenu
					, Gravity.TOP|Gravity.LEFT);
			imgBg.setClickable(true);
			imgBg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			ControlUtil.createImageView("", this, viewSearchMenu, 49, 400, 42, 42, R.drawable.ico_search, Gravity.TOP|Gravity.LEFT);
			
			ControlUtil.createTextView("", this, viewSearchMenu, getString(R.string.main_view_search_menu), Gravity.CENTER_VERTICAL|Gravity.LEFT
					, 30, Color.parseColor("#454545"), 110, 398, 400, 40, Gravity.TOP|Gravity.LEFT);
			
			OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Each engine button sets its own start url on the same SearchWebActivity
					// intent. The image the user takes from the page comes back under RESULT_WEB
					// as an imagePath extra.
					Intent intent = new Intent(NewPageActivity.this, SearchWebActivity.class);
					intent.putExtra("title", getString(R.string.main_view_search_menu));
					
					if (v.getTag().toString().equals("btnBaidu")){
						intent.putExtra("url", "http://www.baidu.com/");
					} else if (v.getTag().toString().equals("btnGoogle")){
						intent.putExtra("url", "http://www.google.com/");
					} else if (v.getTag().toString().equals("btnNaver")){
						intent.putExtra("url", "http://www.naver.com/");
					}
					startActivityForResult(intent, RESULT_WEB);
				}
			};
			
			Button btnBaidu = ControlUtil.createButton("btnBaidu", this, viewSearchMenu, 79, 486, 147, 146, 
					R.drawable.btn_baidu, R.drawable.btn_baidu_ov, Gravity.TOP|Gravity.LEFT);
			btnBaidu.setOnClickListener(listener);			
			
			Button btnGoogle = ControlUtil.createButton("btnGoogle", this, viewSearchMenu, 246, 486, 147, 146, 
					R.drawable.btn_google, R.drawable.btn_google_ov, Gravity.TOP|Gravity.LEFT);
			btnGoogle.setOnClickListener(listener);			
			
			Button btnNaver = ControlUtil.createButton("btnNaver", this, viewSearchMenu, 413, 486, 147, 146, 
					R.drawable.btn_naver, R.drawable.btn_naver_ov, Gravity.TOP|Gravity.LEFT);
			btnNaver.setOnClickListener(listener);			
			
		}
	}
	
	private void closeViewSearchMenu(){
		if (viewSearchMenu != null){
			viewSearchMenu.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * 파일명 입력팝업
	 */
	private void makeSavePopup(){
		
		// A transparent, clickable full-screen layer that blocks taps to the controls underneath
		// while the popup is open. The back and save buttons both remove it.
		final RelativeLayout popupLayout = ControlUtil.createLayer("popupLayout", this, rootView, 0, 0, 640, 1136, Gravity.TOP|Gravity.LEFT, "#00000000", "#00000000", 0);
		popupLayout.setClickable(true);
		
		ControlUtil.createLayer("bg1", this, popupLayout, 0, 861, 640, 275, Gravity.BOTTOM|Gravity.CENTER, "#5c5c5c", "#5c5c5c", 0);
		ControlUtil.createLayer("bg2", this, popupLayout, 0, 861, 640, 74, Gravity.BOTTOM|Gravity.CENTER, "#343537", "#343537", 0);
		
		ControlUtil.createImageView("", this, popupLayout, 36, 952, 568, 70, R.drawable.bg_inputbox02, Gravity.BOTTOM|Gravity.CENTER);
		
		ControlUtil.createTextView("", this, popupLayout, getString(R.string.main_save_popup_title), Gravity.CENTER_VERTICAL|Gravity.LEFT
				, 30, Color.parseColor("#ffffff"), 100, 861, 640, 74, Gravity.BOTTOM|Gravity.CENTER);
		
		// The field is pre-filled with the phrase's china text, or left empty when no phrase is
		// selected.
		String china = "";
		if (selectTalkData != null){
			china = selectTalkData.china;
		}
		
		final EditText editTitle = ControlUtil.createEditField("", this, popupLayout, china, Gravity.CENTER_VERTICAL|Gravity.LEFT
				, 30, "#ffffff", 40, 56, 952, 528, 74, Gravity.BOTTOM|Gravity.CENTER);
		
		
		Button btnBack = ControlUtil.createButton("btnPlay", this, popupLayout, 0, 861, 74, 74, 
				R.drawable.btn_pop_back, R.drawable.btn_pop_back_ov, Gravity.BOTTOM|Gravity.CENTER);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
				
				// Removing the layer discards the popup completely, and the next save tap builds a
				// fresh one.
				rootView.removeView(popupLayout);
			}
		});
		

		Button btnSave = ControlUtil.createButton("btnSave", this, popupLayout, 186, 1048, 268, 72, 
				R.drawable.btn_save, R.drawable.btn_save_ov, Gravity.BOTTOM|Gravity.CENTER);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String title = editTitle.getText().toString();
				// An empty title falls back to the phrase's china text. If there is no phrase or
				// that text is empty too, a notice is shown and the popup stays open.
				if (title == null || title.length() == 0){
					
					if (selectTalkData == null || selectTalkData.china.length() <= 0){
						
		                showMessageBox(getString(R.string.text_notify) 
		                		, getString(R.string.text_input_error));
		                		
		                return;
					}
					title = selectTalkData.china;
				}
				

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
				
				String imageName = "";
				
				// An image is captured only when the view area holds a drawable. Otherwise
				// imageName stays empty and the page is saved with no picture.
				PinchImageView imageView = (PinchImageView)viewLayout.findViewWithTag("imageView");
				if (imageView != null && imageView.getDrawable() != null){

					// The pin is hidden so it is not drawn into the saved picture, then shown
					// again. saveMyPage stores the pin's position separately.
					btnPin.setVisibility(View.INVISIBLE);
					
					// The drawing cache is read while it is enabled, then disabled again.
					viewLayout.setDrawingCacheEnabled(true);
					Bitmap mybitmap = Bitmap.createBitmap(viewLayout.getDrawingCache());
					viewLayout.setDrawingCacheEnabled(false);
					
					btnPin.setVisibility(View.VISIBLE);
					
					imageName = saveImage(mybitmap);
				}
				
				// Saving replaces the popup and then ends the activity. The call to finish runs
				// even if saveMyPage caught an exception and inserted no row.
				saveMyPage(title, imageName, 0, 0);
				rootView.removeView(popupLayout);
				
				finish();
				
			}
		});
		

		// Focus is requested first because showSoftInput opens the keyboard for the given view.
		editTitle.requestFocus();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED makes the keyboard open with the popup.
		imm.showSoftInput(editTitle, InputMethodManager.SHOW_FORCED);
		
	}
	
	
	/**
	 * 이미지 표시
	 */
	private PinchImageView makeViewImage(){
		
		// There is at most one PinchImageView in viewLayout, and it is found by its "imageView"
		// tag. The first call creates it at the size of rectView; later calls reuse it after
		// clearing its image.
		PinchImageView imageView = (PinchImageView)viewLayout.findViewWithTag("imageView");
		if (imageView == null){
			imageView = new PinchImageView(this);
			imageView.setTag("imageView");
			viewLayout.addView(imageView);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rectView.width(), rectView.height());
	        params.leftMargin = 0;
	        params.topMargin = 0;
	        imageView.setLayoutParams(params);
		} else {
			imageView.removeImage();
		}
		
		makePin();
		
		return imageView;
	}
	
	/**
	 * A null bitmap leaves the view area empty. For example, a failed decode in getBitmap ends up
	 * here and clears the shown image.
	 */
	private void makeViewImage(Bitmap bitmap){

		PinchImageView imageView = makeViewImage();
		
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
		}
		
		makePin();
	}
	
	/**
	 * Any resId of 0 or less clears the image instead of loading a resource.
	 */
	private void makeViewImage(int resId){
		
		PinchImageView imageView = makeViewImage();
		if (resId > 0){
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
		
		makePin();
	}
	
	/**
	 * Writes the full capture and its thumbnail under the same generated name into two folders and
	 * returns that name for the page record. Both bitmaps, including the caller's, are recycled,
	 * so the caller must not touch the capture afterwards.
	 */
	private String saveImage(Bitmap bitmap){
		
		int width = 115;
		
		// The thumbnail width is fixed at 115 and the height keeps the capture's shape. A 640x320
		// capture gives a rate of 2.0 and a height of 57.
		float rate = (float) bitmap.getWidth() / bitmap.getHeight();
		int height = (int)(width / rate);
		
		Bitmap thumbnail = CommonUtil.makeThumbnail(bitmap, width, height);
		
		String fileName = application.makeImageName();
		CommonUtil.saveImage(bitmap, SeetalkApplication.IMAGE_PATH+fileName);
		CommonUtil.saveImage(thumbnail, SeetalkApplication.THUMBNAIL_PATH+fileName);
		
		bitmap.recycle();
		thumbnail.recycle();
		
		return fileName;
	}
	
	private Bitmap makeThumbnail(Bitmap srcImg){
		
		int width = srcImg.getWidth();
        int height = srcImg.getHeight();
        float rate = width/height;

		return Bitmap.createScaledBitmap(srcImg, 115, (int)(115 * rate), false);
	}
	
	/**
	 * 패이지 정보 저장
	 */	
	private void saveMyPage(String title, String file, int x, int y){
		try {
			// The timestamp is local time at second precision and is stored as text in page.date.
			long now = System.currentTimeMillis();
			Date date = new Date(now);
	
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = dateFormat.format(date);
	
			// The page is built from the current phrase, then given the title, the image file
			// name, the STATE_READY state and the pin's on-screen position.
			MyPage page = new MyPage(selectTalkData);
			page.title = title;
			page.imagePath = file;
			page.date = dateString;
			page.state = MyPage.STATE_READY;
			if (btnPin != null){
				page.pinX = ControlUtil.getControlX(btnPin);
				page.pinY = ControlUtil.getControlY(btnPin);
			}

			DbOpenHelper dbHelper = new DbOpenHelper(this);
			// Opens the mypage table, passing the statement that defines its sixteen columns.
			dbHelper.open("mypage", "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );");
	
			// The id returned by the insert is stored in page.id.
			page.id = (int) dbHelper.insertRow(page.getData());

			dbHelper.close();
			
		} catch (Exception e){
			// Any failure is printed and swallowed, so the caller cannot tell whether the page was
			// saved.
			e.printStackTrace();
		}
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results fall into three groups. A talk pick loads a phrase. A web image shows a picture
		// and closes the search overlay. Everything else is an image source that closes the image
		// overlay.
		if (requestCode == RESULT_TALK){
			// talk list
			if (resultCode == RESULT_OK && data != null) {
				String category = data.getStringExtra("category");
				// With no index extra the first entry of the category's list is chosen.
				int position = data.getIntExtra("index", 0);
				
				// The position indexes the same list that TalkListActivity was opened for, which
				// is looked up by the returned category.
				selectTalkData = application.getTalkList(String.valueOf(category)).get(position);
				
				makeTalkText(selectTalkData.getText(), selectTalkData.china);
				
				playSound(selectTalkData);
				
			} 
			
			// The talk menu closes whether the pick succeeded or was cancelled.
			closeTalkSubMenu();
			
		} else if (requestCode == RESULT_WEB){
			// search web
			if (resultCode == RESULT_OK && data != null) {
				String imagePath = data.getStringExtra("imagePath");
				
				// Decoded at full size with no sampling and no rotation, unlike the album and
				// camera images, which go through getBitmap.
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				makeViewImage(bitmap);
			}

			closeViewSubMenu();
			closeViewSearchMenu();
		} else {
			// For album, camera and map requests, any result other than RESULT_OK only prints the
			// message below. The overlay and the view menu still close.
			if (resultCode == RESULT_OK) {
			
				if (requestCode == RESULT_ALBUM){
					
					// The picked content Uri is turned into a file path through the media store,
					// so that getBitmap can decode the file and read its EXIF data.
					Uri uri = data.getData();
					String imagePath = getImagePath(uri);
					
					Bitmap bitmap = getBitmap(imagePath);
					makeViewImage(bitmap);
					
				} else if (requestCode == RESULT_CAMERA){
					
					
					// Some camera apps return a bitmap in an "output" extra. In that case it is
					// shown directly, skipping the file and the rotation.
					if (data != null && data.getExtras() != null && data.getExtras().get("output") instanceof Bitmap){
						Bitmap bitmap = (Bitmap) data.getExtras().get("output");
						makeViewImage(bitmap);
					} else {
					
						// With no bitmap in the result, the photo is read from the same fixed file
						// that was passed as EXTRA_OUTPUT when the camera was launched.
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						File file = new File(path, "capture.jpg");
	
						Bitmap bitmap = getBitmap(file.getPath());
						makeViewImage(bitmap);
					}
				} else if (requestCode == RESULT_GOOGLEMAP || requestCode == RESULT_SEOULMAP || requestCode == RESULT_SUBWAY){
					// map and subway images
					if (data != null) {
						String imagePath = data.getStringExtra("imagePath");
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
						makeViewImage(bitmap);
					}
				}
				
			} else {
				System.out.println("camera return error");
			}
			
			closeViewImageMenu();
			closeViewSubMenu();
		}
		
		// The parent class receives every result after this class has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private static Uri tempFileUri;
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. It returns 0 when the file cannot
	 * be read, when the tag is missing, or for any other value, including normal and mirrored
	 * orientations.
	 */
	public int getExifOrientation(String filepath) { 
		int degree = 0; 
		ExifInterface exif = null; 
		
		try { 
			exif = new ExifInterface(filepath); 
		} catch (IOException ex) { 
			ex.printStackTrace(); 
			exif = null; 
		} 
		
		if (exif != null) { 
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1); 
			if (ori != -1) { 
				switch(ori) { 
					case ExifInterface.ORIENTATION_ROTATE_90: 
						degree = 90; 
						break; 
					case ExifInterface.ORIENTATION_ROTATE_180: 
						degree = 180; 
						break; 
					case ExifInterface.ORIENTATION_ROTATE_270: 
						degree = 270; 
						break; 
				} 
			} 
		} 
		return degree; 
	} 

	
	private Bitmap getBitmap(String path){
		try {
			// decode at a quarter of the original size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decoding at one quarter size turns a 4000x3000 photo into about 1000x750, which
			// reduces memory use.
			o.inSampleSize = 4;
	
			Bitmap original = BitmapFactory.decodeFile(path, o);
			if (original == null){
				return null;
			} else {
				
				int ori = getExifOrientation(path);
				
				if (ori != 0){
					
			        Matrix matrix = new Matrix(); 
			        
			        // Rotating about the centre swaps the sides for 90 and 270 degrees. For
			        // example, a 1000x750 bitmap comes out 750x1000.
			        matrix.setRotate(ori, original.getWidth() / 2.0f, original.getHeight() / 2.0f);
					
					Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
					// createBitmap can hand back the same object when nothing changes. The
					// original is recycled only when a new bitmap was made, so the returned one is
					// never recycled.
					if (rotated != original){
						original.recycle();
						original = rotated;
					}
					
					
		            Matrix matx = new Matrix();
		            
		            // After rotation the image is scaled to the width of viewLayout. For example,
		            // with a 640-wide view a 750x1000 bitmap gets a scale of about 0.853 and
		            // becomes about 640x853.
		            float scale = (float)viewLayout.getWidth() / (float)original.getWidth();
		            matx.setScale(scale, scale);
		            return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matx, false);
				}
			}
			
			return original;
			
		} catch (IllegalArgumentException e){
			Log.e("getBitmap Failure", "msg : " + e);
		} catch (OutOfMemoryError e){
			Log.e("getBitmap Failure", "msg : " + e);
		} catch (Exception e){
			Log.e("getBitmap Failure", "msg : " + e);
		}
		
		return null;
	}

	/**
	 * Queries the file path and id of every image in external storage and returns the path from
	 * the last row, in the provider's default order. It returns null when there are no rows or the
	 * query fails.
	 */
	private String getCapturePath(){
		
		final String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		
		String path = null;
		
		try {
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection,
					null, 
					null, 
					null);
			
			if (cursor != null && cursor.moveToLast()){
				path = cursor.getString(0);
			}
			if (cursor != null){
				cursor.close();
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}

		return path;
	}
	
	private String getImagePath(Uri uri){

		final String[] projection = new String[] { MediaStore.Images.Media.DATA };

		// A null Uri queries the whole external image collection instead of a single item.
		Uri imagesUri = uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri;

		String selection = null;
		String[] selectionArgs = null;
		// Sorted newest first, so on the full collection the first row is the most recently
		// modified image. A single-item Uri has only one row either way.
		String sort = "date_modified desc";
		
		String path = null;

		Cursor cursor = getContentResolver().query(
				imagesUri,
				projection,
				selection, 
				selectionArgs, 
				sort);
		
		// With no rows, or a null cursor, the path stays null.
		if (cursor != null && cursor.getCount() >= 1) {
		    final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    path = cursor.getString(columnIndex);
		}
		    
		if (cursor != null){
			cursor.close();
		}
		
		return path;
	}
}
