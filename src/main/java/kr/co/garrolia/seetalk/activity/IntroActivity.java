/*
 * Shows a splash image, fills the app's talk lists from a local SQLite database, and then leads a
 * new user through a terms screen and a gender choice. On the first run it seeds the talkdata,
 * contactdata and mypage tables from bundled plist assets. The overridden loadingProcess hook does
 * the database work and onPostLoading builds the menu. checkTalkDdatabase and the loaders pass a
 * DbOpenHelper between them through one field, closing and nulling it when each finishes. The
 * loadingTime flag, set by a delayed Handler, holds the seeding path open for at least two
 * seconds.
 */
package kr.co.garrolia.seetalk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.data.ContactData;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;

import longevitysoft.android.xml.plist.PListXMLHandler;
import longevitysoft.android.xml.plist.PListXMLParser;
import longevitysoft.android.xml.plist.domain.Array;
import longevitysoft.android.xml.plist.domain.Dict;
import longevitysoft.android.xml.plist.domain.PList;
import longevitysoft.android.xml.plist.domain.Real;

public class IntroActivity extends CommonActivity {
	/**
	 * Written by the Handler runnable and polled in loadTalkData's wait loop; volatile makes the
	 * write visible to the polling thread.
	 */
	private volatile boolean loadingTime = false;
	/**
	 * Shared helper. checkTalkDdatabase leaves it open when a table is empty so the insert code
	 * can reuse it, and every loader closes it and sets it to null in its finally block.
	 */
	private DbOpenHelper dbOpenHelper = null;
	private ImageView imgBg;
	private ImageView imgMenuBg;
	private RelativeLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces this thread's policy with one built only with permitNetwork, so network calls
		// on this thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		
		application.gender = CommonUtil.getPreference(this, "Gender");
		// Zoom is on for any stored value except the exact string "No".
		application.zoomin = !CommonUtil.getPreference(this, "Zoomin").equals("No");
		application.initData();
		makeLayout();
		loadingTask();

