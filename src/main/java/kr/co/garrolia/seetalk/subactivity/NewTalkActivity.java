/*
 * Screen for adding a user phrase, made of two text fields, a voice clip and a save button. The
 * clip is either recorded in a popup or copied from a file picked in another activity. The int
 * field state moves between none, record, play and recorded as the record toggle, the play toggle,
 * playback completion, the picker result and the lifecycle callbacks fire. selectFile names the
 * current clip under VOICE_PATH and is what both play and save use. Save renames that clip to a
 * fresh name, builds a TalkData in category 5, appends it to the in-memory list, inserts a row and
 * finishes with RESULT_OK.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.common.SoundPlayer;
import kr.co.garrolia.common.VoiceRecorder;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;

public class NewTalkActivity extends CommonActivity implements OnCompletionListener {
	/**
	 * Values held in state. Only checks for STATE_PLAY, STATE_RECORD and STATE_RECORDED change
	 * behaviour in this class; STATE_NONE is the starting and reset value.
	 */
	public static final int					STATE_NONE= 0;
	public static final int					STATE_RECORD= 1;
	public static final int					STATE_PLAY= 2;
	public static final int					STATE_RECORDED= 3;
	
	/**
	 * Built on the first mic tap and afterwards only shown or hidden, so its buttons and listeners
	 * are created once.
	 */
	private	RelativeLayout					voiceMenu;
	private EditText    					editChina;
	private EditText    					editKorean;
	/**
	 * Reassigned each time the record popup is built, so it refers to the toggle in the latest
	 * popup; the 60-second limit unchecks it.
	 */
	private ToggleButton					btnRecord;
	private ToggleButton					btnPlay;
	private Button      					btnSave;
	
	/**
	 * Non-null only while a recording runs. Every stop path stops it and sets it back to null, so
	 * the next start creates a new one.
	 */
	private VoiceRecorder					voiceRecorder= null;
	private int								state= STATE_NONE;
	
	/**
	 * Name, relative to VOICE_PATH, of the clip that play and save use. It is empty until a
	 * recording starts or a picked file has been copied.
	 */
	private String							selectFile= "";
	
	/**
	 * Counts the whole seconds of the current recording; each recording starts again from 0 and
	 * stops once it passes 60.
	 */
	private long recordTime= 0;				// 녹음시간(초)
	/**
	 * Fires once a second while recording. The stop toggle, the popup's close button, the
	 * 60-second limit and onPause each cancel it and set it to null.
	 */
	private Timer recordTimer= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		makeLayout();
	}
	
	// 화면 구성
	private void makeLayout() {
		// 메인 화면 만들기
		makeRootView();

		// Top background
		makeTop();
		
		// view layer
		RelativeLayout viewLayout= ControlUtil.createLayer("viewLayout", NewTalkActivity.this, rootView, 10, 114, 620, 1012, Gravity.LEFT|Gravity.TOP, "#5c5c5c", "#5c5c5c", 0);

		// 중국어입력
		ControlUtil.createTextView("", NewTalkActivity.this, viewLayout, getString(R.string.newtalk_input), Gravity.CENTER|Gravity.TOP, 32, Color.parseColor("#ffffff"), 0, 28, 620, 50, Gravity.LEFT|Gravity.TOP);
		
		// 중국어
		ControlUtil.createTextView("", NewTalkActivity.this, viewLayout, getString(R.string.newtalk_china), Gravity.LEFT|Gravity.TOP, 28, Color.parseColor("#ffffff"), 40, 80, 568, 40, Gravity.LEFT|Gravity.TOP);
		// The edit field below is placed over this box image at the same y and size (122,
		// 568x110), so the text sits inside the box.
		ControlUtil.createImageView("", NewTalkActivity.this, viewLayout, 36, 122, 568, 110, R.drawable.bg_inputbox02_mid, Gravity.LEFT|Gravity.TOP);
		editChina= ControlUtil.createEditField("", NewTalkActivity.this, viewLayout, "", Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, "#ffffff", 40, 41, 122, 568, 110, Gravity.LEFT|Gravity.TOP);
		// Wrapping is allowed and the height is fixed at two lines, so a long phrase wraps inside
		// the box instead of scrolling sideways.
		editChina.setSingleLine(false);
		editChina.setLines(2);
		
		// 한국어
		ControlUtil.createTextView("", NewTalkActivity.this, viewLayout, getString(R.string.newtalk_korean), Gravity.LEFT|Gravity.TOP, 28, Color.parseColor("#ffffff"), 40, 252, 568, 40, Gravity.LEFT|Gravity.TOP);
		ControlUtil.createImageView("", NewTalkActivity.this, viewLayout, 36, 294, 568, 110, R.drawable.bg_inputbox02_mid, Gravity.LEFT|Gravity.TOP);
		editKorean= ControlUtil.createEditField("", NewTalkActivity.this, viewLayout, "", Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, "#ffffff", 40, 41, 294, 568, 110, Gravity.LEFT|Gravity.TOP);
		editKorean.setSingleLine(false);
		editKorean.setLines(2);
		

		// btnRecord
		Button button= ControlUtil.createButton("btnRecord", NewTalkActivity.this, viewLayout, 120/4, 1692/4, 528/4, 368/4, R.drawable.btn_mike, R.drawable.btn_mike_ov, Gravity.LEFT|Gravity.TOP);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before the overlay appears. The mic tap only opens the
				// voice menu; recording itself starts from the popup.
				hideKeyboard();
				makeVoiceMenu();
			}
		});
		
		// btnPlay / btnStop
		btnPlay= ControlUtil.createToggleButton("btnPlay", NewTalkActivity.this, viewLayout, 684/4, 1692/4, 528/4, 368/4, R.drawable.btn_play, R.drawable.btn_play_ov, Gravity.LEFT|Gravity.TOP);
		btnPlay.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// A second tap while playing stops playback and returns to recorded. Otherwise
				// playback starts from selectFile, and onCompletion resets the state and the
				// toggle when the clip ends.
				if (state == STATE_PLAY) {
					soundPlayer.stop();
					setState(STATE_RECORDED);
				} else {
					// The player is created before the empty check. onCompletion and onPause set
					// it back to null, so a later play creates a fresh one.
					if (soundPlayer == null) soundPlayer= new SoundPlayer();
					// With no clip chosen yet, nothing plays and state stays as it was.
					if (selectFile == null || selectFile.length() == 0) return;
					
					soundPlayer.play(NewTalkActivity.this, SeetalkApplication.VOICE_PATH+selectFile, NewTalkActivity.this);
					setState(STATE_PLAY);
				}
			}});
		
		// btnSave
		btnSave= ControlUtil.createButton("btnSave", NewTalkActivity.this, viewLayout, 1292/4, 1692/4, 1068/4, 368/4, R.drawable.btn_save2, R.drawable.btn_save2_ov, Gravity.LEFT|Gravity.TOP);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				
				// Both text fields must be non-empty. The first empty one gets the message and the
				// focus, and nothing is renamed or saved.
				if (editChina.getText().toString().length() == 0) {
					showMessageBox(getString(R.string.text_notify), getString(R.string.text_input_error));
					editChina.requestFocus();
				} else if (editKorean.getText().toString().length() == 0) {
					showMessageBox(getString(R.string.text_notify), getString(R.string.text_input_error));
					editKorean.requestFocus();
				} else {
					// The clip moves from its current name to a newly made name inside VOICE_PATH.
					// The saved phrase then refers to that new name, not to temp.mp3 or to the
					// picked file's name.
					String fileName= application.makeVoiceName();
					String fileNameWav= SeetalkApplication.VOICE_PATH+selectFile;
					File file= new File(fileNameWav);
					String fileNameMp3= SeetalkApplication.VOICE_PATH+fileName;
					File newFile= new File(fileNameMp3);

					file.renameTo(newFile);
					
					TalkData data= new TalkData();
					// Category 5 is the list this screen adds to, the same key passed as "5" to
					// getTalkList below. Type 1 and number 0 are fixed for every phrase saved
					// here.
					data.category= 5;
					data.type= 1;
					data.number= 0;
					data.china= editChina.getText().toString();
					// The second field holds Korean when the language is ko and English otherwise.
					// The other column gets an empty string because the table declares both
					// columns not null.
					if (SeetalkApplication.languege.equals("ko")) {
						data.korean= editKorean.getText().toString();
						data.english= "";
					} else {
						data.english= editKorean.getText().toString();
						data.korean= "";
					}
					// One clip fills both voice columns, so male and female playback use the same
					// file.
					data.male= fileName;
					data.female= fileName;
					
					// The phrase joins the in-memory list before the insert; its id is set on this
					// same object afterwards.
					application.getTalkList("5").add(data);
					
					DbOpenHelper helper= new DbOpenHelper(NewTalkActivity.this);
					// open takes the table name and its create statement. Every text column is not
					// null, matching the empty strings set above.
					helper.open("talkdata",
							"talkdata(_id integer primary key autoincrement, category integer, type integer, number integer, china text not null , korean text not null , english text not null , male text not null , female text not null );");
					// The row id is kept on the listed phrase, so the talk list can delete it.
					data.id= (int) helper.insertRow(data.getData());
					helper.close();

					// RESULT_OK tells the caller that a phrase was added; the back button returns
					// RESULT_CANCELED instead.
					setResult(RESULT_OK, null);
					finish();
				}
			}});
		
		setState(STATE_NONE);

		// The help panel is built on each visit until its checkbox stores Hide under
		// ShowNewTalkHelp; any other stored value still shows it.
		if (!CommonUtil.getPreference(this, "ShowNewTalkHelp").equals("Hide")) makeHelp();
	}
	
	// 키보드 감추기
	private void hideKeyboard() {
		// Only the focused field's window token is used. With neither field focused, the keyboard
		// is left as it is.
		if (editChina.hasFocus()) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(editChina.getWindowToken(), 0);
		} else if (editKorean.hasFocus()) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(editKorean.getWindowToken(), 0);			
		}
	}
	
	// 녹음 팝업 만들기
	private void makeRecordPopup() {
		// The dimmed full-screen layer is clickable with an empty listener, so taps on it do not
		// reach the form behind.
		final RelativeLayout recordLayout= ControlUtil.createLayer("", NewTalkActivity.this, rootView, 0, 0, 640, 1135, Gravity.LEFT|Gravity.TOP, "#cc000000", "#cc000000", 0);
		recordLayout.setClickable(true);
		recordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}});

		// 제목
		int y= 1000/4;
		ControlUtil.createImageView("", NewTalkActivity.this, recordLayout, 80/4, y, 2400/4, 1728/4, R.drawable.bg_txt_info_wechat1, Gravity.LEFT|Gravity.TOP);
		ControlUtil.createTextView("", NewTalkActivity.this, recordLayout, getString(R.string.newtalk_record), Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, Color.parseColor("#4f4c53"), 82, y+34+1, 520, 40, Gravity.LEFT|Gravity.TOP);
		// Closing the popup stops any running recording and timer, marks the clip as recorded and
		// removes only this popup layer.
		Button button= ControlUtil.createButton("btnRecord", NewTalkActivity.this, recordLayout, 2156/4, 1076/4, 248/4, 248/4, R.drawable.btn_delete, R.drawable.btn_delete_ov, Gravity.LEFT|Gravity.TOP);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recordTimer != null) {
					recordTimer.cancel();
					recordTimer= null;
				}
				
				if (voiceRecorder != null) {
					voiceRecorder.stop();
					voiceRecorder= null;
				}

				setState(STATE_RECORDED);

				rootView.removeView(recordLayout);
			}});
		
		// The first text shows the previous recording's length, because recordTime is reset only
		// when a new recording starts. For example 45 gives 00:45 and 60 gives 01:00.
		String timeText= String.format("%02d:%02d", (recordTime/60)%60, (recordTime)%60);
		final TextView textTime= ControlUtil.createTextView("", NewTalkActivity.this, recordLayout, timeText, Gravity.CENTER|Gravity.CENTER, 100, Color.parseColor("#4f4c53"), 20, 1400/4, 2400/4, 800/4, Gravity.LEFT|Gravity.TOP);
		ControlUtil.setTypeface(textTime, application.typefaceKor);
		// FAKE_BOLD_TEXT_FLAG is OR'd into the existing flags, so the other paint flags stay set.
		textTime.setPaintFlags(textTime.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);

		btnRecord= ControlUtil.createToggleButton("btnRecord", NewTalkActivity.this, recordLayout, 1016/4, 2240/4, 528/4, 368/4, R.drawable.btn_mike, R.drawable.btn_mike_ov, Gravity.LEFT|Gravity.TOP);
		btnRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While recording, this tap stops the recording and closes the popup. Otherwise it
				// starts a new recording.
				if (state == STATE_RECORD) {
					if (recordTimer != null) {
						recordTimer.cancel();
						recordTimer= null;
					}
					
					if (voiceRecorder != null) {
						voiceRecorder.stop();
						voiceRecorder= null;
					}

					setState(STATE_RECORDED);

					rootView.removeView(recordLayout);
				} else {
					// recordTime is reset before the timer starts, so the count begins at 0. The
					// first tick comes after 1000 ms and the next ones every 1000 ms.
					if (voiceRecorder == null) voiceRecorder= new VoiceRecorder();
					recordTime= 0;
					recordTimer= new Timer();
					// TimerTask.run runs on the timer's own thread, so it only counts here and
					// hands text and view changes to runOnUiThread.
					recordTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// After 60 ticks the task stops itself, and the timer and the recorder
							// are stopped on the UI thread, like the stop toggle and the popup's
							// close button do. The toggle is unchecked, but the popup stays open.
							if (recordTime < 60) {
								// The UI runnable reads recordTime when it runs, not the value it
								// had at posting time.
								recordTime++;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String timeText= String.format("%02d:%02d", (recordTime/60)%60, (recordTime)%60);
										textTime.setText(timeText);
									}});
							} else {
								// This cancel() is TimerTask.cancel, which stops further runs of
								// this task. The Timer itself is cancelled in the UI runnable
								// below.
								cancel();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (recordTimer != null) {
											recordTimer.cancel();
											recordTimer= null;
										}
										if (voiceRecorder != null) {
											voiceRecorder.stop();
											voiceRecorder= null;
										}
										btnRecord.setChecked(false);
										setState(STATE_RECORDED);
									}});
							}
						}}, 1000, 1000);
					// Every recording targets the same name, temp.mp3, and save renames it away
					// from that name.
					selectFile= "temp.mp3";
					voiceRecorder.record(NewTalkActivity.this, SeetalkApplication.VOICE_PATH+selectFile);
					setState(STATE_RECORD);
				}
			}});
	}
	
	// 도움말 만들기
	private void makeHelp() {
		// view layer
		final RelativeLayout helpLayout= ControlUtil.createLayer("top", NewTalkActivity.this, rootView, 0, 852, 640, 284, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, "#fff9eb", "#765b92", 2);
		
		ControlUtil.createLayer("", NewTalkActivity.this, helpLayout, 0, 1, 640, 66, Gravity.CENTER_HORIZONTAL|Gravity.TOP, "#fff9eb", "#765b92", 1);
		ControlUtil.createLayer("", NewTalkActivity.this, helpLayout, 0, 204+1, 640, 78, Gravity.CENTER_HORIZONTAL|Gravity.TOP, "#e4dfdb", "#c8c5cc", 1);
		
		// 도움말 아이콘 만들기
		ControlUtil.createImageView("", NewTalkActivity.this, helpLayout, 38/2, 28/2, 88/2, 88/2, R.drawable.ico_caution, Gravity.LEFT|Gravity.TOP);
		
		// 도움말 제목 만들기
		ControlUtil.createTextView("", NewTalkActivity.this, helpLayout, getString(R.string.mypage_help_title), Gravity.LEFT|Gravity.CENTER_VERTICAL, 28, Color.parseColor("#4f4c53"), 82, 0+2, 520, 64, Gravity.LEFT|Gravity.TOP);
		
		ControlUtil.createTextView("-", NewTalkActivity.this, helpLayout, "- ", Gravity.LEFT|Gravity.TOP, 24, Color.parseColor("#5c5c5c"), 20, 82, 30, 80, Gravity.LEFT|Gravity.TOP);
		ControlUtil.createTextView("", NewTalkActivity.this, helpLayout, getString(R.string.newtalk_help1), Gravity.LEFT|Gravity.TOP, 24, Color.parseColor("#5c5c5c"), 40, 82, 560, 40, Gravity.LEFT|Gravity.TOP);
		ControlUtil.createTextView("-", NewTalkActivity.this, helpLayout, "- ", Gravity.LEFT|Gravity.TOP, 24, Color.parseColor("#5c5c5c"), 20, 125, 30, 80, Gravity.LEFT|Gravity.TOP);
		TextView help= ControlUtil.createTextView("", NewTalkActivity.this, helpLayout, getString(R.string.newtalk_help2), Gravity.LEFT|Gravity.TOP, 24, Color.parseColor("#5c5c5c"), 40, 125, 580, 80, Gravity.LEFT|Gravity.TOP);
		help.setLineSpacing(ControlUtil.convertScale(5), 1f);
		
		ControlUtil.createTextView("", NewTalkActivity.this, helpLayout, getString(R.string.mypage_help_text3), Gravity.LEFT|Gravity.CENTER_VERTICAL, 22, Color.parseColor("#5c5c5c"), 420, 204+1, 320, 78, Gravity.LEFT|Gravity.TOP);
		// The checkbox starts checked. Tapping it stores Hide and removes the panel at once, and
		// makeLayout then skips the help on later visits.
		final ToggleButton btnCheck= ControlUtil.createToggleButton("btnTalk", NewTalkActivity.this, helpLayout, 360, 219+1, 50, 50, R.drawable.btn_check_no, R.drawable.btn_check, Gravity.LEFT|Gravity.TOP);
		btnCheck.setChecked(true);
		btnCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.savePreference(NewTalkActivity.this, "ShowNewTalkHelp", "Hide");
				rootView.removeView(helpLayout);
			}});
	}
	
	/**
	 * Only records the value and updates no view. The toggles are set separately where needed:
	 * btnPlay in onCompletion and btnRecord after the time limit.
	 */
	private void setState(int state) {
		this.state= state;
	}

	// top 영역 만들기
	private	void makeTop() {
		// create top layer
		RelativeLayout topLayout= ControlUtil.createLayer("top", NewTalkActivity.this, rootView, 0, 0, 640, 104, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

		// create top backgound
		ControlUtil.createImageView("", NewTalkActivity.this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_depth2, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		
		// set title text center
		makeTitleText(topLayout, getString(R.string.newtalk_title), "#ffffff");
		
		// create back button
		Button button= ControlUtil.createButton("btnMenu", NewTalkActivity.this, topLayout, 0, 0, 106, 96, R.drawable.btn_back_undo, R.drawable.btn_back_undo_ov, Gravity.LEFT|Gravity.TOP);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}});
	}
	
	private void closeVoiceMenu() {
		// The menu is hidden, not removed, so makeVoiceMenu can show the same layer again.
		if (voiceMenu != null) voiceMenu.setVisibility(View.INVISIBLE);
	}

	private void makeVoiceMenu() {
		if (voiceMenu != null) {
			voiceMenu.setVisibility(View.VISIBLE);
		} else {
			voiceMenu= ControlUtil.createLayer("viewSearchMenu", NewTalkActivity.this, rootView, 0, 0, 640, 1136, Gravity.CENTER, "#aa000000", "#aa000000", 0);
			voiceMenu.setClickable(true);
			// A tap on the dim area outside the menu closes it. The background image below
			// swallows taps, so taps on the menu itself do not close it.
			voiceMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeVoiceMenu();
				}});
	
			ImageView imgBg= ControlUtil.createImageView("", NewTalkActivity.this, voiceMenu, 40/2, 740/2, 1200/2, 576/2, R.drawable.bg_popmenu_record, Gravity.LEFT|Gravity.TOP);
			imgBg.setClickable(true);
			imgBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing
				}});
			Button button= ControlUtil.createButton("btnRecord", NewTalkActivity.this, voiceMenu, 66, 390, 508, 74, R.drawable.btn_record_pop, R.drawable.btn_record_pop_ov, Gravity.LEFT|Gravity.TOP);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is added to rootView after voiceMenu, so it is drawn above it; the
					// menu is then hidden.
					makeRecordPopup();
					closeVoiceMenu();
				}});
			button= ControlUtil.createButton("btnFile", NewTalkActivity.this, voiceMenu, 66, 478+2, 508, 74, R.drawable.btn_fileopen_pop, R.drawable.btn_fileopen_pop_ov, Gravity.LEFT|Gravity.TOP);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeVoiceMenu();
					
					// Request code 1 is the one onActivityResult handles, and the picker returns
					// the chosen path in the filePath extra.
					Intent intent= new Intent(NewTalkActivity.this, VoiceSearchListActivity.class);
					startActivityForResult(intent, 1);
				}});
			button= ControlUtil.createButton("btnRequest", NewTalkActivity.this, voiceMenu, 66, 570, 508, 74, R.drawable.btn_wechat_pop, R.drawable.btn_wechat_pop_ov, Gravity.LEFT|Gravity.TOP);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeVoiceMenu();
					goWechat();
				}});
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		if (soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer= null;
		}
		
		setState(STATE_RECORDED);
		btnPlay.setChecked(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Returning to the screen resets play or record to none but keeps recorded. A pick from
		// the file picker survives this because onActivityResult runs before onResume.
		if (state != STATE_RECORDED) setState(STATE_NONE);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    
		// Leaving the screen stops recording, the timer and playback and sets each to null. The
		// state field is left as it was, and onResume resets it.
		if (voiceRecorder != null) {
			voiceRecorder.stop();
			voiceRecorder= null;
		}	    
		
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer= null;
		}
		
		if (soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer= null;
		}	    
	    
	    if (editChina.hasFocus()) {
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(editChina.getWindowToken(), 0);
	    } else if (editKorean.hasFocus()) {
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(editKorean.getWindowToken(), 0);
	    }
	 }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request 1, the file picker, is handled. State becomes recorded for any result code,
		// including a cancelled pick.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String filePath= data.getStringExtra("filePath");
					Log.d("", "selectFile : "+filePath);
					
					// The chosen file is copied under its own name into VOICE_PATH in 1024-byte
					// chunks. selectFile takes the new name only when the copy is complete; an
					// error is printed and leaves the earlier clip chosen.
					File file= new File(filePath);
					FileInputStream fis = null;
					FileOutputStream newfos = null;
					try {
						fis = new FileInputStream(file);
						String fileNameWav= SeetalkApplication.VOICE_PATH+file.getName();
						// The voice folder is made on first use.
						new File(SeetalkApplication.VOICE_PATH).mkdirs();
						newfos = new FileOutputStream(fileNameWav);

						int readcount = 0;
						byte[] buffer = new byte[1024];
						while ( (readcount = fis.read(buffer, 0, 1024)) != -1 ) {
							newfos.write(buffer, 0, readcount);
						}

						// The output stream is closed here before selectFile is set, and the
						// finally block closes it again.
						newfos.close();
						selectFile= file.getName();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Both streams are closed on failure too.
						try {
							if (fis != null) fis.close();
							if (newfos != null) newfos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			setState(STATE_RECORDED);
			break;
		}
	}
}
