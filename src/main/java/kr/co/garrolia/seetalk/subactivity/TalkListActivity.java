/*
 * Shows the talk entries of one category as a list and hands the tapped entry's category and list
 * position back to the calling activity. onCreate reads the "category" extra, then makeLayout
 * builds the list, the top bar and, unless the user has dismissed it, a help overlay. The adapter
 * and both row listeners all work on the list returned by application.getTalkList(category). After
 * a delete, or a RESULT_OK from NewTalkActivity, that list is fetched again, given to the adapter,
 * and the adapter is notified. Only category "5" gets the add button and the per-row delete
 * buttons.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.database.DbOpenHelper;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;

public class TalkListActivity extends CommonActivity
{
	private ListView listView;
	private TalkListAdapter listAdapter;
	private RelativeLayout topLayout;
	/**
	 * Stays "" unless the launching intent is present, in which case it takes the "category"
	 * extra.
	 */
	private String category = "";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// 데이터 가져온다
		Intent receivedIntent = getIntent();
		if( receivedIntent != null )
		{
			category = receivedIntent.getStringExtra( "category" );
		}
		
		// 레이아웃 구성
		makeLayout();
	}
	
	private void makeLayout()
	{
		makeRootView();

		// 그룹 리스트뷰
		listView = new ListView( this );
		listView.setDivider( new ColorDrawable( Color.parseColor( "#cccccc" ) ) );
		listView.setDividerHeight( 1 );
		listView.setBackgroundColor( Color.WHITE );
		// Starts at y=104, just under the 104-high top bar, and is 1032 high, so 104 + 1032 = 1136
		// fills the same height as the help overlay.
		listView.setLayoutParams( ControlUtil.getFixedLayoutParams( Gravity.LEFT | Gravity.TOP, 0, 104, 640, 1032 ) );
		rootView.addView( listView );
		
		// 데이터 준비
		listAdapter = new TalkListAdapter( TalkListActivity.this, R.layout.listitem, application.getTalkList( category ) );
		listView.setAdapter( listAdapter );
		
		// 상단 레이어 설정
		makeTop();
		
		// 도움말은 사용자가 삭제 하기 전까지는 매번 보여준다.
		if( CommonUtil.getPreference( this, "ShowTalkHelp" ).equals( "Hide" ) == false )
		{
			// Shown on every visit until a tap on the overlay stores "Hide" under "ShowTalkHelp".
			makeHelp();
		}
	}

	private void makeTop()
	{
		topLayout = ControlUtil.createLayer( "top", this, rootView, 0, 0, 640, 104, Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		ControlUtil.createImageView( "", this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		
		String sCategoryTitle = "";
		// Only "1" to "5" pick a title string; any other number, such as "7", leaves the title
		// empty.
		switch( Integer.parseInt( category ) )
		{
			case 1:
				sCategoryTitle = getString( R.string.category_1 );
				break;
				
			case 2:
				sCategoryTitle = getString( R.string.category_2 );
				break;
				
			case 3:
				sCategoryTitle = getString( R.string.category_3 );
				break;
				
			case 4:
				sCategoryTitle = getString( R.string.category_4 );
				break;
				
			case 5:
				sCategoryTitle = getString( R.string.category_5 );
				break;
		}
		makeTitleText( topLayout, sCategoryTitle, "#555555" );
		
		Button btnMenu = ControlUtil.createButton("btnMenu", this, topLayout, 0, 0, 106,96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.LEFT | Gravity.TOP );
		btnMenu.setOnClickListener( new View.OnClickListener()
		{
			@Override
            public void onClick( View v )
            {
				// Cancelling with no intent tells the caller that no entry was chosen.
				setResult( RESULT_CANCELED, null );
				finish();
            }
		});
		
		// 사용자가 생성할 수 있도록 추가버튼
		if( category.equals( "5" ) )
		{
			// Placed at x=534 with width 106, so its right edge sits at 534 + 106 = 640, the full
			// bar width.
			btnMenu = ControlUtil.createButton( "btnAdd", this, topLayout, 534, 0, 106, 96, R.drawable.btn_talkadd, R.drawable.btn_talkadd_ov, Gravity.RIGHT | Gravity.TOP );
			btnMenu.setOnClickListener( new View.OnClickListener()
			{
				@Override
                public void onClick( View v )
                {
					Intent intent = new Intent( TalkListActivity.this, NewTalkActivity.class );
					// The request code 0 is not checked in onActivityResult; any RESULT_OK return
					// reloads the list.
					startActivityForResult( intent, 0 );
                }
			});
		}
	}
	
	// 기타 도움말
	private void makeHelp()
	{		
		// This full-screen 640x1136 translucent layer is added to rootView after the list and the
		// top bar, so it is drawn over both.
		final RelativeLayout comLayer = ControlUtil.createLayer( "viewSearchMenu", this, rootView, 0, 0, 640, 1136, Gravity.LEFT | Gravity.TOP, "#cc000000", "#cc000000", 0 );
		// 이벤트를 현재 레이어에서 먹는다.(다른 레이어 못가도록)
		comLayer.setClickable( true );
		// One tap anywhere on the overlay both stores the preference and removes the layer, so the
		// help will not come back.
		comLayer.setOnClickListener( new View.OnClickListener()
		{
			@Override
            public void onClick( View v )
            {
				CommonUtil.savePreference( TalkListActivity.this, "ShowTalkHelp", "Hide" );
				rootView.removeView( comLayer );
            }
		});
		
		ControlUtil.createImageView( "", this, comLayer, 541, 6, 92, 84, R.drawable.img_btn, Gravity.LEFT | Gravity.TOP );
		ControlUtil.createImageView( "", this, comLayer, 452, 100, 124, 312, R.drawable.img_drawarrow, Gravity.LEFT | Gravity.TOP );
		ControlUtil.createImageView( "", this, comLayer, 62, 400, 560, 128, R.drawable.txt_ch, Gravity.LEFT | Gravity.TOP );
	}

    @Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( resultCode == RESULT_OK )
		{
			// The list is fetched again because NewTalkActivity may have added an entry; only
			// resetting the data and notifying redraws the rows.
			listAdapter.setData( application.getTalkList( category ) );
			listAdapter.notifyDataSetChanged();
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

// A D A P T E R
    class TalkListAdapter extends ArrayAdapter<TalkData>
	{
		private Context context;
		private ArrayList<TalkData> talkList;
		private int resourId;

		/**
		 * The list also goes to ArrayAdapter, but getCount and getView read the talkList field, so
		 * setData changes the rows shown without touching ArrayAdapter's own reference.
		 */
		public TalkListAdapter( Context context, int textViewResourceId, ArrayList<TalkData> objects )
		{
			super( context, textViewResourceId, objects );

			this.context = context;
			this.talkList = objects;
			resourId = textViewResourceId;
		}

		public void setData( ArrayList<TalkData> objects )
		{
			this.talkList = objects;
		}

		@Override
		public int getCount()
		{
			// A null list gives zero rows instead of an exception.
			return talkList != null ? talkList.size() : 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			LayoutInflater vi = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			// convertView is ignored and a fresh row is inflated and filled on every call, so
			// controls added below never pile up on a recycled row.
			View view = vi.inflate( resourId, parent, false );

			AbsListView.LayoutParams param = new AbsListView.LayoutParams( ControlUtil.convertWidth( 640 ), ControlUtil.convertHeight( 91 ) );
			view.setLayoutParams( param );

			// Records the position at build time and is attached to the row as its tag.
			ViewHolder holder = new ViewHolder( position );

			view.setTag( holder );
			
			holder.bg = ControlUtil.createLayer( "bg", context, ( ViewGroup )view, 0, 0, 640, 159, Gravity.CENTER, "#ffffff", "#ffffff", 0 );

			// Rows past the end of the list are returned as blank backgrounds without listeners.
			if( position < talkList.size() )
			{
				// 데이터 준비
				final TalkData talkData = talkList.get( position );
				
				view.setClickable( true );
				// Row taps go to this activity-level listener, not to a ListView item-click
				// listener.
				view.setOnClickListener( onItemClickListener );
				
				// 제목
				String sText = talkData.china;
				holder.textTitle = ControlUtil.createTextView( "take", context, ( ViewGroup )view, sText, Gravity.LEFT | Gravity.CENTER_VERTICAL, 28, Color.parseColor( "#555555" ), 20, 0, 600, 91, Gravity.LEFT | Gravity.CENTER_VERTICAL );
				// Not clickable, so taps on the title fall through to the row's own listener.
				holder.textTitle.setClickable( false );
				
				// 카테고리가 "사용자"일 경우에만 삭제 가능하다.
				if( category.equals( "5" ) )
				{
					// At x=557 with width 62 the button ends at 619. It is a direct child of the
					// row, which the delete listener relies on when it reads getParent().
					holder.btnDelete = ControlUtil.createButton( "", context, ( ViewGroup )view, 557, 14, 62, 62, R.drawable.btn_delete, R.drawable.btn_delete_ov, Gravity.CENTER );
					holder.btnDelete.setOnClickListener( onItemDeleteClickListener );
				}
			}

			return view;
		}
		
		public class ViewHolder
		{
			public RelativeLayout bg;
			// 제목
			public TextView textTitle;
			// 날짜
			public TextView textDate;
			public ImageView imgClock;
			public TextView textContact;
			// 삭제
			public Button btnDelete;
			
			public int position;
			
			public ViewHolder( int nPosition )
			{
				position = nPosition;
			}
		}
	}
	
	/*
	 * 항목을 선택하면 부모 액티니비티로 전달
	 */
	// 아이템 선택시 리스너
    private View.OnClickListener onItemClickListener = new View.OnClickListener()
    {
    	@Override
    	public void onClick( View v )
    	{
    		Intent intent = new Intent();
			intent.putExtra( "category", category );
			// The row's list position doubles as the index into getTalkList(category), because the
			// adapter shows that list in order with no header rows.
			intent.putExtra( "index", listView.getPositionForView( v ) );
    		
    		setResult( RESULT_OK, intent );
    		finish();
    	}
    };
    
    /*
	 * 항목의 삭제 버튼
	 */
    // 아이템 삭제 버튼 리스너
    private View.OnClickListener onItemDeleteClickListener = new View.OnClickListener()
    {
    	@Override
    	public void onClick( View v )
    	{
    		// The delete button's parent is the row view, so the position is looked up on the row
    		// and not on the button.
    		ViewGroup vg = ( ViewGroup )v.getParent();
			final int nIndex = listView.getPositionForView( vg );

    		DbOpenHelper mDbOpenHelper = null;
    		try
    		{
    			String SQL = "mypage(_id integer primary key autoincrement, category integer, type integer , number integer , china text not null , korean text not null , english text not null , male text not null , female text not null , title text not null , image text not null , date text not null , state integer , pinx integer , piny integer , usedate text not null );";
    			// 데이터 베이스 핸들러 생성
    			mDbOpenHelper = new DbOpenHelper( TalkListActivity.this );
    			// 데이터 베이스 오픈
    			mDbOpenHelper.open( "talkdata", SQL );
    			
    			// The finally block calls endTransaction whether or not the delete step threw.
    			mDbOpenHelper.beginTransaction();
    			
    			// 선택된 행을 가져온다.
				TalkData talkDataFinded = application.getTalkList( category ).get( nIndex );
				
				// 디비로 부터 삭제한다.
				mDbOpenHelper.deleteRow( talkDataFinded.id );
				
				// Removing the same object from the in-memory list keeps it in step with the
				// deleted database row.
				application.getTalkList( category ).remove( talkDataFinded );
    		}
    		catch( Exception ex )
    		{
				// The failure is only printed; the finally block still closes the helper and
				// refreshes the list.
				ex.printStackTrace();
    		}
    		finally
			{
				// If the helper constructor itself threw, this stays null and the list is not
				// refreshed.
				if( mDbOpenHelper != null )
				{
					mDbOpenHelper.endTransaction();
					mDbOpenHelper.close();
					
					listAdapter.setData( application.getTalkList( category ) );
					listAdapter.notifyDataSetChanged();
				}
			}
    	}
    };
}
