/*
 * Holds process-wide state for the app: chosen gender, zoom setting, storage folders, the WeChat
 * API handle and cached data lists. The path and ID fields are static and start as fixed values;
 * setData rebuilds the paths under a language folder taken from resources and reads both IDs from
 * resources. The lists and talk table are static too, created on first access by their getters and
 * emptied by initData. initData also drops the WeChat handle and reruns setData.
 */
package kr.co.garrolia.seetalk;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.seetalk.data.ContactData;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;

public class SeetalkApplication extends Application{
	/**
	 * These values also serve as asset folder names when CommonActivity.playSound picks a sound.
	 */
	public static final String GENDER_MALE = "Male";
	public static final String GENDER_FEMALE = "Female";
	public static String languege = "";
	
	public IWXAPI wechatApi;
	
	/**
	 * Replaced by setData with a path that includes the language folder.
	 */
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/picture/";
	public static String THUMBNAIL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/thumbnail/";
	public static String VOICE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/voice/";
	public static String TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/temp/";
	/**
	 * Both IDs are overwritten by setData with values from string resources.
	 */
	public static String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
	public static String GOOGLE_ANALYTICS_ID = "GOOGLE_ANALYTICS_ID_PLACEHOLDER";
	
	private static Hashtable<String, ArrayList<TalkData>> talkTable = null;
	private static ArrayList<MyPage> myPageList = null;
	private static ArrayList<ContactData> contactList = null;
	public String gender = "";
	public boolean zoomin = true;
	
	public Typeface typefaceKor = null;
	public Typeface typefaceCh = null;
	
	public void loadTypeface(Context context) {
	}
	
	public void setGender(Context context, String gender) {
		this.gender = gender;
		// Saved under the key "Gender" so it can be read back later through CommonUtil.
		CommonUtil.savePreference(context, "Gender", gender);
	}
	
	public void setZoomin(Context context, boolean zoomin) {
		this.zoomin = zoomin;
		// Stored as the text "Yes" or "No" under the key "Zoomin".
		CommonUtil.savePreference(context, "Zoomin", zoomin ? "Yes" : "No");
	}
	
	public void initData() {
		wechatApi = null;
        	
        // clear keeps the same list objects, so references held elsewhere see them empty rather
        // than stale.
        if(myPageList != null) myPageList.clear();
        if(contactList != null) contactList.clear();
	    if(talkTable != null) talkTable.clear();
	    
		setData();
	}

	public void setData() {
		languege = getString(R.string.languege);
		IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/" + languege + "/picture/";
		THUMBNAIL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/" + languege + "/thumbnail/";
		VOICE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/" + languege + "/voice/";
		TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seetalk/" + languege + "/temp/";
		
		WECHAT_APP_ID = getString(R.string.wechat_id);
		GOOGLE_ANALYTICS_ID = getString(R.string.google_ananytics_id);
	}
	
	public ArrayList<MyPage> getMyPageList() {
		if (myPageList == null) {
			myPageList = new ArrayList<MyPage>();
		}
		
		return myPageList;
	}

	public ArrayList<ContactData> getContactList() {
		if (contactList == null) {
			contactList = new ArrayList<ContactData>();
		}
		
		return contactList;
	}

	public Hashtable<String, ArrayList<TalkData>> getTalkTable() {
		if (talkTable == null) {
			talkTable = new Hashtable<String, ArrayList<TalkData>>();
		}
		
		return talkTable;
	}

	/**
	 * An unknown key gets a new empty list stored in the table, so items added to the returned
	 * list stay in the table.
	 */
	public ArrayList<TalkData> getTalkList(String key) {
		if (!getTalkTable().containsKey(key)) {
			getTalkTable().put(key, new ArrayList<TalkData>());
		}
		
		return getTalkTable().get(key);
	}
	
	public String makeImageName() {
		Date date = new Date(System.currentTimeMillis());
		// Names are precise to the second, so two calls within the same second produce the same
		// name.
		SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "image_" + fileNameFormat.format(date) + ".png";
	}
	
	public String makeVoiceName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "voice_" + fileNameFormat.format(date) + ".mp3";
	}
	
}
