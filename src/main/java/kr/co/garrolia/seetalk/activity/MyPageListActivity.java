/*
 * Shows the user's saved My SeeTalk pages as a list inside a wider root view that also holds a
 * slide-out menu on its left, plus optional help layers. On creation it makes sure a shared WeChat
 * API object exists, builds the views, then starts the inherited loading task. loadingProcess
 * reads the mypage table into the application's list, and onPostLoading points the adapter at that
 * list again. The adapter and the delete handler both work on that same application list, and the
 * delete handler also removes the row from the database. Returning from any child screen except
 * the help screen reloads the list, and intents arriving through onNewIntent are handed to the
 * WeChat SDK with this activity as the event handler.
 */
package kr.co.garrolia.seetalk.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.ko.R;
import kr.co.garrolia.seetalk.subactivity.MenuContentActivity;
import kr.co.garrolia.seetalk.subactivity.SeeTalkHelpActivity;

/**
 * 마이 시토크 목록 화면, MyPageActivity 처리
 * 
 */
public class MyPageListActivity extends CommonActivity implements IWXAPIEventHandler {
    /**
     * Width of the slide-out menu in layout units. The root view is menuWidth + 640 wide and
     * starts at x = -menuWidth, so the menu sits off-screen and the 640-wide page content, placed
     * at x = menuWidth, lands at screen x 0; opening the menu moves the root to x = 0.
     */
    private int menuWidth = 540;
    private RelativeLayout topLayout;
    /**
     * Layer over both the menu and the page; it is clickable only while the menu is open, so a tap
     * outside the menu panel closes it.
     */
    private RelativeLayout menuLayout;

    private ImageView imgHelp;
    /**
     * Translucent overlay that leads to the SeeTalk help screen; it stays null when the
     * ShowSeetalkHelp preference is Hide.
     */
    private RelativeLayout helpLayout;
    private ToggleButton btnCheck;
    private Button btnHelp;

    private ListView listView;
    private MyPageListAdapter listAdapter;
    /**
     * Opened on demand by loadDatabase and by the delete handler and set back to null after each
     * use, so each operation opens and closes its own connection.
     */
    private DbOpenHelper dbOpenHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object lives on the application, so it is created and registered only by the
        // first activity that finds it missing; later instances reuse it, and onNewIntent depends
        // on it.
        if (application.wechatApi == null) {
            CommonUtil.DebugLog("Wechat registerApp : " + SeetalkApplication.WECHAT_APP_ID);
            application.wechatApi = WXAPIFactory.createWXAPI(this, SeetalkApplication.WECHAT_APP_ID, true);
            boolean result = application.wechatApi.registerApp(SeetalkApplication.WECHAT_APP_ID);
            CommonUtil.DebugLog("Wechat registerApp : " + result);
        }

        makeLayout();

