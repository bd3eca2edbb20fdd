/*
 * Collects one new contact in two steps and saves it to the local database. onCreate reads the
 * "type", "textKorean" and "textChina" extras. makeContact asks for the contact value whose kind
 * the numeric type code selects. Once that value is non-empty, its button calls makeName, which
 * lays a second panel over the first and asks for a name. Saving the name builds a ContactData
 * with that one contact field plus a timestamp, inserts it through DbOpenHelper and finishes with
 * RESULT_OK; the back button instead finishes with RESULT_CANCELED.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.data.ContactData;
import kr.co.garrolia.seetalk.ko.R;

public class ContactInputActivity extends CommonActivity {
	private RelativeLayout topLayout;
	private RelativeLayout contactLayout;
	private RelativeLayout nameLayout;
	/**
	 * The numeric code as a string, parsed in both steps: 13 phone, 14 email, 11 wechat, 10
	 * kakaotalk, 12 weibo. Any other number leaves the prompt title empty and stores no contact
	 * field.
	 */
	private String type = "";
	/**
	 * Helper texts shown under the input box: textKorean in the contact step, textChina in the
	 * name step.
	 */
	private String textKorean = "";
	private String textChina = "";
	/**
	 * The top-bar title, which makeName changes later. That works because makeName only runs from
	 * a click, after onCreate has built the top bar.
	 */
	private TextView textTitle = null;
	
	/**
	 * Value typed in the first step, kept so the save handler in makeName can store it under the
	 * field chosen by type.
	 */
	private String contact = "";
	private String name = "";
	/**
	 * editName stays null until makeName runs; onPause relies on that to tell which step is
	 * showing.
	 */
	private EditText editContact = null;
	private EditText editName = null;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			// getStringExtra gives null for an absent extra. type must hold a decimal integer,
			// because both steps pass it to Integer.parseInt, which throws NumberFormatException
			// on null or non-numeric text.
			type = intent.getStringExtra("type");
			textKorean = intent.getStringExtra("textKorean");
			textChina = intent.getStringExtra("textChina");
		}
		
		makeLayout();
	}
	
	private void makeLayout() {
		makeRootView();
		makeContact();
		makeTop();
	}
	
	private void makeTop() {
		//top
		topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textTitle = makeTitleText(topLayout, getString(R.string.input_contact_title), "#555555");
		ControlUtil.setTypeface(textTitle, application.typefaceKor);
		
		Button button = ControlUtil.createButton("btnMenu", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.TOP | Gravity.LEFT);
		button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Cancelling from either step returns RESULT_CANCELED with no data. Nothing has
				// been saved, because the insert happens only in makeName's save handler.
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}

		});
	}
	
	public void makeContact() {
		// The content panel fills the area below the 104-high top bar.
		contactLayout = ControlUtil.createLayer("contactLayout", this, rootView, 0, 104, 640, 1032, Gravity.TOP | Gravity.LEFT);
		String title = "";
		// For example, type "14" selects the email prompt.
		switch(Integer.parseInt(type)) {
		case 13: title = getString(R.string.input_phone); break;
		case 14: title = getString(R.string.input_mail); break;
		case 11: title = getString(R.string.input_wechat); break;
		case 10: title = getString(R.string.input_kakao); break;
		case 12: title = getString(R.string.input_weibo); break;
		}
		RelativeLayout layoutTitle = ControlUtil.createLayer("", this, contactLayout, 10, 10, 620, 300, Gravity.TOP | Gravity.LEFT, "#5c5c5c", "#5c5c5c", 0);
		TextView textTitle = ControlUtil.createTextView("", this, layoutTitle, title, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 32, Color.parseColor("#ffffff"), 0, 38, 620, 50, Gravity.TOP | Gravity.LEFT);
		ControlUtil.setTypeface(textTitle, application.typefaceKor);
		ControlUtil.createImageView("", this, layoutTitle, 26, 104, 568, 70, R.drawable.bg_inputbox02, Gravity.TOP | Gravity.LEFT);
		editContact = ControlUtil.createEditField("", this, layoutTitle, "", Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, "#ffffff", 40, 41, 104, 568, 70, Gravity.TOP | Gravity.LEFT);
		
		Button button = ControlUtil.createButton("btnSave", this, layoutTitle, 175, 194, 268, 72, R.drawable.btn_end, R.drawable.btn_end_ov, Gravity.TOP | Gravity.LEFT);
		button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Only emptiness is checked, so any other text, including only spaces, moves on to
				// the name step.
				contact = editContact.getText().toString();
				if(contact.length() == 0) showMessageBox(getString(R.string.text_notify), getString(R.string.text_input_error));
				else {
					makeName();
				}
			}
		});
		
		RelativeLayout layoutText = ControlUtil.createLayer("", this, contactLayout, 0, 320, 640, 248, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "#664685", "#664685", 0);
		ControlUtil.createImageView("", this, layoutText, 19, 19, 602, 210, R.drawable.bg_inputbox_talk, Gravity.TOP | Gravity.LEFT);
		// The helper text gets two lines, with extra spacing of ControlUtil.convertHeight(5) and a
		// multiplier of 1.0, inside the speech-box image.
		TextView textKo = ControlUtil.createTextView("", this, layoutText, textKorean, Gravity.TOP | Gravity.LEFT, 30, Color.parseColor("#454545"), 40, 50, 560, 170, Gravity.TOP | Gravity.LEFT);
		textKo.setLines(2);
		textKo.setLineSpacing(ControlUtil.convertHeight(5), (float)1.0);
	}
	public void makeName() {
		textTitle.setText(getString(R.string.input_name_title));
		// The name panel uses the same bounds as contactLayout and is added later, so it covers
		// the contact step without removing it.
		nameLayout = ControlUtil.createLayer("nameLayout", this, rootView, 0, 104, 640, 1032, Gravity.TOP | Gravity.LEFT);
		RelativeLayout layoutTitle = ControlUtil.createLayer("", this, nameLayout, 10, 10, 620, 300, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "#5c5c5c", "#5c5c5c", 0);
		ControlUtil.createTextView("", this, layoutTitle, getString(R.string.input_name), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 32, Color.parseColor("#ffffff"), 0, 38, 620, 50, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createImageView("", this, layoutTitle, 26, 104, 568, 70, R.drawable.bg_inputbox02, Gravity.TOP | Gravity.LEFT);
		editName = ControlUtil.createEditField("", this, layoutTitle, "", Gravity.CENTER_VERTICAL | Gravity.LEFT, 30, "#ffffff", 40, 41, 104, 568, 70, Gravity.TOP | Gravity.LEFT);
		
		Button button = ControlUtil.createButton("btnSave", this, layoutTitle, 175, 194, 268, 72, R.drawable.btn_save, R.drawable.btn_save_ov, Gravity.TOP | Gravity.LEFT);
		button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				String name = editName.getText().toString();
				if(name.length() == 0) showMessageBox(getString(R.string.text_notify), getString(R.string.text_input_error));
				else {
					// The pattern gives a minute-precision, 16-character string: year-month-day, a
					// space, then hour:minute.
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
					
					ContactData data = new ContactData();
					data.name = editName.getText().toString();
					data.date = format.format(date);
					// Only the field chosen by type receives the contact value. The other contact
					// fields keep whatever ContactData starts them with.
					switch(Integer.parseInt(type)) {
					case 13: data.phone = contact; break;
					case 14: data.email = contact; break;
					case 11: data.wechat = contact; break;
					case 10: data.kakaotalk = contact; break;
					case 12: data.weibo = contact; break;
					}

					DbOpenHelper dbOpenHelper = new DbOpenHelper(ContactInputActivity.this);
					// Passes the table name and a column list of _id, name, the five contact
					// fields and date, all not null. The helper is closed right after the single
					// insert.
					dbOpenHelper.open("contactdata", "contactdata(_id integer primary key autoincrement, name text not null " +
							                         ", phone text not null " +
							                         ", email text not null " +
							                         ", kakaotalk text not null " +
							                         ", wechat text not null " +
							                         ", weibo text not null " +
							                         ", date text not null );");
					dbOpenHelper.insertRow(data.getData());
					dbOpenHelper.close();
					
					// RESULT_OK with no data tells the caller that one row was added.
					setResult(Activity.RESULT_OK, null);
					finish();
				}
			}
		});
		
		RelativeLayout layoutText = ControlUtil.createLayer("", this, nameLayout, 0, 320, 640, 248, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "#664685", "#664685", 0);
		ControlUtil.createImageView("", this, layoutText, 19, 19, 602, 210, R.drawable.bg_inputbox_talk, Gravity.TOP | Gravity.LEFT);
		TextView textKo = ControlUtil.createTextView("", this, layoutText, textChina, Gravity.TOP | Gravity.LEFT, 30, Color.parseColor("#454545"), 40, 50, 560, 170, Gravity.TOP | Gravity.LEFT);
		textKo.setLines(2);
		textKo.setLineSpacing(ControlUtil.convertHeight(5), (float)1.0);
		
		// Focus plus SHOW_FORCED opens the keyboard on the new name field right away, since the
		// covering panel hides the field the user was typing in.
		editName.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.showSoftInput(editName, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard from the input of the current step: editName once makeName has run,
		// otherwise editContact.
		if(editName != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
		} else{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(editContact.getWindowToken(), 0);
		}
	}
}
