/*
 * Base activity that gives its subclasses shared screen setup, dialogs, sound playback, WeChat
 * sharing and a delayed background loading step. onCreate records display metrics for ControlUtil
 * and caches the application object. Subclasses then call makeRootView to build the root and body
 * layers. loadingTask starts an AsyncLoadingTask 500 ms later: it shows the progress dialog, runs
 * loadingProcess off the UI thread, then hides the dialog and shows a network error when the
 * result is 0. finishTask, called from onDestroy, sets isFinished so the task's remaining steps
 * skip their UI work once the activity is going away.
 */
package kr.co.garrolia.seetalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.common.SoundPlayer;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;

public class CommonActivity extends Activity {

	protected SeetalkApplication application;
	protected RelativeLayout rootView;
	protected RelativeLayout bodyView;
	protected Dialog progressDialog = null;
	protected AsyncLoadingTask loadingTask;
	protected boolean isFinished = false;
	protected SoundPlayer soundPlayer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// Runs before anything else in a subclass can read ControlUtil's screen metrics.
		setScreenInfo();
		application = (SeetalkApplication)getApplicationContext();
	}
	
	protected void setScreenInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int statusBarHeight = 0;
		// Looks up the platform's status bar height by resource name; if it is not found the id is
		// 0 and the height passed on stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if(resourceId > 0) statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		ControlUtil.setScreenInfo(metrics, statusBarHeight);
	}
	
	protected void makeRootView() {
		RelativeLayout contents = new RelativeLayout(this);
		setContentView(contents);
		
		contents.setClipChildren(false);
		contents.setClipToPadding(false);
		
		rootView = ControlUtil.createRootLayer(this, contents);
		// The body layer starts 110 units down, the same height the title bar uses in
		// makeTitleText (110 - 6 for the text itself).
		bodyView = ControlUtil.createLayer("top", this, rootView, 0, 110, 640, 1136, Gravity.TOP | Gravity.LEFT);
	}
	
	protected TextView makeTitleText(ViewGroup parent, String title, String color) {
		TextView titleText = ControlUtil.createTextView("", this, parent, title, Gravity.CENTER, 38, Color.parseColor(color), 20, 0, 600, 110 - 6, Gravity.TOP | Gravity.LEFT);
		titleText.setSingleLine(true);
		// The side padding keeps the single ellipsized line clear of whatever sits at the bar's
		// left and right edges.
		titleText.setPadding(90, 0, 70, 0);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		
		return titleText;
	}
	
	/**
	 * ACTION_CALL dials straight away and needs the call permission; any failure to start it, such
	 * as a SecurityException, is only logged.
	 */
	protected void call(String number) {
		try {
			String uri = "tel:" + number;
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(uri));
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a plain text message to a WeChat chat session; does nothing when the application holds
	 * no WeChat API.
	 */
	protected void goWechat() {		
		CommonUtil.DebugLog("goWechat : " + application.wechatApi);
		
		if(application.wechatApi != null) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = "SeeTalk";
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.title = "SeeTalk";
			msg.description = "SeeTalk";
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			boolean result = application.wechatApi.sendReq(req);
			CommonUtil.DebugLog("goWechat : " + result);
		}
	}
	
	protected void uploadWechat(String contact, Bitmap image) {
		CommonUtil.DebugLog("uploadWechat : " + application.wechatApi + ", " + image);
		
		if(application.wechatApi != null) {
			// With no image given, the bundled blank image is shared instead.
			if(image == null) image = BitmapFactory.decodeResource(getResources(), R.drawable.bg_blankimage);
			
			WXImageObject imgObj = new WXImageObject(image);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			// WeChat gets a 150x150 copy as the thumbnail next to the full image.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 150, 150, true);
			CommonUtil.DebugLog("uploadWechat : " + application.wechatApi + ", " + thumbBmp);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			
			boolean result = application.wechatApi.sendReq(req);
			CommonUtil.DebugLog("uploadWechat : " + result);
			
			// Both bitmaps are recycled after sending, including an image the caller passed in, so
			// the caller must not draw it afterwards.
			image.recycle();
			thumbBmp.recycle();
		}
	}
	
	private String buildTransaction(String type) {
		// The id is the type prefix followed by the current milliseconds, for example "img" plus
		// the clock value, or just the milliseconds when the type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override                                            
	protected void onResume() {
	   super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		AudioManager mAudioManager;
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
	    // Both volume keys are consumed here and move the music stream with the system volume UI,
	    // so they change media volume even when nothing is playing.
	    switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
          mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
        		  AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
          return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
          mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                  AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
          return true;
        default:
            return super.onKeyDown(keyCode, event);
	    }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		AudioManager mAudioManager;
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
	    // The matching key releases are consumed too, with ADJUST_SAME, so the default handling
	    // does not act on them.
	    switch (keyCode) {
		    case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				return true;
			default:
				return super.onKeyUp(keyCode, event);
	    }
	}
	
	@Override
	protected void onDestroy() {           
		// Setting isFinished first makes any pending callbacks of the loading task skip their
		// dialog work.
		finishTask();
		// That task then never hides its progress dialog, so it is dismissed here.
		hideLoadingBar();
		unbindDrawables(rootView);
		// The drawable callbacks have been cleared and all views removed before this garbage
		// collection request.
		System.gc();
		
		super.onDestroy();
	}
	
	protected void finishTask() {
		isFinished = true;
	}
	
	/**
	 * Walks the view tree depth-first, clearing background and image drawable callbacks and then
	 * removing each group's children. AdapterView is left with its children because removeAllViews
	 * throws UnsupportedOperationException on it.
	 */
	protected void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ImageView) {
			  Drawable d = ((ImageView)view).getDrawable();
			  if(d != null) {
				  d.setCallback(null);
			  }
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	/**
	 * Categories below 5 play a bundled asset from the folder named after the current gender,
	 * using the male or female file name. Any other category plays a recorded file from VOICE_PATH
	 * under talk.male. An empty file name returns without sound.
	 */
	protected void playSound(TalkData talk) {
		if(talk == null) return;
		
		try {
			if(soundPlayer == null) soundPlayer = new SoundPlayer();
			if(talk.category < 5) {
				AssetFileDescriptor afd = null;
				if(application.gender.equals(SeetalkApplication.GENDER_MALE)) {
					if(talk.male.length() == 0) return;
					afd = getAssets().openFd(application.gender + "/" + talk.male);
				} else {
					if(talk.female.length() == 0) return;
					afd = getAssets().openFd(application.gender + "/" + talk.female);
				}
				soundPlayer.play(this, afd);
				afd.close();
			} else {
				if(talk.male.length() == 0) return;
				soundPlayer.play(this, SeetalkApplication.VOICE_PATH + talk.male, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void playSound(String speech) {
		if(speech == null || speech.length() == 0) return;
		
		try {
			if(soundPlayer == null) soundPlayer = new SoundPlayer();

			AssetFileDescriptor afd = null;
			// The asset path is the gender folder plus the given name, for example Male/ followed
			// by speech.
			afd = getAssets().openFd(application.gender + "/" + speech);
			soundPlayer.play(this, afd);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing while a dialog already exists, so only one progress dialog is shown at a time;
	 * this one cannot be cancelled.
	 */
	public void showLoadingBar() {
		if(progressDialog == null) {
			progressDialog = new Dialog(this, R.style.Progress_Dialog);
			progressDialog.setTitle("");
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(null);
			progressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			progressDialog.show();
		}
	}
	
	/**
	 * Same as showLoadingBar(), except the back key can dismiss the dialog when cancelable is
	 * true.
	 */
	public void showLoadingBar(boolean cancelable) {
		if(progressDialog == null) {
			progressDialog = new Dialog(this, R.style.Progress_Dialog);
			progressDialog.setTitle("");
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(null);
			progressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			progressDialog.show();
		}
	}
	
	public void hideLoadingBar() {
		if (progressDialog != null) {
		    progressDialog.dismiss();
		    progressDialog = null;
	    }
	}
	
	public void showMessageBox(String title, String msg) {
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
			
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	protected void showNetworkError() {
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.text_error))
			.setMessage(getString(R.string.text_error_message))
			.setPositiveButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
			
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	/**
	 * The Handler posts to the looper of the calling thread. Any exception from execute, such as
	 * starting a task that is already running, is dropped.
	 */
	protected void loadingTask() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					loadingTask = new AsyncLoadingTask();
					loadingTask.execute("");
				} catch(Exception e) {}		
			}
		}, 500);
	}
	
	/**
	 * Subclasses put their background work here; returning normally yields result 1, and throwing
	 * yields 0 and the network error dialog.
	 */
	protected void loadingProcess() throws Exception {
	}
	
	protected void onPreLoading() {
		if(!isFinished) {
			showLoadingBar();
		}
	}
	
	/**
	 * A result of 0 means loadingProcess threw or the activity had already finished when the
	 * background step began.
	 */
	protected void onPostLoading(int result) {
		if(!isFinished) {
			hideLoadingBar();
			if(result == 0) showNetworkError();
		}
	}
	
	protected class AsyncLoadingTask extends AsyncTask <String, Void, Integer> {
		public AsyncLoadingTask() {}
		
		@Override
		protected void onPreExecute() {
			if(!isFinished) {
				onPreLoading();
				
				super.onPreExecute();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(!isFinished) {
				super.onPostExecute(result);
				onPostLoading(result);
			}
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Skips the work when the activity finished before the background step ran; the 0
			// result is then ignored because onPostExecute also checks isFinished.
			if(isFinished) return 0;
			
			int result = 0;
			try {
				loadingProcess();
				
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * cancel(true) may interrupt the background thread; after cancelling, AsyncTask calls
		 * onCancelled instead of onPostExecute, so the dialog is not hidden by this task.
		 */
		public boolean cancelConnection() {
			return cancel(true);
		}
	}

}
