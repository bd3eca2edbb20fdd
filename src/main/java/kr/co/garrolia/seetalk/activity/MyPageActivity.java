/*
 * Shows one personal page picked from the application's page list by the "mypage" intent index:
 * its picture with a pin, the Korean and Chinese talk lines and a row of buttons under them.
 * makeLayout builds the screen in a fixed order, and the page's type decides whether the button
 * row offers only a way back or a yes/no answer. Answering writes the state and a timestamp to the
 * mypage table through DbOpenHelper and plays a sound. After one second it then opens contact
 * input, shows an OK button or raises a retry popup. The play button runs a zoom toward the pin
 * together with the page's sound.
 */
package kr.co.garrolia.seetalk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.common.SoundPlayer;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.ko.R;
import kr.co.garrolia.seetalk.subactivity.ContactInputActivity;

//
// MyPageActivity
// 개인페이지 화면
//
public class MyPageActivity extends TalkActivity {
    // 이미지
    private ImageView imageView = null;
    
    // 톡메뉴 영역
    private RelativeLayout buttonLayout;
    
    // 상단 영역
    private RelativeLayout topLayout;
    
    // 선택된 개인페이지
    private MyPage selectMyPage = null;
    
    // 사운드 재생을 위한 핸들
    private SoundPlayer soundPlayer = null;

    // 연락처 화면 전환을 위한 핸들
    private Handler contactHandler = new Handler();

    // 생성
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 종료
    @Override
    protected void onStop() {
        super.onStop();
    }

    // 위젯생성
    @Override
    protected void makeLayout() {
        // 전환 정보 얻기
        int page = 0;
        // A missing intent and a missing "mypage" extra both fall back to index 0, so the first
        // page in the application's list is shown by default.
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getIntExtra("mypage", 0); 
        }
        
        // 선택된 개인페이지 지정
        selectMyPage = application.getMyPageList().get(page);

        // The base layout runs before the builders below; makeTalkMenu places its buttons into
        // talkLayout, which this class assigns only in its makeTalk override, and makeViewImage
        // fills viewLayout and sizes itself from rectView.
        super.makeLayout();
        makeTalkMenu();
        makeTop();
        // makeViewImage reads the pin coordinates from selectMyPage, so the selection above has to
        // be made before this call.
        makeViewImage(selectMyPage.imagePath);
        makeTalkText(selectMyPage.getText(), selectMyPage.china);        