		// After 2000 ms the wait loop at the end of loadTalkData may finish. If the tables already
		// have rows, that loop is never reached and the flag has no effect.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingTime = true;
			}
		}, 2 * 1000);
	}

	private void makeLayout() {
		application.loadTypeface(this);
		ControlUtil.typeface = application.typefaceCh;
		makeRootView();

		// Splash image laid out in 640x1136 design units and anchored bottom-centre; makeMenu
		// later slides it up.
		imgBg = ControlUtil.createImageView("bg", this, rootView, 0, 0, 640, 1136, R.drawable.splashscreen, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	}

	private void makeMenu() {
		// A returning user who has accepted the terms and stored a gender of "Male" or "Female"
		// goes straight to MyPageListActivity. Anyone else gets the animated menu.
		final boolean agree = CommonUtil.getPreference(this, "Terms").equals("Agree");
		if (agree && (application.gender.equals("Female") || application.gender.equals("Male"))) {
			Intent intent = new Intent(this, MyPageListActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			// The root is made 280 units taller than the splash (1136 + 280 = 1416) and clipping
			// is turned off, so views moved by the animations stay visible.
			rootView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.LEFT | Gravity.TOP, 0, 0, 640, 1416));// 1136 + 280
			rootView.setClipChildren(false);
			rootView.setClipToPadding(false);

			// TranslateAnimation only moves the drawing. onAnimationEnd therefore sets layout
			// params with the same -280 offset so the image stays where the animation left it.
			TranslateAnimation oAnim = new TranslateAnimation(0, 0, 0, ControlUtil.convertHeight(-280));
			oAnim.setDuration(500);
			oAnim.setFillEnabled(true);
			oAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					imgBg.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, -280, 640, 1136));
				}
			});
			imgBg.startAnimation(oAnim);

			// The paper image starts at y 1132, at the bottom of the splash, and slides up 570
			// units. The end handler fixes it at 1132 - 570 = 562.
			imgMenuBg = ControlUtil.createImageView("paper", this, rootView, 0, 1132, 640, 574, R.drawable.bg_img_paper, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			oAnim = new TranslateAnimation(0, 0, 0, ControlUtil.convertHeight(-570));
			oAnim.setDuration(500);
			oAnim.setFillEnabled(true);
			oAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					imgMenuBg.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 562, 640, 574));
					// The saved terms state picks the next screen: gender selection if the terms
					// are already accepted, otherwise the terms first.
					if (agree)
						makeSelectGenderMenu();
					else
						makeTermsContent();
				}
			});
			imgMenuBg.startAnimation(oAnim);
		}
	}
	
	private void makeTermsContent() {
		// contentLayout holds whichever overlay is showing, so the agree handler can remove this
		// terms layer before the gender layer replaces the field.
		contentLayout = ControlUtil.createLayer("term", this, rootView, 0, 0, 640, 1136, Gravity.LEFT | Gravity.TOP);
		//영역
		ControlUtil.createLayer("box", this, contentLayout, 35, 707, 570, 305, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, "#ffffff", "#e0d4b7", 2);
		//타이틀
		ControlUtil.createTextView("", this, contentLayout, getString(R.string.intro_term_title), Gravity.CENTER, 25, Color.parseColor("#654784"), 35, 646, 570, 30, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		//내용
		TextView textView = ControlUtil.createTextView("", this, contentLayout, getString(R.string.intro_term_text), Gravity.LEFT | Gravity.CENTER_VERTICAL, 25, Color.parseColor("#454545"), 65, 707, 510, 305, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Adds 10 scaled units of extra spacing between lines of the terms text.
		textView.setLineSpacing(ControlUtil.convertScale(10), 1f);
		//버튼
		Button button = ControlUtil.createButton("btnStart", this, contentLayout, 160, 1036, 146, 75, R.drawable.btn_agree, R.drawable.btn_agree_ov, Gravity.BOTTOM);
		// The layer is removed and "Terms"="Agree" saved only after the 300 ms fade ends, so the
		// fade plays on a view that is still attached.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlphaAnimation oAnim = new AlphaAnimation(1, 0);
				oAnim.setDuration(300);
				oAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rootView.removeView(contentLayout);
						CommonUtil.savePreference(IntroActivity.this, "Terms", "Agree");
						makeSelectGenderMenu();
					}
				});
				contentLayout.startAnimation(oAnim);
			}
		});
		// Cancel closes the activity without saving "Terms", so makeMenu shows the terms again on
		// the next launch.
		button = ControlUtil.createButton("btnClose", this, contentLayout, 322, 1036, 146, 75, R.drawable.btn_cancel, R.drawable.btn_cancel_ov, Gravity.BOTTOM);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//애니메이션
		AlphaAnimation oAnim = new AlphaAnimation(0, 1);
		oAnim.setDuration(300);
		// Fades the terms layer in over 300 ms.
		contentLayout.startAnimation(oAnim);
	}
	
	private void makeSelectGenderMenu() {
		// One listener serves both buttons. Only a view tag equal to "btnMale" selects Male, and
		// any other tag stores Female.
		OnClickListener oOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().toString().equals("btnMale"))
					application.setGender(IntroActivity.this, "Male");
				else 
					application.setGender(IntroActivity.this, "Female");
				
				Intent intent = new Intent(IntroActivity.this, MyPageListActivity.class);
				startActivity(intent);
				finish();
			}
		};

		// Gender layer covering the design area; it fades in at the end of this method.
		contentLayout = ControlUtil.createLayer("gender", this, rootView, 0, 0, 640, 1136, Gravity.LEFT | Gravity.TOP);
		//성별 선택
		Button button = ControlUtil.createButton("btnFemale", this, contentLayout, 68, 629, 184, 250, R.drawable.btn_woman, R.drawable.btn_woman_ov, Gravity.BOTTOM);
		button.setOnClickListener(oOnClickListener);

		button = ControlUtil.createButton("btnMale", this, contentLayout, 388, 629, 184, 250, R.drawable.btn_man, R.drawable.btn_man_ov, Gravity.BOTTOM);
		button.setOnClickListener(oOnClickListener);
		//texts
		ControlUtil.createImageView("line", this, contentLayout, 318, 636, 3, 323, R.drawable.line_img, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Text image placed below the two gender buttons.
		ControlUtil.createImageView("text", this, contentLayout, 131, 866, 378, 112, R.drawable.txt_img, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		
		AlphaAnimation oAnim = new AlphaAnimation(0, 1);
		oAnim.setDuration(300);
		contentLayout.startAnimation(oAnim);
	}
	
	@Override
	protected void loadingProcess() throws Exception {
		loadTalkData();
	}

	@Override
	protected void onPostLoading(int nTag) {
		// The base handling runs first, then makeMenu chooses between going straight to the list
		// and showing the menu.
		super.onPostLoading(nTag);
		makeMenu();
	}

	/**
	 * Opens a fresh helper on the given table and stores it in the field. Returns true only when
	 * the table already has rows; talkdata rows are then loaded, and the helper is closed and set
	 * to null. Returns false with the helper still open, so the caller's insert path reuses it
	 * instead of opening another.
	 */
	private boolean checkTalkDdatabase(String strTableName, String strCreate) {
		dbOpenHelper = new DbOpenHelper(this);
		dbOpenHelper.open(strTableName, strCreate);

		if (dbOpenHelper.getRowCount() > 0) {
			// Other tables are only counted here, never read, so their helper is closed at once.
			if (strTableName.equals("talkdata")) {
				loadTalkDatabase();
			} else {
				dbOpenHelper.close();
				dbOpenHelper = null;
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Reads every talkdata row inside a transaction and appends each TalkData to the application
	 * list keyed by its category as text; category 3 goes to list "3". It opens its own helper
	 * when the field is null and always closes and nulls it afterwards.
	 */
	private void loadTalkDatabase() {
		try {
			if (dbOpenHelper == null) {
				dbOpenHelper = new DbOpenHelper(this);
				dbOpenHelper.open("talkdata", "talkdata" + "(_id integer primary key autoincrement," + " category integer," + " type integer," + " number integer," + " china text not null ," + " korean text not null ," + " english text not null ," + " male text not null ," + " female text not null );");
			}

			dbOpenHelper.beginTransaction();
			Cursor oCursor = dbOpenHelper.getAllRows();
			if (oCursor.moveToFirst()) {
				do {
					TalkData oTalk = new TalkData(oCursor);
					application.getTalkList(String.valueOf(oTalk.category)).add(oTalk);
				}
				while (oCursor.moveToNext());
			}
			oCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (dbOpenHelper != null) {
				dbOpenHelper.endTransaction();
				dbOpenHelper.close();
				dbOpenHelper = null;
			}
		}
	}
	
	/**
	 * Seeds contactdata from samplecontact.plist, but only when checkTalkDdatabase finds the table
	 * empty.
	 */
	private void loadSampleContact() {
		String strCreate = "contactdata(_id integer primary key autoincrement, name text not null , phone text not null , email text not null , kakaotalk text not null , wechat text not null , weibo text not null , date text not null );";
		if (checkTalkDdatabase("contactdata", strCreate))
			return;

		// The asset is joined line by line with the newlines dropped before it is handed to the
		// plist parser as one string.
		String strData = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("samplecontact.plist"), "UTF-8"));
			String temp;
			while ((temp = br.readLine()) != null)
				strData += temp;
			br.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try {
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(strData);

			PList oPlist = ((PListXMLHandler) parser.getHandler()).getPlist();
			Array oPlistArray = (Array) oPlist.getRootElement();

			// Normally the helper is still open from checkTalkDdatabase. It is reopened here only
			// if the field is null.
			if (dbOpenHelper == null) {
				dbOpenHelper = new DbOpenHelper(this);
				dbOpenHelper.open("contactdata", strCreate);
			}
			dbOpenHelper.beginTransaction();

			for (int i = 0; i < oPlistArray.size(); i++) {
				Dict oDict = (Dict) oPlistArray.get(i);
				ContactData oData = new ContactData();
				oData.name = oDict.getConfiguration("name").getValue();
				oData.phone = oDict.getConfiguration("phonenumber").getValue();
				oData.email = oDict.getConfiguration("email").getValue();
				oData.wechat = oDict.getConfiguration("wechat").getValue();
				oData.kakaotalk = oDict.getConfiguration("kakaotalk").getValue();
				oData.weibo = oDict.getConfiguration("weibo").getValue();
				oData.date = oDict.getConfiguration("createtime").getValue();
				// The contact field simply takes the phone number.
				oData.contact = oData.phone;

				dbOpenHelper.insertRow(oData.getData());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on success and on failure, so the transaction is always ended and the helper
			// never stays open after this method.
			if (dbOpenHelper != null) {
				dbOpenHelper.endTransaction();
				dbOpenHelper.close();
				dbOpenHelper = null;
			}
		}
	}

	/**
	 * Seeds mypage from sampleseetalk.plist when the table is empty. Each entry holds a "talk"
	 * dict that becomes the TalkData and a "see" dict that holds the pin position.
	 */
	private void loadSampleMyPage() {
		String strCreate = "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );";
		if (checkTalkDdatabase("mypage", strCreate))
			return;
		
		String strData = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("sampleseetalk.plist"), "UTF-8"));
			String temp;
			while ((temp = br.readLine()) != null)
				strData += temp;
			br.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try {
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(strData);
			PList oPlist = ((PListXMLHandler) parser.getHandler()).getPlist();
			Array oPlistArray = (Array) oPlist.getRootElement();

			if (dbOpenHelper == null) {
				dbOpenHelper = new DbOpenHelper(this);
				dbOpenHelper.open("mypage", strCreate);
			}
			dbOpenHelper.beginTransaction();
			
			for (int nIndex = 0; nIndex < oPlistArray.size(); nIndex++) {
				Dict oDict = (Dict) oPlistArray.get(nIndex);
				Dict talkDict = (Dict) oDict.getConfigurationObject("talk");
				Dict seeDict = (Dict) oDict.getConfigurationObject("see");
				
				TalkData oTalkData = new TalkData();
				// Plist numbers arrive as Real values and are cut to int, so 2.0 becomes 2.
				oTalkData.category = ((Real)talkDict.getConfigurationObject("category")).getValue().intValue();
				oTalkData.type = ((Real)talkDict.getConfigurationObject("type")).getValue().intValue();
				oTalkData.number = ((Real)talkDict.getConfigurationObject("number")).getValue().intValue();
				oTalkData.china = talkDict.getConfiguration("china").getValue();
				oTalkData.korean = talkDict.getConfiguration("korean").getValue();
				oTalkData.english = talkDict.getConfiguration("english").getValue();
				oTalkData.male = talkDict.getConfiguration("male").getValue();
				oTalkData.female = talkDict.getConfiguration("female").getValue();

				MyPage oMyPage = new MyPage(oTalkData);
				oMyPage.title = oDict.getConfiguration("title").getValue();
				// Sample image names are stored relative to a "sample/" folder.
				oMyPage.imagePath = "sample/" + oDict.getConfiguration("sampleimage").getValue();
				// Adds a seconds field to the stored createtime text.
				oMyPage.date = oDict.getConfiguration("createtime").getValue() + ":00";
				oMyPage.state = MyPage.STATE_READY;
				// Pin coordinates are stored as text. They are parsed as float and truncated, so
				// "120.7" becomes 120.
				oMyPage.pinX = (int) Float.parseFloat(seeDict.getConfiguration("pin_x").getValue());
				oMyPage.pinY = (int) Float.parseFloat(seeDict.getConfiguration("pin_y").getValue());
				// The row id returned by insertRow is cast to int and kept on the page object.
				oMyPage.id = (int) dbOpenHelper.insertRow(oMyPage.getData());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (dbOpenHelper != null) {
				dbOpenHelper.endTransaction();
				dbOpenHelper.close();
				dbOpenHelper = null;
			}
		}
	}
	
	/**
	 * Always returns null. When talkdata already has rows, checkTalkDdatabase loads them and this
	 * method returns at once. Otherwise it seeds talkdata from voice.plist using the helper that
	 * check left open.
	 */
	private Object loadTalkData() {
		if (checkTalkDdatabase("talkdata", "talkdata" + "(_id integer primary key autoincrement," + " category integer," + " type integer," + " number integer," + " china text not null ," + " korean text not null ," + " english text not null ," + " male text not null ," + " female text not null );"))
			return null;

		String strData = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("voice.plist"), "UTF-8"));
			String temp;
			while ((temp = br.readLine()) != null)
				strData += temp;
			br.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try {
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(strData);

			PList oPlist = ((PListXMLHandler) parser.getHandler()).getPlist();
			Array oPlistArray = (Array) oPlist.getRootElement();

			// Uses the helper left open by checkTalkDdatabase's false return; no new helper is
			// opened on this path.
			dbOpenHelper.beginTransaction();
			for (int nIndex = 0; nIndex < oPlistArray.size(); nIndex++) {
				Dict oDict = (Dict) oPlistArray.get(nIndex);
				TalkData oData = new TalkData();
				oData.category = ((Real) oDict.getConfigurationObject("category")).getValue().intValue();
				oData.type = ((Real) oDict.getConfigurationObject("type")).getValue().intValue();
				oData.number = ((Real) oDict.getConfigurationObject("number")).getValue().intValue();
				oData.china = oDict.getConfiguration("china").getValue();
				oData.korean = oDict.getConfiguration("korean").getValue();
				oData.english = oDict.getConfiguration("english").getValue();
				oData.male = oDict.getConfiguration("male").getValue();
				oData.female = oDict.getConfiguration("female").getValue();
				Log.d("", oData.male+", "+oData.female);
				// The row id from insertRow is cast to int and stored back on the object.
				oData.id = (int) dbOpenHelper.insertRow(oData.getData());
			}
			if (dbOpenHelper != null) {
				// Closing and nulling the helper here makes loadTalkDatabase open its own helper.
				// Each of the three loaders that follow relies on the field being null or
				// reusable.
				dbOpenHelper.endTransaction();
				dbOpenHelper.close();
				dbOpenHelper = null;
			}
			// Order matters: the talk lists are filled from the rows just inserted, and the
			// contacts and sample pages are then seeded, which happens only on this first-run
			// path.
			loadTalkDatabase();
			loadSampleContact();
			loadSampleMyPage();

			// keep the splash screen up until the minimum delay has passed
			while(!loadingTime) {
				// Polls every 10 ms until the delayed runnable from onCreate sets the flag.
				Thread.sleep(10);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Reached with an open helper only when an exception skipped the earlier close; it
			// ends the transaction and releases the helper.
			if (dbOpenHelper != null) {
				dbOpenHelper.endTransaction();
				dbOpenHelper.close();
				dbOpenHelper = null;
			}
		}
		
		return null;
	}
}
