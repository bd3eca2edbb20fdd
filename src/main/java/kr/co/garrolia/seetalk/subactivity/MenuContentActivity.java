/*
 * Builds one of several screens inside a single activity, chosen by the "menu" string extra: help,
 * saved contacts, settings, emergency numbers, app info or a WeChat guide. Each screen is laid out
 * in code through ControlUtil at fixed coordinates on a 640-unit-wide layout, with a shared top
 * bar added after the body. The contact screen shows the application's shared contact list in a
 * ListView, reloads that list from SQLite through the inherited loading hooks and refreshes the
 * adapter afterwards. Deleting a row removes it from both the database and the shared list. The
 * settings screen writes gender and zoom choices back through application setters.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.data.ContactData;
import kr.co.garrolia.seetalk.ko.R;

/**
 * Activity that renders the menu screen named in the launching intent; the fields below are used
 * only by the contact screen except menu and topLayout.
 */
public class MenuContentActivity extends CommonActivity {
	
	/**
	 * Screen key read from the intent; makeLayout compares it against fixed strings to pick the
	 * screen.
	 */
	private String menu = "";
	private RelativeLayout topLayout;
	private ListView listView;
	
	private ContactListAdapter listAdapter;
	/**
	 * Helper opened lazily by the delete handler and reset to null after each delete, so every
	 * delete reopens the database.
	 */
	private DbOpenHelper dbOpenHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Intent intent = getIntent();
	    if(intent != null){
	    	menu = intent.getStringExtra("menu");
	    }
    