        textEmpty1.setVisibility(View.INVISIBLE);
    }

    // 상단 위젯 생성
    private void makeTop() {
        // 화면 상단 레이어
        topLayout  = ControlUtil.createLayer("top", this, rootView, 0, 0, 640, 104, Gravity.TOP + Gravity.CENTER_HORIZONTAL);
        ControlUtil.createImageView("", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.TOP + Gravity.CENTER_HORIZONTAL);
        makeTitleText(topLayout,  selectMyPage.title, "#555555");

        // 뒤로가기 버튼
        Button button = ControlUtil.createButton("btnBack", this, topLayout, 0, 0, 106, 96, R.drawable.btn_back, R.drawable.btn_back_ov,  Gravity.TOP + Gravity.LEFT);
        // Back only closes this screen; nothing about the page is stored from this button.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 톡텍스트 위젯생성
    @Override
    protected void makeTalk() {
        // 톡말풍선 레이어
        talkLayout = ControlUtil.createLayer("", this, rootView, 0, 764, 640, 372, Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, "#664685", "#664685", 0); 
        ControlUtil.createImageView("", this, talkLayout, 19, 19, 602, 210, R.drawable.bg_inputbox_talk, Gravity.TOP + Gravity.LEFT);

        // 한국어 문자열
        textKo = ControlUtil.createTextView("", this, talkLayout, getString(R.string.intro_term_text), Gravity.LEFT + Gravity.CENTER_VERTICAL, 30, Color.parseColor("#454545"), 60, 40, 520, 80, Gravity.TOP + Gravity.LEFT);
        // Each language line is fixed at two rows with the same extra spacing, the Korean block at
        // y 40 and the Chinese one at y 130 inside the talk layer; the intro string is just their
        // starting text.
        textKo.setLines(2);
        textKo.setLineSpacing(ControlUtil.convertHeight(5), 1.0f);

        // 중국어  문자열
        textCh = ControlUtil.createTextView("", this, talkLayout, getString(R.string.intro_term_text), Gravity.LEFT + Gravity.CENTER_VERTICAL, 30, Color.parseColor("#454545"), 60, 130, 520, 80, Gravity.TOP + Gravity.LEFT);
        textCh.setLines(2);
        textCh.setLineSpacing(ControlUtil.convertHeight(5), 1.0f);
    }

    // 톡텍스트 아래부분 메뉴 위젯 생성
    private void makeTalkMenu() {
        // 메뉴 배경 레이어
        buttonLayout = ControlUtil.createLayer("", this, talkLayout, 0, 0, 640, 372, Gravity.TOP + Gravity.LEFT);

        // 보아주고톡 버튼
        Button btnPlay = ControlUtil.createButton("btnPlay", this, buttonLayout, 19, 258, 273, 78, R.drawable.btn_movie, R.drawable.btn_movie_ov, Gravity.TOP + Gravity.LEFT);
        // Play starts the zoom animation and the page's sound in the same tap; zoomIn does nothing
        // when zooming is switched off in the application or when there is no image or pin.
        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
                playSound(selectMyPage);
            }
        });

        // The type picks the button set. For example, type 5 gets only the return button, while
        // type 1 and every type from 10 upward get yes and no. Of these, types 10 to 14 later lead
        // from yes to the contact input screen.
        if (selectMyPage.type != 1 && selectMyPage.type < 10) {
            // 나의 씨톡으로 돌아가기 버튼
            Button btnSeetalk = ControlUtil.createButton("btnSeetalk", this, buttonLayout, 337, 258, 276, 75, R.drawable.btn_go_myseetalk, R.drawable.btn_go_myseetalk_ov, Gravity.TOP + Gravity.RIGHT);
            // Returning to the main talk screen is done by finishing this activity, exactly like
            // the back button.
            btnSeetalk.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // 예, 아니오 버튼
            Button btnYes = ControlUtil.createButton("btnYes", this, buttonLayout, 312, 258, 146, 75, R.drawable.btn_yes, R.drawable.btn_yes_ov,  Gravity.TOP + Gravity.RIGHT);
            btnYes.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    String page = SeetalkApplication.languege + "_" + selectMyPage.category + "_" + selectMyPage.number;

                    // 한국어 텍스트, 중국어 텍스트 지정
                    makeTalkText(selectMyPage.getText(), selectMyPage.china + "  " +  getString(R.string.reply_yes));

                    // 현재시간 구하기
                    long time = System.currentTimeMillis(); 
                    // The timestamp is formatted with the device's default time zone and locale to
                    // second precision, giving a 19-character text for useDate.
                    Date d = new Date(time);
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // 사용한 정보 지정
                    selectMyPage.state = MyPage.STATE_YES;
                    // State and use date are changed on the in-memory page first, because
                    // getData() below builds the row values from it, and updateRow writes them to
                    // the row with this page's id.
                    selectMyPage.useDate = f.format(d);

                    // DB에 사용 정보 갱신
                    DbOpenHelper dbHelper = new DbOpenHelper(MyPageActivity.this);
                    // The table definition is passed on every open. It has to match the columns
                    // that getData() produces for updateRow.
                    dbHelper.open("mypage", "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );");
                    dbHelper.updateRow(selectMyPage.id, selectMyPage.getData());
                    // The helper is opened and closed for each answer, so no database connection
                    // stays open between taps.
                    dbHelper.close();

                    // 사운드 재생
                    playSound("yes.mp3");

                    // 연락처 화면이동
                    // A second tap within the delay replaces the pending move instead of adding one.
                    contactHandler.removeCallbacksAndMessages(null);
                    // contactHandler was created with the activity on the main thread, so this
                    // delayed run may touch views; it fires 1000 ms after the yes tap, after the
                    // reply text and sound have started.
                    contactHandler.postDelayed(new Runnable() {
                        public void run() {

                            // 1초 딜레이 후 전환
                            // Nothing opens once the screen is being left.
                            if (isFinishing()) return;
                            // Types 10 to 14 pass the type and both texts, all as strings, to
                            // ContactInputActivity. Any other type that reached yes, such as 1 or
                            // 15, gets the OK button instead.
                            if (selectMyPage.type >= 10 && selectMyPage.type < 15) {
                                Intent intent = new Intent(MyPageActivity.this, ContactInputActivity.class);
                                intent.putExtra("type", String.valueOf(selectMyPage.type));
                                intent.putExtra("textKorean", String.valueOf(selectMyPage.getText()));
                                intent.putExtra("textChina", String.valueOf(selectMyPage.china));
                                // Starting the contact screen does not finish this one, so it
                                // stays underneath and is shown again when the contact screen
                                // closes.
                                startActivity(intent);
                            } else {
                                makeConfirmMenu();
                            }
                        }
                    }, 1000);

                }
            });

            // 아니오 버튼
            Button btnNo = ControlUtil.createButton("btnNo", this, buttonLayout, 473, 258, 146, 75, R.drawable.btn_no, R.drawable.btn_no_ov,  Gravity.TOP + Gravity.RIGHT);
            // No mirrors yes for the reply text, the database record and the sound, but stores
            // STATE_NO and always ends in the retry popup rather than contact input.
            btnNo.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    String page = SeetalkApplication.languege + "_" + selectMyPage.category + "_" + selectMyPage.number;

                    // 한국어 텍스트, 중국어 텍스트 지정
                    makeTalkText(selectMyPage.getText(), selectMyPage.china + "  " +  getString(R.string.reply_no));

                    // 현재시간 구하기
                    long time = System.currentTimeMillis(); 
                    Date d = new Date(time);
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // 사용한 정보 지정
                    selectMyPage.state = MyPage.STATE_NO;
                    selectMyPage.useDate = f.format(d);

                    // DB에 사용 정보 갱신
                    DbOpenHelper dbHelper = new DbOpenHelper(MyPageActivity.this);
                    dbHelper.open("mypage", "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );");
                    dbHelper.updateRow(selectMyPage.id, selectMyPage.getData());
                    dbHelper.close();

                    playSound("no.mp3");

                    // 사후반응버튼
                    new Handler().postDelayed(new Runnable() {
                        // One second after the no answer, the retry question is laid over the
                        // whole screen.
                        public void run() {
                            // 재요청 메뉴 표시
                            makeRetryMenu();
                        }
                    }, 1000);
                }
            });
        }
    }

    // 확인 메뉴 생성
    private void makeConfirmMenu() {
        
        // 버튼 레이어의 모든 아이템 지우기
        buttonLayout.removeAllViews();
        
        // 확인 버튼
        Button btnConfirm = ControlUtil.createButton("btnConfirm", this, talkLayout, 180, 258, 267, 75, R.drawable.btn_ok, R.drawable.btn_ok_ov,  Gravity.TOP + Gravity.LEFT);
        // The OK button is added to talkLayout, not to buttonLayout, which was just emptied;
        // tapping it ends the screen.
        btnConfirm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    // 요청 메뉴 생성
    private void makeRetryMenu() {
        // 팝업 레이어
        final RelativeLayout layout = ControlUtil.createLayer("", this, rootView, 0, 0, 640, 1136, Gravity.CENTER, "#aa000000", "#aa000000", 0);
        // The full-size translucent layer is made clickable so it takes the touches meant for the
        // widgets underneath while the question is open.
        layout.setClickable(true);

        // 배경
        ControlUtil.createImageView("", this, layout, 21, 370, 598, 290, R.drawable.bg_selectmenu, Gravity.TOP + Gravity.LEFT);

        // 생각하는 말풍선
        ControlUtil.createImageView("", this, layout, 37, 378, 88, 80, R.drawable.ico_speechbuble, Gravity.TOP + Gravity.LEFT);

        // 문자열
        ControlUtil.createTextView("", this, layout, getString(R.string.main_retry), Gravity.CENTER, 30, Color.parseColor("#454545"), 110, 398, 400, 40, Gravity.TOP + Gravity.LEFT);

        // 예 버튼
        Button button = ControlUtil.createButton("btnYes", this, layout, 107, 486, 180, 148, R.drawable.btn_yes_pop, R.drawable.btn_yes_pop_ov, Gravity.TOP + Gravity.LEFT);
        button.setOnClickListener(new OnClickListener() {
            // Yes removes the popup, swaps the page picture for the stop picture, shows the
            // waiting text, leaves a single return button and plays ad_1.mp3.
            public void onClick(View v) {
                // 레이어 삭제
                rootView.removeView(layout);

                // viewLayout is emptied first so the old picture and its pin disappear; imageView
                // then refers to the new view, which zoomIn and the share capture use from now on.
                viewLayout.removeAllViews();
                imageView = ControlUtil.createImageView("imageView", MyPageActivity.this, viewLayout, 0, 0, rectView.width(), rectView.height(), R.drawable.img_stop, Gravity.TOP + Gravity.LEFT);
                RelativeLayout.LayoutParams params;
                // The params are set again to the full rectView size so that FIT_XY stretches the
                // picture to exactly that box.
                params = new RelativeLayout.LayoutParams(rectView.width(), rectView.height());
                imageView.setLayoutParams(params);
                imageView.setScaleType(ScaleType.FIT_XY);

                makeTalkText(getString(R.string.talk_wait_ko), getString(R.string.talk_wait_ch));

                // Removing the yes and no buttons before adding the return button leaves that
                // button as the only choice in the row.
                buttonLayout.removeAllViews();
                Button btnSeetalk = ControlUtil.createButton("btnSeetalk", MyPageActivity.this, buttonLayout, 182, 258, 276, 75, R.drawable.btn_go_myseetalk, R.drawable.btn_go_myseetalk_ov, Gravity.TOP + Gravity.RIGHT);
                btnSeetalk.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

                // 사운드 재생
                playSound("ad_1.mp3");
            }
        });

        // 아니오 버튼
        button = ControlUtil.createButton("btnNo", this, layout, 357, 486, 180, 148, R.drawable.btn_no_pop, R.drawable.btn_no_pop_ov, Gravity.TOP + Gravity.LEFT);
        button.setOnClickListener(new OnClickListener() {
            // No follows the same steps as yes, but with the thanks picture, the thanks text and
            // ad_2.mp3.
            public void onClick(View v) {
                // 레이어 삭제
                rootView.removeView(layout);

                viewLayout.removeAllViews();
                imageView = ControlUtil.createImageView("imageView", MyPageActivity.this, viewLayout, 0, 0, rectView.width(), rectView.height(), R.drawable.img_thanks, Gravity.TOP + Gravity.LEFT);
                RelativeLayout.LayoutParams params;
                params = new RelativeLayout.LayoutParams(rectView.width(), rectView.height());
                imageView.setLayoutParams(params);
                imageView.setScaleType(ScaleType.FIT_XY);

                makeTalkText(getString(R.string.talk_thanks_ko), getString(R.string.talk_thanks_ch));

                buttonLayout.removeAllViews();
                Button btnSeetalk = ControlUtil.createButton("btnSeetalk", MyPageActivity.this, buttonLayout, 182, 258, 276, 75, R.drawable.btn_go_myseetalk, R.drawable.btn_go_myseetalk_ov, Gravity.TOP + Gravity.RIGHT);
                btnSeetalk.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

                // 사운드 재생
                playSound("ad_2.mp3");
            }
        });
    }

    // 공유 메뉴 생성
    private void makeShareMenu() {
        // 팝업 레이어
        final RelativeLayout popupLayout = ControlUtil.createLayer("popupLayout", this, rootView, 0, 0, 640, 1136, Gravity.TOP + Gravity.LEFT, "#00000000", "#00000000", 0);
        // The popup layer is fully transparent yet clickable, so the screen stays visible while
        // touches outside the share panel do nothing.
        popupLayout.setClickable(true);

        // 하단 배경
        ControlUtil.createLayer("bg1", this, popupLayout, 0, 901, 640, 235, Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, "#5c5c5c", "#5c5c5c", 0); 

        // 하단 문자열 영역
        ControlUtil.createLayer("bg2", this, popupLayout, 0, 901, 640, 70, Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, "#2e2f31", "#2e2f31", 1); 

        // 문자열 앞 아이콘
        ControlUtil.createImageView("", this, popupLayout, 20, 915, 42, 42, R.drawable.ico_sns, Gravity.BOTTOM + Gravity.LEFT);

        // 문자열
        ControlUtil.createTextView("", this, popupLayout, getString(R.string.sns_title), Gravity.LEFT + Gravity.CENTER_VERTICAL, 28, Color.parseColor("#ffffff"), 82, 903, 520, 64, Gravity.BOTTOM + Gravity.LEFT);

        // 위챗 버튼
        Button btnShare = ControlUtil.createButton("btnShare", this, popupLayout, 90, 1005, 460, 96, R.drawable.btn_sns_wechat, R.drawable.btn_sns_wechat,  Gravity.BOTTOM + Gravity.RIGHT);
        btnShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Share sends the page's Chinese text with a picture taken from the current image
                // view; when there is no image view, null is passed as the picture.
                Bitmap bitmap = null;
                if (imageView != null) {
                    // The drawing cache is switched on only for the capture and switched off right
                    // after Bitmap.createBitmap has built the bitmap from it.
                    imageView.setDrawingCacheEnabled(true);
                    bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                    imageView.setDrawingCacheEnabled(false);
               }
                uploadWechat(selectMyPage.china, bitmap);
            }
        });

        // 닫기 버튼
        Button btnClose = ControlUtil.createButton("btnClose", this, popupLayout, 590, 918, 34, 34, R.drawable.btn_pop_close, R.drawable.btn_pop_close_ov,  Gravity.BOTTOM + Gravity.RIGHT);
        // Closing removes only the popup layer; the page underneath is left as it was.
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 레이어 삭제
                rootView.removeView(popupLayout);
            }
        });
    }

    // 화면 이미지 만들기
    private void makeViewImage(String imagePath) {
        // The view area is cleared on every call. With an empty path no picture and no pin are
        // added, and imageView keeps whatever it referred to before, which is null on first
        // layout.
        viewLayout.removeAllViews();
        // Paths beginning with sample/ are read from the app's assets; any other non-empty path is
        // taken as a file name under IMAGE_PATH.
        if (imagePath.startsWith("sample/")) {
            try {
                imageView = ControlUtil.createImageView("imageView", this, viewLayout, 0, 0, rectView.width(), rectView.height(), -1, Gravity.TOP + Gravity.LEFT);

                RelativeLayout.LayoutParams params;
                params = new RelativeLayout.LayoutParams(rectView.width(), rectView.height());
                imageView.setLayoutParams(params);

                // If the asset can't be opened, the IOException is only printed: the image view
                // already exists but stays empty, and no pin is drawn.
                InputStream stream = getAssets().open(imagePath);
                Drawable drawable = Drawable.createFromStream(stream, null);
                stream.close();
                imageView.setImageDrawable(drawable);
                imageView.setScaleType(ScaleType.FIT_XY);
                // The pin is placed from the stored coordinates only after the picture is set, in
                // both branches.
                makePin(selectMyPage.pinX, selectMyPage.pinY);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (imagePath.length() > 0) {
                imageView = ControlUtil.createImageView("imageView", this, viewLayout, 0, 0, rectView.width(), rectView.height(), -1, Gravity.TOP + Gravity.LEFT);

                RelativeLayout.LayoutParams params;
                params = new RelativeLayout.LayoutParams(rectView.width(), rectView.height());
                imageView.setLayoutParams(params);

                imageView.setImageResource(R.drawable.bg_blankimage);
                // The blank picture is set before the file URI is loaded, and the file path is
                // IMAGE_PATH followed directly by the stored name.
                imageView.setImageURI(Uri.fromFile(new File(SeetalkApplication.IMAGE_PATH + imagePath)));
                imageView.setScaleType(ScaleType.FIT_XY);
                makePin(selectMyPage.pinX, selectMyPage.pinY);
            }
        }
    }
    
    // 확대 애니메이션
    private void zoomIn() {
        // All three conditions must hold; the pin size and image size are needed below to turn the
        // pin position into pivot fractions.
        if (application.zoomin && imageView != null && btnPin != null) {
            // 핀 위치를 확대 중심으로 사용
            float x = (float)(selectMyPage.pinX + btnPin.getWidth() / 2) / imageView.getWidth();
            float y = (float)(selectMyPage.pinY + btnPin.getHeight()) / imageView.getHeight();

            // 500ms 딜레이 후 500ms 확대 시작
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, x, ScaleAnimation.RELATIVE_TO_SELF, y);
            // The zoom to 130 percent waits 500 ms and then takes 500 ms, slowing at the end. Its
            // listener then returns to 100 percent over another 500 ms, speeding up, so one tap
            // gives about 1.5 s of motion.
            scaleAnimation.setDuration(500);
            scaleAnimation.setStartOffset(500);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setAnimationListener(new AnimationListener(){
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The same x and y are used here, so the return zoom shrinks back toward the
                    // pin point it grew from.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, x, ScaleAnimation.RELATIVE_TO_SELF, y);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setInterpolator(new AccelerateInterpolator());
                    imageView.startAnimation(scaleAnimation);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            imageView.startAnimation(scaleAnimation);

            // 핀 축소 애니메이션
            scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            // The pin shrinks to a tenth about its own centre on the same 500 ms delay and 500 ms
            // duration as the picture, so it nearly vanishes while the picture is enlarged.
            scaleAnimation.setStartOffset(500);
            scaleAnimation.setDuration(500);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());

            scaleAnimation.setAnimationListener(new AnimationListener(){
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    // The pin then grows back to full size over 500 ms with an overshoot, going
                    // slightly past full size before settling.
                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    scaleAnimation.setAnimationListener(new AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }
                        public void onAnimationEnd(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    btnPin.startAnimation(scaleAnimation);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });

            btnPin.startAnimation(scaleAnimation);
        }
    }
    
}
