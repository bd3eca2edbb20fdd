/*
 * Shows one stored contact as a read-only screen. onCreate picks a ContactData from the
 * application's contact list by the intent's "index" extra. The screen is then built in code with
 * ControlUtil at fixed pixel coordinates on a 640-wide layout. Six labeled rows show name, phone,
 * email, wechat, kakaotalk and weibo. The phone, email and wechat rows each get a button that acts
 * on the value when it is non-empty, and the top bar's back button closes the screen.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.data.ContactData;
import kr.co.garrolia.seetalk.ko.R;

public class ContactInfoActivity extends CommonActivity {
	private RelativeLayout topLayout;
	
	/**
	 * The contact being shown. Every row and every button handler reads it, so it must be set
	 * before makeContact runs.
	 */
	private ContactData contactData;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	
		Intent intent = getIntent();
		if(intent != null) {
			// A missing extra gives 0, the first contact. The index must be a valid position in
			// application.getContactList().
			int index = intent.getIntExtra("index", 0);
			contactData = application.getContactList().get(index);
		}
		
		makeLayout();
	}

	private void makeLayout() {
		// makeRootView comes first because every later builder attaches views to the inherited
		// rootView. makeTop runs after makeContact, so the title bar is the later child and is
		// drawn over anything that overlaps it.
		makeRootView();
		makeContact();
		makeTop();
	}

	private void makeTop() {
		//top
		topLayout = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_depth2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		makeTitleText(topLayout, getString(R.string.menu_contact_title), "#ffffff");
		
		// The back button only finishes this screen and sets no result.
		Button button = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back_undo, R.drawable.btn_back_undo_ov, Gravity.TOP | Gravity.LEFT);
		button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				finish();
			}

		});
	}
	
	private void makeContact() {
		int top=120;
		
		View.OnClickListener linkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(v.getTag().toString());
			}
		};
		
		int fontSizeContent = 32;
		int fontSizeTitle = 28;
		
		// Rows are placed at fixed coordinates that step by 144. The label is at y, the value is
		// at y+45 with height 70, the divider is at y+123 and, where present, the button is at
		// y+10. For the name row y is 140, so the value sits at 185 and the divider at 263. The
		// later rows start at 284, 428, 572, 716 and 860; the phone row, for example, puts its
		// value at 329, its divider at 407 and its button at 294.
		ControlUtil.createTextView("", this, rootView, getString(R.string.contact_name), Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeTitle, getResources().getColor(R.color.sub_title), 80, 140, 440, 40, Gravity.TOP | Gravity.LEFT);
		ControlUtil.createTextView("", this, rootView, contactData.name, Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeContent, getResources().getColor(R.color.text_normal), 80, 185, 440, 70, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		// A 540 by 1 layer coloured #555555 serves as the divider line under the row.
		ControlUtil.createLayer("", this, rootView, 80, 263, 540, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT, "#555555", "#555555", 1);
		
		top +=144;
		ControlUtil.createTextView("", this, rootView, getString(R.string.contact_phone), Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeTitle, getResources().getColor(R.color.sub_title), 80, 284, 440, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		TextView textPhone = ControlUtil.createTextView("", this, rootView, contactData.phone, Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeContent, getResources().getColor(R.color.text_normal), 80, 329, 440, 70, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Every row except the name allows two lines and ends with an ellipsis, so a long value
		// stays inside its 70-high box.
		textPhone.setLines(2);
		textPhone.setEllipsize(TextUtils.TruncateAt.END);
		ControlUtil.createLayer("", this, rootView, 80, 407, 540, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT, "#555555", "#555555", 1);
		
		// At x 530 the button sits just right of the value text, which is 440 wide from x 80 and
		// so ends at 520.
		Button button = ControlUtil.createButton("", this, rootView, 530, 294, 82, 82, R.drawable.btn_telephone, R.drawable.btn_telephone_ov, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty phone does nothing. A non-empty number is handed unchanged to the
				// inherited call method.
				if(contactData.phone.length() != 0) call(contactData.phone);
			}
		});
	
		top +=144;
		ControlUtil.createTextView("", this, rootView, getString(R.string.contact_email), Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeTitle, getResources().getColor(R.color.sub_title), 80, 428, 440, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		TextView textEmail = ControlUtil.createTextView("", this, rootView, contactData.email, Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeContent, getResources().getColor(R.color.text_normal), 80, 473, 440, 70, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textEmail.setLines(2);
		textEmail.setEllipsize(TextUtils.TruncateAt.END);
		ControlUtil.createLayer("", this, rootView, 80, 551, 540, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT, "#555555", "#555555", 1);
		
		button = ControlUtil.createButton("", this, rootView, 530, 438, 82, 82, R.drawable.btn_mail, R.drawable.btn_mail_ov, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(contactData.email.length() != 0) {
					// ACTION_SEND with type text/plain lets the user choose an app that sends
					// text. EXTRA_EMAIL takes a String array of recipients, hence the one-element
					// array.
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					 
					String aEmailList[] = {contactData.email};
					 
					i.setType("text/plain"); 
					i.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList); 
					 
					startActivity(i);
				}
			}
		});
		
		top +=144;
		ControlUtil.createTextView("", this, rootView, getString(R.string.contact_wechat), Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeTitle, getResources().getColor(R.color.sub_title), 80, 572, 440, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		TextView textWechat = ControlUtil.createTextView("", this, rootView, contactData.wechat, Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeContent, getResources().getColor(R.color.text_normal), 80, 617, 440, 70, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textWechat.setLines(2);
		textWechat.setEllipsize(TextUtils.TruncateAt.END);
		ControlUtil.createLayer("", this, rootView, 80, 695, 540, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT, "#555555", "#555555", 1);
	
		button = ControlUtil.createButton("", this, rootView, 530, 582, 82, 82, R.drawable.btn_wechat, R.drawable.btn_wechat_ov, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only the presence of a wechat value is checked. goWechat takes no argument, so
				// it does not receive the value from this handler.
				if(contactData.wechat.length() != 0) goWechat();
			}
		});
		
		top +=144;
		ControlUtil.createTextView("", this, rootView, getString(R.string.contact_kakaotalk), Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeTitle, getResources().getColor(R.color.sub_title), 80, 716, 440, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// The kakaotalk and weibo rows have no action button, so those values are for display
		// only.
		TextView textKakaotalk = ControlUtil.createTextView("", this, rootView, contactData.kakaotalk, Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeContent, getResources().getColor(R.color.text_normal), 80, 761, 440, 70, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textKakaotalk.setLines(2);
		textKakaotalk.setEllipsize(TextUtils.TruncateAt.END);
		ControlUtil.createLayer("", this, rootView, 80, 839, 540, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT, "#555555", "#555555", 1);
		
		top +=144;
		ControlUtil.createTextView("", this, rootView, getString(R.string.contact_weibo), Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeTitle, getResources().getColor(R.color.sub_title), 80, 860, 440, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		TextView textWeibo = ControlUtil.createTextView("", this, rootView, contactData.weibo, Gravity.CENTER_VERTICAL | Gravity.LEFT, fontSizeContent, getResources().getColor(R.color.text_normal), 80, 905, 440, 70, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textWeibo.setLines(2);
		textWeibo.setEllipsize(TextUtils.TruncateAt.END);
		ControlUtil.createLayer("", this, rootView, 80, 983, 540, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT, "#555555", "#555555", 1);
	}
}