        // Runs after makeLayout because onPostLoading uses listAdapter, which makeLayout creates.
        loadingTask();
    }

    private void makeLayout() {
        makeRootView();
        rootView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.LEFT | Gravity.TOP, -menuWidth, 0, menuWidth + 640, 1136));
        // Clipping is switched off on the root and the list so that children drawn outside their
        // bounds during the slide animation stay visible.
        rootView.setClipChildren(false);
        rootView.setClipToPadding(false);

        listView = new ListView(this);
        listView.setClipChildren(false);
        listView.setClipToPadding(false);
        listView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(0xffffffff);
        // Placed below the 104-high top bar and offset by menuWidth inside the root, so it starts
        // at the left screen edge; 104 + 1032 fills the 1136 height.
        listView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.LEFT | Gravity.TOP, menuWidth, 104, 640, 1032));
        rootView.addView(listView);

        // The adapter is bound to the application's list object itself, which is empty until
        // loading finishes; onPostLoading and the delete handler point it at the list again and
        // notify it.
        listAdapter = new MyPageListAdapter(MyPageListActivity.this, R.layout.listitem, application.getMyPageList());
        listView.setAdapter(listAdapter);

        makeTop();

        makeMenu();

        // Any stored value other than Hide, including the first-run state, shows the bottom help
        // panel; only its check box writes Hide.
        if (!CommonUtil.getPreference(this, "ShowHelp").equals("Hide")) {
            makeHelp();
        }

        if (!CommonUtil.getPreference(this, "ShowSeetalkHelp").equals("Hide")) {
            // Covers the list area with a translucent layer. One tap opens the help screen with
            // request code 2, stores Hide so the overlay is not built again, and hides it at once.
            helpLayout = ControlUtil.createLayer("", this, rootView, menuWidth, 0, 640, 1135, Gravity.LEFT | Gravity.TOP, "#55000000", "#55000000", 0);
            helpLayout.setClickable(true);
            helpLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MyPageListActivity.this, SeeTalkHelpActivity.class);
                    startActivityForResult(intent, 2);
                    CommonUtil.savePreference(MyPageListActivity.this, "ShowSeetalkHelp", "Hide");
                    helpLayout.setVisibility(View.GONE);
                }
            });
            imgHelp = ControlUtil.createImageView("", this, helpLayout, 380, 123, 232, 184, R.drawable.ico_seetalk_info, Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * Row tap: reads the position stored in the row's ViewHolder tag and passes it as the mypage
     * extra, so MyPageActivity receives an index into the application's list rather than a record
     * id. Request code 1 makes onActivityResult reload the list on return.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MyPageListAdapter.ViewHolder holder = (MyPageListAdapter.ViewHolder) v.getTag();
            Intent intent = new Intent(MyPageListActivity.this, MyPageActivity.class);
            intent.putExtra("mypage", holder.position);
            startActivityForResult(intent, 1);
        }
    };

    private View.OnClickListener onItemDeleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The delete button's parent is the row view, so its list position is the index of the
            // item in the application's list. A row no longer attached to the list yields an
            // invalid position, and the get below then throws into the catch block.
            int position = listView.getPositionForView((View) v.getParent());
            try {
                if (dbOpenHelper == null) {
                    dbOpenHelper = new DbOpenHelper(MyPageListActivity.this);
                    dbOpenHelper.open("mypage",
                            "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );");
                }
                dbOpenHelper.beginTransaction();
                MyPage myPage = application.getMyPageList().get(position);
                // The database row is removed by its id before the in-memory item is removed, so
                // if deleteRow throws, the list keeps the item.
                dbOpenHelper.deleteRow(myPage.id);
                application.getMyPageList().remove(myPage);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbOpenHelper != null) {
                    dbOpenHelper.endTransaction();
                    dbOpenHelper.close();
                    dbOpenHelper = null;
                }
                listAdapter.setData(application.getMyPageList());
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Adapter that builds every row from scratch on each getView call; it ignores convertView, so
     * nothing is recycled and each row gets a fresh ViewHolder.
     */
    class MyPageListAdapter extends ArrayAdapter<MyPage> {
        private Context context;
        private ArrayList<MyPage> myPageList;
        private int resourId;

        public MyPageListAdapter(Context context, int resourceId, ArrayList<MyPage> objects) {
            super(context, resourceId, objects);
            this.context = context;
            this.myPageList = objects;
            this.resourId = resourceId;
        }

        /**
         * Only swaps the reference; callers call notifyDataSetChanged afterwards to redraw.
         */
        public void setData(ArrayList<MyPage> objects) {
            this.myPageList = objects;
        }

        @Override
        public int getCount() {
            // Always reports at least seven rows so the screen is filled. With three pages,
            // getCount is 7 and positions 3 to 6 become blank white rows; with ten pages it is 10.
            // A null list also gives 7.
            return myPageList != null ? Math.max(7, myPageList.size()) : 7;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(resourId, parent, false);
            // Every row is fixed at 640 by 159 units, with width and height converted separately
            // by ControlUtil.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ControlUtil.convertWidth(640), ControlUtil.convertScale(159));
            convertView.setLayoutParams(layoutParams);
            ((ViewGroup) convertView).setClipChildren(false);
            ((ViewGroup) convertView).setClipToPadding(false);

            // The holder records the position this row was built for; onItemClickListener reads it
            // back from the tag.
            ViewHolder holder = new ViewHolder(position);
            convertView.setTag(holder);
            
            holder.bg = ControlUtil.createLayer("bg", context, (ViewGroup) convertView, 0, 0, 640, 159, Gravity.LEFT | Gravity.TOP, "#ffffff", "#ffffff", 0);

            // Positions past the end of the list are filler rows: they get only the white
            // background, with no click listener and no delete button.
            if (position < myPageList.size()) {
                MyPage myPage = myPageList.get(position);
                convertView.setClickable(true);
                convertView.setOnClickListener(onItemClickListener);
                // The 117-square grey layer sits one unit outside the 115-square thumbnail at (20,
                // 20), so it shows as a one-unit frame.
                holder.imgBg = ControlUtil.createLayer("", context, (ViewGroup) convertView, 19, 19, 117, 117, Gravity.LEFT | Gravity.TOP, "#a0a0a0", "#a0a0a0", 1);  // 테두리 
                holder.imgThumbnail = ControlUtil.createImageView("", context, (ViewGroup) convertView, 20, 20, 115, 115, R.drawable.bg_blankimage, Gravity.LEFT | Gravity.TOP);
                // Without an image path the blank placeholder drawable stays. Paths beginning with
                // sample/ are read from the app's assets and stretched with FIT_XY; any other path
                // is a file name under THUMBNAIL_PATH, shown with FIT_CENTER.
                if (myPage.imagePath != null && myPage.imagePath.length() > 0) {
                    holder.imgThumbnail.setScaleType(ScaleType.FIT_CENTER);
                    if (myPage.imagePath.startsWith("sample/")) {
                        try {
                            // If opening the asset throws, the exception is printed and the
                            // placeholder stays, scaled FIT_CENTER.
                            InputStream stream = getAssets().open(myPage.imagePath);
                            holder.imgThumbnail.setImageDrawable(Drawable.createFromStream(stream, null));
                            stream.close();
                            holder.imgThumbnail.setScaleType(ScaleType.FIT_XY);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String path = SeetalkApplication.THUMBNAIL_PATH + myPage.imagePath;
                        holder.imgThumbnail.setImageURI(Uri.fromFile(new File(path)));
                        holder.imgThumbnail.setScaleType(ScaleType.FIT_CENTER);
                    }
                }

                holder.textTitle = ControlUtil.createTextView("", context, (ViewGroup) convertView, myPage.title, Gravity.LEFT | Gravity.CENTER_VERTICAL, 24, 0xff555555, 160, 10, 380, 70, Gravity.TOP);
                holder.textTitle.setClickable(false);

                // The stored date text is parsed with seconds and reformatted to minutes; if it
                // cannot be parsed, the date label is left empty.
                String date = "";
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date convDate = dateFormat.parse(myPage.date);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    date = dateFormat.format(convDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                holder.textDate = ControlUtil.createTextView("", context, (ViewGroup) convertView, date, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0xff777777, 435, 103, 200, 30, Gravity.TOP);
                ControlUtil.setTypeface(holder.textDate, application.typefaceKor);

                // Any state other than used, yes or no keeps the ready icon.
                int stateImgId = R.drawable.ico_ready; // 준비 중
                if (myPage.state == MyPage.STATE_USED) {
                    stateImgId = R.drawable.ico_used; // 마이 시토크를 사용함
                } else if (myPage.state == MyPage.STATE_YES) {
                    stateImgId = R.drawable.ico_yes; // 회신을 받음
                } else if (myPage.state == MyPage.STATE_NO) {
                    stateImgId = R.drawable.ico_no; // 회신이 없음
                }

                holder.imgState = ControlUtil.createImageView("", context, (ViewGroup) convertView, 160, 92, 160, 42, stateImgId, Gravity.LEFT | Gravity.TOP);

                // The delete button's listener works out the row from the button's parent instead
                // of from this position.
                holder.btnDelete = ControlUtil.createButton("", context, (ViewGroup) convertView, 557, 21, 62, 62, R.drawable.btn_delete, R.drawable.btn_delete_ov, Gravity.LEFT | Gravity.TOP);
                holder.btnDelete.setOnClickListener(onItemDeleteClickListener);
            }
            
            return convertView;
        }

        /**
         * Per-row references built in getView; position is the only field read elsewhere in this
         * file.
         */
        public class ViewHolder {
            public ViewHolder(int position) {
                this.position = position;
            }

            public int position;
            public RelativeLayout bg;
            public RelativeLayout imgBg;
            public ImageView imgThumbnail;
            public TextView textTitle;
            public TextView textDate;
            public ImageView imgClock;
            public ImageView imgState;
            public Button btnDelete;
        }
    }

    /**
     * Top bar over the page area at x = menuWidth: the left button toggles the menu and the right
     * button opens NewPageActivity.
     */
    private void makeTop() {
        topLayout = ControlUtil.createLayer("top", this, rootView, menuWidth, 0, 640, 104, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        topLayout.setClipChildren(false);
        topLayout.setClipToPadding(false);
        ImageView imgTop = ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.top_myseetalk2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Button button = ControlUtil.createButton("btnMenu", this, topLayout, 0, 0, 106, 96, R.drawable.my_btn_list, R.drawable.my_btn_list_ov, Gravity.LEFT | Gravity.TOP);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A negative x means the root is still at -menuWidth with the menu hidden, so the
                // tap opens the menu; otherwise the tap closes it.
                if (ControlUtil.getControlX(rootView) < 0) {
                    showMenu(true);
                }
                else {
                    showMenu(false);
                }
            }
        });

        button = ControlUtil.createButton("btnHome", this, topLayout, 534, 0, 106, 96, R.drawable.btn_home, R.drawable.btn_home_ov, Gravity.RIGHT | Gravity.TOP);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MyPageListActivity.this, NewPageActivity.class);
                // Request code 1 means the list reloads from the database when that screen
                // returns.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Slides the whole root view by the menu width over 500 ms, then commits the new position. The
     * animation only moves the drawing, so onAnimationEnd sets the layout x to 0 when opening, or
     * back to -menuWidth when closing. The animation offset is converted with
     * ControlUtil.convertScale, while the layout call takes the raw menuWidth. Clickability of
     * menuLayout is switched at the start, so outside taps close the menu only while it is open.
     */
    private void showMenu(boolean isShow) {
        if (isShow) {
            menuLayout.setClickable(true);

            TranslateAnimation animation = new TranslateAnimation(0,  ControlUtil.convertScale(menuWidth), 0, 0);
            animation.setDuration(500);
            animation.setFillEnabled(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    rootView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.LEFT | Gravity.TOP, 0, 0, menuWidth + 640, 1136));
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            rootView.startAnimation(animation);
        }
        else {
            menuLayout.setClickable(false);

            TranslateAnimation animation = new TranslateAnimation(0, -ControlUtil.convertScale(menuWidth), 0, 0);
            animation.setDuration(500);
            animation.setFillEnabled(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    rootView.setLayoutParams(ControlUtil.getFixedLayoutParams(Gravity.LEFT | Gravity.TOP, -menuWidth, 0, menuWidth + 640, 1136));
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            rootView.startAnimation(animation);
        }
    }

    /**
     * Builds the bottom help panel: a framed box with a caution title bar, a dash-prefixed text
     * line and a footer row with a check box. The local helpLayout shadows the field of the same
     * name, so the field keeps referring to the SeeTalk help overlay.
     */
    private void makeHelp() {
        final RelativeLayout helpLayout = ControlUtil.createLayer("top", this, rootView, menuWidth, 852, 640, 284, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, "#fff9eb", "#765b92", 2);
        ControlUtil.createLayer("", this, helpLayout, 0, 1, 640, 66, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "#fff9eb", "#765b92", 1);
        ControlUtil.createLayer("", this, helpLayout, 0, 205, 640, 78, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "#e4dfdb", "#c8c5cc", 1);

        ImageView imageView = ControlUtil.createImageView("", this, helpLayout, 19, 14, 44, 44, R.drawable.ico_caution, Gravity.LEFT | Gravity.TOP);

        TextView text = ControlUtil.createTextView("", this, helpLayout, getString(R.string.mypage_help_title), Gravity.LEFT | Gravity.CENTER_VERTICAL, 28, 0xff4f4c53, 82, 2, 520, 64, Gravity.LEFT | Gravity.TOP);
        text = ControlUtil.createTextView("-", this, helpLayout, "- ", Gravity.LEFT | Gravity.TOP, 24, 0xff5c5c5c, 20, 82, 30, 100, Gravity.LEFT | Gravity.TOP);

        text = ControlUtil.createTextView("", this, helpLayout, getString(R.string.mypage_help_text1), Gravity.LEFT | Gravity.TOP, 24, 0xff5c5c5c, 40, 82, 560, 100, Gravity.LEFT | Gravity.TOP);
        text.setLineSpacing(ControlUtil.convertScale(5), 1.0f);

        text = ControlUtil.createTextView("", this, helpLayout, getString(R.string.mypage_help_text3), Gravity.LEFT | Gravity.CENTER_VERTICAL, 22, 0xff5c5c5c, 420, 205, 320, 78, Gravity.LEFT | Gravity.TOP);
        btnCheck = ControlUtil.createToggleButton("btnTalk", this, helpLayout, 360, 220, 50, 50, R.drawable.btn_check_no, R.drawable.btn_check, Gravity.LEFT | Gravity.TOP);
        // The box starts checked. Any click on it stores Hide for ShowHelp and removes the panel,
        // so the panel does not appear on later launches.
        btnCheck.setChecked(true);
        btnCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtil.savePreference(MyPageListActivity.this, "ShowHelp", "Hide");
                rootView.removeView(helpLayout);
            }
        });
    }

    /**
     * 데이터베이스 데이터를 읽어 들인다.
     */
    private void loadDatabase() {
        try {
            if (dbOpenHelper == null) {
                dbOpenHelper = new DbOpenHelper(this);
                dbOpenHelper.open("mypage",
                        "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );");
            }
            dbOpenHelper.beginTransaction();

            // The shared list is emptied before reading, so a reload replaces its contents instead
            // of appending to them; if a query fails after this, the list holds only the rows read
            // so far.
            application.getMyPageList().clear();

            // Unused pages (state 0) come first, newest date first. Pages with any positive state
            // follow, ordered by usedate in the default ascending order.
            Cursor c = dbOpenHelper.getAllRows("state=0", "date desc");
            if (c.moveToFirst()) {
                do {
                    MyPage myPage = new MyPage(c);
                    application.getMyPageList().add(myPage);
                } while (c.moveToNext());
            }
            c.close();

            c = dbOpenHelper.getAllRows("state>0", "usedate");
            if (c.moveToFirst()) {
                do {
                    MyPage myPage = new MyPage(c);
                    application.getMyPageList().add(myPage);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction and closes the connection whether or not reading succeeded;
            // nulling the helper makes the next caller open a new one.
            if (dbOpenHelper != null) {
                dbOpenHelper.endTransaction();
                dbOpenHelper.close();
                dbOpenHelper = null;
            }
        }
    }

    private void makeMenu() {
        // The menu layer spans menuWidth + 720, so it covers the menu panel and the whole page;
        // while it is clickable, a tap anywhere outside the panel calls showMenu(false).
        menuLayout = ControlUtil.createLayer("menuLayout", this, rootView, 0, 0, menuWidth + 720, 1136, Gravity.LEFT | Gravity.TOP);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMenu(false);
            }
        });
        menuLayout.setClickable(false);
        RelativeLayout subLayout = ControlUtil.createLayer("menuBg", this, menuLayout, 0, 0, menuWidth, 1136, Gravity.LEFT | Gravity.TOP, "#494949", "#494949", 0);
        subLayout.setClickable(true);
        // The panel's own empty click handler consumes taps that land on it between rows, so they
        // do not reach menuLayout and close the menu.
        subLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // One handler serves all rows and dispatches on each row's tag string. Setting, 119 and
        // wechat open MenuContentActivity with that key in the menu extra; menuApply starts an
        // email send intent; menuHelp, menuContact and menuInfo take no action.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getTag().toString().equals("menuApply")) {
                    try {
                        Intent it = new Intent(Intent.ACTION_SEND);
                        it.setType("plain/text");
                        String[] tos = { "support@mail.example" };
                        it.putExtra(Intent.EXTRA_EMAIL, tos);
                        it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_email_title));
                        it.putExtra(Intent.EXTRA_TEXT, getString(R.string.menu_email_text));
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (v.getTag().toString().equals("menuHelp") || v.getTag().toString().equals("menuContact")) {
                }
                else if (v.getTag().toString().equals("menuSetting")) {
                    Intent intent = new Intent(MyPageListActivity.this, MenuContentActivity.class);
                    intent.putExtra("menu", "setting");
                    startActivity(intent);
                }
                else if (v.getTag().toString().equals("menu119")) {
                    Intent intent = new Intent(MyPageListActivity.this, MenuContentActivity.class);
                    intent.putExtra("menu", "119");
                    startActivity(intent);
                }
                else if (v.getTag().toString().equals("menuInfo")) {
                }
                else if (v.getTag().toString().equals("menuWechat")) {
                    Intent intent = new Intent(MyPageListActivity.this, MenuContentActivity.class);
                    intent.putExtra("menu", "wechat");
                    startActivity(intent);
                }
            }
        };

        // Rows are 100 high and alternate between two greys. Only the first two rows, setting and
        // 119, get an icon and a title, placed on menuLayout at the matching heights 20 and 120.
        RelativeLayout hlayout = ControlUtil.createLayer("menuSetting", this, subLayout, 0, 0, menuWidth, 100, Gravity.LEFT | Gravity.TOP, "#3c3a3f", "#3c3a3f", 0);
        hlayout.setClickable(true);
        hlayout.setOnClickListener(onClickListener);

        hlayout = ControlUtil.createLayer("menu119", this, subLayout, 0, 100, menuWidth, 100, Gravity.LEFT | Gravity.TOP, "#494949", "#494949", 0);
        hlayout.setClickable(true);
        hlayout.setOnClickListener(onClickListener);

        // The remaining five rows all carry the menuContact tag, which the shared handler leaves
        // without action.
        hlayout = ControlUtil.createLayer("menuContact", this, subLayout, 0, 200, menuWidth, 100, Gravity.LEFT | Gravity.TOP, "#3c3a3f", "#3c3a3f", 0);
        hlayout.setClickable(true);
        hlayout.setOnClickListener(onClickListener);

        hlayout = ControlUtil.createLayer("menuContact", this, subLayout, 0, 300, menuWidth, 100, Gravity.LEFT | Gravity.TOP, "#494949", "#494949", 0);
        hlayout.setClickable(true);
        hlayout.setOnClickListener(onClickListener);

        hlayout = ControlUtil.createLayer("menuContact", this, subLayout, 0, 400, menuWidth, 100, Gravity.LEFT | Gravity.TOP, "#3c3a3f", "#3c3a3f", 0);
        hlayout.setClickable(true);
        hlayout.setOnClickListener(onClickListener);

        hlayout = ControlUtil.createLayer("menuContact", this, subLayout, 0, 500, menuWidth, 100, Gravity.LEFT | Gravity.TOP, "#494949", "#494949", 0);
        hlayout.setClickable(true);
        hlayout.setOnClickListener(onClickListener);
        hlayout = ControlUtil.createLayer("menuContact", this, subLayout, 0, 600, menuWidth, 100, Gravity.LEFT | Gravity.TOP, "#3c3a3f", "#3c3a3f", 0);
        hlayout.setClickable(true);
        hlayout.setOnClickListener(onClickListener);

        ImageView imageView = ControlUtil.createImageView("", this, menuLayout, 48, 20, 62, 60, R.drawable.menu_setting, Gravity.LEFT | Gravity.TOP);
        imageView = ControlUtil.createImageView("", this, menuLayout, 48, 120, 62, 60, R.drawable.menu_119, Gravity.LEFT | Gravity.TOP);

        // The title width menuWidth - 140 keeps the text inside the panel after its 136 left
        // offset.
        TextView text = ControlUtil.createTextView("", this, menuLayout, getString(R.string.menu_title_setting), Gravity.LEFT | Gravity.CENTER_VERTICAL, 40, 0xffffffff, 136, 20, menuWidth - 140, 60, Gravity.LEFT | Gravity.TOP);
        text = ControlUtil.createTextView("", this, menuLayout, getString(R.string.menu_title_119), Gravity.LEFT | Gravity.CENTER_VERTICAL, 40, 0xffffffff, 136, 120, menuWidth - 140, 60, Gravity.LEFT | Gravity.TOP);
    }

    @Override
    protected void loadingProcess() throws Exception {
        loadDatabase();
    }

    @Override
    protected void onPostLoading(int step) {
        super.onPostLoading(step);
        // After loading, the adapter is pointed at the refreshed list and told to redraw.
        listAdapter.setData(application.getMyPageList());
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the help screen opened from the overlay; returning from it only hides
        // the overlay. Every other result, including code 1 from rows and the home button, reloads
        // the list from the database.
        if (requestCode == 2) {
            if (helpLayout != null) {
                helpLayout.setVisibility(View.GONE);
            }
        }
        else {
            loadingTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    @Override
    protected void onDestroy() {
        if (application.wechatApi == null) {
        }
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent; the WeChat API then reads it with
        // this activity as its event handler.
        setIntent(intent);
        if (application.wechatApi != null) {
            application.wechatApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests and responses from WeChat are only written to the debug log.
        CommonUtil.DebugLog("onReq " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        CommonUtil.DebugLog("onResp " + resp);
    }
}