	    // Layout is built immediately in onCreate, so the screen is fixed for the life of the
	    // activity.
	    makeLayout();	
	}
	
	/**
	 * Builds the body for the selected screen first, then the top bar with that screen's title; an
	 * unknown key produces only the root view with no bar.
	 */
	private void makeLayout(){
		makeRootView();
		
		// Separate from the else-if chain below, but no other key equals "help", so at most one
		// screen is built.
		if(menu.equals("help")) {
			makeHelp();
			makeTop(getString(R.string.menu_help_title));
		}
		// The adapter is created in makeContact before loadingTask starts, because onPostLoading
		// dereferences listAdapter when loading finishes.
		if(menu.equals("contact")) {
			makeContact();
			makeTop(getString(R.string.menu_contact_title));
			
			loadingTask();  //로딩 이미지 스타트 
		}
		else if(menu.equals("setting")) {
			makeSetting();
			makeTop(getString(R.string.menu_setting_title));		
		}
		else if(menu.equals("119")) {
			make119();
			makeTop(getString(R.string.menu_119_title));		
		}
		else if(menu.equals("info")) {
			makeInfo();
			makeTop(getString(R.string.menu_info_title));		
		}
		else if(menu.equals("wechat")) {
			makeWechat();
			makeTop(getString(R.string.menu_wechat_title));		
		}
	}
	
	/**
	 * Adds a 640x104 bar at the top with a background image, the centred title in grey and a back
	 * button at the left edge.
	 */
	private void makeTop(String title){
		topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.TOP | Gravity.CENTER_HORIZONTAL); 
		makeTitleText(topLayout, title, "#555555");
		
		Button button = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.TOP | Gravity.LEFT);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back simply closes this activity and returns to whichever screen started it.
				finish();
			}
		});		
	}

	/**
	 * Two background panels with a QR code image placed over the first panel, plus four help lines
	 * positioned against those panels.
	 */
	private void makeWechat(){
		ControlUtil.createImageView("", this, rootView, 20, 150, 600, 432, R.drawable.bg_txt_info_wechat1, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 20, 605, 600, 304, R.drawable.bg_txt_info_wechat2, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 180, 278, 280, 280, R.drawable.img_qrcode, Gravity.TOP | Gravity.LEFT); 

		TextView txt = ControlUtil.createTextView("", this, rootView, getString(R.string.menu_wechat_help_1), Gravity.TOP | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 58, 180, 540, 40, Gravity.TOP | Gravity.LEFT);
		// Only the first line gets the custom typeface; the other three keep whatever
		// createTextView applies.
		ControlUtil.setTypeface(txt, application.typefaceKor);  //전체 폰트 내부 커스텀
		
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_wechat_help_2), Gravity.TOP | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 58, 643, 540, 40, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_wechat_help_3), Gravity.TOP | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 58, 750, 540, 40, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_wechat_help_4), Gravity.TOP | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 58, 838, 540, 40, Gravity.TOP | Gravity.LEFT);
	}
	
	/**
	 * Eight icon-and-text rows on one tall panel; each row is 76 high and starts 100 below the
	 * previous, so row k sits at 158 + 100(k-1), e.g. row 8 at 858 ending at 934, inside the panel
	 * running from 150 to 950.
	 */
	private void makeHelp(){
		ControlUtil.createImageView("", this, rootView, 20, 150, 600, 800, R.drawable.bg_txt_info_long, Gravity.TOP | Gravity.LEFT); 

		int margin = 158;
		ControlUtil.createImageView("", this, rootView, 52, margin, 84, 76, R.drawable.ico_01, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 52, margin+100, 84, 76, R.drawable.ico_02, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 52, margin+200, 84, 76, R.drawable.ico_03, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 52, margin+300, 84, 76, R.drawable.ico_04, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 52, margin+400, 84, 76, R.drawable.ico_05, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 52, margin+500, 84, 76, R.drawable.ico_06, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 52, margin+600, 84, 76, R.drawable.ico_07, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 52, margin+700, 84, 76, R.drawable.ico_08, Gravity.TOP | Gravity.LEFT); 

		// Text starts at x 170, to the right of the 84-wide icons at x 52, and uses the same top
		// and height as its icon so both are vertically centred together.
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_01), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin, 440, 76, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_02), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin+100, 440, 76, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_03), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin+200, 440, 76, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_04), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin+300, 440, 76, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_05), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin+400, 440, 76, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_06), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin+500, 440, 76, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_07), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin+600, 440, 76, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.help_text_08), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 170, margin+700, 440, 76, Gravity.TOP | Gravity.LEFT);
	}
	
	/**
	 * Creates the contact list directly under the 104-high top bar (104 + 1032 reaches 1136) and
	 * binds it to the application's contact list as it stands before the database load.
	 */
	private void makeContact(){
		listView = new ListView(this);
		listView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
		listView.setDividerHeight(1);
		listView.setBackgroundColor(Color.WHITE);
		listView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.TOP | Gravity.LEFT, 0, 104, 640, 1032));
		// Left empty: row taps are handled by onItemClickListener, which getView sets on each row
		// view itself.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				
			}
		});
		rootView.addView(listView);
		
		listAdapter = new ContactListAdapter(this, R.layout.listitem, application.getContactList());
		listView.setAdapter(listAdapter);
	}
	
    /**
     * Background step of the inherited loading sequence; loadDatabase handles its own exceptions,
     * so nothing is thrown from here in practice.
     */
    @Override
    protected void loadingProcess() throws Exception {
    	loadDatabase();
    }
   
    /**
     * Runs after loading; rebinds the adapter to the freshly filled shared list and redraws the
     * rows.
     */
    @Override
    protected void onPostLoading(int result) {
		super.onPostLoading(result);
		
		listAdapter.setData(application.getContactList());
		listAdapter.notifyDataSetChanged();   
    }
    
    /**
     * Replaces the contents of the shared contact list with every row of the contactdata table,
     * one ContactData built per cursor row.
     */
    private void loadDatabase(){
    	// Local helper, separate from the field used by the delete handler, so loading and
    	// deleting never share a connection.
    	DbOpenHelper dbOpenHelper = null;
    	
    	try {
			dbOpenHelper = new DbOpenHelper(this);
			// Opens the database with the table definition, which the helper can use to create the
			// table when it does not exist yet.
			dbOpenHelper.open("contactdata", "contactdata(_id integer primary key autoincrement, name text not null , phone text not null , email text not null , kakaotalk text not null , wechat text not null , weibo text not null , date text not null );");
			dbOpenHelper.beginTransaction();
			
			// Cleared inside the try after opening succeeds; if reading the rows fails afterwards
			// the list is left empty or partly filled and the error is only printed.
			application.getContactList().clear();
			
			Cursor c = dbOpenHelper.getAllRows();
			// moveToFirst returns false on an empty table, so the list simply stays empty.
			if (c.moveToFirst()) {
                do {
                        ContactData contactData = new ContactData(c);
                        application.getContactList().add(contactData);
                } while (c.moveToNext());
			}
			c.close();
    	} catch(Exception ex){ 
    		ex.printStackTrace(); 
    	} finally {
            // Always ends the transaction and closes the helper, including after a failure, once
            // the helper object exists.
            if (dbOpenHelper != null) {
            		dbOpenHelper.endTransaction();
                    dbOpenHelper.close();
            }
    	}   	
    }
	
	/**
	 * Two setting groups, each a panel with a label and a pair of check buttons acting as a radio
	 * pair: gender (male/female) and automatic zoom (use/not use).
	 */
	private void makeSetting(){
		ControlUtil.createImageView("", this, rootView, 21, 140, 598, 222, R.drawable.bg_setting, Gravity.TOP | Gravity.LEFT); 

		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_setting_text_1), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 54, 155, 330, 80, Gravity.TOP | Gravity.LEFT);
 	    
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_setting_text_2), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 245, 273, 150, 57, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_setting_text_3), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 426, 273, 150, 57, Gravity.TOP | Gravity.LEFT);
		final Button btnMale = ControlUtil.createButton("btnMale", this, rootView, 165, 273, 57, 57, R.drawable.btn_check_no, R.drawable.btn_check_ov, Gravity.TOP | Gravity.LEFT);
		final Button btnFeMale = ControlUtil.createButton("btnFemale", this, rootView, 346, 273, 57, 57, R.drawable.btn_check_no, R.drawable.btn_check_ov, Gravity.TOP | Gravity.LEFT);
		
		// Initial state: only the exact value "Male" marks the male button; any other stored value
		// marks female.
		if(application.gender.equals("Male")){  //남자
			btnMale.setBackgroundResource(R.drawable.btn_check_ov);	
		}
		else { //여자
			btnFeMale.setBackgroundResource(R.drawable.btn_check_ov);			
		}
		// Pressed-state drawables for the checked and unchecked looks; each click assigns one to
		// each button, so one drawable is never on both buttons at once.
		final StateListDrawable useState1 = ControlUtil.getButtonStateDrawable(this, R.drawable.btn_check_ov, R.drawable.btn_check);
		final StateListDrawable notuseState1 = ControlUtil.getButtonStateDrawable(this, R.drawable.btn_check_no, R.drawable.btn_check);

		OnClickListener onGenderClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Branches on the clicked button's tag; any tag other than "btnMale" counts as the
				// female button.
				if(v.getTag().equals("btnMale")){
					// Saves the choice through the application before updating the check images,
					// so the stored value and the display change together.
					application.setGender(MenuContentActivity.this, "Male");
					btnMale.setBackgroundDrawable(useState1);
					btnFeMale.setBackgroundDrawable(notuseState1);
				}
				else{
					application.setGender(MenuContentActivity.this, "Female");
					btnFeMale.setBackgroundDrawable(useState1);
					btnMale.setBackgroundDrawable(notuseState1);
				}
			}
		};
		
		btnMale.setOnClickListener(onGenderClickListener);
		btnFeMale.setOnClickListener(onGenderClickListener);

		ControlUtil.createImageView("", this, rootView, 21, 390, 598, 222, R.drawable.bg_setting, Gravity.TOP | Gravity.LEFT); 

		TextView txt2 = ControlUtil.createTextView("", this, rootView, getString(R.string.menu_setting_text_4), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 54, 405, 330, 80, Gravity.TOP | Gravity.LEFT);
 	    ControlUtil.setTypeface(txt2, application.typefaceKor);  //전체 폰트 내부 커스텀
 	    
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_setting_text_5), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 245, 523, 150, 57, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_setting_text_6), Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 426, 523, 150, 57, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_setting_text_7), Gravity.CENTER_VERTICAL | Gravity.LEFT, 24, getResources().getColor(R.color.sub_title), 48, 627, 500, 40, Gravity.TOP | Gravity.LEFT);
		final Button btnUse = ControlUtil.createButton("btnUse", this, rootView, 165, 523, 57, 57, R.drawable.btn_check_no, R.drawable.btn_check_ov, Gravity.TOP | Gravity.LEFT);
		final Button btnNotuse = ControlUtil.createButton("btnNotuse", this, rootView, 346, 523, 57, 57, R.drawable.btn_check_no, R.drawable.btn_check_ov, Gravity.TOP | Gravity.LEFT);
		
		// Initial state comes from the application's zoomin flag: true marks "use", false marks
		// "not use".
		if(application.zoomin){  //자동
			btnUse.setBackgroundResource(R.drawable.btn_check_ov);	
		}
		else { //사용안함
			btnNotuse.setBackgroundResource(R.drawable.btn_check_ov);			
		}
		final StateListDrawable useState2 = ControlUtil.getButtonStateDrawable(this, R.drawable.btn_check_ov, R.drawable.btn_check);
		final StateListDrawable notuseState2 = ControlUtil.getButtonStateDrawable(this, R.drawable.btn_check_no, R.drawable.btn_check);

		OnClickListener onZoominClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same pattern as gender: tag "btnUse" stores true, any other tag stores false,
				// and the images swap accordingly.
				if(v.getTag().equals("btnUse")){
					application.setZoomin(MenuContentActivity.this, true);
					btnUse.setBackgroundDrawable(useState2);
					btnNotuse.setBackgroundDrawable(notuseState2);
				}
				else{
					application.setZoomin(MenuContentActivity.this, false);
					btnNotuse.setBackgroundDrawable(useState2);
					btnUse.setBackgroundDrawable(notuseState2);
				}
			}
		};
		
		btnUse.setOnClickListener(onZoominClickListener);
		btnNotuse.setOnClickListener(onZoominClickListener);
	}
	
	/**
	 * Lists emergency names and numbers from two parallel string arrays, each entry with a call
	 * button; numberList must have at least as many items as nameList or the loop overruns it.
	 */
	private void make119(){
		// Offset added to every row; changing it moves the whole list up or down.
		int y = 120;     //여기서 첫 시작 라인에 대해 간격 조정하면 됨
		final String[] nameList = getResources().getStringArray(R.array.menu_119_name_list);
	    final String[] numberList = getResources().getStringArray(R.array.menu_119_number_list);
		
	    OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button tag holds the phone number, since each button is created with
				// numberList[i] as its name.
				String contact = v.getTag().toString();
				call(contact);
			}
		};
		
		// Each entry occupies 144 units: for i = 1 the name is at 10 + 144 + 120 = 274, the number
		// at 344, the divider at 407 and the call button at 294.
		for(int i=0; i<nameList.length; i++){
	    	ControlUtil.createTextView("", this, rootView, nameList[i], Gravity.CENTER_VERTICAL | Gravity.LEFT, 28, getResources().getColor(R.color.sub_title), 80, 10 + (144 * i) + y, 440, 70, Gravity.TOP | Gravity.LEFT);
	    	ControlUtil.createTextView("", this, rootView, numberList[i], Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, getResources().getColor(R.color.text_normal), 80, 80 + (144 * i) + y, 440, 44, Gravity.TOP | Gravity.LEFT);
			ControlUtil.createLayer("", this, rootView, 80, 143 + (144 * i) + y, 540, 1, Gravity.TOP | Gravity.LEFT, "#555555", "#555555", 1);
			Button button = ControlUtil.createButton(numberList[i], this, rootView, 530, 30 + (144 * i) + y, 82, 82, R.drawable.btn_telephone, R.drawable.btn_telephone_ov, Gravity.TOP | Gravity.LEFT);
			button.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Shows the logo, a panel and five info lines; the first line appends the installed version
	 * name.
	 */
	private void makeInfo(){
		String VERSION_NAME = "";
		try {
		    PackageInfo i = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		    // If the package lookup fails, VERSION_NAME stays "", so the first line shows only its
		    // label and a trailing space.
		    VERSION_NAME = i.versionName;
		} catch(PackageManager.NameNotFoundException e) {
		}
		
		ControlUtil.createImageView("", this, rootView, 242, 196, 156, 44, R.drawable.logo, Gravity.TOP | Gravity.LEFT); 
		ControlUtil.createImageView("", this, rootView, 21, 250, 597, 320, R.drawable.bg_txt_info, Gravity.TOP | Gravity.LEFT); 

		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_info_text_1) + " " + VERSION_NAME, Gravity.CENTER_VERTICAL | Gravity.LEFT, 28, getResources().getColor(R.color.text_normal), 40, 260, 580, 60, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_info_text_2), Gravity.CENTER_VERTICAL | Gravity.LEFT, 28, getResources().getColor(R.color.text_normal), 40, 320, 580, 60, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_info_text_3), Gravity.CENTER_VERTICAL | Gravity.LEFT, 28, getResources().getColor(R.color.text_normal), 40, 380, 580, 60, Gravity.TOP | Gravity.LEFT);
		// The last two lines are spaced 70 then 50 apart instead of the 60 used above.
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_info_text_4), Gravity.CENTER_VERTICAL | Gravity.LEFT, 28, getResources().getColor(R.color.text_normal), 40, 450, 580, 60, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, getString(R.string.menu_info_text_5), Gravity.CENTER_VERTICAL | Gravity.LEFT, 28, getResources().getColor(R.color.text_normal), 40, 500, 580, 60, Gravity.TOP | Gravity.LEFT);
	}
			
	/**
	 * Row tap handler: reads the ViewHolder set as the row tag and opens the contact detail screen
	 * with that row's list position as "index".
	 */
	private OnClickListener onItemClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			ContactListAdapter.ViewHolder viewHolder = (ContactListAdapter.ViewHolder) v.getTag();
			
			Intent intent = new Intent(MenuContentActivity.this, ContactInfoActivity.class);
		    intent.putExtra("index", viewHolder.position);
		    startActivity(intent);
		}
	};

	/**
	 * Delete button handler: finds the row's list position, deletes that contact from the database
	 * by id and from the shared list, then refreshes the adapter.
	 */
	private OnClickListener onItemDeleteClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The button is added directly to the row view, so its parent is the row whose list
			// position is needed.
			int pos = listView.getPositionForView((View) v.getParent());  //버튼 부모(ViewGroup)의 리스트뷰 포지션
			
			
			try {
				if(dbOpenHelper == null){
					dbOpenHelper = new DbOpenHelper(MenuContentActivity.this);
					dbOpenHelper.open("contactdata", "contactdata(_id integer primary key autoincrement, name text not null , phone text not null , email text not null , kakaotalk text not null , wechat text not null , weibo text not null , date text not null );");
				}
				
				dbOpenHelper.beginTransaction();
				
				// If the position is invalid or out of range, get throws, the exception is
				// printed, and the finally block still closes the database and refreshes the list.
				ContactData contactData = application.getContactList().get(pos);
								
				// Database row is deleted before the in-memory entry is removed; if the delete
				// throws, the list keeps the contact.
				dbOpenHelper.deleteRow(contactData.id);
				application.getContactList().remove(contactData);				
			} catch(Exception e){
				e.printStackTrace();
			} finally {
	            if(dbOpenHelper != null){
	            	dbOpenHelper.endTransaction();
	            	dbOpenHelper.close();
	            	// Reset to null so the next delete opens a fresh helper instead of reusing a
	            	// closed one.
	            	dbOpenHelper = null;
	            }
	            
	            // Refresh runs even after a failure so the list always matches the shared contact
	            // list.
	            listAdapter.setData(application.getContactList());
	            listAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Adapter over the shared contact list; it keeps its own reference, which setData replaces,
	 * and getCount and getView read that reference rather than ArrayAdapter's internal copy.
	 */
	class ContactListAdapter extends ArrayAdapter<ContactData> {
		private Context context;
		private ArrayList<ContactData> contactList;
		private int resourId;
		
		public ContactListAdapter(Context context, int textViewResourceId, ArrayList<ContactData> objects) {
			super(context, textViewResourceId, objects);
			
			this.context = context;
			this.contactList = objects;
			this.resourId = textViewResourceId;
		}
		
		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged afterwards for the
		 * rows to update.
		 */
		public void setData(ArrayList<ContactData> objects){
			this.contactList = objects;
		}
		
		@Override
		public int getCount(){
			// A null list is shown as zero rows.
			return contactList != null ? contactList.size() : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(resourId, parent, false);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ControlUtil.convertWidth(640), ControlUtil.convertHeight(159));
			view.setLayoutParams(layoutParams);
			((ViewGroup)view).setClipChildren(false);
			((ViewGroup)view).setClipToPadding(false);
			
			// The holder records the position at creation; the row tap handler passes it on as the
			// contact index.
			ViewHolder viewHolder = new ViewHolder(position);
			view.setTag(viewHolder);
			
			// White background layer is added for every row, even when the position has no
			// contact.
			viewHolder.bg = ControlUtil.createLayer("bg", context, (ViewGroup)view, 0, 0, 640, 159, Gravity.CENTER, "#ffffff", "#ffffff", 0);

			// Guards against a position beyond the current list, which leaves a blank white row
			// with no click handling.
			if(position < contactList.size()){
				ContactData contactData = contactList.get(position);
				
				view.setClickable(true);
				view.setOnClickListener(onItemClickListener);
				
				// Name on top and contact below, both 70 high at x 30; the clock icon at x 400
				// sits just left of the date at x 435 on the same line.
				viewHolder.textTitle = ControlUtil.createTextView("", context, (ViewGroup)view, contactData.name, Gravity.CENTER_VERTICAL | Gravity.LEFT, 28, Color.parseColor("#555555"), 30, 10, 380, 70, Gravity.CENTER);
				// Child views are made non-clickable so taps reach the row's own click listener.
				viewHolder.textTitle.setClickable(false);
				
				viewHolder.textContact = ControlUtil.createTextView("", context, (ViewGroup)view, contactData.contact, Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, Color.parseColor("#555555"), 30, 80, 380, 70, Gravity.CENTER);
				viewHolder.textContact.setClickable(false);
				
				ControlUtil.setTypeface(viewHolder.textContact, application.typefaceKor);
				
				viewHolder.textDate = ControlUtil.createTextView("", context, (ViewGroup)view, contactData.date, Gravity.CENTER_VERTICAL | Gravity.LEFT, 20, Color.parseColor("#777777"), 435, 103, 200, 30, Gravity.CENTER);
				ControlUtil.setTypeface(viewHolder.textDate, application.typefaceKor);
				
				viewHolder.imgClock = ControlUtil.createImageView("", context, (ViewGroup)view, 400, 103, 26, 26, R.drawable.ico_clock, Gravity.CENTER);
		
				// Delete button in the top-right area of the row; its handler finds the row
				// through the button's parent rather than through the holder.
				viewHolder.btnDelete = ControlUtil.createButton("", context, (ViewGroup)view, 557, 21, 62, 62, R.drawable.btn_delete, R.drawable.btn_delete_ov, Gravity.CENTER);
				viewHolder.btnDelete.setOnClickListener(onItemDeleteClickListener);
			}
			
			return view;
		}
		
		/**
		 * Per-row holder stored as the row tag: the list position used by the tap handler plus
		 * references to the row's child views.
		 */
		public class ViewHolder {
			public int position;
			public TextView textTitle;
			public TextView textContact;
			public TextView textDate;
			public Button btnDelete;
			public RelativeLayout bg;
			public ImageView imgClock;
			
			public ViewHolder(int position) {
				this.position = position;
			}
		}
	}
}
